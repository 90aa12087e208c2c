package com.netease.mpay.oversea.widget;

/**
 * A progress indicator a task shows while it runs.
 */
public interface Progress {
    /**
     * LoadingDialog ignores repeat calls while it is already showing.
     */
    void showProgress();

    boolean isProgressShowing();

    void dismissProgress();
}
