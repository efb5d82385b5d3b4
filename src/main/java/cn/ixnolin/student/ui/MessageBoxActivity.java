/*
 * A paged list of the user's messages, built on the ListActivity base through its view-holder,
 * background-load and load-complete hooks. A refresh asks for page 1; a load-more asks for the
 * page after mCurrentPage. The counter changes only when a load succeeds. Tapping a message opens
 * its tweet and, if the message is unread, marks it read and reloads. A long press asks before
 * deleting one message, and the clear action asks before deleting all of them. Both confirmations
 * reuse the same dialog layout.
 */
package cn.ixnolin.student.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.MessageLogic;
import cn.ixnolin.student.model.Message;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.vh.MessageViewHolder;
import cn.ixnolin.student.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageBoxActivity extends ListActivity<MessageViewHolder, Message, Void, Result<ArrayList<Message>>> {

    public static final String TAG = MessageBoxActivity.class.getSimpleName();

    /**
     * The last page that loaded successfully; it starts at 1 and only onLoadComplete changes it.
     */
    private int mCurrentPage = 1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_box);
        // Lists can be refreshed only by pulling from the start of the list.
        setMode(PullToRefreshMode.PULL_FROM_START);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The message id is passed here, not the list position.
                deleteSingleMessage(getData().get(position).getId());
                return true;
            }
        });
        // The first data load goes through the same refresh path that a pull uses.
        onRefresh();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message_box, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The clear action only opens a confirmation dialog. All other items, such as home, fall
        // through to the base class.
        if (item.getItemId() == R.id.action_clear) {
            clearMessages();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves adding the row to the list itself, while still
        // applying the parent's layout params.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_message_box_list_item, parent, false);
        return new MessageViewHolder(convertView);
    }

    @Override public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * A refresh always asks for page 1. A load-more asks for mCurrentPage + 1 without changing the
     * counter, so a failed load-more retries the same page. For example, once pages 1 and 2 have
     * loaded, mCurrentPage is 2 and the next load-more requests page 3.
     */
    @Override public Result<ArrayList<Message>> loadInBackground() throws Exception {
        int page;
        if (!isLoadMore()) {
            page = 1;
        } else {
            page = mCurrentPage + 1;
        }
        return MessageLogic.getMessageList(page);
    }

    @Override public void onLoadComplete(Result<ArrayList<Message>> data) {
        // A null result skips both merging and the toast, but still falls through to
        // onRefreshComplete.
        if (data != null) {
            if (data.isSuccess()) {
                // A successful refresh replaces the list and resets the page to 1. A successful
                // load-more appends and advances the page by one.
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                } else {
                    mCurrentPage++;
                }
                getData().addAll(data.getData());
            } else {
                // On failure the list and page counter stay as they were, and only the server
                // message is shown.
                Toaster.showShort(this, data.getMsg());
            }
        }
        // Called on every path so that the pull indicator always stops.
        onRefreshComplete();
    }

    @Override protected void onListItemClick(ListView l, View v, final int position, long id) {
        final Message message = getData().get(position);
        // The tweet detail opens at once; marking the message read runs separately and does not
        // wait for it.
        ActivityUtils.startActivity(this, TweetDetailActivity.class, new HashMap<String, Object>() {
            {
                put("extra_tweet_id", message.getTweet_id());
            }
        });
        // status 0: message not read yet
        if (message.getStatus() == 0) {
            Log.e(TAG, ">>>readSingleMessage: " + getData().get(position).getId());
            MessageLogic.readSingleMessage(getData().get(position).getId(), new MessageLogic.ReadSingleMessageCallback() {
                @Override public void onReadSingleMessageSuccess() {
                    Log.e(TAG, ">>>onReadSingleMessageSuccess");
                    // After 300 ms the list is reloaded from page 1, so the message's changed
                    // status shows.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            onRefresh();
                        }
                    }, 300);
                }

                @Override public void onReadSingleMessageFailure() {
                    Log.e(TAG, ">>>onReadSingleMessageFailure");
                }

                @Override public void onReadSingleMessageError(Exception exception) {
                    Log.e(TAG, ">>>onReadSingleMessageError");
                    HandleErrorsLogic.def(MessageBoxActivity.this, exception);
                }
            });
        }
    }

    /**
     * Asks for confirmation and then deletes one message by its server id. On success the list
     * reloads from page 1, and each of the three callbacks dismisses the progress dialog.
     */
    private void deleteSingleMessage(final int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With cancelling turned off, the dialog closes only through its ok and cancel buttons.
        builder.setCancelable(false);
        final AlertDialog d = builder.create();
        d.show();
        // The custom layout is set after show(), because an AlertDialog sets up its own content
        // when shown. The child views are only found after this call.
        d.setContentView(R.layout.dialog_clear_messages);
        ((TextView) d.findViewById(R.id.message)).setText("是否删除该消息？");
        d.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                d.dismiss();
                showProgressDialog("正在删除...");
                MessageLogic.deleteSingleMessage(messageId, new MessageLogic.DeleteSingleMessageCallback() {
                    @Override public void onDeleteSingleMessageSuccess() {
                        Log.e(TAG, ">>>onDeleteSingleMessageSuccess");
                        dismissProgressDialog();
                        Toaster.showShort(MessageBoxActivity.this, "删除成功");
                        onRefresh();
                    }

                    @Override public void onDeleteSingleMessageFailure() {
                        Log.e(TAG, ">>>onDeleteSingleMessageFailure");
                        dismissProgressDialog();
                        Toaster.showShort(MessageBoxActivity.this, "删除失败，请检查网络是否连接成功");
                    }

                    @Override public void onDeleteSingleMessageError(Exception exception) {
                        Log.e(TAG, ">>>onDeleteSingleMessageError");
                        dismissProgressDialog();
                        HandleErrorsLogic.def(MessageBoxActivity.this, exception);
                    }
                });
            }
        });
        d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                d.dismiss();
            }
        });
    }

    /**
     * Uses the same confirmation pattern, then clears every message on the server.
     */
    private void clearMessages() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        final AlertDialog d = builder.create();
        d.show();
        d.setContentView(R.layout.dialog_clear_messages);
        d.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                showProgressDialog("清空中...");
                MessageLogic.clearMessages(new MessageLogic.ClearMessagesCallback() {
                    @Override
                    public void onClearMessagesSuccess() {
                        Log.e(TAG, ">>>onClearMessagesSuccess");
                        dismissProgressDialog();
                        // On success the local list is emptied and the adapter notified, with no
                        // reload from the server; mCurrentPage is left as it was.
                        getData().clear();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onClearMessagesFailure() {
                        Log.e(TAG, ">>>onClearMessagesFailure");
                        dismissProgressDialog();
                        Toaster.showShort(MessageBoxActivity.this, "清空失败了，请检查网络是否连接正常");
                    }

                    @Override
                    public void onClearMessagesError(Exception exception) {
                        Log.e(TAG, ">>>onClearMessagesError");
                        dismissProgressDialog();
                        HandleErrorsLogic.def(MessageBoxActivity.this, exception);
                    }
                });
            }
        });
        d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                d.dismiss();
            }
        });
    }

}
