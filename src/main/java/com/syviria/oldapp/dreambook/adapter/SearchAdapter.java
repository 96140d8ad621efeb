/*
 * Shows book search results in a RecyclerView, one search_book_item row per StoreBook in the
 * shared list. onBindViewHolder fills each row from its book, sets the lock icon from the account
 * type and the activation store, and tags the download bar and stub view with the row position.
 * onClick reads that tag back, drops taps that come within 500 ms of the last accepted one, and
 * hands the book to the IClick callback to download it, prompt for an app update or open the
 * detail screen.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.view.widget.StarView;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context mContext = null;
    private List<StoreBook> mList = null;
    private IClick iClick = null;
    /**
     * Decides how the lock icon is chosen in onBindViewHolder; only ECNU_ACCOUNT,
     * ECNU_RELATE_ACCOUNT and UN_KNOW have a case there, so rows bound under any other type leave
     * the lock view and the book's lock flag as they were.
     */
    private MXRConstant.ACCOUNT2_TYPE mAccount2Type = MXRConstant.ACCOUNT2_TYPE.UN_KNOW;

    public SearchAdapter(Context cxt, List<StoreBook> list) {
        mContext = cxt;
        mList = list;
        // The cast requires the application to be MainApplication; the type is read once here, and
        // later changes reach the adapter only through resetAccountType.
        mAccount2Type = ((MainApplication) mContext.getApplicationContext()).getAccountType();
    }

    /**
     * Only this constructor sets iClick, which onClick calls for both clickable views.
     */
    public SearchAdapter(Context cxt, List<StoreBook> list, IClick iClick) {
        this(cxt, list);
        this.iClick = iClick;
    }

    public interface IClick {
        List<String> getBookGrade();

        void downloadPress(StoreBook book);

        void goBookDetailActivity(StoreBook book, int requestCode);

        void showDownloadAppDialog(String appDownloadPath, boolean forceUpdate);
    }

    public class BookItemViewHoler extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView tvTitle;
        public TextView textDesc;
        public View lock;
        public TextProgressBar mTextProgressBar;
        public ImageView mIvBookType;
        private ImageView vipUpperRight;
        private ImageView upperRight;
        public View mStubView;
        public StarView mStarCount;
        public TextView mReadTimes;

        public BookItemViewHoler(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.scan_book_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.scan_book_title);
            textDesc = (TextView) itemView.findViewById(R.id.scan_book_desc);
            mStarCount = (StarView) itemView.findViewById(R.id.rb_heart);
            mReadTimes = (TextView) itemView.findViewById(R.id.tv_read_times);
            lock = itemView.findViewById(R.id.iv_lock);
            mStubView = itemView.findViewById(R.id.stub_view);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mTextProgressBar = (TextProgressBar) itemView.findViewById(R.id.cp_download_state);
            mIvBookType = (ImageView) itemView.findViewById(R.id.iv_book_type);
            upperRight = (ImageView) itemView.findViewById(R.id.upper_right_icon);
            vipUpperRight = (ImageView) itemView.findViewById(R.id.upper_right_vip);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.search_book_item, parent, false);

        return new BookItemViewHoler(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BookItemViewHoler bookHolder = (BookItemViewHoler) holder;
        final StoreBook store = mList.get(position);
        switch (mAccount2Type) {
            case ECNU_ACCOUNT:
            case ECNU_RELATE_ACCOUNT:
                // For ECNU accounts an unlock-type-3 book is shown unlocked without asking
                // DBActivationManager; setShowLockIcon keeps the model in step with the view.
                if (store.getUnlockType() == 3) {
                    bookHolder.lock.setVisibility(View.GONE);
                    store.setShowLockIcon(false);
                    break;
                }
                // other books fall through to the activation check
            case UN_KNOW:
                // Locked only when the book needs activation (unlock type 3) and the activation
                // store has no record for its GUID. An ECNU book reaching this case by
                // fall-through never has type 3, so it always takes the else branch.
                if (store.getUnlockType() == 3 && !DBActivationManager.getInstance().
                        isBookActivated(mContext, store.getGUID())) {
                    bookHolder.lock.setVisibility(View.VISIBLE);
                    store.setShowLockIcon(true);
                } else {
                    bookHolder.lock.setVisibility(View.GONE);
                    store.setShowLockIcon(false);
                }
                break;
        }
        // Stars are halved for the widget, e.g. a rating of 7 fills 3.5 stars.
        bookHolder.mStarCount.setStarFillCount(mContext,store.getStars() / 2f);
        int bookReadTimes = store.getBookReadTimes();
        bookHolder.mReadTimes.setText(mContext.getResources().getString(R.string.read_times,MethodUtil.getInstance().exchangeTimes(bookReadTimes)));
        bookHolder.tvTitle.setText(ARUtil.getInstance().stringFilter(store.getBookName()));
        // Strips "#r#n" markers from the text. A null or empty description clears textDesc.
        if (!TextUtils.isEmpty(store.getBookDesc())) {
            bookHolder.textDesc.setText(store.getBookDesc().replace("#r#n", ""));
        } else {
            bookHolder.textDesc.setText("");
        }
        // Each load state maps to the same bar state, except 4, which shares the display of -1;
        // any other value leaves the state from the row's previous bind.
        switch (store.getLoadState()) {
            case -2:
                bookHolder.mTextProgressBar.setStateType(-2);
                break;
            case -1:
            case 4:
                bookHolder.mTextProgressBar.setStateType(-1);
                break;
            case 0:
                bookHolder.mTextProgressBar.setStateType(0);
                break;
            case 1:
                bookHolder.mTextProgressBar.setStateType(1);
                break;
            case 2:
                bookHolder.mTextProgressBar.setStateType(2);
                break;
            case 3:
                bookHolder.mTextProgressBar.setStateType(3);
                break;
        }
        bookHolder.mTextProgressBar.setProgress(store.getDownloadPercent());
        bookHolder.mTextProgressBar.setOnClickListener(this);
        bookHolder.mTextProgressBar.setEnabled(true);
        // The bind-time position is stored as the tag so the shared onClick can find the book; it
        // is not refreshed until the row is bound again.
        bookHolder.mTextProgressBar.setTag(position);

        bookHolder.mStubView.setTag(position);
        bookHolder.mStubView.setOnClickListener(this);
        PicassoManager.getInstance().displayBookIcon(store.getBookIconRealPath(), bookHolder.img);
        MethodUtil.getInstance().setRightConer(null, store, bookHolder.vipUpperRight, bookHolder.upperRight, mContext);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Time of the last accepted click, shared by every row and both click targets.
     */
    private long mCurrentTime = 0;

    @Override
    public void onClick(View v) {
        // Example: a tap at 1000 ms is accepted and stored; one at 1300 ms is dropped because 300
        // < 500; one at 1500 ms is accepted. Dropped taps do not move the stored time.
        if ((System.currentTimeMillis() - mCurrentTime) < 500) {
            return;
        }
        mCurrentTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.cp_download_state:
                ((BookSearchActivity) mContext).hideSoftKeyBoard();
                int position1 = Integer.parseInt(v.getTag().toString());
                final StoreBook book = mList.get(position1);
                if (null != book) {
                    iClick.downloadPress(book);
                }
                break;
            case R.id.stub_view:
                // The tag is parsed only when it is present and made of digits; otherwise the tap
                // does nothing.
                if (v.getTag() != null && TextUtils.isDigitsOnly(v.getTag().toString())) {
                    final int position = Integer.parseInt(v.getTag().toString());
                    final StoreBook bookStore = mList.get(position);
                    if (null != bookStore) {
                        // An outdated app with a download path gets a non-forced update prompt
                        // instead of the detail screen; without a path, details open as usual.
                        if (bookStore.isAppNeedUpdate() && !TextUtils.isEmpty(bookStore.getAppDownloadPath())) {
                            iClick.showDownloadAppDialog(bookStore.getAppDownloadPath(), false);
                        } else {
                            // When the GUID is in getBookGrade, the praise count is raised by one
                            // only for the goBookDetailActivity call and then restored, e.g. 10 is
                            // 11 during the call and 10 again after it.
                            if (iClick.getBookGrade() != null && iClick.getBookGrade().contains(bookStore.getGUID())) {
                                int previous = bookStore.getPraiseTimes();
                                bookStore.setPraiseTimes(previous + 1);
                                iClick.goBookDetailActivity(bookStore, 9);
                                bookStore.setPraiseTimes(bookStore.getPraiseTimes() - 1);
                            } else {
                                iClick.goBookDetailActivity(bookStore, 9);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rows already on screen keep their lock state until they are bound again.
     */
    public void resetAccountType(MXRConstant.ACCOUNT2_TYPE accountType) {
        mAccount2Type = accountType;
    }
}
