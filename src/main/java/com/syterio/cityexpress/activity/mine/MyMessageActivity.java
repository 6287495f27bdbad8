/*
 * Lists the signed-in user's messages, with pull-to-refresh and load-more paging through a
 * SwipeRefreshLayout. loadMessages requests page pageNo for the current user id. A refresh clears
 * the adapter and starts again at page 1, and stopping the scroll on the last row advances pageNo
 * and asks for the next page. An empty page or a failure steps pageNo back so that the same page
 * is requested again next time. The empty view appears whenever the adapter holds at most one
 * item.
 */
package com.syterio.cityexpress.activity.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.adapter.MessageAdapter;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.ListItemModel;
import com.syterio.cityexpress.model.bean.MessageModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

import java.util.Map;

import okhttp3.Call;

public class MyMessageActivity extends BaseActivity {
  private SwipeRefreshLayout swipeRefresh;
  private View emptyView;

  private MessageAdapter adapter;
  private final String pageSize = "10";
  /**
   * Current page for the message request; refresh resets it, load-more raises it, and empty or
   * failed pages lower it.
   */
  private int pageNo = 1;
  private Call messagesCall;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_message);
    initViews();
    loadMessages();
  }

  @Override
  protected void onDestroy() {
    HttpRequest.cancelCall(messagesCall);
    super.onDestroy();
  }

  private void initViews() {
    adapter = new MessageAdapter();
    HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewOf(R.id.header_bar);
    headerBar.setOnBackClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    }, -1);

    emptyView = findViewOf(R.id.ll_no_message);
    emptyView.setVisibility(View.GONE);
    RecyclerView messageList = (RecyclerView) findViewOf(R.id.recyclerView);
    swipeRefresh = (SwipeRefreshLayout) findViewOf(R.id.swipe_refresh_widget);
    swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
    // The spinner is switched on here because onCreate starts the first load right after
    // initViews; both callbacks switch it off.
    swipeRefresh.setRefreshing(true);
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        adapter.updateFooter(View.GONE, null);
        pageNo = 1;
        // Messages are cleared before reloading, so the page 1 results fill an empty list.
        adapter.clearMessages();
        loadMessages();
      }
    });
    final LinearLayoutManager layoutManager = new LinearLayoutManager(messageList.getContext());
    messageList.setLayoutManager(layoutManager);
    messageList.setAdapter(adapter);
    messageList.setOnScrollListener(new RecyclerView.OnScrollListener() {
      // Updated by onScrolled and read when scrolling stops.
      private int lastVisiblePosition;
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // State 0 is RecyclerView's idle state. Example: with 11 items, the next page loads once
        // position 10 was the last one visible.
        if (newState == 0 && lastVisiblePosition + 1 == adapter.getItemCount()) {
          adapter.updateFooter(View.VISIBLE, "正在加载更多");
          pageNo++;
          loadMessages();
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
      }
    });
  }

  private void loadMessages() {
    Map<String, String> params = new ArrayMap<>(6);
    // The user id from UserSession scopes the list to the signed-in user.
    params.put("userId", String.valueOf(UserSession.getUserId()));
    params.put("pageNo", String.valueOf(pageNo));
    params.put("pageSize", pageSize);
    params.put("userType", "2");
    // The previous call is cancelled before it is replaced, so messagesCall holds only the latest
    // request for onDestroy.
    HttpRequest.cancelCall(messagesCall);
    messagesCall = HttpRequest.getWithParams(userNewsListUrl, params, new ModelCallback<ListItemModel<MessageModel>>() {
      @Override
      protected void onSuccess(@NonNull ListItemModel<MessageModel> response) {
        if (!isDestroyedCompat()) {
          swipeRefresh.setRefreshing(false);
          if (response.object != null && response.object.size() > 0) {
            adapter.addMessages(response.object);
          } else {
            // An empty page means no more data, so pageNo is lowered and the next load-more asks
            // for the same page again.
            if (pageNo > 1) {
              pageNo--;
            }
            // The no-more text is passed only when the list already has rows; for an empty list
            // the footer gets null.
            if (adapter.getItemCount() > 1) {
              adapter.updateFooter(View.GONE, "没有更多了>_<！");
            } else {
              adapter.updateFooter(View.GONE, null);
            }
          }
          // Having 1 item or fewer is treated as having no messages.
          if (adapter.getItemCount() > 1) {
            emptyView.setVisibility(View.GONE);
          } else {
            emptyView.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      protected void onError(@NonNull String error) {
        if (!isDestroyedCompat()) {
          swipeRefresh.setRefreshing(false);
          // Undoes the load-more increment so the failed page can be requested again; page 1 is
          // never lowered.
          if (pageNo > 1) {
            pageNo--;
          }
          adapter.updateFooter(View.GONE, null);
          emptyView.setVisibility(View.VISIBLE);
          showToast(error, Toast.LENGTH_SHORT);
        }
      }
    });
  }
}
