/*
 * Builds a RecyclerView list with an optional header, swipe-to-refresh and paging as the user
 * scrolls. initViews builds the header, layout manager, divider, adapter and first items;
 * loadData, which must run after it, attaches the refresh and scroll listeners. Two flags drive
 * paging: onRefresh sets refreshing and scrolling near the end sets loadingMore. setItems and
 * addItems clear both flags, and getNextPage turns the adapter's item count into the next 1-based
 * page. Subclasses change behaviour through the hook methods, whose defaults give a linear list,
 * page size 10 and a 10-item threshold.
 */
package app.fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ItemAdapter;
import app.presenter.ContractPresenter;
import app.viewholder.BaseViewHolder;

import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.model.IViewItem;

import java.util.List;

public class EndlessListFragment<T extends ContractPresenter> extends BaseFragment<T>
        implements SwipeRefreshLayout.OnRefreshListener, BaseViewHolder.OnItemClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ItemAdapter adapter;
    /**
     * Set directly by onRefresh and otherwise through setRefreshing; while true, getNextPage
     * returns 1.
     */
    private boolean refreshing;
    /**
     * Set by setLoadingMore and cleared by setItems or addItems; while true, shouldLoadMore
     * returns false and loadMore returns early.
     */
    private boolean loadingMore;
    private ViewGroup headerContainer;
    private ViewGroup contentContainer;

    @Override
    public int getLayoutResId() {
        return R.layout.ecore_fragment_list;
    }

    @Override
    public void initViews() {
        super.initViews();
        headerContainer = (ViewGroup) findRootViewById(R.id.lo_list_header);

        // The default 0 hides the header container. A nonzero id is inflated without attaching,
        // then added to the container, and onHeaderInflated runs after that.
        int headerResId = getHeaderLayoutId();
        if (headerResId != 0) {
            headerContainer.setVisibility(View.VISIBLE);
            View headerView = getActivity().getLayoutInflater().inflate(headerResId, headerContainer, false);
            headerContainer.addView(headerView);

            onHeaderInflated();
        } else {
            headerContainer.setVisibility(View.GONE);
        }

        contentContainer = (ViewGroup) findRootViewById(R.id.lo_list_content);

        refreshLayout = (SwipeRefreshLayout) findRootViewById(R.id.swipe_refresh_layout);

        recyclerView = (RecyclerView) findRootViewById(R.id.recycler_view);
        // Must be set before createItemDecoration, whose default reads the layout manager to pick
        // the divider orientation.
        recyclerView.setLayoutManager(createLayoutManager());

        RecyclerView.ItemDecoration decor = createItemDecoration();
        if (decor != null)
            recyclerView.addItemDecoration(decor);

        onRecyclerViewReady(recyclerView);

        adapter = createAdapter();
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);

        if (adapter != null) {
            // The default getItems returns null, which leaves the adapter empty until setItems or
            // addItems is called.
            List<? extends IViewItem> items = getItems();
            if (items != null)
                setItems(items);
        }

        refreshLayout.setEnabled(isRefreshEnabled());
    }

    /**
     * Appends items, then clears the load-more flag and stops the refresh spinner, which lets the
     * next scroll trigger another page.
     */
    public void addItems(List<? extends IViewItem> items) {
        adapter.addItems(items);
        loadingMore = false;
        setRefreshing(false);
    }

    protected List<? extends IViewItem> getItems() {
        return null;
    }

    @Override
    public void loadData() {
        super.loadData();
        // Uses refreshLayout and recyclerView, both assigned in initViews, so calling this first
        // would hit null fields.
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                onScrollStateChange(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll event; once setLoadingMore raises the flag, later events
                // return false until new items arrive.
                if (shouldLoadMore())
                    setLoadingMore();
            }
        });
    }

    /**
     * Example: 30 items, last visible position 20 and threshold 10 give 30 - 20 = 10 <= 10, so it
     * returns true. A position of 0, or -1 when no item is visible, never triggers a load.
     */
    public boolean shouldLoadMore() {
        int lastVisibleItem = -1;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            lastVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            lastVisibleItem = ((GridLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }

        // Near the end of the list and no load already running
        return !loadingMore && lastVisibleItem > 0 && (adapter.getItemCount() - lastVisibleItem <= getLoadMoreThreshold());
    }

    public boolean isRefreshEnabled() {
        return true;
    }

    protected ItemAdapter createAdapter() {
        return new ItemAdapter();
    }

    /**
     * Returning null adds no decoration.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
            return new DividerItemDecoration(getContext(), ((LinearLayoutManager)recyclerView.getLayoutManager()).getOrientation());

        return null;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    public ItemAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onRefresh() {
        // Only sets the flag, which makes getNextPage return 1.
        refreshing = true;
    }

    public int getHeaderLayoutId() {
        return 0;
    }

    @Override
    public void onItemClick(View view, BaseViewHolder holder) {

    }

    protected int getLoadMoreThreshold() {
        return 10;
    }

    /**
     * Returns 1 while refreshing or when isSingleLoadingItem is true. Otherwise it returns the
     * count of loaded pages plus one: with page size 10, 20 items give 1 + 2 = 3, 25 items give 1
     * + 2 + 1 = 4, and 0 items give 1. Called with no arguments, viewType is an empty array rather
     * than null, so countViewType still receives it.
     */
    protected int getNextPage(int... viewType) {
        if (refreshing)
            return 1;

        if (adapter.isSingleLoadingItem())
            return 1;

        int pageCount = 1;

        int total = 0;
        if (viewType == null)
            total = adapter.getItemCount();
        else
            total = adapter.countViewType(viewType);

        if (total % getPageSize() == 0)
            pageCount += total / getPageSize();
        else
            pageCount += total / getPageSize() + 1;

        return pageCount;
    }

    protected int getPageSize() {
        return 10;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    protected void setLoadingMore() {
        loadingMore = true;
    }

    protected void onScrollStateChange(int newState) {

    }

    /**
     * Logs and ignores a request while a load is in progress; otherwise it only raises the flag.
     */
    protected void loadMore() {
        if (loadingMore) {
            Log.e("xxx", "Loading more requested but ignored. In progress");
            return;
        }

        setLoadingMore();
    }

    protected void onHeaderInflated() {

    }

    protected void onRecyclerViewReady(RecyclerView recyclerView) {

    }

    public void setItems(List<? extends IViewItem> items) {
        // Scrolls to the top before the list is replaced, then clears both flags the same way
        // addItems does.
        recyclerView.scrollToPosition(0);

        adapter.setItems(items);
        loadingMore = false;
        setRefreshing(false);
    }

    public void setRefreshing(boolean refreshing) {
        // Touches the view only when the value changes. Because onRefresh sets the field directly,
        // a later setRefreshing(true) does nothing, while setRefreshing(false) sees a change and
        // stops the spinner.
        if (refreshing != this.refreshing) {
            this.refreshing = refreshing;
            refreshLayout.setRefreshing(refreshing);
        }
    }
}
