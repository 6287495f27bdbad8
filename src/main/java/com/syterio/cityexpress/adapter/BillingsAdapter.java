/*
 * Shows a list of balance records, one row each: a signed amount, a type label and a time, plus a
 * year-month header over the first row of each month. Rows come from the shared items list held by
 * CommAdapter, which also adds the footer row after the last record. onBindViewHolder formats each
 * record and decides the header by comparing its createTime with the previous record's. When a
 * header is needed, showYearMonth picks its text by comparing against the year and month each
 * BillingViewHolder captured when it was created.
 */
package com.syterio.cityexpress.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.model.bean.RewardBill;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class BillingsAdapter extends CommAdapter<RewardBill> {

    /**
     * Always gives two decimals, so an amount of 1234 becomes 12.34 and 500 becomes 5.00.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("0.00");

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return inflateViewHolder(parent);
    }

    /**
     * Inflates the record row without attaching it to parent; RecyclerView attaches it itself.
     */
    public BillingViewHolder inflateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.billing_record_item, parent, false);
        BillingViewHolder holder = new BillingViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BillingViewHolder) {
            BillingViewHolder billingHolder = ((BillingViewHolder) holder);

            // The layout position indexes items directly, because the footer sits after all
            // records and so never shifts their positions.
            int position1 = holder.getLayoutPosition();
            RewardBill billing = items.get(position1);

            // amount is held in hundredths, so it is divided by 100 before formatting.
            double d = billing.amount / 100.0;
            String money = moneyFormat.format(d);
            // 收入
            if (billing.tradeType == 1) {
                billingHolder.moneyText.setText("+" + money);
            } else {
                billingHolder.moneyText.setText("-" + money);
            }

            // A name sent with the record wins; otherwise the numeric subject is mapped locally,
            // and an unknown subject gives an empty label.
            if (billing.subjectName == null) {
                billingHolder.typeText.setText(getTypeName(billing.subject));
            } else {
                billingHolder.typeText.setText(billing.subjectName);
            }

            // 年月
            if (billing.createTime != null) {
                billingHolder.timeText.setText(billing.createTime);

                // The header is hidden first because holders are recycled, and a reused row may
                // still show a header from an earlier record.
                billingHolder.yearMonthText.setVisibility(View.GONE);

                // createTime is expected to look like "YYYY-MM-DD ...", giving at least three
                // parts with year at index 0 and month at index 1. With fewer parts no header is
                // shown.
                String[] time = billing.createTime.split("-");
                if (time.length > 2) {
                    // A header goes on the first record, on a record whose predecessor has no
                    // usable time, and wherever the year or month differs from the record before.
                    if (position1 == 0) {
                        showYearMonth(billingHolder, time[0], time[1]);
                    } else {
                        RewardBill lastBill = items.get(position1 - 1);
                        if (lastBill.createTime == null) {
                            showYearMonth(billingHolder, time[0], time[1]);
                        } else {
                            String[] lastTime = lastBill.createTime.split("-");
                            if (lastTime.length > 2) {
                                if (!(time[0].trim().equals(lastTime[0]) && time[1].trim().equals(lastTime[1]))) {
                                    showYearMonth(billingHolder, time[0], time[1]);
                                }
                            } else {
                                showYearMonth(billingHolder, time[0], time[1]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps subject codes 1 to 8 to their labels; any other code returns an empty string.
     */
    private String getTypeName(int tradeSubject) {
        String name = "";
        switch (tradeSubject) {
            case 1:
                name = "充值";
                break;
            case 2:
                name = "提现";
                break;
            case 3:
                name = "支付";
                break;
            case 4:
                name = "退款";
                break;
            case 5:
                name = "佣金";
                break;
            case 6:
                name = "保险";
                break;
            case 7:
                name = "处罚";
                break;
            case 8:
                name = "补偿";
                break;
            default:
                break;
        }
        return name;
    }

    private static class BillingViewHolder extends RecyclerView.ViewHolder {
        String currentYear;
        String currentMonth;

        TextView timeText;
        TextView moneyText;
        TextView typeText;
        TextView yearMonthText;

        private BillingViewHolder(View itemView) {
            super(itemView);

            // Year and month are taken when the holder is created. The month has a leading zero
            // (March is "03"), as in createTime, and showYearMonth compares it as text.
            Calendar now = Calendar.getInstance();
            currentYear = String.valueOf(now.get(Calendar.YEAR));
            // 获取月份从0开始，因此+1
            currentMonth = String.format("%02d", now.get(Calendar.MONTH) + 1);
            timeText = ((TextView) itemView.findViewById(R.id.tv_day_or_time));
            moneyText = ((TextView) itemView.findViewById(R.id.tv_money));
            typeText = ((TextView) itemView.findViewById(R.id.tv_type));
            yearMonthText = ((TextView) itemView.findViewById(R.id.tv_year_and_month));
        }
    }

    /**
     * Gives "本月" for the holder's current month, only the month plus "月" for another month of the
     * same year, and year, month and both units for any other year.
     */
    private void showYearMonth(BillingViewHolder billingHolder, String year, String month) {
        if (billingHolder.currentYear.equals(year.trim())) {
            if (billingHolder.currentMonth.equals(month.trim())) {
                billingHolder.yearMonthText.setText("本月");
            } else {
                billingHolder.yearMonthText.setText(month + "月");
            }
        } else {
            StringBuilder ym = new StringBuilder();
            ym.append(year);
            ym.append("年");
            ym.append(month);
            ym.append("月");
            billingHolder.yearMonthText.setText(ym.toString());
        }
        // Shown only after the text is set; every row starts with the header hidden.
        billingHolder.yearMonthText.setVisibility(View.VISIBLE);
    }
}
