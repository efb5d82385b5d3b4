/*
 * Fills a coupon row with its code, its end date formatted by DateUtils.toYyyyMMdd, and its amount
 * with a 元 suffix, so 50 shows as "50元"; bind expects a non-null Coupon.
 */
package cn.ixnolin.student.ui.vh;

import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Coupon;
import cn.ixnolin.student.ui.base.ViewHolder;
import cn.ixnolin.student.util.DateUtils;

public class CouponViewHolder extends ViewHolder {
    @ViewById(R.id.coupon_code)
    private TextView code;

    @ViewById(R.id.end_at)
    private TextView end_at;

    @ViewById(R.id.money)
    private TextView money;

    public CouponViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Coupon data){

        code.setText(data.getCode());

        end_at.setText(DateUtils.toYyyyMMdd(data.getEnd_at()));

        money.setText(String.valueOf(data.getMoney()) + "元");
    }
}
