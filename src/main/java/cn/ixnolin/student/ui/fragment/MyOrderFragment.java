/*
 * Shows a paged order list for one tab; the tab type comes from the fragment arguments. Each load
 * fetches one page of orders for mType. On a refresh of the study tab, for users whose status_flag
 * is below 1, the first page of sign-up orders is also fetched and placed at the head of the list.
 * signUpOrderCount counts those leading rows, and getItemViewType and onBindViewHolder use it to
 * pick the layout and binding. A cancel-order success, an EvaluateFinishedEvent and an
 * HourChangedEvent all bring the list back to a reload or refresh state.
 */
package cn.ixnolin.student.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.EvaluateFinishedEvent;
import cn.ixnolin.student.event.HourChangedEvent;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.OrderLogic;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.OrderDetailActivity;
import cn.ixnolin.student.ui.base.ListFragment;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.vh.OrderViewHolder;
import cn.ixnolin.student.util.ActivityUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 订单列表
 */
public class MyOrderFragment extends ListFragment<OrderViewHolder, Order, Void, cn.ixnolin.student.model.Result<ArrayList<Order>>> implements OrderLogic.CancelOrderCallback {

    public static final String TAG = MyOrderFragment.class.getSimpleName();

    /**
     * Tab type for study orders; only this type triggers the extra sign-up fetch in
     * loadInBackground.
     */
    public static final int STUDY_ORDER = 0;

    /**
     * Tab type passed through to getMyOrders. The empty-view switch also handles a type of 2.
     */
    public static final int SIGN_UP_ORDER = 1;

    /**
     * Read in onCreate from the "type" argument and passed to getMyOrders on every load.
     */
    private int mType;

    /**
     * 当前页
     */
    private int mCurrentPage = 1;

    /**
     * mType is kept in the fragment arguments, so a fragment the system recreates keeps its tab.
     */
    public static MyOrderFragment newInstance(int mType) {
        MyOrderFragment myOrderFragment = new MyOrderFragment();
        Bundle args = new Bundle();
        args.putInt("type", mType);
        myOrderFragment.setArguments(args);
        return myOrderFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance.
        mType = getArguments().getInt("type");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMode(PullToRefreshMode.BOTH);
        // Enables both pull directions, then starts the first load as a refresh.
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, ">>>onCreateView");
        View view = inflater.inflate(R.layout.fragment_my_order, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 inflates the order row and 1 inflates the sign-up row, matching
        // getItemViewType.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.fragment_my_order_list_item : R.layout.activity_product_order_list_item, parent, false);
        return new OrderViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        Order order = getData().get(position);
        // The sign-up binding applies only to type-1 orders, for users with status_flag 0, while
        // sign-up rows are present.
        if (order.getType() == 1
                && User.getCurrentUser().getStatus_flag() == 0                                 //未缴费学员
                && signUpOrderCount > 0) {
            holder.bindSign(order);
        } else {
            Log.e(TAG, JSON.toJSONString(order));
            holder.bind(order);
        }
    }

    /**
     * 用户报名列表result
     */
    private cn.ixnolin.student.model.Result<ArrayList<Order>> signUpOrderResult;

    @Override
    public cn.ixnolin.student.model.Result<ArrayList<Order>> loadInBackground() throws Exception {
        // Runs on every study-tab load, including load-more. Its result is only consumed on a
        // refresh in onLoadComplete.
        if (User.getCurrentUser().getStatus_flag() < 1 && mType == STUDY_ORDER)
            signUpOrderResult = OrderLogic.getSignUpOrderList(1);   //获取用户的报名订单列表
        // A refresh asks for page 1 and a load-more for the page after mCurrentPage. For example,
        // after two non-empty load-mores mCurrentPage is 3, so the next request is page 4.
        return OrderLogic.getMyOrders(!isLoadMore() ? 1 : mCurrentPage + 1, mType);
    }

    /**
     * Number of sign-up rows at the start of getData(). It is reset to 0 on each successful
     * refresh.
     */
    private int signUpOrderCount;

    @Override
    public void onLoadComplete(cn.ixnolin.student.model.Result<ArrayList<Order>> data) {
        if (null != data) {
            Log.e(TAG, JSON.toJSONString(data));
            if (data.isSuccess()) {
                // A refresh clears the list and page state. A load-more advances the page only
                // when rows came back, so after an empty page the same page number is requested
                // again.
                if (!isLoadMore()) {
                    getData().clear();
                    mCurrentPage = 1;
                    signUpOrderCount = 0;
                } else if (data.getData().size() > 0) {
                    mCurrentPage++;
                }
                //报名订单只放在列表开头
                if (!isLoadMore() && User.getCurrentUser().getStatus_flag() < 1 && null != signUpOrderResult && signUpOrderResult.isSuccess()) {
                    getData().addAll(signUpOrderResult.getData());
                    signUpOrderCount = signUpOrderResult.getData().size();
                }
                getData().addAll(data.getData());                       //添加订单列表
                // Decided by the page just loaded, so an empty load-more page also sets the empty
                // view. The text depends on the tab: 0, 1 or 2.
                if (data.getData().isEmpty()) {
                    switch (mType) {
                        case 0:
                            setEmptyView("\u6682\u65e0\u672a\u5b8c\u6210\u7684\u8ba2\u5355!",R.mipmap.photo_error);
                            break;
                        case 1:
                            setEmptyView("\u6682\u65e0\u5df2\u5b8c\u6210\u7684\u8ba2\u5355\uff0c\u8981\u52a0\u6cb9\u54e6",-1);
                            break;
                        case 2:
                            setEmptyView("\u6682\u65e0\u5df2\u53d6\u6d88\u7684\u8ba2\u5355!",R.mipmap.photo_error);
                            break;
                    }
                }
            } else {
                // A failed result shows the server message and leaves the list as it was.
                Toaster.showShort(getActivity(), data.getMsg());
            }
        }
        // Reached for every outcome, including null data, so the pull indicator always ends.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Order order = getItem(position);
        ActivityUtils.startActivity(getActivity(), OrderDetailActivity.class, new HashMap<String, Object>() {
            {
                // The detail screen receives both the id and the whole order as JSON.
                put("extra_order_id", order.getId());
                put("extra_order", order.toJSONString());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // With signUpOrderCount 2, positions 0 and 1 return 1 and every later position returns 0.
        return position < signUpOrderCount ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the 0 and 1 produced by getItemViewType.
        return 2;
    }

    /**
     * 取消订单成功回调
     */
    @Override
    public void onCancelOrderSuccess(int order_id) {
        dismissProgressDialog();
        // Marks matching orders with status 0 in the local data, then onRefresh reloads from the
        // server.
        for (Order order : getData()) {
            if (order.getId() == order_id) {
                order.setStatus(0);
            }
        }
        onRefresh();
    }

    /**
     * 取消订单失败回调
     */
    @Override
    public void onCancelOrderFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        // Shows the message from the cancel request as given.
        Toaster.showShort(getActivity(), errorMessage);
    }

    /**
     * 取消订单错误回调
     */
    @Override
    public void onCancelOrderError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(getActivity(), error);
    }

    @Subscribe
    public void onEvent(HourChangedEvent event) {
        // After 300 ms the list scrolls to the top and the refreshing indicator is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getListView().smoothScrollToPosition(0);
                setRefreshing(true);
            }
        }, 300L);
    }

    @Subscribe
    public void onEvent(EvaluateFinishedEvent event) {
        // Reloads so that the evaluated order's new state is fetched.
        onRefresh();
    }
}
