/*
 * Shows the results of one match as a two-page pager under a shared header: a student page and a
 * word page, both built from the same match id. onCreateImpl reads the match item from the
 * arguments. onViewCreatedImpl then builds both child fragments, gives them to the inner adapter,
 * wraps that adapter in a MagicHeaderViewPager with its own tab row, and waits for the student
 * page's callback before filling the header through updateHeader. Tab clicks and page swipes both
 * keep the two tab views' selected state matched to the current page, with students at index 0 and
 * words at index 1.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ExamInfo;
import com.cyvorio.teacher.base.bean.ExamListResponse;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.StatisticsHelper;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderPage;
import com.cyvorio.teacher.widgets.headerviewpager.MagicHeaderViewPager;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScrollable;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * viewpager形式的单次锦标赛明细页
 */
public class SingleTestDetailFragment extends BaseUIFragment<AssignTaskModel> {

	private RelativeLayout mHeaderContainer;

	private MagicHeaderViewPager mHeaderPager;

	private RelativeLayout mHeaderLayout;

	private SingleTestPagerAdapter mPagerAdapter;

	private TextView mCountText, mScoreText, mClassText, mErrorCountText;

	private ImageView mHeadImage;

	private ExamInfo mExamInfo;

	private ExamListResponse.ExamItem mMatchItem;

