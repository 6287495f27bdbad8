/*
 * Shows the goods and evaluation section of an order's detail screen. newInstance puts a
 * GoodsInfoModel and an EvaluationRecord into the arguments Bundle, and onCreate reads them back.
 * onViewCreated finds the views and wires the two buttons, then onActivityCreated fills them
 * through bindData, so bindData depends on bindViews having run first. The call field holds the
 * request started by the customer-service button; it is cancelled before each new dial and when
 * the view is destroyed.
 */
package com.syterio.cityexpress.orderDetail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.fragment.BaseFragment;
import com.syterio.cityexpress.model.bean.EvaluationRecord;
import com.syterio.cityexpress.view.AutoLinefeedLayout;

import okhttp3.Call;

/**
 * 订单详情页货物信息
 */
public class GoodsInformationFragment extends BaseFragment {

    /**
     * Either one may be null, because newInstance accepts null values; bindData checks both before
     * using them.
     */
    private GoodsInfoModel goodsInfo;
    private EvaluationRecord evaluationRecord;
    /**
     * The latest request started by the customer-service button; it is replaced on each tap after
     * the old one is cancelled.
     */
    private Call call;

    private TextView orderTypeView; // 单据类型
    private TextView takeTimeView; // 揽件时间
    private TextView finishTimeView; // 送件时间
    private TextView itemNameView; // 物品名
    private TextView itemValueView; // 物品价值
    private TextView weightView; // 重量
    private TextView insuranceView; // 保险
    private TextView plusPriceView; // 附加费用
    private TextView incomeView; //预计收益
    private View evaluationView; // 评价
    private AutoLinefeedLayout labelLayout; // 标签layout
    private TextView evaluateView; // 评价内容

    /**
     * Five stars in display order; the star at index i is lit when i is less than the score.
     */
    private ImageView[] starViews; //评价星星

    /**
     * The keys goodsModel and evaluationRecord must match the keys that onCreate reads.
     */
    public static GoodsInformationFragment newInstance(GoodsInfoModel goodsInfo, EvaluationRecord record) {
        GoodsInformationFragment fragment = new GoodsInformationFragment();
        Bundle args = new Bundle();
        args.putParcelable("goodsModel", goodsInfo);
        args.putParcelable("evaluationRecord", record);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was created through newInstance; without arguments, args is null
        // here.
        Bundle args = getArguments();
        goodsInfo = args.getParcelable("goodsModel");
        evaluationRecord = args.getParcelable("evaluationRecord");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false, so the view is returned unattached and the container adds it.
        View view = inflater.inflate(R.layout.goods_information, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data is bound only once the views found in onViewCreated exist, because bindData writes
        // to them directly.
        bindData();
    }

    @Override
    public void onDestroyView() {
        // Cancels any request the customer-service button started, before the views are released.
        HttpRequest.cancelCall(call);
        super.onDestroyView();
    }

    private void bindViews(View rootView) {
        orderTypeView = rootView.findViewById(R.id.tv_order_type);
        takeTimeView = rootView.findViewById(R.id.tv_take_time);
        finishTimeView = rootView.findViewById(R.id.tv_finish_time);
        itemNameView = rootView.findViewById(R.id.tv_item_name);
        itemValueView = rootView.findViewById(R.id.tv_item_value);
        weightView = rootView.findViewById(R.id.tv_weight);
        insuranceView = rootView.findViewById(R.id.tv_buy_insurance);
        plusPriceView = rootView.findViewById(R.id.tv_plus_price);
        incomeView = rootView.findViewById(R.id.tv_oder_income);
        labelLayout = rootView.findViewById(R.id.vg_tag);
        evaluateView = rootView.findViewById(R.id.tv_evaluate);
        evaluationView = rootView.findViewById(R.id.ll_evaluation);


        rootView.findViewById(R.id.ll_contact_customer_ervice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goodsInfo is null when the arguments held none; in that case a short toast
                // saying the data is abnormal is shown instead of dialing.
                if (goodsInfo == null) {
                    showToast("数据异常", Toast.LENGTH_SHORT);
                } else {
                    // Cancels the previous request first, so call only ever holds the latest one.
                    HttpRequest.cancelCall(call);
                    call = AgentPhoneHelper.dialAgentPhone(activity, goodsInfo.orderId);
                }
            }
        });

