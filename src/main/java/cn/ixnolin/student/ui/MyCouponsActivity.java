/*
 * Shows the user's coupons in a pull-to-refresh list. When opened in pick mode, it returns the
 * tapped coupon to the caller. onCreate reads the "mode" extra before the first onRefresh, so
 * loadInBackground knows whether to ask CouponLogic for only "available" coupons or for the full
 * list. onLoadComplete replaces the list contents on success. onListItemClick acts only in pick
 * mode: it puts the coupon as JSON under "extra_coupon" and finishes with RESULT_OK.
 */
package cn.ixnolin.student.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.CouponLogic;
import cn.ixnolin.student.model.Coupon;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.vh.CouponViewHolder;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

public class MyCouponsActivity extends ListActivity<CouponViewHolder, Coupon, Void, Result<ArrayList<Coupon>>> {
    public static final String TAG = MyCouponsActivity.class.getSimpleName();

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_PICK = 1;

    /**
     * Set from the "mode" intent extra in onCreate. Any value other than MODE_PICK, including a
     * missing extra, behaves as plain browsing.
     */
    private int mode = MODE_DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_coupons);

        setMode(PullToRefreshMode.PULL_FROM_START);
        // Must be read before onRefresh below, because the background load branches on this field.
        mode = getIntent().getIntExtra("mode", MODE_DEFAULT);
        onRefresh();
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_coupons_list_item, parent, false);
        return new CouponViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        Coupon data = getItem(position);
        holder.bind(data);
    }

    @Override
    public Result<ArrayList<Coupon>> loadInBackground() throws Exception {
        return (mode == MODE_PICK) ? CouponLogic.getMyCouponList("available") : CouponLogic.getMyCouponList();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Coupon>> data) {
        Log.e(TAG, JSON.toJSONString(data));
        if (data != null) {
            if (data.isSuccess()) {
                // Cleared before adding, so each refresh replaces the list instead of appending to
                // it. Only pull-from-start is enabled here, so there is no earlier page to keep.
                getData().clear();
                getData().addAll(data.getData());
            }
            // Checked even when the result was not a success, so a failed first load also shows
            // the empty message.
            if (isEmpty()) {
                setEmptyText("没有可用的代金券~");
            }
        }
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Coupon coupon = getItem(position);
        // In default mode a tap does nothing. In pick mode the caller gets the coupon in the
        // result intent.
        if (mode == MODE_PICK) {
            Intent data = new Intent();
            data.putExtra("extra_coupon", coupon.toJSONString());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
