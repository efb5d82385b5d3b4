/*
 * Lists the products for a school id taken from the intent, built on the ListActivity base. On
 * load, loadInBackground fetches the list through ProductLogic and onLoadComplete replaces the
 * adapter data with it. Tapping a row opens ProductDetailActivity with that product as JSON.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.ProductLogic;
import cn.ixnolin.student.model.Product;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.vh.ProductViewHolder;
import cn.ixnolin.student.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductListActivity extends ListActivity<ProductViewHolder, Product, Void, Result<ArrayList<Product>>> {
	public static final String TAG = ProductListActivity.class.getSimpleName();
    private int school_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_list);

		// Pulling from either end triggers a load; loadInBackground takes no page argument, so
		// each load requests the full list for school_id.
		setMode(PullToRefreshMode.BOTH);

        // Without the extra, -1 is passed to ProductLogic unchanged.
        school_id = getIntent().getIntExtra("extra_school_id", -1);
		// The first load starts right away, without waiting for a pull.
		onRefresh();
	}

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_product_list_item, parent, false);
        return new ProductViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, final int position) {
        Product data = getItem(position);
        holder.bind(data);
    }

    @Override
    public Result<ArrayList<Product>> loadInBackground() throws Exception {
        Log.e(TAG, ">>>loadInBackground");
        return ProductLogic.productList(school_id);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Product>> data) {
        Log.e(TAG, ">>>onLoadComplete");
        // A null or failed result keeps the current items; the empty text is set only when the
        // list ends up empty.
        if (data != null) {
            if (data.isSuccess()) {
                getData().clear();
                getData().addAll(data.getData());
            }
            if (isEmpty())
                setEmptyText("该驾校暂未开通");
        }
        // Reached in every case, so the refresh indicator stops even when the result is null or
        // failed.
        super.onRefreshComplete();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		final Product data = getItem(position);
        if (data != null) {
            // Uses the extra_product key and JSON form that ProductDetailActivity parses.
            ActivityUtils.startActivity(this, ProductDetailActivity.class, new HashMap<String, Object>() {{
                put("extra_product", data.toJSONString());
            }});
        }
    }
}
