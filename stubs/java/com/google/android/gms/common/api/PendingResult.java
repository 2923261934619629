// Stand-in for Google Play services: a result delivered on the main thread a moment later, as
// the Play services process answers it after its round trip.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        // Always delivered after a fixed 100 ms here.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        }, 100);
    }
}
