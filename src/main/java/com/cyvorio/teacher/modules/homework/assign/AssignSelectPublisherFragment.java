/*
 * Lists textbook editions from the server on the first page; picking one opens a second instance
 * of the same fragment with that edition in its arguments. That second page lists the edition's
 * children as books without a request. Picking a book either sends an edited user row to listeners
 * or stores the edition and book in preferences and asks LoginService to sync. The arguments
 * bundle is carried from the first page to the second, so the temp-select flag and the caller's
 * class name reach selectBook.
 */
package com.cyvorio.teacher.modules.homework.assign;

import com.cyvorio.teacher.modules.common.UserCache;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.EditionListResponse;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.database.table.SchoolTable;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.login.session.LoginService;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择教材：第一页选版本，第二页（本类，参数 edition）选册。选定后保存到偏好并调用
 * LoginService.syncTextbook(打开者类名)；打开者收到 onUserLoggedIn(user, 类名) 后连按两次返回关闭这两页。
 * 参数 is_temp_select 为 true 时选择只给打开者：不保存，onUserLoggedIn 收到的是带所选版本和册的用户副本
 */
public class AssignSelectPublisherFragment extends BaseUIFragment<AssignTaskModel> {

    private static final String ARG_EDITION = "edition";

    private ListView mListView;
    /**
     * Null on the first page and set to the chosen edition on the second; this alone decides which
     * page the instance is.
     */
    private EditionListResponse.EditionNode mEdition;
    /**
     * Rows of the list in display order; onItemClick indexes it by position, so it must match the
     * adapter's names.
     */
    private List<EditionListResponse.EditionNode> mNodes = new ArrayList<EditionListResponse.EditionNode>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            mEdition = (EditionListResponse.EditionNode) getArguments().getSerializable(ARG_EDITION);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_select_publisher, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle(mEdition == null ? "选择教材版本" : mEdition.getName());
        mListView = (ListView) view.findViewById(R.id.publisher_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                EditionListResponse.EditionNode node = mNodes.get(position);
                if (mEdition == null) {
                    // The caller's arguments are copied and extended, so all other keys reach the
                    // second page too.
                    Bundle args = new Bundle(getArguments() == null ? new Bundle() : getArguments());
                    args.putSerializable(ARG_EDITION, node);
                    showFragment(BaseUIFragment.newFragment(getActivity(), AssignSelectPublisherFragment.class, args));
                } else {
                    selectBook(node);
                }
            }
        });
        if (mEdition == null) {
            // The loader id is not checked by onProcess, which always fetches the edition list.
            loadData(0);
        } else {
            show(mEdition.children);
        }
    }

    private void selectBook(EditionListResponse.EditionNode book) {
        if (getArguments() != null && getArguments().getBoolean("is_temp_select")) {
            // a copy of the stored teacher: the current user keeps its own textbook
            UserItem user = DataBaseManager.getInstance().getTable(SchoolTable.class).queryAll().get(0);
            user.editionId = mEdition.getValue();
            user.editionName = mEdition.getName();
            user.bookId = book.getValue();
            user.bookName = book.getName();
            ((LoginService) getSystemService(UserCache.LOGIN_SERVICE)).getDispatcher()
                    .notifyUserLoggedIn(user, getArguments().getString("com_cyvorio_wordteacher_clazzname"));
            return;
        }
        // Edition and book values and names are stored as four preference strings before the sync
        // runs.
        PreferenceUtils.putString("publisherValue", mEdition.getValue());
        PreferenceUtils.putString("publisherName", mEdition.getName());
        PreferenceUtils.putString("requirebookValue", book.getValue());
        PreferenceUtils.putString("requirebookName", book.getName());
        // clazzName stays null when there are no arguments.
        String clazzName = getArguments() == null ? null : getArguments().getString("com_cyvorio_wordteacher_clazzname");
        ((LoginService) getSystemService(UserCache.LOGIN_SERVICE)).syncTextbook(clazzName);
    }

    private void show(List<EditionListResponse.EditionNode> nodes) {
        // mNodes is replaced by the given list so that later clicks read the nodes behind the
        // names just set.
        mNodes = nodes;
        List<String> names = new ArrayList<String>();
        for (EditionListResponse.EditionNode node : nodes) {
            names.add(node.getName());
        }
        mListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        return new DataRequester<EditionListResponse>().get(ApiUrls.getEditionListUrl(), new EditionListResponse());
    }

    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        show(((EditionListResponse) result).editions);
    }
}
