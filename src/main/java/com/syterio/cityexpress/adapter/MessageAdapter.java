/*
 * Shows a list of messages followed by a single footer row in a RecyclerView. Callers fill it
 * through clearMessages and addMessages and drive the footer through updateFooter. getItemCount
 * adds one to the message count, and getItemViewType marks the last position as the footer.
 * Message rows show title, content, a date and a relative time label derived from createTime.
 * Tapping the link view opens the message detail screen with the message id.
 */
package com.syterio.cityexpress.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.mine.MyMsgDetailActivity;
import com.syterio.cityexpress.model.bean.MessageModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 消息列表适配器
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MessageModel> messages = new ArrayList<>();
    /**
     * Only one footer holder is ever created, and it is returned for every footer request, so
     * updateFooter can reach the footer once it has been inflated. Before that, updateFooter does
     * nothing.
     */
    private FootViewHolder footHolder;
    /**
     * Created on the first bind that has a time to parse, then reused for every later row.
     */
    private SimpleDateFormat dateFormat;

    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so callers call clearMessages first when reloading. The list
     * passed in must not be null, since addAll rejects null.
     */
    public void addMessages(List<MessageModel> messages) {
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }
    /**
     * progress is a View visibility constant applied directly to the progress view. A null text
     * hides the label, and any other text shows it.
     */
    public void updateFooter(int progress, String text) {
        if (footHolder != null) {
            footHolder.progress.setVisibility(progress);
            if (text == null) {
                footHolder.text.setVisibility(View.GONE);
            } else {
                footHolder.text.setVisibility(View.VISIBLE);
                footHolder.text.setText(text);
            }
        }
    }
    @Override
    public int getItemViewType(int position) {
        // The last position is the footer (type 1) and all others are messages (type 0). With
        // three messages the count is four and position 3 is the footer; with no messages,
        // position 0 is the footer.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater= LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            View view=inflater.inflate(R.layout.item_message,parent,false);
            viewHolder= new MyViewHolder(view);
        } else {
            if (footHolder == null) {
                View view = inflater.inflate(R.layout.view_foot_layout, parent, false);
                footHolder = new FootViewHolder(view);
            }
            viewHolder = footHolder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            MessageModel message = messages.get(position);
            if (message.content == null) {
                holder.content.setText("");
            } else {
                holder.content.setText(message.content);
            }
            if (message.title == null) {
                holder.title.setText("");
            } else {
                holder.title.setText(message.title);
            }
            if (message.createTime == null) {
                holder.date.setText("");
                holder.time.setText("");
            } else {
                // createTime must hold a date and a time separated by whitespace. s[0] goes to the
                // date view and s[1] is reused in the time label; fewer than two parts leaves both
                // views empty.
                String[] s = message.createTime.split("\\s+");
                if (s.length < 2) {
                    holder.date.setText("");
                    holder.time.setText("");
                } else {
                    holder.date.setText(s[0]);

                    Calendar c = Calendar.getInstance();
                    int thisYear = c.get(Calendar.YEAR);
                    int thisMonth = c.get(Calendar.MONTH) + 1;
                    int thisDay = c.get(Calendar.DATE);

                    if (dateFormat == null) {
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    }
                    try {
                        c.setTime(dateFormat.parse(message.createTime));

                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH) + 1;
                        int day = c.get(Calendar.DATE);

                        // A different year or month shows only the year and month. Within the
                        // current month the label depends on how many days back the message is.
                        // For example, if today is the 15th, a message on the 14th shows 昨天 plus
                        // the time, and one on the 12th shows 12日 plus the time.
                        if (thisYear != year || thisMonth != month) {
                            holder.time.setText(year + "年" + month + "月");
                        } else if (day == thisDay) {
                            holder.time.setText(s[1]);
                        } else if (day == thisDay - 1) {
                            holder.time.setText("昨天" + s[1]);
                        } else if (day == thisDay - 2) {
                            holder.time.setText("前天" + s[1]);
                        } else {
                            holder.time.setText(day + "日" + s[1]);
                        }
                    } catch (ParseException e) {
                        // If the full text does not match the pattern, both split parts are shown
                        // unchanged.
                        e.printStackTrace();
                        holder.date.setText(s[0]);
                        holder.time.setText(s[1]);
                    }
                }
            }
            // The id travels as the view tag so the click listener reads it at click time.
            // Navigation happens only when the tag is an Integer and the view's context is an
            // Activity.
            holder.url.setTag(message.id);
            holder.url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    Context c = v.getContext();
                    if (tag instanceof Integer && c instanceof Activity) {
                        MyMsgDetailActivity.start((Activity) c, (Integer) tag);
                    }
                }
            });
        } else {
            // Binding the footer resets it to a hidden progress view and the pull-up prompt text;
            // later updateFooter calls change it.
            updateFooter(View.GONE, "上拉加载更多");
        }
    }

    @Override
    public int getItemCount() {
        return messages.size() + 1;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView time;
        private TextView title;
        private TextView date;
        private TextView content;
        private TextView url;

        public MyViewHolder(View itemView) {
            super(itemView);
            time=(TextView) itemView.findViewById(R.id.tv_time);
            title=(TextView) itemView.findViewById(R.id.tv_title);
            date=(TextView) itemView.findViewById(R.id.tv_date);
            content=(TextView) itemView.findViewById(R.id.tv_content);
            url=(TextView) itemView.findViewById(R.id.tv_url);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private View progress;

        public FootViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_text);
            progress = itemView.findViewById(R.id.pull_to_refresh_progress);
        }
    }
}
