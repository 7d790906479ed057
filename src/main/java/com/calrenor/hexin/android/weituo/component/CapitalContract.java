/*
 * Pairs a view and a presenter through two interfaces: the presenter takes refresh and destroy
 * events and supplies menu items, while the view receives capital figures, operations items,
 * dialogs and the state of its refresh spinner and eye toggle.
 */
package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.android.weituo.jsonbean.MycapitalYunyingData;

import java.util.List;

public interface CapitalContract {

    public interface CapitalView {
        void showYunYingDataList(List<MycapitalYunyingData.YunyingItemBean> capitalMenuItems);

        void showDialog(int actionId, String gwAction, String resultMsg, Object params);

        void setCapitalText(CapitalInfo capitalInfo);

        void hideCapitalText();

        void stopRefreshRotate();

        void doAfterTransferBtnClick();

        void startRefreshRotate();

        void toggleEyeBtn(boolean isShow);

        void setPresenter(CapitalPresenter presenter);
    }

    public interface CapitalPresenter extends BasePresenter {
        void onRefresh();

        void onDestroy();

        List<CapitalMenuBase.MenuItem2> getMenuItems();

    }
}
