/*
 * Robolectric tests of the school community: the feed, likes, photo preview, publishing with album
 * or camera photos, tweet detail comments, the rate prompt, the message box and my tweets. Each
 * test runs against a StandInServer and starts logged in. feed() builds a fresh HomeActivity
 * through a controller and keeps it in homeScreen and home, so tests can recreate, pause or resume
 * it, and it returns the community fragment once that fragment shows items. row and clickRow find
 * list rows by their visible text, and publishTweets and detailWith21Comments post through the
 * logic classes, waiting for each success so the items exist in a known order.
 */
package cn.ixnolin.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

import backend.StandInServer;
import cn.ixnolin.student.logic.CommunityLogic;
import cn.ixnolin.student.logic.TweetLogic;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.model.Tweet;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.CommentTeacherActivity;
import cn.ixnolin.student.ui.HomeActivity;
import cn.ixnolin.student.ui.MessageBoxActivity;
import cn.ixnolin.student.ui.MyTweetActivity;
import cn.ixnolin.student.ui.PublishTweetActivity;
import cn.ixnolin.student.ui.TweetDetailActivity;
import cn.ixnolin.student.ui.fragment.HomeTabCommunityFragment;
import cn.ixnolin.student.ui.widget.photoview.ImagePagerActivity;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The school community, tweets and messages, as 张三 (13800138000) uses them. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    /**
     * Seeded texts the assertions look for: a tweet by the logged-in user, a tweet by another
     * user, and that user's comment on the logged-in user's tweet.
     */
    private static final String MY_TWEET = "第一次练车，倒车入库还不太熟练，继续加油";
    private static final String HIS_TWEET = "今天科目二模拟一把过，感谢王教练！";
    private static final String HIS_COMMENT = "多练几次就好了，加油！";

    private StandInServer server;
    /**
     * Set only by feed(). Tests that touch home or homeScreen call feed() first; otherwise both
     * are null.
     */
    private ActivityController<HomeActivity> homeScreen;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // Every test begins signed in as this account. The message test signs in as a second
        // account and then back.
        Host.login("13800138000", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ feed, like, preview

    @Test
    public void feedShowsTheFunctionRowThenTheSchoolsTweetsNewestFirst() {
        // The function row's texts come first, with its entries at indexes 0 and 2. Both seeded
        // tweets follow after that, the logged-in user's newer tweet above the other.
        List<String> texts = Host.visibleTexts(feed().getListView());
        assertEquals("学车攻略", texts.get(0));
        assertEquals("深圳考场", texts.get(2));
        assertTrue(texts.indexOf(MY_TWEET) > 2);
        assertTrue(texts.indexOf(HIS_TWEET) > texts.indexOf(MY_TWEET));
    }

    @Test
    public void pullToRefreshShowsNewTweetsAndLoadMoreContinuesBelowTheLastId() {
        final HomeTabCommunityFragment feed = feed();
        // After 21 new tweets, a refresh shows 21 items: the function row at 0 plus one page of 20
        // tweets, the newest, "动态20", at 1. Load more then adds the last new tweet and the two
        // seeded ones: 21 + 3 = 24, with "动态0" at 21 and the other user's tweet at 23.
        publishTweets(21);
        feed.getPullToRefreshLayout().setRefreshing(true);
        assertTrue(Host.waitFor(() -> feed.getItemCount() == 21));
        assertEquals("动态20", feed.getItem(1).getContent());

        ListView list = feed.getListView();
        // Selecting the second-last row scrolls the list near its end, which is what starts load
        // more.
        list.setSelection(list.getCount() - 2);
        Host.settle(100);
        assertTrue(Host.waitFor(() -> feed.getItemCount() == 24));
        assertEquals("动态0", feed.getItem(21).getContent());
        assertEquals(HIS_TWEET, feed.getItem(23).getContent());
    }

    @Test
    public void aFunctionRowAddedWhileLoadingMoreWaitsForTheNextRefresh() throws Exception {
        // The hook copies the server's config rows aside and empties them, so the refresh gets no
        // function row and shows 20 tweets only. The rows are put back before load more.
        final List<com.alibaba.fastjson.JSONObject> configs = new java.util.ArrayList<>();
        Host.onServer(server, "configs", rows -> {
            configs.addAll(rows);
            rows.clear();
        });
        final HomeTabCommunityFragment feed = feed();
        publishTweets(21);
        feed.getPullToRefreshLayout().setRefreshing(true);
        assertTrue(Host.waitFor(() -> feed.getItemCount() == 20));
        Host.onServer(server, "configs", rows -> rows.addAll(configs));

        ListView list = feed.getListView();
        list.setSelection(list.getCount() - 2);
        Host.settle(100);
        // Load more adds three tweets, 20 + 3 = 23. Back at the top, the first row is "动态20" and
        // no function row appears, so load more does not insert the row; only a refresh would.
        assertTrue(Host.waitFor(() -> feed.getItemCount() == 23));
        list.setSelection(0);
        Host.settle(100);
        List<String> texts = Host.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("动态20"));
        assertFalse(texts.contains("学车攻略"));
    }

    @Test
    public void likeTogglesTheTweetsStateAndCount() {
        ListView list = feed().getListView();
        // The row is found again after each click because the list may rebind its views. The
        // like_layout's selected state and count follow the toggle from 0 to 1 and back.
        row(list, HIS_TWEET).findViewById(R.id.like_layout).performClick();
        assertTrue(Host.waitFor(() -> "已点赞".equals(ShadowToast.getTextOfLatestToast())));
        View liked = row(list, HIS_TWEET).findViewById(R.id.like_layout);
        assertTrue(liked.isSelected());
        assertEquals("1", text(liked, R.id.like_count));

        liked.performClick();
        assertTrue(Host.waitFor(() -> "取消点赞".equals(ShadowToast.getTextOfLatestToast())));
        View unliked = row(list, HIS_TWEET).findViewById(R.id.like_layout);
        assertFalse(unliked.isSelected());
        assertEquals("0", text(unliked, R.id.like_count));
    }

    @Test
    public void tappingATweetPhotoPreviewsItsUrls() {
        // The preview intent carries is_file false, and getBooleanExtra defaults to true when the
        // extra is absent. The photo URL ends with the seeded file path, and the pager's indicator
        // reads 1/1.
        ViewGroup photos = row(feed().getListView(), HIS_TWEET).findViewById(R.id.image_list);
        photos.getChildAt(0).findViewById(R.id.tag_image).performClick();
        Activity pager = Host.next();
        assertTrue(pager instanceof ImagePagerActivity);
        assertFalse(pager.getIntent().getBooleanExtra("is_file", true));
        assertTrue(pager.getIntent().getStringArrayListExtra("image_urls").get(0).endsWith("/files/tweet/seed_1.png"));
        assertEquals("1/1", text(pager.getWindow().getDecorView(), R.id.indicator));
    }

    // ------------------------------------------------------------------ publish

    @Test
    public void publishFromTheAlbumUploadsThePhotosLeftAfterPreviewAndTheFeedShowsTheTweet() throws Exception {
        // Writes two pictures into the public Pictures folder for the image selector to list. The
        // fab opens the pick-photo dialog fragment, whose album choice starts the selector.
        picture("a.png");
        picture("b.png");
        HomeTabCommunityFragment feed = feed();
        feed.getView().findViewById(R.id.fab).performClick();
        Host.settle(50);
        pickPhoto(feed).getDialog().findViewById(R.id.pick_by_album).performClick();

        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The test starts the selector itself and hands its result back to home with
        // receiveResult, standing in for the system's result delivery.
        Activity selector = Host.start(pick);
        assertTrue(selector instanceof MultiImageSelectorActivity);
        ListView pictures = find(selector.getWindow().getDecorView(), ListView.class);
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 0);
        find(selector.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(home).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        PublishTweetActivity publish = (PublishTweetActivity) Host.next();
        ViewGroup tiles = publish.findViewById(R.id.image_list);
        // Three tiles: the two picked photos plus the add tile. Previewing the first photo,
        // deleting it, and returning the result leaves two tiles.
        assertEquals(3, tiles.getChildCount());
        tiles.getChildAt(0).findViewById(R.id.tag_image).performClick();
        Intent previewIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity preview = Host.start(previewIntent);
        shadowOf(preview).clickMenuItem(R.id.action_delete);
        shadowOf(publish).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(2, tiles.getChildCount());

        ((EditText) publish.findViewById(R.id.content)).setText("新动态");
        // Publishing finishes the screen with a toast. The feed then shows the new tweet at item
        // 1, below the function row, with the one photo left.
        shadowOf(publish).clickMenuItem(R.id.action_ok);
        assertTrue(Host.waitFor(publish::isFinishing));
        assertEquals("动态发表成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.waitFor(() -> "新动态".equals(feed.getItem(1).getContent())));
        assertEquals(1, feed.getItem(1).getPhotos().size());
    }

    @Test
    public void aCameraPhotoOpensThePublishScreenWhosePlusTileAddsAlbumPhotosAndWhichWantsText() throws Exception {
        Host.mediaStore();
        picture("c.png");
        HomeTabCommunityFragment feed = feed();
        feed.getView().findViewById(R.id.fab).performClick();
        Host.settle(50);
        // The camera choice starts ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT URI. The test writes
        // a PNG at that path, as a camera would, before returning RESULT_OK.
        pickPhoto(feed).getDialog().findViewById(R.id.pick_by_camera).performClick();
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writePng(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent());

        PublishTweetActivity publish = (PublishTweetActivity) Host.next();
        ViewGroup tiles = publish.findViewById(R.id.image_list);
        // Two tiles: the camera photo and the add tile. In the add tile's dialog, item 1 is the
        // album, and one album pick makes three tiles.
        assertEquals(2, tiles.getChildCount());
        tiles.getChildAt(1).findViewById(R.id.tag_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity selector = Host.start(pick);
        find(selector.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        find(selector.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(publish).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals(3, tiles.getChildCount());

        // Publishing with empty text sets an error on the content field and keeps the screen open.
        shadowOf(publish).clickMenuItem(R.id.action_ok);
        assertEquals("请输入动态内容", ((EditText) publish.findViewById(R.id.content)).getError().toString());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void thePlusTileLetsTheAlbumFillOnlyNinePhotosInAll() throws Exception {
        ArrayList<String> five = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            picture("p" + i + ".png");
            if (i < 5) five.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p" + i + ".png").getAbsolutePath());
        }
        PublishTweetActivity publish = (PublishTweetActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), PublishTweetActivity.class)
                .putStringArrayListExtra("addtweet_pick_album", five));
        ViewGroup tiles = publish.findViewById(R.id.image_list);
        tiles.getChildAt(5).findViewById(R.id.tag_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity selector = Host.start(pick);
        ListView pictures = find(selector.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < 5; i++) pictures.performItemClick(null, i, 0);
        find(selector.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(publish).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals(10, tiles.getChildCount());
    }

    @Test
    public void aCameraPhotoConfirmedAfterThePublishScreenWasRecreatedJoinsItsPhotos() throws Exception {
        Host.mediaStore();
        picture("d.png");
        ArrayList<String> one = new ArrayList<>();
        one.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "d.png").getAbsolutePath());
        ActivityController<PublishTweetActivity> screen = Robolectric.buildActivity(PublishTweetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishTweetActivity.class).putStringArrayListExtra("addtweet_pick_album", one)).setup();
        ((ViewGroup) screen.get().findViewById(R.id.image_list)).getChildAt(1).findViewById(R.id.tag_image).performClick();
        // Item 0 of the add tile's dialog is the camera. The test writes the output file and then
        // recreates the screen before the result arrives.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        writePng(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));

        screen.recreate();
        PublishTweetActivity publish = screen.get();
        // The result goes to the recreated instance with REQUEST_CAMERA. It must still know the
        // camera's output path, giving the preset photo, the camera photo and the add tile: three.
        shadowOf(publish).callOnActivityResult(PublishTweetActivity.REQUEST_CAMERA, Activity.RESULT_OK, new Intent());
        assertEquals(3, ((ViewGroup) publish.findViewById(R.id.image_list)).getChildCount());
    }

    @Test
    public void aCameraPhotoStillOpensThePublishScreenWhenHomeWasRecreatedMeanwhile() throws Exception {
        Host.mediaStore();
        HomeTabCommunityFragment feed = feed();
        feed.getView().findViewById(R.id.fab).performClick();
        Host.settle(50);
        pickPhoto(feed).getDialog().findViewById(R.id.pick_by_camera).performClick();
        // The request code is read before home is recreated, because the result is delivered to
        // the new home instance under that code.
        int request = shadowOf(home).peekNextStartedActivityForResult().requestCode;
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        writePng(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        homeScreen.recreate();
        Host.settle(100);
        shadowOf(homeScreen.get()).callOnActivityResult(request, Activity.RESULT_OK, new Intent());

        PublishTweetActivity publish = (PublishTweetActivity) Host.next();
        assertEquals(2, ((ViewGroup) publish.findViewById(R.id.image_list)).getChildCount());
    }

    // ------------------------------------------------------------------ detail

    @Test
    public void detailCommentsRepliesToACommenterAndDeletesOwnComment() {
        // The detail shows two items, the tweet and the other user's comment. Sending a comment
        // makes three.
        clickRow(feed().getListView(), MY_TWEET);
        TweetDetailActivity detail = (TweetDetailActivity) Host.next();
        ListView list = detail.getListView();
        assertTrue(Host.waitFor(() -> detail.getItemCount() == 2));
        assertTrue(Host.visibleTexts(list).contains(HIS_COMMENT));

        send(detail, "好的");
        assertTrue(Host.waitFor(() -> detail.getItemCount() == 3));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // Tapping another user's comment turns the input into a reply to that commenter, and the
        // sent reply shows with the reply prefix.
        clickRow(list, HIS_COMMENT);
        assertEquals("回复小李：", ((EditText) detail.findViewById(R.id.comment_content)).getHint().toString());
        send(detail, "谢谢");
        assertTrue(Host.waitFor(() -> Host.visibleTexts(list).contains("回复小李：谢谢")));

        // Tapping one's own comment asks to delete it. Four items become three: the tweet, the
        // other comment and the reply.
        clickRow(list, "好的");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> !Host.visibleTexts(list).contains("好的")));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, detail.getItemCount());
    }

    @Test
    public void detailLikesAndDeletesOwnTweetWhichLeavesTheFeed() {
        final HomeTabCommunityFragment feed = feed();
        // The comment button of a row opens the same detail screen as tapping the row.
        row(feed.getListView(), MY_TWEET).findViewById(R.id.comment_layout).performClick();
        TweetDetailActivity detail = (TweetDetailActivity) Host.next();
        assertTrue(Host.waitFor(() -> detail.getItemCount() == 2));
        ListView list = detail.getListView();
        row(list, MY_TWEET).findViewById(R.id.like_layout).performClick();
        assertTrue(Host.waitFor(() -> "已点赞".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1", text(row(list, MY_TWEET), R.id.like_count));

        // Only one's own tweet offers a delete menu. Deleting finishes the detail, and the feed
        // drops that tweet but keeps the others.
        assertTrue(shows(detail, "删除"));
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(detail::isFinishing));
        assertTrue(Host.waitFor(() -> !Host.visibleTexts(feed.getListView()).contains(MY_TWEET)));
        assertTrue(Host.visibleTexts(feed.getListView()).contains(HIS_TWEET));
    }

    @Test
    public void detailOfAnothersTweetHasNoDeleteAndWantsCommentText() {
        // One item means the tweet with no comments. The delete menu is absent, and sending empty
        // text sets an error on the input.
        clickRow(feed().getListView(), HIS_TWEET);
        TweetDetailActivity detail = (TweetDetailActivity) Host.next();
        assertTrue(Host.waitFor(() -> detail.getItemCount() == 1));
        assertFalse(shows(detail, "删除"));
        detail.findViewById(R.id.send).performClick();
        assertEquals("请输入评论内容", ((EditText) detail.findViewById(R.id.comment_content)).getError().toString());
    }

    @Test
    public void detailCommentsLoadMoreBelowTheLastCommentId() {
        // 21 comments fill a page of 20 plus the tweet row: 21 items. Load more adds the oldest
        // comment, making 22, with "评论0" at 21.
        TweetDetailActivity detail = detailWith21Comments();
        ListView list = detail.getListView();
        list.setSelection(list.getCount() - 2);
        Host.settle(100);
        assertTrue(Host.waitFor(() -> detail.getItemCount() == 22));
        assertEquals("评论0", detail.getItem(21).getContent());
    }

    @Test
    public void detailCommentsOfferLoadMoreAgainAfterALoadMoreFailed() {
        TweetDetailActivity detail = detailWith21Comments();
        // With the server stopped, load more fails with the network toast, and the footer keeps
        // its loading text rather than the all-loaded one.
        server.stop();
        ListView list = detail.getListView();
        list.setSelection(list.getCount() - 2);
        assertTrue(Host.waitFor(() -> "网络不通，请检查网络设置".equals(ShadowToast.getTextOfLatestToast())));
        Host.settle(100);
        List<String> texts = Host.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("加载中…") && !texts.contains("已加载全部"));

        // The toast is reset so the wait below sees a new one. Scrolling away and back must start
        // load more again.
        ShadowToast.reset();
        list.setSelection(0);
        Host.settle(100);
        list.setSelection(list.getCount() - 2);
        assertTrue(Host.waitFor(() -> "网络不通，请检查网络设置".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** his tweet's detail, after 21 comments on it: one page of 20 shown, one left */
    private TweetDetailActivity detailWith21Comments() {
        // Each comment is waited for before the next is sent, so they reach the server in order
        // and "评论0" is the oldest.
        final AtomicInteger done = new AtomicInteger();
        for (int i = 0; i < 21; i++) {
            CommunityLogic.publishComment("评论" + i, 1, new CountingComment(done));
            final int sent = i + 1;
            assertTrue(Host.waitFor(() -> done.get() == sent));
        }
        clickRow(feed().getListView(), HIS_TWEET);
        TweetDetailActivity detail = (TweetDetailActivity) Host.next();
        assertTrue(Host.waitFor(() -> detail.getItemCount() == 21));
        return detail;
    }

    // ------------------------------------------------------------------ rate prompt

    @Test
    public void feedAsksOnceToRateTheFinishedLessonAndOkOpensItsRating() {
        // The feed asks to rate a finished lesson. OK closes the dialog and opens the rating
        // screen with the order as JSON, whose id must equal the separate id extra.
        feed();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.ok).performClick();
        assertFalse(ask.isShowing());
        Activity rate = Host.next();
        assertTrue(rate instanceof CommentTeacherActivity);
        Order order = Order.parseObject(rate.getIntent().getStringExtra("extra_order"), Order.class);
        assertEquals(rate.getIntent().getIntExtra("extra_order_id", 0), order.getId());

        // After a reset, a pause and resume of the same home must not ask again.
        ShadowDialog.reset();
        homeScreen.pause().resume();
        Host.settle(500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ------------------------------------------------------------------ messages, my tweets

    @Test
    public void tappingAMessageOpensItsTweetMarksItReadAndTheBadgeFollows() {
        // An unread message shows the mention icon on the badge. The box lists that message with
        // its author line and text.
        feed();
        ImageButton badge = home.findViewById(R.id.message_box);
        assertTrue(Host.waitFor(() -> shadowOf(badge.getDrawable()).getCreatedFromResId() == R.mipmap.ic_home_message_mention));
        badge.performClick();
        MessageBoxActivity box = (MessageBoxActivity) Host.next();
        assertTrue(Host.waitFor(() -> box.getItemCount() == 1));
        List<String> texts = Host.visibleTexts(box.getListView());
        assertTrue(texts.contains("小李回复了你"));
        assertTrue(texts.contains(HIS_COMMENT));

        // Opening the message shows its tweet. The message is then marked read (status 1), and its
        // row shows avatar_fg.
        box.getListView().performItemClick(box.getListView().getChildAt(0), 0, 0);
        TweetDetailActivity detail = (TweetDetailActivity) Host.next();
        assertTrue(Host.waitFor(() -> detail.getItemCount() == 2));
        assertTrue(Host.visibleTexts(detail.getListView()).contains(MY_TWEET));
        Host.settle(400);
        assertTrue(Host.waitFor(() -> box.getItem(0).getStatus() == 1));
        assertTrue(row(box.getListView(), HIS_COMMENT).findViewById(R.id.avatar_fg).isShown());

        // Resuming home reloads the badge, which switches to the normal icon once nothing is
        // unread.
        homeScreen.pause().resume();
        assertTrue(Host.waitFor(() -> shadowOf(badge.getDrawable()).getCreatedFromResId() == R.mipmap.ic_home_message_normal));
    }

    @Test
    public void longPressDeletesOneMessageAndClearDeletesAll() {
        // The second account leaves a comment so the first account has two messages. The id checks
        // wait for each login to take effect before the next step.
        Host.login("13800138001", "123456");
        assertTrue(Host.waitFor(() -> User.getCurrentId() == 2));
        final AtomicInteger done = new AtomicInteger();
        CommunityLogic.publishComment("第二条", 2, new CountingComment(done));
        assertTrue(Host.waitFor(() -> done.get() == 1));
        Host.login("13800138000", "123456");
        assertTrue(Host.waitFor(() -> User.getCurrentId() == 1));

        MessageBoxActivity box = (MessageBoxActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MessageBoxActivity.class));
        assertTrue(Host.waitFor(() -> box.getItemCount() == 2));
        ListView list = box.getListView();
        // The long-click listener is called directly with row 0. Confirming deletes that message,
        // leaving the seeded one.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否删除该消息？", text(ask.getWindow().getDecorView(), R.id.message));
        ask.findViewById(R.id.ok).performClick();
        assertTrue(Host.waitFor(() -> box.getItemCount() == 1));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(HIS_COMMENT, box.getItem(0).getContent());

        // Clear deletes every message. A newly opened box stays empty, so the deletion reached the
        // server.
        shadowOf(box).clickMenuItem(R.id.action_clear);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(Host.waitFor(() -> box.getItemCount() == 0));
        MessageBoxActivity reopened = (MessageBoxActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MessageBoxActivity.class));
        Host.settle(300);
        assertEquals(0, reopened.getItemCount());
    }

    @Test
    public void myTweetsFromTheMeTabListOnlyMyTweets() {
        // The me tab's button starts my tweets, built here through a controller so it can be taken
        // through pause, stop and destroy. Only the logged-in user's tweet is listed.
        feed();
        home.findViewById(R.id.my_tweet).performClick();
        ActivityController<MyTweetActivity> screen = Robolectric.buildActivity(MyTweetActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        MyTweetActivity mine = screen.get();
        assertTrue(Host.waitFor(() -> mine.getItemCount() == 1));
        List<String> texts = Host.visibleTexts(mine.getListView());
        assertTrue(texts.contains(MY_TWEET));
        assertFalse(texts.contains(HIS_TWEET));

        // After destroy, the screen must no longer be registered with the default EventBus.
        mine.onBackPressed();
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(mine));
    }

    // ------------------------------------------------------------------ helpers

    private HomeTabCommunityFragment feed() {
        // Builds a new home on each call and replaces homeScreen and home. It fails with an
        // AssertionError if home has no community fragment.
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeScreen.get();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeTabCommunityFragment) {
                final HomeTabCommunityFragment feed = (HomeTabCommunityFragment) f;
                assertTrue(Host.waitFor(() -> feed.getItemCount() > 0));
                Host.settle(50);
                return feed;
            }
        }
        throw new AssertionError("no community tab");
    }

    private static DialogFragment pickPhoto(HomeTabCommunityFragment feed) {
        // The pick-photo dialog is a child fragment of the feed, found by its tag.
        return (DialogFragment) feed.getChildFragmentManager().findFragmentByTag("pick photo");
    }

    /** The shown row of the list whose texts include the given one. */
    private static View row(ListView list, String text) {
        // The settle lets the list rebind after a change. The search covers only attached rows,
        // and the error lists what is visible.
        Host.settle(50);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text + ": " + Host.visibleTexts(list));
    }

    /**
     * Passes the row's real position and item id so the item-click listener gets the same values
     * as a user tap.
     */
    private static void clickRow(ListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static boolean shows(Activity screen, String text) {
        // The settle lets the options menu be drawn before its titles are read.
        Host.settle(100);
        return Host.visibleTexts(screen.getWindow().getDecorView()).contains(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void send(TweetDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.comment_content)).setText(text);
        detail.findViewById(R.id.send).performClick();
    }

    /**
     * Each tweet is waited for before the next is sent, so "动态0" is the oldest. The failure
     * callbacks do nothing, so a failed publish surfaces as a waitFor timeout.
     */
    private static void publishTweets(int count) {
        final AtomicInteger done = new AtomicInteger();
        for (int i = 0; i < count; i++) {
            TweetLogic.publishTweet("动态" + i, null, null, null, null, null, null, null, null, null,
                    new TweetLogic.PublishTweetCallback() {
                        @Override
                        public void onPublishTweetSuccess(Tweet tweet) {
                            done.incrementAndGet();
                        }

                        @Override
                        public void onPublishTweetFailure(int errorCode, String errorMessage) {
                        }

                        @Override
                        public void onPublishTweetError(Exception error) {
                        }
                    });
            final int sent = i + 1;
            assertTrue(Host.waitFor(() -> done.get() == sent));
        }
    }

    private static void picture(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the Pictures folder before writing into it.
        dir.mkdirs();
        writePng(new File(dir, name));
    }

    private static void writePng(File file) throws Exception {
        // Writes a 4×4 PNG. Parent folders are created first because the camera's output path may
        // point into a folder that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that checks the view itself before its children. It returns the first
        // match or null.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Counts only successful comments. Failures and errors leave the counter unchanged, so a
     * waiting test times out.
     */
    private static class CountingComment implements CommunityLogic.PublishCommentCallback {
        private final AtomicInteger done;

        CountingComment(AtomicInteger done) {
            this.done = done;
        }

        @Override
        public void onPublishCommentSuccess() {
            done.incrementAndGet();
        }

        @Override
        public void onPublishCommentFailure(int code, String msg) {
        }

        @Override
        public void onPublishCommentError(Exception e) {
        }
    }
}
