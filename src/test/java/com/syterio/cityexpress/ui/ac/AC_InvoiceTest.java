/*
 * Signs two orders from one customer through the backend and invoices one of them. It checks the
 * prefilled amount and today's date, checks that the apply form will not submit without 发票抬头, and
 * checks that the invoice history lists the entered fields. Afterwards only the other order is
 * left to invoice. invoiceScreen reaches 我的, 发票 from a fresh start; setUp logs out before each
 * test.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.syterio.cityexpress.ui.ac.Sender.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AC_InvoiceTest {
    @Before
    public void setUp() {
        loggedOut();
    }

    @Test
    public void invoicesOneOfTwoSignedOrdersAndListsIt() {
        Activity main = registered("13500090191");
        // What Backend.courier returns is passed unchanged to pickUpAndSign for both orders.
        String[] courier = Backend.courier("13500092191");
        AppRun.followNext(order(main, "13500093191", "文件", R.id.id_tv_daofu));
        String first = Backend.newestOrder();
        // Each order is picked up and signed on the backend, so it becomes eligible for an
        // invoice.
        Backend.pickUpAndSign(courier, first, "13500093191");
        AppRun.followNext(order(start(), "13500093192", "钥匙", R.id.id_tv_daofu));
        String second = Backend.newestOrder();
        Backend.pickUpAndSign(courier, second, "13500093192");

        Activity invoice = invoiceScreen();
        click(invoice, R.id.id_open_invoice);
        Activity orders = next(invoice);
        ListView signed = ((PullToRefreshListView) orders.findViewById(R.id.ListViewOrder)).getRefreshableView();
        // Two signed orders give a count of 3, and row 1 opens one of them.
        assertTrue(AppRun.waitFor(() -> signed.getCount() == 3));
        row(signed, 1);
        Activity apply = next(orders);
        // Row order is not asserted, so the opened order's id is kept and compared at the end.
        String invoiced = apply.getIntent().getStringExtra("id");
        // The amount loads asynchronously and is polled; the date field defaults to today in
        // yyyy-MM-dd.
        assertTrue(AppRun.waitFor(() -> text(apply, R.id.id_money).equals("10.0")));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(apply, R.id.EditTextDate));
        type(apply, R.id.EditTextBussiness, "同城快递费");
        type(apply, R.id.EditTextCode, "144031900111");
        type(apply, R.id.EditTextNumber, "00012345");
        click(apply, R.id.ButtonCommit); // no 发票抬头 yet: nothing is sent
        // waitFor returning false means the apply screen stayed open for the whole wait.
        assertFalse(AppRun.waitFor(apply::isFinishing));
        type(apply, R.id.EditTextCustomer, "某某公司");
        click(apply, R.id.ButtonCommit);
        assertTrue(AppRun.waitFor(apply::isFinishing));
        assertEquals("申请成功", toast());

        click(invoice, R.id.id_open_invoice_history);
        Activity history = next(invoice);
        ListView invoices = history.findViewById(R.id.ListViewInvoice);
        assertTrue(AppRun.waitFor(() -> invoices.getCount() == 1));
        // History text shows business, date, code and number, each on its own line and in that
        // order.
        assertTrue(screen(history).contains("同城快递费\n" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())
                + "\n144031900111\n00012345"));
        click(invoice, R.id.id_open_invoice);
        Activity left = next(invoice);
        ListView toInvoice = ((PullToRefreshListView) left.findViewById(R.id.ListViewOrder)).getRefreshableView();
        // Reopening the list leaves one order (count 2), and it must be whichever of first and
        // second was not invoiced.
        assertTrue(AppRun.waitFor(() -> toInvoice.getCount() == 2));
        row(toInvoice, 1);
        assertEquals(invoiced.equals(first) ? second : first, next(left).getIntent().getStringExtra("id"));
    }

    /** 我的, 发票. */
    private static Activity invoiceScreen() {
        Activity main = start();
        ((ViewPager) main.findViewById(R.id.id_vp_content)).setCurrentItem(1);
        // Page 1 of the main pager holds the 我的 list; row 5 is 发票.
        row(main.findViewById(R.id.id_lv_setting), 5);
        return next(main);
    }
}
