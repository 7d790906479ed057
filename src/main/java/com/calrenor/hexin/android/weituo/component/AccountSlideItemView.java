/*
 * Swipe-to-delete list row that shows a trading account's broker logo, broker name and masked
 * account number, and hands out its delete view so the owning list can attach the delete action.
 * The child views are bound once after inflation, and initData fills them from an account.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.hexin.android.view.swipe.SlideView;
import com.calrenor.hexin.android.weituo.account.AccountGroup;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.helper.WeituoUiHelper;
import com.calrenor.hexin.plat.android.R;

public class AccountSlideItemView extends SlideView{
	public AccountSlideItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AccountSlideItemView(Context context) {
		super(context);
	}
	public static final String DEFAULTVALUE= "--";
	private ImageView qsImage;
	private TextView qsNameText;
	private TextView accountText;
	private TextView accountValueText;
	private TextView deleteText;
	private View topLine;
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	
	private void initView(){
		qsImage =(ImageView) findViewById(R.id.qs_img);
		qsNameText = (TextView)findViewById(R.id.txt_qsname);
		accountText = (TextView)findViewById(R.id.txt_account);
		accountValueText = (TextView)findViewById(R.id.txt_account_value);
		topLine = findViewById(R.id.item_top_line);
		deleteText = (TextView)findViewById(R.id.txt_delete);
	}
	
	public void initData(WeituoAccount account){
		if(account != null){
			// The branch is looked up by name and id first, and the account's own session is used
			// when no match is found.
			AccountGroup branchInfo = WeituoAccountManager.getInstance().getSyncManager().findYyb(account.getBranchName(),account.getBranchId());
			if(branchInfo == null){
				branchInfo = account.getSession();
			}
			// With a null account or no branch found, the views are left as they were, so a reused
			// row keeps its earlier content.
			if(branchInfo != null){
				int logoId = WeituoUiHelper.getQsLogoId(branchInfo.qsId);
				// getQsLogoId gives -1 for an empty broker id and 0 when no drawable matches;
				// either way 0 clears the background.
				qsImage.setBackgroundResource(logoId == -1 ? 0 : logoId);
				qsNameText.setText(branchInfo.qsName);
				accountValueText.setText(WeituoAccount.maskAccount(account.getAccount()));
			}
		}
	}
	
	/**
	 * The owning list attaches its delete handler to this view.
	 */
	public View getDeleteView(){
		return deleteText;
	}
	
	public void initTheme(){
	}
}
