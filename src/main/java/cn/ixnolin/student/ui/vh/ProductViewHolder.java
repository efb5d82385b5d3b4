/*
 * Fills a product row with its name, its price with a 元 suffix, and a background chosen from its
 * color string.
 */
package cn.ixnolin.student.ui.vh;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Product;
import cn.ixnolin.student.ui.base.ViewHolder;
import cn.ixnolin.student.util.TextUtils;

public class ProductViewHolder extends ViewHolder {
    public static final String TAG = ProductViewHolder.class.getSimpleName();

    @ViewById(R.id.product_title)
    private TextView mProductTitle;

    @ViewById(R.id.product_price)
    private TextView mProductPrice;

    @ViewById(R.id.item_layout)
    private LinearLayout mItemLayout;

    public ProductViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Product product) {
        if(product != null) {
            mProductTitle.setText(product.getName());
            // A price of 200 shows as 200元.
            mProductPrice.setText(product.getPrice()+"元");
            // Only four exact strings match, by case-sensitive equals: #EE6439 gives orange,
            // #967ADC purple, #4A89DC blue and #8CC152 green. An empty color, or any other value
            // such as lowercase #ee6439, leaves the background unchanged.
            if(!TextUtils.isEmpty(product.getColor())) {
                if (product.getColor().equals("#EE6439"))
                    mItemLayout.setBackgroundResource(R.drawable.product_list_item_orange);
                else if (product.getColor().equals("#967ADC"))
                    mItemLayout.setBackgroundResource(R.drawable.product_list_item_purple);
                else if (product.getColor().equals("#4A89DC"))
                    mItemLayout.setBackgroundResource(R.drawable.product_list_item_blue);
                else if (product.getColor().equals("#8CC152"))
                    mItemLayout.setBackgroundResource(R.drawable.product_list_item_green);
            }
        }
    }
}