        rootView.findViewById(R.id.ll_to_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsInfo == null) {
                    showToast("数据异常", Toast.LENGTH_SHORT);
                } else {
                    // Passes both the order id and its status to the help screen.
                    HelpAndFeedBackActivity.launchForOrder(activity, goodsInfo.orderId, goodsInfo.status);
                }
            }
        });

        // The assignment order decides which star lights first: img_star_one is index 0.
        starViews = new ImageView[5];
        starViews[0] = rootView.findViewById(R.id.img_star_one);
        starViews[1] = rootView.findViewById(R.id.img_star_two);
        starViews[2] = rootView.findViewById(R.id.img_star_three);
        starViews[3] = rootView.findViewById(R.id.img_star_four);
        starViews[4] = rootView.findViewById(R.id.img_star_five);
    }

    /**
     * Lights the first score stars and dims the rest. For example, score 3 lights indices 0 to 2
     * and dims 3 and 4. A score of 0 or less dims all five, and 5 or more lights all five.
     */
    private void updateStars(int score) {
        if (starViews != null) {
            for (int i = 0; i < starViews.length; i++) {
                if (i < score) {
                    starViews[i].setImageResource(R.drawable.icon_evaluate);
                } else {
                    starViews[i].setImageResource(R.drawable.icon_evaluate2);
                }
            }
        }
    }

    /**
     * Does nothing if goodsInfo is null, so the views keep whatever the layout inflated with.
     */
    public void bindData() {
        if (goodsInfo != null) {
            // Each nullable string field is shown as empty text when it is missing.
            if (goodsInfo.orderTypeName == null) {
                orderTypeView.setText("");
            } else {
                orderTypeView.setText(goodsInfo.orderTypeName);
            }

            if (goodsInfo.pickUpTime == null) {
                takeTimeView.setText("");
            } else {
                takeTimeView.setText(goodsInfo.pickUpTime);
            }

            if (goodsInfo.appointServiceTime == null) {
                finishTimeView.setText("");
            } else {
                finishTimeView.setText(goodsInfo.appointServiceTime);
            }

            if (goodsInfo.itemTypeName == null) {
                itemNameView.setText("");
            } else {
                itemNameView.setText(goodsInfo.itemTypeName);
            }
            // Numbers use Java's default double-to-text form: goodsValue 12.0 shows as "12.0元 "
            // with a trailing space, and weight 1.5 shows as "1.5kg".
            itemValueView.setText(goodsInfo.goodsValue + "元 ");
            weightView.setText(goodsInfo.weight + "kg");
            // An insurance fee of zero or less shows 未购买 (not purchased) instead of an amount; a
            // fee of 3.0 shows "3.0元".
            if (goodsInfo.guaranteedPrice > 0) {
                insuranceView.setText(goodsInfo.guaranteedPrice + "元");
            } else {
                insuranceView.setText("未购买");
            }
            plusPriceView.setText(goodsInfo.increaseCommission + "元");
            // Revenue is prefixed with the yuan sign, so 8.5 shows as ¥8.5.
            incomeView.setText("¥" + goodsInfo.projectedRevenue);

            // With no evaluation, the whole block is hidden, and the stars and text are reset so
            // nothing stale is shown.
            if (evaluationRecord == null) {
                evaluationView.setVisibility(View.GONE);
                updateStars(0);
                evaluateView.setText("");
            } else {
                evaluationView.setVisibility(View.VISIBLE);
                // The score is used as received; values above five light all stars, and zero or
                // below lights none.
                updateStars(evaluationRecord.score);

                // Each label is inflated into its own TextView in labelLayout, and refreshLayout
                // is called once after all of them are added.
                if (evaluationRecord.labels != null && !evaluationRecord.labels.isEmpty()) {
                    labelLayout.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(labelLayout.getContext());
                    for (String label : evaluationRecord.labels) {
                        // attachToRoot is false, so inflate returns the new TextView itself rather
                        // than the parent, and the view is then added explicitly.
                        TextView labelView = (TextView) inflater.inflate(R.layout.view_evaluation_lable, labelLayout, false);
                        labelView.setText(label);
                        labelLayout.addView(labelView);
                    }
                    labelLayout.refreshLayout();
                } else {
                    labelLayout.setVisibility(View.GONE);
                }

                if (evaluationRecord.content == null) {
                    evaluateView.setText("");
                } else {
                    // Prefixes the content with 评价： ("Evaluation:") and styles only that prefix,
                    // in grey #969696 at 11dp converted to pixels. The spans cover positions 0 to
                    // the prefix length (3 characters), so the content itself keeps the view's own
                    // style.
                    SpannableStringBuilder content = new SpannableStringBuilder("评价：" + evaluationRecord.content);
                    content.setSpan(new ForegroundColorSpan(Color.parseColor("#969696")), 0, "评价：".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    content.setSpan(new AbsoluteSizeSpan(AndroidUtils.dpToPx(evaluateView.getContext(), 11.0F)), 0, "评价：".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    evaluateView.setText(content);
                }

            }
        }
    }
}
