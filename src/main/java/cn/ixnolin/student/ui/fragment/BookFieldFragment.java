/*
 * Lists training fields for booking, fetched through TrainFieldLogic with the same paging and
 * refresh flow as the coach list, but with pull-to-refresh only. Setters for record, district and
 * subject store the setting and refresh, while setHasHour waits for the next load. In record mode
 * without class hours, the query is the nearby one with subject fixed at 2, and at most the first
 * three rows are kept. A row tap opens CoachListActivity with the field's JSON. A distance tap
 * reported by the view holder opens a map marker for the field.
 */
package cn.ixnolin.student.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.CityChangeEvent;
import cn.ixnolin.student.event.UserChangeEvent;
import cn.ixnolin.student.event.UserLocationChangedEvent;
import cn.ixnolin.student.logic.TrainFieldLogic;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.District;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.CoachListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.base.bookingFragment.BaseBookListFragment;
import cn.ixnolin.student.ui.vh.TrainFieldViewHolder;
import cn.ixnolin.student.util.ActivityUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BookFieldFragment extends BaseBookListFragment<TrainFieldViewHolder, TrainField, Void, Result<ArrayList<TrainField>>> implements TrainFieldViewHolder.OnTrainFieldClickListener{
	
	public static BookFieldFragment Instance(){
		BookFieldFragment bookFieldFragment = new BookFieldFragment();
		return bookFieldFragment;
	}

	private District mDistrict;
	private int mCurrentPage = 1;
	private boolean isRecord = false;
	private int mSubject = 2;

	public static final String TAG = BookFieldFragment.class.getSimpleName();
	private boolean isHasHour = false;

	public void setHasHour(boolean hasHour) {
		isHasHour = hasHour;
	}

	/**
	 * Leaves mDistrict as it is, whereas setmDistrict and setmSubject turn record mode off.
	 */
	public void setRecord(boolean record) {
		isRecord = record;
		onRefresh();
	}

	public void setmDistrict(District mDistrict) {
		this.mDistrict = mDistrict;
		isRecord = false;
		onRefresh();
	}

	public void setmSubject(int mSubject) {
		this.mSubject = mSubject;
		isRecord = false;
		onRefresh();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered from onCreate until onDestroy, so events can arrive while the fragment has no
		// view.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_book_field,container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Pull-to-refresh only; no load-more listener is set.
		setMode(PullToRefreshMode.PULL_FROM_START);

	}

	@Override
	public TrainFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_book_field_list_item, parent, false);
		return new TrainFieldViewHolder(view);
	}

	@Override
	public void onBindViewHolder(TrainFieldViewHolder holder, int position) {
		TrainField data = getItem(position);
		// Passing this fragment as the listener routes the holder's distance tap to
		// onClickDistance.
		holder.bind(data, this);
	}

	@Override
	public Result<ArrayList<TrainField>> loadInBackground() throws Exception {
		Log.e(TAG,">>>loadInBackground:"+isHasHour);
		// A refresh asks for page 1; a load more asks for the page after mCurrentPage, so 1 gives
		// 2.
		int page = 1;
		if (!isLoadMore()) {
			page = 1;
		} else {
			page += mCurrentPage;
		}

		// Record mode picks history fields when isHasHour is set, and otherwise nearby fields with
		// subject 2 whatever mSubject holds. Outside record mode it queries nearby fields with
		// mSubject, or, when a district is set, the district's number and the current user's city.
		return isRecord ? (isHasHour ? TrainFieldLogic.historyTrainField(page) : TrainFieldLogic.nearbyTrainField
				(AppConfig.getLatitude(), AppConfig.getLongitute(), 2, page)) : (mDistrict == null ? TrainFieldLogic.nearbyTrainField
				(AppConfig.getLatitude(), AppConfig.getLongitute(), mSubject, page) : TrainFieldLogic.districtTrainField(mDistrict.getNum(), User.getCurrentUser().getCity(), mSubject, page));

	}

	@Override
	public void onLoadComplete(Result<ArrayList<TrainField>> data) {
		if (data != null) {
			if (data.isSuccess()) {
				if (!isLoadMore()) {
					getData().clear();
					mCurrentPage = 1;
				} else {
					if (data.getData().size() > 0) {
						mCurrentPage++;
					}
				}
				// without class hours, the record view only shows the first three fields
				if(!isHasHour&&isRecord){
					// Takes up to three rows: a page of 5 adds 3, and a page of 2 adds both.
					for (int i=0;i<3;i++){
						if(data.getData().size()>i){
							getData().add(data.getData().get(i));
						}
					}
				}else{
					getData().addAll(data.getData());
				}
			}
		} else {
			Toaster.showShort(getActivity(), "返回数据为空，请检查网络是否正常");
		}
		// A null or failed result still ends the refresh here, so the spinner and state views are
		// restored.
		super.onRefreshComplete();
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final TrainField trainField = getItem(position);
		// Only the field's JSON is passed, under extra_trainfield.
		ActivityUtils.startActivity(getActivity(), CoachListActivity.class, new HashMap<String,Object>(){{
			put("extra_trainfield", trainField.toJSONString());
		}});
	}

	@Subscribe
	public void onEvent(UserChangeEvent event) {
		if (UserLogic.isLogin()) {
			// Unlike location and city changes, a user change clears the rows before refreshing,
			// and only while logged in.
			getData().clear();
			onRefresh();
		}
	}

	@Subscribe
	public void onEvent(UserLocationChangedEvent event) {
		onRefresh();
	}

	@Override
	public void onClickDistance(String name, String longitude, String latitude, String address) {
		// Tries a map-app intent URI first. If the URI cannot be parsed or no installed app
		// handles it, the catch opens the matching web marker page through ACTION_VIEW. Name and
		// address are URI-encoded, while latitude and longitude are inserted as given.
		try {
			Intent intent = Intent.getIntent("intent://map/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&src=ExampleCompany|ExampleApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			startActivity(intent);
		} catch (URISyntaxException | ActivityNotFoundException e) {
			String uri = "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&output=html&src=ExampleCompany|ExampleApp";
			Log.e("TRAIN",uri);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(uri));
			startActivity(intent);
		}
	}

	@Subscribe
	public void onEvent(CityChangeEvent event) {
		// A city change refreshes only while a user is logged in.
		if (UserLogic.isLogin()) {
			onRefresh();
		}
	}

}
