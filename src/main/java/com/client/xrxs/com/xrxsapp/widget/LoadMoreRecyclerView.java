/*
 * Wraps any adapter in FooterAdapter so that one extra footer row follows the real rows while
 * load-more is enabled and a footer layout is set. Every scroll runs checkLoadMore. When the last
 * visible position reaches the final row and canLoadMore allows it, that method sets loading and
 * posts one onLoadMore call. The loading flag blocks further requests until the host calls
 * notifyData, setAdapter or setLoadMoreEnable, each of which clears it, so one of these must
 * follow each page or no later page is asked for. Loading is only triggered under a
 * LinearLayoutManager or a subclass of it.
 */
package com.client.xrxs.com.xrxsapp.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView that shows a footer row while load-more is enabled and asks its listener for the
 * next page once the last row (the footer) comes into view. The adapter given to setAdapter is
 * wrapped; positions 0..n-1 stay those of the given adapter.
 */
public class LoadMoreRecyclerView extends RecyclerView {
    /**
     * View type returned for every position past the inner adapter's rows; an inner adapter using
     * this same value for its own rows would get the footer layout instead of its holder.
     */
    private static final int TYPE_FOOTER = -1001;

    /**
     * Null until setAdapter gets a non-null adapter; the notify methods and checkLoadMore skip
     * their work while it is null.
     */
    private FooterAdapter footerAdapter;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Layout id inflated for the footer; while it is 0, hasFooter is false and no footer row
     * exists, though loading still triggers at the last real row.
     */
    private int footerResource;
    private boolean loadMoreEnable = true;
    /** Set when the listener has been asked for a page, cleared when the list is updated. */
    private boolean loading = false;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered once here, so the check runs on every onScrolled callback of this view.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setFooterResource(int footerResource) {
        this.footerResource = footerResource;
    }

    /**
     * Always clears loading, even when enable is unchanged; the footer row count only changes on a
     * real switch, so only then is the wrapper told to rebind.
     */
    public void setLoadMoreEnable(boolean enable) {
        loading = false;
        if (loadMoreEnable != enable) {
            loadMoreEnable = enable;
            if (footerAdapter != null) {
                footerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        loading = false;
        // A fresh wrapper on each call; it registers an observer on the given adapter, so the
        // inner adapter's own notify calls reach this view through the wrapper.
        footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    /** Rebinds every row after the data list changed. */
    public void notifyData() {
        loading = false;
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    /** Rebinds the row at position. */
    public void notifyData(int position) {
        loading = false;
        if (footerAdapter != null) {
            footerAdapter.notifyItemChanged(position);
        }
    }

    /** Whether a page may be asked for now; subclasses add their own conditions. */
    protected boolean canLoadMore() {
        return loadMoreEnable && !loading && loadMoreListener != null;
    }

    private void checkLoadMore() {
        // Grid layout managers pass this check too, since they extend LinearLayoutManager.
        if (footerAdapter == null || !canLoadMore() || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // Compares with the wrapper's count: with 10 rows and a footer the count is 11, so loading
        // starts once position 10, the footer, is visible; without a footer it starts at position
        // 9, the last real row.
        if (last != NO_POSITION && last >= footerAdapter.getItemCount() - 1) {
            // Set before posting so that later scroll callbacks of the same gesture find
            // canLoadMore false and only one page is asked for.
            loading = true;
            // Posted, because this runs inside a layout or scroll pass.
            post(new Runnable() {
                @Override
                public void run() {
                    // Read again when the runnable runs, since the listener may have been replaced
                    // or cleared after posting.
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Evaluated on each getItemCount, so the row count follows loadMoreEnable and footerResource;
     * setFooterResource alone does not rebind.
     */
    private boolean hasFooter() {
        return loadMoreEnable && footerResource != 0;
    }

    private class FooterAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        FooterAdapter(Adapter inner) {
            this.inner = inner;
            // Forwards each change with the same positions; the footer always sits after all inner
            // rows, so inner positions need no shifting.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or past the inner count is the footer, which only exists when
            // hasFooter added that row.
            if (position >= inner.getItemCount()) {
                return TYPE_FOOTER;
            }
            return inner.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                View footer = LayoutInflater.from(parent.getContext()).inflate(footerResource, parent, false);
                // Anonymous subclass because RecyclerView.ViewHolder is abstract; the footer has
                // no data to bind.
                return new ViewHolder(footer) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The footer position is skipped, so its inflated layout is shown as it is.
            if (position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position);
            }
        }
    }
}
