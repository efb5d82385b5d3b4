/*
 * Fills a notification row for a tweet interaction: a title naming the other user, that user's
 * avatar, the content, and a relative time from DateUtils.toTimeAgo. The status picks gray or
 * black text and whether the avatar overlay shows.
 */
package cn.ixnolin.student.ui.vh;

import android.view.View;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Message;
import cn.ixnolin.student.ui.base.ViewHolder;
import cn.ixnolin.student.util.DateUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;

public class MessageViewHolder extends ViewHolder {

    @ViewById(R.id.avatar)
    private RoundedImageView avatar;

    @ViewById(R.id.avatar_fg)
    private RoundedImageView avatarFg;

    @ViewById(R.id.content)
    private TextView content;

    @ViewById(R.id.created_at)
    private TextView created_at;

    @ViewById(R.id.title)
    private TextView title;

    public MessageViewHolder(View convertView) {
        super(convertView);
    }

    /**
     * Expects non-null data, since the type, status, content and time are read from it directly.
     */
    public void bind(Message data) {
        if (data.getUser() != null) {
            // tweet_comment shows "<nickname>回复了你", tweet_reply shows "<nickname>@了你" and
            // tweet_like shows "<nickname>赞了你"; any other type, or a null user, leaves the title
            // text unchanged.
            if ("tweet_comment".equals(data.getType()))
                title.setText(String.format("%s回复了你", data.getUser().getNickname()));
            else if ("tweet_reply".equals(data.getType()))
                title.setText(String.format("%s@了你", data.getUser().getNickname()));
            else if ("tweet_like".equals(data.getType()))
                title.setText(String.format("%s赞了你", data.getUser().getNickname()));
        }
        // Status 1 draws the row in gray under avatarFg. Any other status draws it in black and
        // hides avatarFg.
        if (data.getStatus() == 1) {
            avatarFg.setVisibility(View.VISIBLE);
            title.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryGray));
            content.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryGray));
            created_at.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryGray));
        } else {
            avatarFg.setVisibility(View.GONE);
            title.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryBlack));
            content.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryBlack));
            created_at.setTextColor(itemView.getContext().getResources().getColor(R.color.primaryBlack));
        }
        // Without a user the avatar view is left as it was, but the content and time are still
        // set.
        if (data.getUser() != null) {
            ViewUtils.setUserAvatarUrl(data.getUser().getAvatar_thumb_url(), avatar);
        }
        content.setText(data.getContent());
        created_at.setText(DateUtils.toTimeAgo(itemView.getContext(), data.getCreated_at()));
    }
}
