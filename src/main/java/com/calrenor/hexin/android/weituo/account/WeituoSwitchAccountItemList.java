/*
 * List view of the switch dialog. Each SwitchAccountItem is shown as a row with the broker logo
 * and name, the masked account number, and a marker when it matches the account currently logged
 * in. The inner adapter reads the outer view's accountList on every call, so the rows follow
 * whatever list init last set.
 */
package com.calrenor.hexin.android.weituo.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.hexin.android.view.HexinAbsListView;
import com.calrenor.hexin.android.weituo.helper.WeituoUiHelper;
import com.calrenor.hexin.plat.android.R;

import java.util.List;

public class WeituoSwitchAccountItemList extends HexinAbsListView {
	private SwitchAccountDialog.SwitchAccountItem selectedAccount;
	private List<SwitchAccountDialog.SwitchAccountItem> accountList;
	public AccountAdapter adapter;

	public WeituoSwitchAccountItemList(Context context) {
		super(context);
	}

	public WeituoSwitchAccountItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeituoSwitchAccountItemList(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Single choice mode lets only one row be checked at a time. The adapter reads accountList
	 * only when asked for rows, so the list can be assigned after the adapter is created, as long
	 * as that happens before setAdapter.
	 */
	public void init(SwitchAccountDialog.SwitchAccountItem selectedAccount, List<SwitchAccountDialog.SwitchAccountItem> accountList, boolean fromAccount) {
		this.selectedAccount = selectedAccount;
		adapter = new AccountAdapter(fromAccount);
		this.accountList = accountList;
		setChoiceMode(CHOICE_MODE_SINGLE);
		setAdapter(adapter);
	}

	public class AccountAdapter extends BaseAdapter {
		private boolean fromAccount;
		private LayoutInflater inflater = LayoutInflater
				.from(getContext());

		public AccountAdapter(boolean fromAccount) {
			this.fromAccount = fromAccount;
		}

		@Override
		public int getCount() {
			// A null list shows no rows.
			return accountList == null ? 0 : accountList.size();
		}

		@Override
		public Object getItem(int position) {
			return getAccount(position);
		}

		/**
		 * SwitchAccountDialog calls this to turn a tapped row into the account to switch to.
		 */
		public SwitchAccountDialog.SwitchAccountItem getAccount(int position){
			return accountList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view passed in is refilled. Every view property set below must
			// therefore be set on both branches, as the login marker is.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.lj_weituo_yyb_switch_account_item, null);
			}
			SwitchAccountDialog.SwitchAccountItem account = getAccount(position);
			// 券商logo
			ImageView qsImg = (ImageView) convertView
					.findViewById(R.id.qs_img);

			// 券商名 与账号
			String accname = "";
			String tipInfo = "";
			accname = account.brokerName;
			tipInfo = account.accountNo;

			TextView qsName = (TextView) convertView
					.findViewById(R.id.txt_qsname);

			qsName.setText(accname);
			loadBankIcon(qsImg, account.brokerId);

			TextView tv = (TextView) convertView
					.findViewById(R.id.txt_account_value);
			// Only the last four characters stay readable; for example, a 10-digit number becomes
			// "***" plus its last four digits.
			tv.setText(WeituoAccount.maskAccount(tipInfo));

			WeituoAccount latestAccount = WeituoAccountManager.getInstance().getLatestAccount();

			// 是否登录中
			if (latestAccount != null && latestAccount.getLoginTime() > 0
					&& latestAccount.matchesLogin(account.accountNo, account.accountType, account.brokerId)) {
				convertView.findViewById(R.id.item_login)
						.setVisibility(VISIBLE);
			} else {
				convertView.findViewById(R.id.item_login)
						.setVisibility(INVISIBLE);
			}
			return convertView;
		}

		private void loadBankIcon(final ImageView imageView, String brokerId) {
			if (imageView != null) {
				imageView.setImageResource(WeituoUiHelper.getQsLogoId(brokerId));
			}
		}
	}
}
