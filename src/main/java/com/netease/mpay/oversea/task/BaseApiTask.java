/*
 * Runs one server call off the UI thread and reports it to a ServerApiCallback on the UI thread.
 * execute picks one of two paths. In quiet mode, runInBackground runs on a new plain Thread and
 * onPostPerform is posted to the activity's UI thread. Otherwise an AsyncTask shows mProgress
 * before the work and dismisses it before delivering. Subclasses supply runInBackground, which
 * packs the result or error into StInfo, and the error-reason lookup. setProgress and setQuiet
 * only take effect if called before execute.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.task.DataStructure.StInfo;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.widget.Progress;

public abstract class BaseApiTask<Data> {

    protected Activity mActivity;

    protected String mGameId;
    /**
     * Raw type; onPostPerform passes it on as ServerApiCallback<Data>.
     */
    protected ServerApiCallback mCallback;
    protected Progress mProgress;
    /**
     * Read once by execute to choose between the plain thread and the AsyncTask.
     */
    protected boolean mInQuietMode;

    /**
     * Called from the base constructor, so an override runs before the subclass's field
     * initializers and constructor body.
     */
    protected abstract void initErrorReason();

    protected abstract String getFetchUrlErrorReason(int retCode);

    protected BaseApiTask(final Activity activity, String gameId, final ServerApiCallback<Data> callback) {
        mActivity = activity;
        mGameId = gameId;
        mCallback = callback;
        mProgress = null;
        mInQuietMode = false;
        initErrorReason();
    }

    /**
     * Returns this for chaining. Only the AsyncTask path shows this progress; the quiet path never
     * touches it.
     */
    protected BaseApiTask setProgress(Progress progress) {
        this.mProgress = progress;
        return this;
    }

    protected void setQuiet() {
        this.mInQuietMode = true;
    }

    /**
     * Fills in a reason from the return code only when none is set, so a reason from the server is
     * kept. The same object is changed in place and returned.
     */
    protected ApiError addLocalErrorMessage(ApiError err) {
        if (TextUtils.isEmpty(err.reason)) {
            err.reason = getFetchUrlErrorReason(err.getCode());
        }
        return err;
    }

    protected abstract Data performInBackground() throws ApiCallException;

    protected void onPrePerform() {

    }

    protected abstract StInfo<Data> runInBackground();

    /**
     * A null callback drops the result. Otherwise success goes to onSuccess with the data and
     * failure goes to onFailure with the error code and data.
     */
    protected void onPostPerform(@NonNull StInfo<Data> info, ServerApiCallback<Data> callback) {
        if (callback == null) {
            return;
        }

        if (info.success) {
            callback.onSuccess(info.data);
        } else {
            callback.onFailure(info.errCode, info.errData);
        }
    }

    /**
     * Skips progress and onPrePerform. The result is still delivered while the activity is
     * finishing, but is dropped when mActivity is null.
     */
    private class QuietRunnable implements Runnable {
        @Override
        public void run() {
            final StInfo<Data> info = runInBackground();
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostPerform(info, BaseApiTask.this.mCallback);
                    }
                });
            }
        }
    }

    private class BackgroundTask extends AsyncTask<Void, Void, StInfo<Data>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No progress is shown once the activity is finishing; onPrePerform runs either way.
            if (mProgress != null && !mActivity.isFinishing()) {
                mProgress.showProgress();
            }
            onPrePerform();
        }

        @Override
        protected StInfo<Data> doInBackground(Void... v) {
            return runInBackground();
        }

        @Override
        protected void onPostExecute(StInfo<Data> info) {
            deliverResult(info);
        }

        /**
         * Nothing is delivered when the activity is null or finishing. In that case the progress
         * is also left undismissed. After dismissal the field is cleared, so a later run shows no
         * progress unless setProgress is called again.
         */
        protected void deliverResult(StInfo<Data> info) {
            super.onPostExecute(info);
            if (mActivity != null && !mActivity.isFinishing()) {
                if (mProgress != null && mProgress.isProgressShowing()) {
                    mProgress.dismissProgress();
                    mProgress = null;
                }
                onPostPerform(info, mCallback);
            }
        }
    }

    public void execute() {
        // Every call starts a new background run.
        if (this.mInQuietMode) {
            Thread thread = new Thread(new QuietRunnable());
            thread.start();
        } else {
            new BackgroundTask().execute();
        }
    }
}
