/*
 * Searches coaches or training fields by keyword and shows the hits in a paged list, switching on
 * the integer type read from the launch intent (0 coaches, 1 fields). A click on the search button
 * or the keyboard's search action calls onRefresh. The base list then runs loadInBackground, which
 * wraps each Teacher or TrainField in a Booking, and onLoadComplete merges that page into
 * getData() and updates mCurrentPage. Editing the keyword clears the list and shows the start page
 * again until the next load begins. Tapping a row opens the teacher detail screen or the field's
 * coach list, and a row's distance action opens a map at the field's location.
 */
package cn.ixnolin.student.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.ActivityUtils;
import cn.blankapp.util.Keyboard;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.CoachLogic;
import cn.ixnolin.student.logic.TrainFieldLogic;
import cn.ixnolin.student.model.Booking;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.vh.SearchViewHolder;
import cn.ixnolin.student.ui.vh.TrainFieldViewHolder;
import cn.ixnolin.student.util.DensityUtil;
import cn.ixnolin.student.util.TextUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 报名——搜索
 */
public class SearchActivity extends ListActivity<SearchViewHolder, Booking, Void, Result<ArrayList<Booking>>> implements TextView.OnEditorActionListener, TextWatcher, TrainFieldViewHolder.OnTrainFieldClickListener {
    public static final String TAG = SearchActivity.class.getSimpleName();
    @ViewById(R.id.keyword)
    private EditText mKeyWord;
    @ViewById(R.id.search_btn)
    private ImageButton mSearch;
    @ViewById(R.id.search_hint)
    private TextView mSearchHint;
    @ViewById(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewById(R.id.start_page)
    private FrameLayout mStartPage;
    /**
     * Search kind from the intent extra: 0 for coaches, 1 for fields, -1 when absent. Any other
     * value loads nothing, and the layout and click code treat every value but 0 as fields.
     */
    private int type;
    /**
     * Last page loaded so far, 0 while none is shown. A load-more asks for this plus one, and a
     * refresh starts again from 1.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar(mToolbar);
        // No transition animation when this screen opens; onBackPressed does the same when it
        // closes.
        overridePendingTransition(0, 0);
        //温馨提示与加载效果
        mKeyWord.setOnEditorActionListener(this);
        // Every keyword edit resets the results through onTextChanged.
        mKeyWord.addTextChangedListener(this);
        //搜索
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank keyword only shows a toast and starts no load.
                if (TextUtils.isEmpty(mKeyWord.getText().toString()))
                    Toaster.showShort(SearchActivity.this, "请输入要搜索的关键字");
                else {
                    Keyboard.hideSoftInput(SearchActivity.this);
                    // A refresh is not a load-more, so loadInBackground asks for page 1.
                    onRefresh();
                }
            }
        });
        //获取类型 0教练 1训练场
        type = getIntent().getIntExtra("extra_search_type", -1);
        Log.e(TAG, ">>>TYPE;" + type);
        if (type == 0) {
            mKeyWord.setHint(getString(R.string.home_booking_search_coach));
            mSearchHint.setText(getString(R.string.search_coach));
        } else if (type == 1) {
            mKeyWord.setHint(getString(R.string.home_booking_search_field));
            mSearchHint.setText(getString(R.string.search_field));
            // Only the field list gets a 10 dp gap between rows.
            getListView().setDividerHeight(DensityUtil.dip2px(this, 10));
        }
        // Only the pull from the list's end is enabled; new searches start from the button or the
        // keyboard search action.
        setMode(PullToRefreshMode.PULL_FROM_END);
        Keyboard.showSoftInput(mKeyWord);
    }

    @Override
    public void onLoadStart() {
        // Hides the start page for this load; onTextChanged shows it again after the next edit.
        super.onLoadStart();
        //隐藏提示界面
        mStartPage.setVisibility(View.GONE);
    }

    @Override
    public Result<ArrayList<Booking>> loadInBackground() throws Exception {
        Log.e(TAG, ">>>loadInBackground");
        String keyword = mKeyWord.getText().toString();
        // A refresh asks for page 1 and a load-more asks for the page after the last one loaded,
        // e.g. mCurrentPage 2 gives page 3.
        int page = !isLoadMore() ? 1 : mCurrentPage + 1;
        Result<ArrayList<Booking>> result = new Result<ArrayList<Booking>>();
        ArrayList<Booking> bookingList = new ArrayList<Booking>();
        // Each hit is wrapped in a Booking so that one list type serves both kinds of search.
        if (type == 1) {
            Result<ArrayList<TrainField>> field_result = TrainFieldLogic.searchTrainField(keyword, page);
            ArrayList<TrainField> trainFields = field_result.getData();
            if (!trainFields.isEmpty()) {
                for (int i = 0; i < trainFields.size(); i++)
                    bookingList.add(new Booking(trainFields.get(i)));
            }
        } else if (type == 0) {
            Result<ArrayList<Teacher>> teacher_result = CoachLogic.searchTeacher(keyword, page);
            ArrayList<Teacher> teachers = teacher_result.getData();
            if (!teachers.isEmpty()) {
                for (int i = 0; i < teachers.size(); i++) {
                    bookingList.add(new Booking(teachers.get(i)));
                }
            }
        }
        // Only the item list is taken from the inner result; the returned Result is always marked
        // success with code 200.
        result.setData(bookingList);
        result.setStatus("success");
        result.setCode(200);
        return result;
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Booking>> data) {
        Log.e(TAG, ">>>onLoadComplete");
        // Turns off the loading indicator that onTextChanged turned on.
        setLoadingShow(false);
        if (data != null) {
            if (data.getData() != null) {
                // A refresh replaces the list and resets the page count. A load-more advances the
                // count only when the new page brought items, before the page is added.
                if (!isLoadMore()) {
                    // Example: after a refresh mCurrentPage is 1. A load-more that brings items
                    // asks for page 2 and sets the count to 2, while an empty one leaves it at 1,
                    // so the next load-more asks for page 2 again.
                    getData().clear();
                    mCurrentPage = 1;
                } else if (data.getData().size() > 0) {
                    //将页数加一
                    mCurrentPage++;
                }
                getData().addAll(data.getData());
                // Empty only when a refresh found nothing, or when a load-more found nothing and
                // the list was already empty.
                if (getData().size() == 0) {
                    // The hide runs 50 ms later, after the showSoftInput call further down has
                    // run, so the keyboard ends hidden.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //隐藏键盘
                            Keyboard.hideSoftInput(mKeyWord);
                        }
                    }, 50);
                    Toaster.showShort(this, "没有找到相关信息");
                    // Any type but 0 gets the training-field wording.
                    if (type == 0) {
                        setEmptyText("没有找到相关的教练");
                    } else {
                        setEmptyText("没有找到相关的训练场");
                    }
                }
            } else {
                // A null item list leaves the current rows in place and only shows a generic
                // error.
                Toaster.showShort(this, R.string.error_unknown);
            }
            dismissProgressDialog();
            // The keyboard is shown while there is nothing to show and hidden once rows appear.
            if (getData().size() == 0) {
                Keyboard.showSoftInput(mKeyWord);
            } else {
                Keyboard.hideSoftInput(mKeyWord);
            }
        }
        // Runs on every call, even when data is null, so the refresh state always ends.
        super.onRefreshComplete();
    }

    @Override
    public void onLoadFailure(Exception e) {
        super.onLoadFailure(e);
        // Turns off the loading indicator after a failed load, as onLoadComplete does after a
        // successful one.
        setLoadingShow(false);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e(TAG, ">>>onCreateViewHolder");
        // Coach searches use the coach row layout; every other type uses the field row layout.
        final View convertView = LayoutInflater.from(parent.getContext()).inflate(type == 0 ? R.layout.fragment_book_coach_list_item : R.layout.fragment_book_field_list_item, parent, false);
        return new SearchViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        Log.e(TAG, ">>>onBindViewHolder");
        // Field rows get this activity as their listener, so a row's distance action lands in
        // onClickDistance.
        if (type == 0) {
            holder.bindTeacher(getData().get(position).getTeacher());
        } else if (type == 1)
            holder.bindField(getData().get(position).getTrainField(), this);
    }

    @Override
    protected void onListItemClick(final ListView l, View v, final int position, long id) {
        if (type == 0) {
            // A row without a Teacher opens nothing.
            final Teacher data = getData().get(position).getTeacher();
            if (data != null) {
                // Passes both the teacher's id and the whole teacher as JSON to the detail screen.
                ActivityUtils.startActivity(this, TeacherDetailActivity.class, new HashMap<String, Object>() {{
                    put("extra_teacher_id", data.getId());
                    put("extra_teacher", data.toJSONString());
                }});
            }
        } else
            cn.ixnolin.student.util.ActivityUtils.startActivity(this, CoachListActivity.class, new HashMap<String, Object>() {{
                // Any type other than coaches opens the coach list for the tapped field, which is
                // passed as JSON.
                put("extra_trainfield", getData().get(position).getTrainField().toJSONString());
            }});
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Suppresses the closing animation to match onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After going back, the home item still falls through to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true only when a blank keyword is rejected with a toast; a started search and
        // any other action return false and leave the event to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!TextUtils.isEmpty(mKeyWord.getText().toString())) {
                Keyboard.hideSoftInput(SearchActivity.this);
                onRefresh();
            } else if (TextUtils.isEmpty(mKeyWord.getText().toString())) {
                Toaster.showShort(this, "请输入要搜索的关键字");
                return true;
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //隐藏空界面
        getData().clear();
        // Back to 0, meaning no page is loaded.
        mCurrentPage = 0;
        notifyDataSetChanged();
        // The start page and loading state stay up until the next search: onLoadStart hides the
        // page, and onLoadComplete or onLoadFailure turns loading off.
        setLoadingShow(true);
        mStartPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClickDistance(String name, String longitude, String latitude, String address) {
        // Tries the map app's intent URI with the coordinates (latitude first) and the encoded
        // name and address. If the URI can't be parsed or no app handles it, the catch opens the
        // same marker as a web page.
        try {
            Intent intent = Intent.getIntent("intent://map/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&src=示例公司|示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            // The web fallback uses the same latitude,longitude order and encoding as the intent
            // URI.
            String url = "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&output=html&src=示例公司|示例应用";
            Log.e("TRAIN", url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }
}
