/*
 * A GridView that can show full-width rows around its adapter's items. Each extra view is kept as
 * a HeaderInfo record. When records exist, setAdapter wraps the caller's adapter in
 * HeaderViewListAdapter, which maps every grid position to a header row, a wrapped item or a
 * footer row. Each such row uses one position per column: the first returns the record's
 * HeaderFrameLayout container, and the rest return invisible placeholders. onMeasure keeps the
 * wrapper's column count in step with the grid. Views must be added before a plain adapter is set,
 * or addHeaderView throws.
 */
package com.cyvorio.teacher.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

public class HeaderGridView extends GridView {

	/**
	 * Both lists are handed by reference to the wrapper in setAdapter. Records added afterwards
	 * are therefore seen by it once it is notified.
	 */
	private ArrayList<HeaderInfo> mHeaderInfos = new ArrayList<HeaderInfo>();;
	private ArrayList<HeaderInfo> mFooterInfos = new ArrayList<HeaderInfo>();;
	public HeaderGridView(Context context) {
		super(context);
		init();
	}
	
	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Calls super directly because this class's setClipChildren override ignores its argument,
		// so children may draw outside their cells.
		super.setClipChildren(false);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after the grid has measured itself and knows its column count. The wrapper
		// renotifies only when the count changes, so header and footer rows stay exactly one grid
		// row wide.
		ListAdapter adapter = getAdapter();
		if(adapter != null && adapter instanceof HeaderViewListAdapter) {
			((HeaderViewListAdapter)adapter).setNumColumns(getNumColumns());
		}
	}

	/**
	 * Every call is ignored, so clipping stays off as init left it.
	 */
	@Override
	public void setClipChildren(boolean clipChildren) {
		
	}
	
	/**
	 * 添加一个View(放入footer列表), 已设置普通adapter后调用会抛出异常
	 */
	public void addHeaderView(View view, Object data, boolean isSelectable) {
		ListAdapter adapter = getAdapter();
		if(adapter != null && !(adapter instanceof HeaderViewListAdapter)) {
			throw new IllegalStateException("Cannot add header view to grid -- setAdapter has already been called.");
		}
		
		HeaderInfo info = new HeaderInfo();
		// The caller's view is wrapped in a HeaderFrameLayout, and the grid receives that
		// container rather than the view itself.
		HeaderFrameLayout container = new HeaderFrameLayout(getContext());
		container.addView(view);
		info.view = view;
		info.container = container;
		info.data = data;
		info.selectable = isSelectable;
		mFooterInfos.add(info);
		if(adapter != null) {
			((HeaderViewListAdapter)adapter).notifyDataChanged();
		}
	}
	
	public int getHeaderViewCount() {
		return mHeaderInfos.size();
	}
	
	public int getFooterViewCount() {
		return mFooterInfos.size();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The wrapper is used only if a record exists at this moment. Otherwise the plain adapter
		// is installed and later addHeaderView calls throw. The column count is passed only when
		// above 1, since the wrapper starts at 1 and onMeasure sets the measured count later.
		if (mHeaderInfos.size() > 0 || mFooterInfos.size() > 0) {
			HeaderViewListAdapter headerViewListAdapter = new HeaderViewListAdapter(mHeaderInfos, mFooterInfos, adapter);
			int numColumns = getNumColumns();
			if(numColumns > 1) {
				headerViewListAdapter.setNumColumns(numColumns);
			}
			super.setAdapter(headerViewListAdapter);
		} else {
			super.setAdapter(adapter);
		}
	}
	
	private class HeaderFrameLayout extends FrameLayout {
		public HeaderFrameLayout(Context context) {
			super(context);
		}
		
		/**
		 * Replaces the column-sized width with the grid's measured width minus its left and right
		 * padding, keeping the incoming mode. Example: a grid measured at 720 with 16 padding each
		 * side gives 688. The height spec is passed through unchanged.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// 宽度撑满整个GridView(去掉padding)
			super.onMeasure(MeasureSpec.makeMeasureSpec(HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight(), MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
		}
	}

	/**
	 * Presents headers, wrapped items and footers as one flat list. Example with 3 columns, one
	 * header, 6 items and one footer: getCount is 3+3+6=12. Positions 0–2 are the header row (0
	 * real, 1 and 2 placeholders), 3–8 are items 0–5, and 9–11 are the footer row.
	 */
	private static class HeaderViewListAdapter implements WrapperListAdapter, Filterable {
	    /**
	     * Fired by notifyDataChanged for record or column changes. Wrapped-item changes arrive
	     * through the wrapped adapter instead.
	     */
	    private final DataSetObservable mObservable = new DataSetObservable();
	    private int mNumColumns = 1;
	    ArrayList<HeaderInfo> mHeaderInfos;
	    ArrayList<HeaderInfo> mFooterInfos;

	    private final ListAdapter mWrappedAdapter;
	    private final boolean mIsFilterable;
	    boolean mAreAllEnabled;

	    public HeaderViewListAdapter(ArrayList<HeaderInfo> headerViewInfos, ArrayList<HeaderInfo> footerViewInfos, ListAdapter wrappedAdapter) {
	        mWrappedAdapter = wrappedAdapter;
	        mIsFilterable = wrappedAdapter instanceof Filterable;

	        if (headerViewInfos == null) {
	            throw new IllegalArgumentException("headerViewInfos cannot be null");
	        }
	        mHeaderInfos = headerViewInfos;
	        mFooterInfos = footerViewInfos;

	        // Computed once from the records present at construction, so records added later do
	        // not change it.
	        mAreAllEnabled = areAllListInfosSelectable(mHeaderInfos)
	                & areAllListInfosSelectable(mFooterInfos);
	    }

	    public int getHeaderCount() {
	        return mHeaderInfos.size();
	    }

	    public int getFooterCount() {
	        return mFooterInfos.size();
	    }

	    @Override
	    public boolean isEmpty() {
	        // A grid holding only header or footer rows is not reported as empty.
	        return (mWrappedAdapter == null || mWrappedAdapter.isEmpty()) && getHeaderCount() == 0 && getFooterCount() == 0;
	    }

	    public void setNumColumns(int numColumns) {
	        // An unchanged count fires nothing, so repeated onMeasure passes do not trigger a
	        // change notification each time.
	        if (numColumns < 1) {
	            throw new IllegalArgumentException("Number of columns must be 1 or more");
	        }
	        if (mNumColumns != numColumns) {
	            mNumColumns = numColumns;
	            notifyDataChanged();
	        }
	    }

	    /**
	     * Returns true for a null or empty list, and false as soon as one record is not
	     * selectable.
	     */
	    private boolean areAllListInfosSelectable(ArrayList<HeaderInfo> infos) {
	        if (infos != null) {
	            for (HeaderInfo info : infos) {
	                if (!info.selectable) {
	                    return  false;
	                }
	            }
	        }
	        return true;
	    }

	    public int getCount() {
	        if (mWrappedAdapter != null) {
	            // Each header or footer counts a whole row of mNumColumns positions, while each
	            // wrapped item counts one.
	            return getHeaderCount() * mNumColumns + getFooterCount() * mNumColumns + mWrappedAdapter.getCount();
	        } else {
	            return getHeaderCount() * mNumColumns  + getFooterCount() * mNumColumns;
	        }
	    }

	    public boolean areAllItemsEnabled() {
	        if (mWrappedAdapter != null) {
	            return mAreAllEnabled && mWrappedAdapter.areAllItemsEnabled();
	        } else {
	            return true;
	        }
	    }

	    public boolean isEnabled(int position) {
	        // Header..
	        int headerCount = getHeaderCount();
	        int numHeadersAndPlaceholders = headerCount * mNumColumns;
	        if (position < numHeadersAndPlaceholders) {
	            // Only the first cell of a header row can be enabled, and only if its record is
	            // selectable. With 3 columns and two headers, position 3 is header 3/3=1, while 4
	            // and 5 are its disabled placeholders.
	            return (position % mNumColumns == 0) && mHeaderInfos.get(position / mNumColumns).selectable;
	        }

	        // Adapter
	        final int adjPosition = position - numHeadersAndPlaceholders;
	        int adapterCount = 0;
	        if (mWrappedAdapter != null) {
	            adapterCount = mWrappedAdapter.getCount();
	            if (adjPosition < adapterCount) {
	                return mWrappedAdapter.isEnabled(adjPosition);
	            }
	        }

	        // Footer (off-limits positions will throw an IndexOutOfBoundsException)
	        return(position % mNumColumns == 0) && mFooterInfos.get((position - adapterCount - headerCount * mNumColumns) / mNumColumns).selectable;
	    }

	    public Object getItem(int position) {
	        // Header
	        int headerCount = getHeaderCount();
	        int numHeadersAndPlaceholders = headerCount * mNumColumns;
	        if (position < numHeadersAndPlaceholders) {
	            // Placeholders yield null, and a real header cell yields the data given when its
	            // view was added.
	            return (position % mNumColumns == 0) ? mHeaderInfos.get(position / mNumColumns).data : null;
	        }

	        // Adapter
	        final int adjPosition = position - numHeadersAndPlaceholders;
	        int adapterCount = 0;
	        if (mWrappedAdapter != null) {
	            adapterCount = mWrappedAdapter.getCount();
	            if (adjPosition < adapterCount) {
	                return mWrappedAdapter.getItem(adjPosition);
	            }
	        }

	        // Footer (off-limits positions will throw an IndexOutOfBoundsException)
	        return(position % mNumColumns == 0) ?  mFooterInfos.get((position - adapterCount - headerCount * mNumColumns) / mNumColumns).data : null;
	    }

	    /**
	     * Only wrapped items have ids; header, footer and placeholder positions all get −1.
	     */
	    public long getItemId(int position) {
	        int numHeadersAndPlaceholders = getHeaderCount() * mNumColumns;
	        if (mWrappedAdapter != null && position >= numHeadersAndPlaceholders) {
	            int adjPosition = position - numHeadersAndPlaceholders;
	            if (adjPosition < mWrappedAdapter.getCount()) {
	                return mWrappedAdapter.getItemId(adjPosition);
	            }
	        }
	        return -1;
	    }

	    public boolean hasStableIds() {
	        if (mWrappedAdapter != null) {
	            return mWrappedAdapter.hasStableIds();
	        }
	        return false;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Header
	        int headerCount = getHeaderCount();
	        int numHeadersAndPlaceholders = headerCount * mNumColumns;
	        if (position < numHeadersAndPlaceholders) {
	            // The first cell returns the record's own container every time, so that view is
	            // never recycled or rebuilt.
	            View headerViewContainer = mHeaderInfos.get(position / mNumColumns).container;
	            if (position % mNumColumns == 0) {
	                return headerViewContainer;
	            } else {
	                if (convertView == null) {
	                    convertView = new View(parent.getContext());
	                }
	                // Invisible placeholder with the same height as the header container
	                convertView.setVisibility(View.INVISIBLE);
	                // The height is read from the container as currently laid out, and it is 0
	                // before that container has had a layout pass. INVISIBLE keeps the cell's
	                // space, so the row keeps that height.
	                convertView.setMinimumHeight(headerViewContainer.getHeight());
	                return convertView;
	            }
	        }

	        // Adapter
	        final int adjPosition = position - numHeadersAndPlaceholders;
	        int adapterCount = mWrappedAdapter == null ? 0 : mWrappedAdapter.getCount();
	        if (adjPosition < adapterCount) {
	            // convertView reaches the wrapped adapter only for its own view types, as set by
	            // getItemViewType.
	            return mWrappedAdapter.getView(adjPosition, convertView, parent);
	        }

	        // Footer (off-limits positions will throw an IndexOutOfBoundsException)
	        View footerViewContainer = mFooterInfos.get((position - adapterCount - headerCount * mNumColumns) / mNumColumns).container;
	        if (position % mNumColumns == 0) {
	            return footerViewContainer;
	        } else {
	            if (convertView == null) {
	                convertView = new View(parent.getContext());
	            }
	            // Invisible placeholder with the same height as the footer container
	            convertView.setVisibility(View.INVISIBLE);
	            convertView.setMinimumHeight(footerViewContainer.getHeight());
	            return convertView;
	        }
	    }

	    /**
	     * Placeholders take the type number equal to the wrapped adapter's type count, one past
	     * its last type, which getViewTypeCount adds as an extra type. Real containers get
	     * ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which the list does not recycle. Example: a wrapped
	     * adapter with types 0 and 1 gives placeholders type 2 and a count of 3.
	     */
	    public int getItemViewType(int position) {
	        int numHeadersAndPlaceholders = getHeaderCount()  * mNumColumns;
	        if (position < numHeadersAndPlaceholders && (position % mNumColumns != 0)) {
	            // Placeholders get the last view type number
	            return mWrappedAdapter != null ? mWrappedAdapter.getViewTypeCount() : 1;
	        }

	        if (mWrappedAdapter != null && position >= numHeadersAndPlaceholders) {
	            int adjPosition = position - numHeadersAndPlaceholders;
	            if (adjPosition < mWrappedAdapter.getCount()) {
	                return mWrappedAdapter.getItemViewType(adjPosition);
	            }
	        }

	        int adapterCount = mWrappedAdapter == null ? 0 : mWrappedAdapter.getCount();
	        // The same rule is applied to footer placeholders, which sit past the wrapped items
	        // and all header cells.
	        if (position >= adapterCount + getHeaderCount() * mNumColumns && position % mNumColumns != 0) {
	            return mWrappedAdapter != null ? mWrappedAdapter.getViewTypeCount() : 1;
	        }

	        return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
	    }

	    public int getViewTypeCount() {
	        if (mWrappedAdapter != null) {
	            // One extra type for placeholders. Without a wrapped adapter the count is 2,
	            // matching placeholder type 1.
	            return mWrappedAdapter.getViewTypeCount() + 1;
	        }
	        return 2;
	    }

	    public void registerDataSetObserver(DataSetObserver observer) {
	        // The observer is attached both to this wrapper's own observable and to the wrapped
	        // adapter, so it hears record, column and item changes. unregisterDataSetObserver
	        // removes it from both.
	        mObservable.registerObserver(observer);
	        if (mWrappedAdapter != null) {
	            mWrappedAdapter.registerDataSetObserver(observer);
	        }
	    }

	    public void unregisterDataSetObserver(DataSetObserver observer) {
	        mObservable.unregisterObserver(observer);

	        if (mWrappedAdapter != null) {
	            mWrappedAdapter.unregisterDataSetObserver(observer);
	        }
	    }

	    public Filter getFilter() {
	        // mIsFilterable was fixed at construction, and null is returned when the wrapped
	        // adapter is not Filterable.
	        if (mIsFilterable) {
	            return ((Filterable) mWrappedAdapter).getFilter();
	        }
	        return null;
	    }

	    public ListAdapter getWrappedAdapter() {
	        return mWrappedAdapter;
	    }

	    public void notifyDataChanged() {
	        mObservable.notifyChanged();
	    }
	}
	
	/**
	 * One record per added view. view is the caller's view, container is the HeaderFrameLayout
	 * returned by getView, data is what getItem returns for its first cell, and selectable drives
	 * isEnabled.
	 */
	private static class HeaderInfo {
		public View view;
		public ViewGroup container;
		public Object data;
		public boolean selectable;
	}
}
