/*
 * Lists sign-up orders in a pull-to-refresh list that pages in both directions and opens a detail
 * screen on tap. onCreate starts the first load through onRefresh. The base class then calls
 * loadInBackground to fetch one page and onLoadComplete to merge it into getData(). mCurrentPage
 * is the state both share: loadInBackground reads it to choose the page, and onLoadComplete
 * advances or resets it.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.OrderLogic;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.vh.SignUpOrderViewHolder;
import cn.ixnolin.student.util.ActivityUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;

public class SignUpOrderListActivity extends ListActivity<SignUpOrderViewHolder, Order, Void, Result<ArrayList<Order>>> {
    public static final String TAG = SignUpOrderListActivity.class.getSimpleName();

    /**
     * Last page merged into the list. Only onLoadComplete changes it, so a failed or empty
     * load-more leaves it as it is and the same page is requested again next time.
     */
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up_order_list);

        // BOTH allows pull-down to refresh and pull-up to load more, which is what makes
        // isLoadMore() true or false in the methods below.
        setMode(PullToRefreshMode.BOTH);
        onRefresh();
    }

    @Override
    public SignUpOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_product_order_list_item, parent, false);
        return new SignUpOrderViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(SignUpOrderViewHolder holder, int position) {
        Order data = getData().get(position);
        holder.bind(data);
    }

    @Override
    public Result<ArrayList<Order>> loadInBackground() throws Exception {
        // A refresh always asks for page 1. A load-more asks for the page after the last merged
        // one: with mCurrentPage at 3 it requests page 4.
        int page = isLoadMore() ? mCurrentPage + 1 : 1;
        return OrderLogic.getSignUpOrderList(page);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Order>> data) {
        Log.e(TAG, ">>>onLoadComplete");
        if (data != null) {
            Log.e(TAG, JSON.toJSONString(data));

            if (data.isSuccess()) {
                // A refresh replaces the rows and resets the counter to 1. A load-more appends the
                // rows and advances the counter only when the page had rows.
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                } else if (data.getData().size() > 0) {
                    mCurrentPage++;
                }
                getData().addAll(data.getData());
            } else {
                Toaster.showShort(SignUpOrderListActivity.this, data.getMsg());
            }
        }
        // Called even when data is null or the request failed, so the refresh indicator always
        // ends.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Order order = getData().get(position);
        // The detail screen receives the tapped order as a JSON string under "extra_order".
        ActivityUtils.startActivity(SignUpOrderListActivity.this, ProductOrderDetailActivity.class, new HashMap<String, Object>() {{
            put("extra_order", order.toJSONString());
        }});
    }
}
