/*
 * Binds four bills straight to a BillingsAdapter inside a measured RecyclerView and reads each
 * row's texts. Dates are built from the current time so that this month, another month of this
 * year and last year each get their own header form. Amounts are given in fen and shown in yuan,
 * with a sign that depends on the trade type.
 */
package com.syterio.cityexpress.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.model.bean.RewardBill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BillingsAdapterTest {

    @Test
    public void billsShowSignedYuanTheirKindAndOneHeaderPerMonth() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Calendar time = Calendar.getInstance();
        String thisMonth = format.format(time.getTime());
        // January becomes February and any other month becomes January, so the date stays in this
        // year but never in the current month.
        time.set(Calendar.MONTH, time.get(Calendar.MONTH) == 0 ? 1 : 0); // another month of this year
        String otherMonth = format.format(time.getTime());
        // One year back from that other month gives a date in last year.
        time.add(Calendar.YEAR, -1);
        String lastYear = format.format(time.getTime());

        BillingsAdapter adapter = new BillingsAdapter();
        // tradeType 1 adds and 2 subtracts. For example, 1250 fen shows as +12.50, 500 as -5.00
        // and 5 as -0.05.
        adapter.addItems(Arrays.asList(bill(thisMonth, 5, null, 1, 1250), bill(thisMonth, 2, null, 2, 500),
                bill(otherMonth, 6, "保险扣款", 2, 5), bill(lastYear, 1, null, 1, 10000)));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        // The list is measured and laid out tall enough that all four rows are created as
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        // Only the first bill of a month carries a header, so the second bill of this month has
        // none.
        assertEquals("本月\n佣金\n" + thisMonth + "\n+12.50\n", AppRun.texts(list.getChildAt(0)));
        assertEquals("提现\n" + thisMonth + "\n-5.00\n", AppRun.texts(list.getChildAt(1)));
        // A bill in another month of this year gets a header with its month number. Because its
        // subjectName is set, that name is shown as the row's kind.
        assertEquals(otherMonth.substring(5, 7) + "月\n保险扣款\n" + otherMonth + "\n-0.05\n", AppRun.texts(list.getChildAt(2)));
        // A bill from an earlier year gets a header with both its year and its month.
        assertEquals(lastYear.substring(0, 4) + "年" + lastYear.substring(5, 7) + "月\n充值\n" + lastYear + "\n+100.00\n",
                AppRun.texts(list.getChildAt(3)));
    }

    /**
     * The amount field takes fen; the rows show a hundredth of it as yuan.
     */
    private static RewardBill bill(String createTime, int subject, String subjectName, int tradeType, double fen) {
        RewardBill b = new RewardBill();
        b.createTime = createTime;
        b.subject = subject;
        b.subjectName = subjectName;
        b.tradeType = tradeType;
        b.amount = fen;
        return b;
    }
}
