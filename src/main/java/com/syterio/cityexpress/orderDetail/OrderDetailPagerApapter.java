/*
 * Supplies the three order-detail pages from one OrderDetailModel. The constructor splits the
 * order into sender, receiver and goods parcelable models and optionally an evaluation copy.
 * getItem builds a new fragment from the matching model each time the pager asks.
 */
package com.syterio.cityexpress.orderDetail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.syterio.cityexpress.model.bean.EvaluationRecord;
import com.syterio.cityexpress.model.bean.OrderDetailModel;

public class OrderDetailPagerApapter extends FragmentStatePagerAdapter {
    private SendInfoModel senderInfo;
    private ReceiveModel receiveInfo;
    private GoodsInfoModel goodsInfo;
    private EvaluationRecord evaluation;

    /**
     * Copies the order into per-page models up front, so the fragments receive parcelable data
     * rather than the whole order.
     */
    public OrderDetailPagerApapter(FragmentManager fm, OrderDetailModel bean) {
        super(fm);
        senderInfo =new SendInfoModel(bean);
        receiveInfo =new ReceiveModel(bean);
        goodsInfo =new GoodsInfoModel(bean);
        // The evaluation is copied field by field only when present; otherwise it stays null and
        // the goods fragment receives null.
        if(bean.evaluationRecord!=null){
            evaluation =new EvaluationRecord();
            evaluation.content = bean.evaluationRecord.content;
            evaluation.labels = bean.evaluationRecord.labels;
            evaluation.score = bean.evaluationRecord.score;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every page makes the pager drop and rebuild its fragments
        // whenever the adapter's data set changes.
        return FragmentStatePagerAdapter.POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = SenderInformationFragment.newInstance(senderInfo);
                break;
            case 1:
                fragment = ReceiveInformationFragment.newInstance(receiveInfo);
                break;
            case 2:
                fragment = GoodsInformationFragment.newInstance(goodsInfo, evaluation);
                break;
            default:
                // Unreachable while getCount is 3; it returns an empty fragment rather than null.
                fragment = new Fragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
