/*
 * Lists open positions passed in as a runtime parameter and, on a tap, opens a condition order
 * page prefilled from the tapped position. onFinishInflate finds the ListView, attaches the
 * adapter and sets the background color. parseRuntimeParam later feeds the adapter an ArrayList of
 * PositionListModel and refreshes it. Each row click records a page statistic, builds a
 * ConditionOrder from the position and sends it through MiddlewareProxy inside a PageRequest. The
 * PageLifecycle callbacks other than parseRuntimeParam do nothing.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.weituo.model.ConditionOrder;
import com.calrenor.hexin.android.weituo.model.PositionListModel;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

import java.util.ArrayList;

public class ZhiYingZhiSunSelect extends RelativeLayout implements PageLifecycle
{

    private ListView chicangList;
    private ZhiYingZhiSunAdapter adapter;

    public ZhiYingZhiSunSelect(Context context)
    {
        super(context);
    }

    public ZhiYingZhiSunSelect(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        initList();
        initTheme();
    }

    private void initList()
    {
        chicangList = (ListView) findViewById(R.id.chicangListView);
        // Passing null removes the ListView divider; each row colors its own divider view in
        // getView instead.
        chicangList.setDivider(null);
        adapter = new ZhiYingZhiSunAdapter();
        chicangList.setAdapter(adapter);
    }

    private void initTheme()
    {
        setBackgroundColor(ThemeManager.getColor(R.color.lj_color_f5f5f5_212125));
    }

    @Override
    public void parseRuntimeParam(RuntimeParam arg0)
    {
        if (arg0 == null)
        {
            return;
        }
        Object object = arg0.getValue();
        // A null parameter or any other value type leaves the current rows unchanged. The cast is
        // unchecked, so elements are only treated as PositionListModel when rows are bound or
        // clicked.
        if (object instanceof ArrayList<?>)
        {
            ArrayList<PositionListModel> list = (ArrayList<PositionListModel>) object;
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    private class ZhiYingZhiSunAdapter extends BaseAdapter
    {
        private ArrayList<PositionListModel> items;

        private void setItems(ArrayList<PositionListModel> items)
        {
            // Stores the caller's list by reference rather than copying it.
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return getItemAt(position);
        }

        public PositionListModel getItemAt(int position)
        {
            // Shared by getItem, getView and the click handler, so all three read the same stored
            // list.
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = null;
            // Rows are reused when the ListView supplies a convertView; every field is reset
            // below, so no text, color or click handler from an earlier position survives reuse.
            if (convertView == null)
            {
                view = LayoutInflater.from(getContext()).inflate(R.layout.lj_zhiyingzhisun_chicang_item, null);
            }
            else
            {
                view = convertView;
            }

            TextView nameView = (TextView) view.findViewById(R.id.name);
            nameView.setText(getItemAt(position).getName());
            nameView.setTextColor(ThemeManager.getColor(getContext(),
                    R.color.lj_textcolor_dark_333333_dddddd));
            TextView duokongView = (TextView) view.findViewById(R.id.duokong);
            // The direction text gets the suffix "单" appended, and its color comes from the
            // model's getDirectionColor.
            duokongView.setText(getItemAt(position).getDirection() + "单");
            duokongView.setTextColor(getItemAt(position).getDirectionColor());
            view.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The statistic is reported before the navigation request is built and sent.
                    reportTianjiaStat();
                    PositionListModel positionListModel = getItemAt(position);
                    // Name, code, available volume text, direction and open average price are
                    // copied from the position into the ConditionOrder. It is wrapped in a
                    // ResultRequest and attached as the PageRequest payload before executorAction
                    // dispatches it.
                    PageRequest pageRequest = new PageRequest(1, 4301);
                    ConditionOrder conditionOrder = new ConditionOrder();
                    conditionOrder.setName(positionListModel.getName());
                    conditionOrder.setSecurity(positionListModel.getCode());
                    conditionOrder.setKeYong(positionListModel.getAvailableVolumeText());
                    conditionOrder.setDuoKong(positionListModel.getDirection());
                    conditionOrder.setKaiCangJunJia(positionListModel.getOpenAvgPrice());
                    ResultRequest request = new ResultRequest(18,conditionOrder);
                    pageRequest.setPayload(request);
                    MiddlewareProxy.executorAction(pageRequest);
                }
            });
            view.findViewById(R.id.divider).setBackgroundColor(ThemeManager.getColor(R.color.lj_color_dddddd_3d3d42));
            return view;
        }

    }

    /**
     * Always returns 0 without reading its argument.
     */
    public int OnNotifyProcess(String arg0)
    {
        return 0;
    }

    @Override
    public void lock()
    {
    }

    @Override
    public void onActivity()
    {
    }

    @Override
    public void onBackground()
    {
    }

    @Override
    public void onForeground()
    {
    }

    @Override
    public void onPageFinishInflate()
    {
    }

    @Override
    public void onRemove()
    {
    }

    @Override
    public void unlock()
    {
    }

    private void reportTianjiaStat()
    {
        // Reports the page key "tianjia" with a true flag.
        PageStatistics.reportPage("tianjia", true);
    }
}
