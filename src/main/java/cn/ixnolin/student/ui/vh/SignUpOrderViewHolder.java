/*
 * Displays one sign-up order in a list row: its subject, its price with a 元 suffix, its creation
 * time formatted through DateUtils.toYyyyMMdd_HHmm, and its status word.
 */
package cn.ixnolin.student.ui.vh;

import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.ui.base.ViewHolder;
import cn.ixnolin.student.util.DateUtils;

public class SignUpOrderViewHolder extends ViewHolder {

    @ViewById(R.id.order_subject)
    private TextView mOrderSubject;
    @ViewById(R.id.order_price)
    private TextView mOrderPrice;
    @ViewById(R.id.order_time)
    private TextView mOrderTime;
    @ViewById(R.id.order_status)
    private TextView mOrderStatus;

    public SignUpOrderViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Order order) {
        if (order != null) {
            mOrderSubject.setText(order.getSubject());
            // String concatenation appends the yuan sign directly with no number formatting, so a
            // price of 3000 shows as 3000元.
            mOrderPrice.setText(order.getPrice() + "元");
            mOrderTime.setText(DateUtils.toYyyyMMdd_HHmm(order.getCreated_at()));
            // Every order status gets the same red text colour and red background; only the status
            // word itself varies between rows.
            mOrderStatus.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderRed));
            mOrderStatus.setBackgroundResource(R.drawable.order_status_red);
            mOrderStatus.setText(order.getStatus_word());
        }
    }

}
