/*
 * Shows the evaluations a teacher can publish as a two-level list: each EvaluationGroup is a group
 * row and its paperList entries are the child rows. When the view is created, loadData starts the
 * request. onProcess fetches the paper list, and onGet passes it to bindGroups. bindGroups either
 * installs ExpandableSelectAdapter or shows an empty state whose button closes the fragment.
 * Tapping a child row calls launchMatchSubmit, which opens AssignMatchSubmitFragment for that
 * paper's id. The adapter keeps the response's own list reference, so the groups it draws are
 * exactly the items of the last response bound.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.PaperListResponse;
import com.cyvorio.teacher.base.bean.PaperListResponse.EvaluationGroup;
import com.cyvorio.teacher.base.bean.PaperListResponse.PaperItem;
import com.cyvorio.teacher.modules.common.AssignTaskModel;

import java.util.List;

/**
 * 布置评测
 */
public class EvaluatingSelectFragment extends BaseUIFragment<AssignTaskModel> {
    /**
     * Assigned in onViewCreatedImpl before loadData runs, so bindGroups can rely on it being set
     * when the result arrives.
     */
    private ExpandableListView expandableListView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(0);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_evalutating_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle("发布评测");
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandable_list);

        // Loader id 1 and action 0 with no extra params. onProcess ignores params because the
        // evaluation list URL takes no arguments.
        loadData(1, 0, new Object[0]);
    }

    /**
     * A null items list and an empty one both lead to the empty view. The adapter is built only
     * when at least one group exists, so its count methods never see a null list from this path.
     */
    private void bindGroups(PaperListResponse paperListResponse) {
        if (paperListResponse.items != null && paperListResponse.items.size() > 0) {
            final ExpandableSelectAdapter adapter = new ExpandableSelectAdapter();

            adapter.setGroups(paperListResponse.items);
            expandableListView.setAdapter(adapter);
            // Refreshing on collapse makes getGroupView run again with the collapsed state. The
            // arrow then flips, and the last group hides its divider.
            expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    adapter.notifyDataSetChanged();
                }
            });
            expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // The arguments are an icon, a message, an empty subtitle and a button label. The
            // button's click handler calls finish, which leaves the screen because there is
            // nothing to choose.
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata,
                    "老师，没有可以发布的评测了哦~",
                    "", "我知道了",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
    }

    /**
     * The bundle carries the chosen paper id under "paperID" and a fixed "assign_matches_type"
     * value of "8". The submit fragment reads both.
     */
    private void launchMatchSubmit(String paperID) {
        Bundle bundle = new Bundle();
        bundle.putString("paperID", paperID);
        bundle.putString("assign_matches_type", "8");
        showFragment((AssignMatchSubmitFragment) AssignMatchSubmitFragment.newFragment(getActivity(),
                AssignMatchSubmitFragment.class, bundle));
    }

    /**
     * Runs the loader's work: it builds the list URL, fetches it with a new DataRequester, and
     * casts the returned DataResult back to PaperListResponse for onGet.
     */
    @Override
    public DataResult onProcess(int loaderId, int action, Object... params) {
        super.onProcess(loaderId, action, params);
        String url = ApiUrls.getEvaluationListUrl();

        DataRequester requester = new DataRequester();
        PaperListResponse dataResult = (PaperListResponse) requester.get(url,
                new PaperListResponse(), -1L);

        return dataResult;
    }

    /**
     * Assumes the result is the PaperListResponse produced by onProcess; the cast fails for any
     * other DataResult type.
     */
    @Override
    public void onGet(int loaderId, int action, DataResult result, Object... params) {
        super.onGet(loaderId, action, result, params);
        bindGroups((PaperListResponse) result);
    }

    @Override
    public void onFail(int loaderId, int action, DataResult result, Object... params) {
        super.onFail(loaderId, action, result, params);
    }

    /**
     * setGroups must be called before the adapter is attached, because every count and lookup
     * dereferences groups directly. getChildrenCount also requires each group's paperList to be
     * non-null.
     */
    private class ExpandableSelectAdapter extends BaseExpandableListAdapter {
        public List<EvaluationGroup> groups;

        public void setGroups(List<EvaluationGroup> groups) {
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).paperList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupAt(groupPosition);
        }

        public EvaluationGroup getGroupAt(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildAt(groupPosition, childPosition);
        }

        public PaperItem getChildAt(int groupPosition, int childPosition) {
            return getGroupAt(groupPosition).paperList.get(childPosition);
        }

        /**
         * Positions serve as ids, and hasStableIds returns false. Child ids are only
         * childPosition, so children in different groups share ids.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Uses the view-holder pattern. A new row inflates the group layout and stores its views
         * in a tag, and a recycled row reuses them. Every branch below sets visibility explicitly,
         * so a recycled row never keeps stale state.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            EvaluatingItemHolder holder = null;
            if (convertView == null) {
                holder = new EvaluatingItemHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_evaluating_group_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.evaluating_group_name);
                holder.indicatorView = (ImageView) convertView.findViewById(R.id.evaluating_group_indicator);
                holder.dividerView = (View) convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (EvaluatingItemHolder) convertView.getTag();
            }

            EvaluationGroup group = getGroupAt(groupPosition);

            holder.nameView.setText(group.evaluationName);

            // The arrow points up while the group is open and down while it is closed.
            if (isExpanded) {
                holder.indicatorView.setImageResource(R.drawable.bt_question_link_array_up);
            } else {
                holder.indicatorView.setImageResource(R.drawable.bt_question_link_array_down);
            }

            // the last group shows its bottom divider only while expanded
            if (groupPosition == getGroupCount() - 1) {
                if (isExpanded) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                }
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Child rows use the same holder class as group rows but inflate a separate layout.
            // indicatorView is looked up but never changed here.
            EvaluatingItemHolder holder = null;
            if (convertView == null) {
                holder = new EvaluatingItemHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_evaluating_child_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.evaluating_child_name);
                holder.indicatorView = (ImageView) convertView.findViewById(R.id.evaluating_child_indicator);
                holder.dividerView = (View) convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (EvaluatingItemHolder) convertView.getTag();
            }

            final PaperItem paper = getChildAt(groupPosition, childPosition);

            holder.nameView.setText(paper.packageName);

            // Divider rules, for example with 3 groups of 4 children. In groups 0 and 1, children
            // 0 to 2 get a divider indented 30dp and child 3 gets one indented 15dp. In group 2,
            // the last child shows no divider. This matches the last group's own divider, which
            // shows only while expanded.
            if (isLastChild) {
                if (groupPosition == getGroupCount() - 1) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams()).leftMargin = DensityUtils.dip2px(15.0F);
                }
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams()).leftMargin = DensityUtils.dip2px(30.0F);
            }

            // The listener is reset on every bind so that a recycled row opens the paper it
            // currently shows. The final paper local is captured for the click.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchMatchSubmit(paper.paperId);
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Holds the three views looked up once per inflated row. Group and child rows both use it,
     * with different layout ids behind each field.
     */
    class EvaluatingItemHolder {
        public TextView nameView;
        public ImageView indicatorView;
        public View dividerView;
    }
}
