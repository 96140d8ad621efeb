package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview), which no registry serves: a
 * RecyclerView with pull-to-refresh and load-more. As in the library, the adapter set is wrapped
 * with a refresh header at position 0 and a load-more footer after the items, so an item's
 * adapter position is its index + 1. Pulling down at the top calls onRefresh; reaching the end
 * calls onLoadMore while loading more is enabled and not at the end.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;

    private LoadingListener mLoadingListener;
    private TextView mHeader;
    private TextView mFooter;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mLoadingMoreEnabled = true;
    private boolean mNoMore;
    private boolean mPullRefreshEnabled = true;
    private String mLoadingText = "正在加载…";
    private float mDownY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = indicator(context, "正在刷新…");
        mFooter = indicator(context, "正在加载…");
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    loadMoreAtEnd();
                }
            }
        });
    }

    private static TextView indicator(Context context, String text) {
        TextView view = new TextView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // a list lays out its hidden rows too: a hidden indicator takes no room
                if (getVisibility() == GONE) {
                    setMeasuredDimension(0, 0);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        };
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setVisibility(GONE);
        return view;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(new WrapAdapter(adapter));
    }

    public void refreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        setNoMore(false);
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
        updateFooter();
    }

    public void setNoMore(boolean noMore) {
        mLoadingMore = false;
        mNoMore = noMore;
        updateFooter();
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        updateFooter();
    }

    /** back to the start: not refreshing, not loading, more to load */
    public void reset() {
        setNoMore(false);
        loadMoreComplete();
        refreshComplete();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    /** the footer's text while more is loading */
    public void setLoadingMoreFooterText(String text) {
        mLoadingText = text;
        updateFooter();
    }

    /** the library's spinner style; this stand-in's footer shows its text only */
    public void setLoadingMoreProgressStyle(int style) {
    }

    private void updateFooter() {
        mFooter.setText(mNoMore ? "没有更多了" : mLoadingText);
        mFooter.setVisibility(mLoadingMore || mNoMore ? VISIBLE : GONE);
    }

    private void loadMoreAtEnd() {
        LayoutManager manager = getLayoutManager();
        // Only a LinearLayoutManager, grids included since they extend it, can trigger load-more
        // here; the library also handles staggered grids.
        if (mLoadingListener == null || !mLoadingMoreEnabled || mNoMore || mLoadingMore || mRefreshing
                || !(manager instanceof LinearLayoutManager) || getAdapter() == null) {
            return;
        }
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        // The footer counts as an item: with 10 items the count is 12, so showing position 10, the
        // last item, triggers load-more.
        if (last >= getAdapter().getItemCount() - 2) {
            mLoadingMore = true;
            updateFooter();
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
                boolean atTop = !canScrollVertically(-1);
                // Refresh fires only on release, after a downward drag from the top of more than a
                // sixth of the list's height; the library's header follows the finger while it is
                // pulled.
                if (mDownY >= 0 && atTop && e.getY() - mDownY > getHeight() / 6f && !mRefreshing && mPullRefreshEnabled
                        && mLoadingListener != null) {
                    mRefreshing = true;
                    mHeader.setVisibility(VISIBLE);
                    mLoadingListener.onRefresh();
                }
                mDownY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    /** the items between the refresh header and the load-more footer */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> mInner;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter inner) {
            mInner = inner;
            // Every change, ranged or not, redraws the whole list, where the library passes each
            // range on.
            mInner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            return position == getItemCount() - 1 ? TYPE_FOOTER : mInner.getItemViewType(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                return new ViewHolder(viewType == TYPE_HEADER ? mHeader : mFooter) {
                };
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type != TYPE_HEADER && type != TYPE_FOOTER) {
                mInner.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public int getItemCount() {
            // Header and footer are always counted, where the library leaves the footer out while
            // loading more is disabled.
            return mInner.getItemCount() + 2;
        }
    }
}
