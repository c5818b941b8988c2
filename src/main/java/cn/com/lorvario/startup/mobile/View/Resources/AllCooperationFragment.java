/*
 * Shows a list of cooperation entries in one of two modes chosen by the "myCooperation" argument.
 * In the public mode it pages through the resources service, filtered by a tag string kept by
 * MyFilter when one is set. It appends each page as the list scrolls to its end and restarts at
 * page 1 when FilterActivity reports new tags. In the own mode it fetches the current user's
 * entries at once, and again whenever ProposedCooperationActivity reports it has finished.
 * PointAdapter draws mCooperationList, which every loader fills or replaces, and sends a tap to
 * the edit or the detail screen.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Cooperation;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.AuthService;
import cn.com.lorvario.startup.mobile.API.Service.ResourcesService;
import cn.com.lorvario.startup.mobile.API.Service.UsersService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.CommonHelper;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class AllCooperationFragment extends Fragment {

	private FragmentActivity mContext;

	private ListView mListView;

	private PointAdapter mAdapter;

	/**
	 * Backing list of PointAdapter; the paged loader clears and appends to it, while
	 * initMyCooperation swaps in a new list, and the adapter reads the field afresh on every call
	 * so both ways show up.
	 */
	private List<Cooperation> mCooperationList = new ArrayList<Cooperation>();

	/**
	 * Keeps page requests from overlapping: it is set before a request and cleared on success or
	 * when the failure dialog runs its callback.
	 */
	private boolean isLoading = false;

	/**
	 * Page number to request next; it starts at 1, and a response while it is 1 replaces the list
	 * instead of appending.
	 */
	private int mPage = 1;

	private int visibleLastIndex;

	private View mFoot;

	/**
	 * Set once a page comes back empty; from then on getCooperationList only hides the footer and
	 * sends nothing.
	 */
	private boolean notMoreData = false;

	private String mTag;

	private LayoutInflater mInflater;

	private boolean isMyCooperation = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_all_cooperation, container,
				false);

		mContext = getActivity();

		// A fragment created without arguments loads nothing and gets no scroll listener, so it
		// stays an empty list.
		Bundle bundle = getArguments();
		if (bundle != null) {
			isMyCooperation = bundle.getBoolean("myCooperation");

			if (isMyCooperation) {
				ProposedCooperationActivity
						.setOnFinishListener(new ProposedCooperationActivity.OnFinishListener() {

							@Override
							public void onFinish() {
								initMyCooperation();
							}
						});
				initMyCooperation();
			} else {
				mTag = MyFilter.getInstance(mContext).getTagString();
				// Runs before initView; notMoreData is still false, so mFoot is not reached, and
				// isLoading is set so the first onScroll on the empty list (0 + 0 == 0) cannot
				// start page 2 early.
				getCooperationList();
				FilterActivity.setOnFilterFinishListener(new FilterActivity.OnFilterFinishListener() {

					@Override
					public void onFilterFinish(String tags) {
						MyFilter.getInstance(mContext).saveTagStringToSP(tags);
						mTag = tags;
						// Resetting paging makes the next response count as page 1, so it clears
						// the old results before adding the filtered ones.
						mPage = 1;
						notMoreData = false;
						getCooperationList();
					}
				});
			}
		}

		initView(v);

		return v;
	}

	private void initMyCooperation() {
		UsersService service = new GetService(getActivity()).usersService();
		Call<Cooperation[]> call = service.getCooperation(AppData
				.getUserID(getActivity()));

		new CallApiWithLoading<>(call, new Callback<Cooperation[]>() {

			@Override
			public void onResponse(Response<Cooperation[]> response) {
				if (response.isSuccess()) {
					// Replaces rather than appends, so a reload after a proposal is finished shows
					// the current set once, not twice.
					mCooperationList = Arrays.asList(response.body());
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable t) {
				new IssueDialog(mContext, "", t);
			}
		}).enqueue(getActivity());
	}

	private void getCooperationList() {
		if (notMoreData) {
			mFoot.setVisibility(View.GONE);
		} else {

			// isLoading is cleared on a successful response, and after a failure once its error
			// is confirmed. After a 401, scrolling requests no further pages.
			isLoading = true;
			ResourcesService resourcesService = new GetService(getActivity())
					.resourcesService();
			// An empty or null tag string means no filter, so the plain list call is used.
			final Call<List<Cooperation>> call = TextUtils.isEmpty(mTag) ? resourcesService
					.cooperationList(mPage) : resourcesService
					.cooperationListForFilter(mPage, mTag);
			call.enqueue(new Callback<List<Cooperation>>() {

				@Override
				public void onResponse(Response<List<Cooperation>> response) {
					if (response.code() == 401 && !(call instanceof AuthService)) {
						CommonHelper cH = new CommonHelper(mContext);
						cH.showTokenExpiredDialog();
					}else if (response.isSuccess()) {
						// Page 1 starts a fresh list, as after a filter change.
						if (mPage == 1) {
							notMoreData = false;

							mCooperationList.clear();

							mAdapter.notifyDataSetChanged();
						}

						// An empty page marks the end; isLoading is still cleared, but later
						// scrolls only hide the footer.
						if (response.body().size() <= 0) {
							notMoreData = true;

						} else {
							mCooperationList.addAll(response.body());
							mAdapter.notifyDataSetChanged();
						}

						isLoading = false;
					}

				}

				@Override
				public void onFailure(Throwable t) {
					// The page is asked for again on a later scroll, once the error is confirmed.
					mPage--;
					new IssueDialog(mContext, "", t, new Runnable() {

						@Override
						public void run() {
							isLoading = false;
						}
					});
				}
			});
		}
	}

	private void initView(View v) {

		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		mListView = (ListView) v.findViewById(R.id.all_cooperation_list);

		mAdapter = new PointAdapter();
		mListView.setAdapter(mAdapter);

		mFoot = LayoutInflater.from(mContext).inflate(R.layout.view_foot, null);

		// Only the public list pages on scroll; the own list is fetched whole.
		if (!isMyCooperation && getArguments() != null) {
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// load the next page once the end of the list is reached
					if ((firstVisibleItem + visibleItemCount == totalItemCount) && !isLoading) {
						// Example: with 15 rows and rows 5 to 14 on screen, 5 + 10 == 15 starts
						// the next page; once the footer is added it counts in totalItemCount too.
						isLoading = true;
						mPage++;
						// Adds the loading footer once, however many pages follow.
						if (mListView.getFooterViewsCount() == 0) {
							mListView.addFooterView(mFoot);
						}

						getCooperationList();
					}

				}
			});
		}
	}

	public class PointAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCooperationList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCooperationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row caches its child views in a ViewHolder set as its tag,
			// and a reused row reads them back instead of searching again.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_all_cooperation, null);
				holder = new ViewHolder();
				holder.item = (RelativeLayout) convertView
						.findViewById(R.id.cooperation_item);
				holder.title = (TextView) convertView
						.findViewById(R.id.cooperation_title);
				holder.time = (TextView) convertView
						.findViewById(R.id.cooperation_time);
				holder.des = (TextView) convertView
						.findViewById(R.id.cooperation_des);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Cooperation cooperation = mCooperationList.get(position);
			holder.title.setText(cooperation.title);

			// startTime is taken as milliseconds since the epoch and shown as year/month/day in
			// the device's default time zone.
			Date date = new Date(cooperation.startTime);

			Format format = new SimpleDateFormat("yyyy/MM/dd");
			holder.time.setText(format.format(date));

			holder.des.setText(cooperation.description);

			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Entries whose userId matches the signed-in user open the edit screen; others
					// open the detail screen with myCooper set to false. Both pass the entry id.
					if (cooperation.userId == AppData.getUserID(mContext)) {
						Intent i = new Intent(getActivity(),
								EditCooperationActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("cooperationId", cooperation.id);
						i.putExtras(bundle);
						startActivity(i);
					} else {
						Intent i = new Intent(getActivity(),
								CooperationContantActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("myCooper", false);
						bundle.putInt("cooperationId", cooperation.id);
						i.putExtras(bundle);
						startActivity(i);
					}

				}
			});

			return convertView;
		}

		/**
		 * Cached child views of one row, stored as that row view's tag.
		 */
		public class ViewHolder {
			public TextView title;
			public TextView time;
			public TextView des;

			public RelativeLayout item;
		}
	}
}
