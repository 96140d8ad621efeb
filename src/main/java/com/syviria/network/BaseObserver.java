package com.syviria.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.syviria.oldapp.dreambook.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives a backend answer that RetrofitClient has taken out of its envelope. On an error the
 * backend's refusal (RetrofitClient.ApiException) is logged with its ErrCode and ErrMsg, and a
 * failed connection is shown to the user.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    private static final String TAG = "BaseObserver";

    protected Context context;

    public BaseObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public abstract void onNext(T t);

    @Override
    public void onError(Throwable e) {
        if (e instanceof RetrofitClient.ApiException) {
            Log.w(TAG, "refused " + ((RetrofitClient.ApiException) e).code + ": " + e.getMessage());
        } else {
            Log.w(TAG, "request failed", e);
            if (context != null) {
                Toast.makeText(context, R.string.network_errors, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onComplete() {
    }
}
