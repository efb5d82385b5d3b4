/*
 * Shows a function entry as an icon, loaded from its URL through ViewUtils.setImageUrl, and its
 * name; a null Config leaves both views as they were.
 */
package cn.ixnolin.student.ui.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Config;
import cn.ixnolin.student.ui.base.ViewHolder;
import cn.ixnolin.student.util.ViewUtils;

public class FunctionViewHolder extends ViewHolder {

    @ViewById(R.id.config_img)
    private ImageView mConfigImg;

    @ViewById(R.id.config_content)
    private TextView mConfigContent;

    public FunctionViewHolder(View itemView) {

        super(itemView);
    }

    public void bind(Config config) {
        if (config != null) {
            ViewUtils.setImageUrl(config.getIcon(), mConfigImg);
            mConfigContent.setText(config.getName());
        }
    }

}
