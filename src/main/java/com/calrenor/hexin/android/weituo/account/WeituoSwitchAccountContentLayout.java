/*
 * Content view of the account-switching dialog: the account list plus an optional add-account
 * footer. Both get the ids that SwitchAccountDialog looks up. init must run before
 * setOnItemClickListener, which uses the list that init creates. When autoFitHeight is on and the
 * view measures at 80% of the screen height or more, the list is shrunk to 70% of the screen
 * height minus the footer height.
 */
package com.calrenor.hexin.android.weituo.account;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.hexin.plat.android.R;

import java.util.List;

/**
 * SwitchAccountDialog content view (account list)
 * 
 */
public class WeituoSwitchAccountContentLayout extends LinearLayout {
    public WeituoSwitchAccountItemList mWeituoSwitchAccountItemList;
    public View mFooterView = null;
    private String title;
	/**
	 * 是否限制高度
	 */
	protected boolean autoFitHeight = true;

	public WeituoSwitchAccountContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public WeituoSwitchAccountContentLayout(Context context) {
        super(context);
    }

    public void init(SwitchAccountDialog.SwitchAccountItem currentAccount, List<SwitchAccountDialog.SwitchAccountItem> accountList, boolean fromAccount, boolean needBottom){
        mWeituoSwitchAccountItemList = new WeituoSwitchAccountItemList(getContext());
        mWeituoSwitchAccountItemList.init(currentAccount,accountList, fromAccount);
        // addView turns these plain ViewGroup params into LinearLayout.LayoutParams, which is the
        // type onMeasure later casts them to.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWeituoSwitchAccountItemList.setLayoutParams(param);
        mWeituoSwitchAccountItemList.setDividerHeight(0);
        mWeituoSwitchAccountItemList.setCacheColorHint(getResources().getColor(R.color.lj_transparent));
        // SwitchAccountDialog.onItemClick finds the list by this id.
        mWeituoSwitchAccountItemList.setId(R.id.dialog_listview);
        addView(mWeituoSwitchAccountItemList);
        if(needBottom){
            addFooter();
        }
    }

    private void addFooter() {
        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.lj_weituo_yyb_switch_account_bottom, null);
        // SwitchAccountDialog.onClick reacts to this id by opening the account-opening page and
        // dismissing the dialog.
        mFooterView.setId(R.id.add_account);
        mFooterView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.lj_dimen_50dp)));
        ((TextView) mFooterView.findViewById(R.id.add_text)).setTextColor(getResources().getColor(R.color.lj_color_666666));
        addView(mFooterView);
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        mWeituoSwitchAccountItemList.setOnItemClickListener(listener);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		if (autoFitHeight) {
			// Example: on a 2000 px screen, a measured height of 1700 passes the 1600 limit. The
			// list then gets 2000*0.7 - footer, which is 1250 px with a 150 px footer. The footer
			// height is subtracted whether or not a footer was added.
			if (getMeasuredHeight() >= dm.heightPixels * 0.8) {

				int footerHeight = getResources().getDimensionPixelSize(R.dimen.lj_dimen_50dp);
				LinearLayout.LayoutParams contentParam = (LinearLayout.LayoutParams) mWeituoSwitchAccountItemList
						.getLayoutParams();
				contentParam.height = (int) (dm.heightPixels * 0.7 - footerHeight);
				// setLayoutParams requests a new layout pass, and the fixed list height takes
				// effect in that pass.
				mWeituoSwitchAccountItemList.setLayoutParams(contentParam);
			}
		}
	}

}
