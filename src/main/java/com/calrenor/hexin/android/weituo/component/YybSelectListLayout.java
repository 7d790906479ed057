/*
 * Shows, in a list, the visible account groups from the account manager's sync manager, leaving
 * out the group that matches the one passed to initData, and reports a tapped row to a registered
 * listener. onFinishInflate looks up the inner ListView and attaches the adapter, so initData must
 * only be called after inflation has finished. initData filters the groups and hides the whole
 * layout when none remain. Otherwise it resizes the layout to the row count and hands the list to
 * the adapter.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.hexin.android.weituo.account.AccountGroup;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.helper.WeituoUiHelper;
import com.calrenor.hexin.plat.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示用户的其他营业部列表（不含当前营业部）
 */
public class YybSelectListLayout extends LinearLayout
{
	private ListView accountsList;
	private YybListAdapter adapter;
	/**
	 * Read when a row is clicked, not when the row is bound, so a listener set after initData
	 * still receives the clicks.
	 */
	private YybListSelectListener listener;

	public YybListSelectListener getOnYybListSelectListener()
	{
		return listener;
	}

	public void setOnYybListSelectListener(YybListSelectListener listener)
	{
		this.listener = listener;
	}

	public YybSelectListLayout(Context context)
	{
		super(context);
	}

	public YybSelectListLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		initList();
	}

	private void initList()
	{
		accountsList = (ListView) findViewById(R.id.accounts_list);
		adapter = new YybListAdapter();
		accountsList.setAdapter(adapter);
	}

	public void initData(AccountGroup currentAccount)
	{
		List<AccountGroup> groups = WeituoAccountManager.getInstance().getSyncManager().getVisibleYybs();
		List<AccountGroup> items = new ArrayList<AccountGroup>();
		if (groups.size() > 0)
		{
			for (AccountGroup accountGroup : groups)
			{
				// Groups for which isSameGroup with currentAccount returns true are skipped, so
				// the current group never appears in the list.
				if (!accountGroup.isSameGroup(currentAccount))
				{
					items.add(accountGroup);
				}
			}
		}
		final int count = items.size();
	    if (count <= 0)
	    {
	        setVisibility(GONE);
	    }
	    else
	    {
	        setVisibility(VISIBLE);
	        ViewGroup.LayoutParams params = getLayoutParams();
	        if (params != null)
            {
	            final int visibleItems = 10;
	            int itemHeight = getResources().getDimensionPixelSize(R.dimen.lj_dimen_50dp);
	            // The height covers at most ten rows, each taken as the item dimension plus one
	            // pixel. For example, 3 groups with a 150 px item give 3 × 151 = 453 px, while 25
	            // groups stop at 10 × 151 = 1510 px and the list scrolls. If the layout has no
	            // params yet, no size is set.
	            params.height = Math.min(count, visibleItems) * (1 + itemHeight);
                setLayoutParams(params);
            }   
	    }
		// The adapter keeps a reference to this new list, and notifyDataSetChanged makes the
		// ListView rebind its rows.
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	class YybListAdapter extends BaseAdapter
	{
		private List<AccountGroup> items;

		public void setItems(List<AccountGroup> groups)
		{
			items = groups;
		}

		@Override
		public int getCount()
		{
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position)
		{
			Object obj = null;
			// Positions at or past the end yield null, which getView checks before binding a row.
			if (items != null && items.size() > position)
			{
				obj = items.get(position);
			}
			return obj;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ItemHolder holder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.lj_view_trade_login_yyblist_item, null);
				holder = new ItemHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.qs_name);
                // INVISIBLE rather than GONE keeps the hidden view's space in the row layout.
                convertView.findViewById(R.id.kaihujigou_name_txt).setVisibility(INVISIBLE);
                holder.logoView = (ImageView) convertView.findViewById(R.id.qs_logo);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ItemHolder) convertView.getTag();
			}
			AccountGroup account = (AccountGroup) getItem(position);
			if (account != null && holder != null)
			{
				holder.nameText.setText(account.yybName);
				holder.logoView.setImageResource(WeituoUiHelper.getQsLogoId(account.qsId));
				// The item is fetched again by position at click time, so the listener gets
				// whatever group sits at that position when the tap happens.
				convertView.setOnClickListener(new OnClickListener()
				{
					@Override
	                public void onClick(View v)
	                {
					    if (listener != null)
		                {
		                    listener.onYybListSelect((AccountGroup)getItem(position));
		                }
	                }
				});
			}
			// Divider and background colors are set on every call, whether or not the row was just
			// inflated.
			convertView.findViewById(R.id.bottom_line).setBackgroundColor(getResources().getColor(R.color.lj_trade_login_divider_line_color));
            convertView.setBackgroundColor(getResources().getColor(R.color.lj_color_f5f5f5));
			return convertView;
		}

		class ItemHolder
		{
			ImageView logoView;
			TextView nameText;
		}

	}

	public interface YybListSelectListener
	{
		public void onYybListSelect(AccountGroup account);
	}

}
