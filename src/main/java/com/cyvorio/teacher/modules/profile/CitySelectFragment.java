/*
 * Lets a teacher choose a school in two levels on one ListView: a city list grouped by pinyin
 * letter, then the schools of the tapped city plus a last row that opens CreateSchoolFragment.
 * mCity decides which level is shown, and the back key returns from schools to cities. Both lists
 * load through the framework loader, and NodeList parses each response into the children of one
 * CategoryNode. Picking a school calls LoginService.updateProfile, and the page closes only when
 * the service's SyncListener reports back.
 */
package com.cyvorio.teacher.modules.profile;

import com.cyvorio.teacher.modules.common.UserCache;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ToastHelper;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.CategoryNode;
import com.cyvorio.teacher.base.bean.CityDataVersionModel;
import com.cyvorio.teacher.base.bean.PinyinIndexModel;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.common.PinyinIndexer;
import com.cyvorio.teacher.modules.login.session.LoginService;
import com.cyvorio.teacher.modules.login.session.SyncListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校：先按拼音首字母选城市，再选该城市的学校；没有的学校进入CreateSchoolFragment创建
 */
public class CitySelectFragment extends BaseUIFragment<AssignTaskModel> {

    /**
     * Loader ids; onProcess and onGet treat any id other than TASK_CITIES as a school list
     * request.
     */
    private static final int TASK_CITIES = 1;
    private static final int TASK_SCHOOLS = 2;

    private LoginService mLoginService;
    private ListView mListView;

    /** 城市列表（含字母标题行，标题行id为空） */
    private List<PinyinIndexModel> mCities = new ArrayList<PinyinIndexModel>();
    /** 当前城市的学校 */
    private List<CategoryNode> mSchools = new ArrayList<CategoryNode>();
    /** 选中的城市，为null时显示城市列表 */
    private CategoryNode mCity;

    /**
     * Each path posts to the UI thread before touching the page; a success and onSyncError both
     * close it, and a failure only shows a toast.
     */
    private SyncListener mSyncListener = new SyncListener() {
        @Override
        public void onSyncSuccess(UserItem user, boolean textbook) {
            close();
        }

        @Override
        public void onSyncFailed(String errorCode, boolean textbook) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ToastHelper.showToast(getActivity(), "设置学校失败，请稍后再试");
                    }
                }
            });
        }

        @Override
        public void onSyncError(String schoolName) {
            // 新建的学校（待审核）
            close();
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        mLoginService = (LoginService) getSystemService(UserCache.LOGIN_SERVICE);
        // Registered for this page's whole life and removed in onDestroyImpl.
        mLoginService.getDispatcher().addSyncListener(mSyncListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_city_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("选择城市");
        mListView = (ListView) view.findViewById(R.id.city_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // With no city chosen the list shows cities; taps on letter header rows, whose id
                // is empty, are ignored.
                if (mCity == null) {
                    PinyinIndexModel city = mCities.get(position);
                    if (!"".equals(city.getId())) {
                        mCity = new CategoryNode(city.getId(), city.getName());
                        loadData(TASK_SCHOOLS, 0, city.getId());
                    }
                } else if (position < mSchools.size()) {
                    // Only school_id is sent, and the page stays open until the sync listener
                    // reports.
                    mLoginService.updateProfile(new String[]{"school_id"},
                            new String[]{mSchools.get(position).getId()}, false);
                } else {
                    Bundle args = new Bundle();
                    args.putSerializable("city", mCity);
                    showFragment(BaseUIFragment.newFragment(getActivity(), CreateSchoolFragment.class, args));
                }
            }
        });
        loadData(TASK_CITIES);
    }

    private void close() {
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                // If the page is already being removed, finish is not called a second time.
                if (getActivity() != null && !isRemoving()) {
                    finish();
                }
            }
        });
    }

    private void showCities() {
        // Clearing mCity switches taps and the back key back to city handling.
        mCity = null;
        getUIFragmentHelper().getTitleBar().setTitle("选择城市");
        List<String> names = new ArrayList<String>();
        for (PinyinIndexModel city : mCities) {
            names.add(city.getName());
        }
        mListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    private void showSchools() {
        getUIFragmentHelper().getTitleBar().setTitle(mCity.getName());
        List<String> names = new ArrayList<String>();
        for (CategoryNode school : mSchools) {
            names.add(school.getName());
        }
        // Appended after the schools, so its position equals mSchools.size(), which the click
        // handler tests.
        names.add("没有找到学校？创建学校");
        mListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // 学校列表时返回城市列表
        if (keyCode == KeyEvent.KEYCODE_BACK && mCity != null) {
            showCities();
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        if (loaderId == TASK_CITIES) {
            CityDataVersionModel version = new DataRequester<CityDataVersionModel>()
                    .get(ApiUrls.getCityVersionUrl(), new CityDataVersionModel());
            // If the version check fails, its own result is returned and the city data request is
            // skipped.
            if (!version.isAvailable()) {
                return version;
            }
            // The city list comes from the address given in the version response and is parsed
            // with the city keys.
            return new DataRequester<NodeList>().get(version.cityDataUrl, new NodeList("cityID", "cityName"));
        }
        return new DataRequester<NodeList>().get(ApiUrls.getSchoolListUrl((String) params[0]),
                new NodeList("schoolID", "schoolName"));
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        if (loaderId == TASK_CITIES) {
            PinyinIndexer indexer = new PinyinIndexer();
            indexer.buildIndex(((NodeList) result).root);
            // If the indexer yields no items, the previous city list is kept and shown again.
            if (indexer.getIndexItems() != null) {
                mCities = indexer.getIndexItems();
            }
            showCities();
        } else {
            // Each city tap replaces the school list with that city's schools.
            mSchools = ((NodeList) result).root.getChildren();
            showSchools();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        mLoginService.getDispatcher().removeSyncListener(mSyncListener);
    }

    /**
     * data.list 中的城市或学校，作为一个节点的子节点；拼音首字母放在extra中
     */
    private static class NodeList extends DataResult {
        /**
         * JSON keys differ by list: "cityID" and "cityName" for cities, "schoolID" and
         * "schoolName" for schools.
         */
        private final String idKey;
        private final String nameKey;
        CategoryNode root = new CategoryNode();

        NodeList(String idKey, String nameKey) {
            this.idKey = idKey;
            this.nameKey = nameKey;
        }

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            List<CategoryNode> children = new ArrayList<CategoryNode>();
            JSONObject data = json.optJSONObject("data");
            // A missing data object or list leaves root with an empty child list, so a school list
            // then shows only the create row.
            JSONArray list = data == null ? null : data.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                CategoryNode node = new CategoryNode(item.optString(idKey), item.optString(nameKey));
                String pinyin = item.optString("pinyin");
                // The first letter of the pinyin becomes the extra, and "#" when it is missing;
                // for example "beijing" gives "b". optString returns an empty string for a missing
                // key, which takes the "#" branch.
                node.setExtra(pinyin.isEmpty() ? "#" : pinyin.substring(0, 1));
                node.setParent(root);
                children.add(node);
            }
            root.setChildren(children);
        }
    }
}