	private View mWordTab,mStudentTab;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);

		setTitleStyle(0);
		if (getArguments() != null) {
			mMatchItem = (ExamListResponse.ExamItem) getArguments().getSerializable("bundle_match_item");
		}
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_home, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		getUIFragmentHelper().getTitleBar().setTitle("本次锦标赛结果");
		mHeaderContainer = (RelativeLayout) view.findViewById(R.id.main_home_layout);

		// The child fragment manager ties both pages' lifecycle to this fragment rather than to
		// the activity.
		mPagerAdapter = new SingleTestPagerAdapter(getChildFragmentManager());
		Bundle args = new Bundle();
		// Needs the "bundle_match_item" argument, since mMatchItem is only read from the arguments
		// in onCreateImpl; both child pages get the same match id.
		args.putString("bundle_match_id", mMatchItem.examId);
		SingleTestStudentFragment stuFragment = (SingleTestStudentFragment) BaseUIFragment
				.newFragment(getActivity(), SingleTestStudentFragment.class, args, BaseUIFragment.AnimType.ANIM_NONE);
		SingleTestWordFragment wordFragment = (SingleTestWordFragment) BaseUIFragment
				.newFragment(getActivity(), SingleTestWordFragment.class, args, BaseUIFragment.AnimType.ANIM_NONE);
		// Insertion order fixes the page index, students at 0 and words at 1, which onPageSelected
		// and mTabClickListener both rely on.
		List<BaseUIFragment> fragments = new ArrayList<BaseUIFragment>();
		fragments.add(stuFragment);
		fragments.add(wordFragment);

		mPagerAdapter.setFragments(fragments);

		// The anonymous subclass supplies the tab row through initTabs and registers it with
		// setTabsArea and setPagerSlidingTabStrip.
		mHeaderPager = new MagicHeaderViewPager(getActivity()) {
			@Override
			protected void initTabs(LinearLayout linearLayout) {
				LinearLayout tab = new LinearLayout(getActivity());
				// dip2px converts the 50dp tab height to pixels for this screen's density.
				LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(50.0F));
				LinearLayout layout = (LinearLayout) View.inflate(getActivity(), R.layout.layout_loop_info_tab, null);
				mWordTab = layout.findViewById(R.id.tab_word);
				mStudentTab = layout.findViewById(R.id.tab_student);
				// The student tab starts selected because the pager opens on page 0, the student
				// page.
				mStudentTab.setSelected(true);
				mWordTab.setOnClickListener(mTabClickListener);
				mStudentTab.setOnClickListener(mTabClickListener);

				linearLayout.addView(tab, tabParams);
				tab.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

				setTabsArea(tab);
				setPagerSlidingTabStrip(layout);
			}
		};

		// With only two pages, an off-screen limit of 1 keeps the page that is not shown alive
		// while the user switches.
		mHeaderPager.setoffScreenPageLimit(1);
		mHeaderPager.setPagerAdapter(mPagerAdapter);
		mHeaderContainer.addView(mHeaderPager, new RelativeLayout
				.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		mHeaderLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.layout_singletest_detail_header, null);
		mHeaderPager.addHeaderView(mHeaderLayout);

		// Swipes update the tabs here, just as clicks do in mTabClickListener; any position other
		// than 0 or 1 changes nothing.
		mHeaderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					StatisticsHelper.onEvent("t_match_singletest_student",null);
					mWordTab.setSelected(false);
					mStudentTab.setSelected(true);
				}else if(position ==1){
					StatisticsHelper.onEvent("t_match_singletest_word",null);
					mWordTab.setSelected(true);
					mStudentTab.setSelected(false);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mCountText = (TextView) mHeaderLayout.findViewById(R.id.singletest_detail_header_count);
		mScoreText = (TextView) mHeaderLayout.findViewById(R.id.singletest_detail_header_score);
		mClassText = (TextView) mHeaderLayout.findViewById(R.id.singletest_detail_header_class);
		mErrorCountText = (TextView) mHeaderLayout.findViewById(R.id.singletest_detail_header_errorcount);
		mHeadImage = (ImageView) mHeaderLayout.findViewById(R.id.singletest_detail_header_head);

		// The loading view stays up until the student page reports back; showContent hides it
		// whether or not data arrived.
		getUIFragmentHelper().getLoadingView().showLoading();
		stuFragment.setStudentLoadCallback(new SingleTestStudentFragment.StudentLoadCallback() {

			@Override
			public void onStudentLoaded(ExamInfo student, String errorMsg) {
				showContent();
				// A null student means the load failed, so the error message is shown in the empty
				// view and the header keeps the values from its layout.
				if (student == null) {
					getUIFragmentHelper().getEmptyView().showError(errorMsg);
				} else {
					mExamInfo = student;
					updateHeader();
				}
			}
		});
	}

	/**
	 * This field initializer runs when the fragment is constructed, so the listener already exists
	 * when initTabs attaches it to the tab views.
	 */
	private View.OnClickListener mTabClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				// Only a click on the word tab logs a statistics event here; the page-change
				// listener logs its own events for both pages.
				case R.id.tab_word:
					StatisticsHelper.onEvent("b_home_student_tab",null);
					mWordTab.setSelected(true);
					mStudentTab.setSelected(false);
					mHeaderPager.setCurrentItem(1);


					break;
				case R.id.tab_student:
					mWordTab.setSelected(false);
					mStudentTab.setSelected(true);
					mHeaderPager.setCurrentItem(0);
					break;
			}
		}
	};

	/**
	 * Needs mExamInfo to be non-null, which holds because the student callback only calls this
	 * after its null check.
	 */
	private void updateHeader() {
		if (mExamInfo.isClosed()){
			getUIFragmentHelper().getTitleBar().setTitle("本次锦标赛未开始");
		}else {
			getUIFragmentHelper().getTitleBar().setTitle("本次锦标赛结果");
		}
		mClassText.setText(mExamInfo.className);
		ImageLoader.getInstance().displayImage(mExamInfo.image, mHeadImage, R.drawable.bt_message_default_head, new ImageLoadListener());
		mCountText.setText(mExamInfo.joiner);
		mErrorCountText.setText(mExamInfo.highErrorWordCount);
		mScoreText.setText(mExamInfo.avgScore);
		// avgScore must parse as a decimal integer, otherwise parseInt throws
		// NumberFormatException. Scores below 60 are shown in red, 60 to 79 in color_fcc622, and
		// 80 or more in the main app color. For example, "75" fails the check for less than 60,
		// passes the check for less than 80, and gets color_fcc622.
		if (Integer.parseInt(mExamInfo.avgScore) < 60) {
			mScoreText.setTextColor(getResources().getColor(R.color.color_button_red));
		} else if (Integer.parseInt(mExamInfo.avgScore) < 80) {
			mScoreText.setTextColor(getResources().getColor(R.color.color_fcc622));
		} else {
			mScoreText.setTextColor(getResources().getColor(R.color.color_main_app));
		}
	}

	/**
	 * Hands the pager the prebuilt fragments instead of creating new ones, and passes the outer
	 * scroller to each page so that every page can drive the shared header.
	 */
	class SingleTestPagerAdapter extends FragmentPagerAdapter implements OuterScrollable {
		private FragmentManager mFragmentManager;

		private List<BaseUIFragment> mFragments;

		private OuterScroller mScroller;

		public SingleTestPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragmentManager = fm;
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}

		/**
		 * Any earlier fragments are removed, and executePendingTransactions applies the removal at
		 * once, so the manager no longer holds stale pages when notifyDataSetChanged rebuilds
		 * them.
		 */
		public void setFragments(List<BaseUIFragment> fragments) {
			if (mFragments != null) {
				FragmentTransaction ft = mFragmentManager.beginTransaction();
				for (BaseUIFragment f : mFragments) {
					ft.remove(f);
				}
				ft.commit();
				mFragmentManager.executePendingTransactions();
			}

			mFragments = fragments;
			notifyDataSetChanged();
		}

		public BaseSubFragment getFragment(int position) {
			// Returns null for an empty or unset list, or for a position at or beyond its size.
			if (mFragments == null || mFragments.size() == 0 || position >= mFragments.size()) {
				return null;
			}
			BaseSubFragment fragment = mFragments.get(position);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every page fragment must implement HeaderPage, or this cast throws
			// ClassCastException. A page created before setOuterScroller is called is not linked
			// to the header.
			HeaderPage fragment = (HeaderPage) super.instantiateItem(container, position);
			if (mScroller != null) {
				fragment.setOuterScroller(mScroller, position);
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// A count of zero until setFragments runs leaves the pager empty.
			return mFragments == null ? 0 : mFragments.size();
		}

		@Override
		public void setOuterScroller(OuterScroller scroller) {
			mScroller = scroller;
		}

		// Always recreate pages when the data set changes
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
