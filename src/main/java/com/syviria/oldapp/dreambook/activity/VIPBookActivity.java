/*
 * Shows the VIP books as a list that grows by PAGE_SIZE books at a time. onCreate sets up the
 * XRecyclerView with pull-to-refresh off and this activity as loading listener, then calls
 * onLoadMore itself for the first page. Each load asks UserApiService for page pageNo + 1 on an io
 * thread and handles the answer on the main thread, appending it to books, which BookAdapter
 * reads. A tap on a row routes to the book detail page with that book's GUID.
 */
package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.oldapp.dreambook.R;
import com.syviria.user.adapter.itemview.VipBookListItem;
import com.syviria.user.api.UserApiService;
import com.syviria.user.model.entity.VipBook;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * All VIP books ("more" of the VIP centre's book row), a page at a time: pulling up loads the
 * next page, a short page ends the list. A tap on a book opens its detail.
 */
public class VIPBookActivity extends ToolbarActivity implements XRecyclerView.LoadingListener {

    private static final int PAGE_SIZE = 10;

    private final List<VipBook> books = new ArrayList<>();
    private XRecyclerView rvVipBooks;
    private BookAdapter adapter = new BookAdapter();
    /**
     * Count of pages loaded so far; it rises only on success, so a failed load asks for the same
     * page again. Example: after three full pages it is 3 and the next request asks for page 4.
     */
    private int pageNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_book);
        setTitle(R.string.vip_books_title);
        rvVipBooks = (XRecyclerView) findViewById(R.id.rv_vip_books);
        rvVipBooks.setLayoutManager(new LinearLayoutManager(this));
        rvVipBooks.setPullRefreshEnabled(false);
        rvVipBooks.setLoadingListener(this);
        rvVipBooks.setAdapter(adapter);
        onLoadMore();
    }

    /**
     * Left empty because pull refresh is turned off in onCreate.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        RetrofitClient.get().create(UserApiService.class).getVipBooks(pageNo + 1, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<VipBook>>(this) {
                    @Override
                    public void onNext(List<VipBook> page) {
                        pageNo++;
                        books.addAll(page);
                        adapter.notifyDataSetChanged();
                        // Ends the footer's loading state so a later pull-up can fire onLoadMore
                        // again.
                        rvVipBooks.loadMoreComplete();
                        // A page shorter than PAGE_SIZE, an empty one included, is taken as the
                        // last: a page of 7 books stops further loading.
                        if (page.size() < PAGE_SIZE) {
                            rvVipBooks.setNoMore(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // BaseObserver's own error handling runs first, then the footer is reset
                        // so the user can pull up to retry.
                        super.onError(e);
                        rvVipBooks.loadMoreComplete();
                    }
                });
    }

    private class BookAdapter extends RecyclerView.Adapter<VipBookListItem> {

        @NonNull
        @Override
        public VipBookListItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VipBookListItem(VIPBookActivity.this, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull VipBookListItem holder, int position) {
            final VipBook book = books.get(position);
            holder.setData(book);
            // The click listener is set again on every bind, so a recycled row opens the book it
            // now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every detail page opened from this list is sent download_source_type 7.
                    ARouter.getInstance().build("/oldApp/BookDetailActivity").withString("bookGUID", book.getBookGuid())
                            .withInt("download_source_type", 7).navigation();
                }
            });
        }

        @Override
        public int getItemCount() {
            return books.size();
        }
    }
}
