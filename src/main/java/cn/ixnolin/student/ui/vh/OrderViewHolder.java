/*
 * Binds an order row in two layouts. bind fills the booking fields: status badge, date, time span,
 * teacher and field. bindSign fills the purchase fields: subject, price, created time and status.
 * order_status and mOrderStatus both resolve to the same view id, and each bind method sets text
 * only through its own set of fields.
 */
package cn.ixnolin.student.ui.vh;

import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.ui.base.ViewHolder;
import cn.ixnolin.student.util.DateUtils;
import cn.ixnolin.student.util.TextUtils;

public class OrderViewHolder extends ViewHolder {
    public static final String TAG = OrderViewHolder.class.getSimpleName();

    @ViewById(R.id.order_status)
    private TextView order_status;

    @ViewById(R.id.booking_date)
    private TextView booking_date;

    @ViewById(R.id.duration)
    private TextView duration;

    @ViewById(R.id.teacher_name)
    private TextView teacher_name;

    @ViewById(R.id.training_field)
    private TextView training_field;

    @ViewById(R.id.order_subject)
    private TextView mOrderSubject;

    @ViewById(R.id.order_price)
    private TextView mOrderPrice;

    /**
     * Same view id as order_status; only bindSign sets it through this field.
     */
    @ViewById(R.id.order_status)
    private TextView mOrderStatus;

    @ViewById(R.id.order_time)
    private TextView mOrderTime;

    public OrderViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Order data) {

        if (data != null) {

            order_status.setText(data.getStatus_word());
            // The badge background comes from the order itself; the text color is set below by
            // status.
            order_status.setBackgroundResource(data.getStatusBgResId());

            // Needs a non-empty book time and a positive quantity. The span runs from addHourStr
            // with offset 0 to addHourStr with the quantity as the offset, so quantity 2 ends at
            // offset 2. Otherwise the date reads 数据异常 and the span is blank.
            if (!TextUtils.isEmpty(data.getBook_time()) && data.getQuantity() > 0) {
                booking_date.setText(DateUtils.toYyyyMMdd(data.getBook_time()));
                duration.setText(DateUtils.addHourStr(data.getBook_time(), 0) + " - " + DateUtils.addHourStr(data.getBook_time(), data.getQuantity()));
            } else {
                booking_date.setText("数据异常");
                duration.setText(" ");
            }
            // A null teacher or train field shows an empty string.
            if (data.getTeacher() != null) {
                Teacher teacher = data.getTeacher();
                teacher_name.setText(teacher.getName());
            } else {
                teacher_name.setText("");
            }
            if (data.getTrain_field() != null) {
                training_field.setText(data.getTrain_field() != null ? data.getTrain_field().getName() : "信息显示错误");
            } else {
                training_field.setText("");
            }

            // Statuses 1 and 5 are red, 2 and 4 are blue, and 3, 6 and 7 are gray; any other
            // status keeps the current text color.
            switch (data.getStatus()) {
                case 1:
                    order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderRed));
                    break;
                case 2:
                    order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderBlue));
                    break;
                case 3:
                    order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderGray));
                    break;
                case 4:
                    order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderBlue));
                    break;
                case 5:
                    order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderRed));
                    break;
                case 6:
                    order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderGray));
                    break;
                case 7:
                    order_status.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderGray));
                    break;
            }

        }
    }

    public void bindSign(Order order) {
        // bindSign always uses red text and the red background, whatever the status.
        if (order != null) {
            mOrderSubject.setText(order.getSubject());
            // The price gets a 元 suffix, so 120 shows as 120元; the time uses
            // DateUtils.toYyyyMMdd_HHmm.
            mOrderPrice.setText(order.getPrice() + "元");
            mOrderTime.setText(DateUtils.toYyyyMMdd_HHmm(order.getCreated_at()));
            mOrderStatus.setText(order.getStatus_word());
            mOrderStatus.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryOrderRed));
            mOrderStatus.setBackgroundResource(R.drawable.order_status_red);
        }
    }
}
