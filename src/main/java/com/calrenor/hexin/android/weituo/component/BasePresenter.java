package com.calrenor.hexin.android.weituo.component;

/**
 * A page presenter: the view hands it the user's actions (an action code and its payload) and
 * releases it when the page goes away.
 */
public interface BasePresenter {

    void onAction(int action, Object payload);

    void release();
}
