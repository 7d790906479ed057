/*
 * Shows a list of items as a single-choice grid: a LinearLayout holds a RecyclerView with a
 * GridLayoutManager, and a RadioAdapter subclass supplies item layouts, binding and text matching.
 * Tapping an item selects it and reports it to the OnSelectListener with EVENT_CLICK. As a
 * TextWatcher, the group also selects the first item matching typed text and reports it with
 * EVENT_OTHER. Column count, spacing and vertical scrolling come from styled attributes read in
 * the constructor, before the RecyclerView is built, and the RecyclerView itself is created on
 * first need by onFinishInflate or setAdapter.
 */
package com.evtanix.uilib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.uilib.ResourceIds;
import com.evtanix.uilib.decoration.SpaceItemDecoration;

import java.util.List;

public class HxRadioGroup extends LinearLayout implements TextWatcher{

    /**
     * Passed as the type argument of onSelectedPos to tell a tap from a text match.
     */
    public final static int EVENT_CLICK  = 0;//点击事件
    public final static int EVENT_OTHER = 1;

    //列数
    private int columnCount;
    //控件间间隔
    private int spaceSize;
    private boolean scrollVertical;
    private RecyclerView recyclerView;
    private RadioAdapter adapter;

    public HxRadioGroup(Context context) {
        this(context,null);
    }

    public HxRadioGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, ResourceIds.Attr.HxRadioGroupDefaultStyleAttr);
    }

    public HxRadioGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.HxRadioGroup,defStyleAttr,0);

        // Defaults are 3 columns, no spacing and no vertical scrolling; GridLayoutManager rejects
        // a count below 1.
        columnCount = typedArray.getInteger(ResourceIds.Styleable.HxRadioGroup_hxRadioGroup_count, 3);
        spaceSize = typedArray.getDimensionPixelSize(ResourceIds.Styleable.HxRadioGroup_hxRadioGroup_space_pix, 0);
        scrollVertical = typedArray.getBoolean(ResourceIds.Styleable.HxRadioGroup_hxRadioGroup_canScrollVertical, false);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // recyclerView is created here, or earlier by setAdapter when that is called first.
        if(recyclerView==null){
            initRecyclerView();
        }
    }

    /*
     * description：radiogroup initialization
     * 设置布局管理器，设置要显示的列数，设置间隔，设置可滑动等属性
     * */
    private void initRecyclerView(){
        recyclerView = new RecyclerView(getContext());

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),columnCount){
            // Makes the grid ignore vertical scrolling unless the attribute enables it.
            @Override
            public boolean canScrollVertically() {
                return scrollVertical;
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spaceSize, columnCount));
        // Full width, with height wrapping the grid's content.
        addView(recyclerView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    }

    /**
     * 设置适配器
     */
    public void setAdapter(RadioAdapter adapter){
        // Kept so afterTextChanged can filter through it.
        this.adapter = adapter;
        // Views built in code never get onFinishInflate, so the RecyclerView is created here in
        // that case.
        if(recyclerView==null){
            initRecyclerView();
        }
        recyclerView.setAdapter(adapter);
    }


    /**
     *  basic set
      */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs only once this view is registered as a TextWatcher on a text field; typing before
        // an adapter is set is ignored.
        if(adapter!=null){
            adapter.filterItems(s.toString());
        }
    }


    public static interface OnSelectListener{
        void onSelectedPos(Object object,int pos,int type);
    }

    /*
    * description：choice event
    * a there will be a click event when press the column
    * b there will be other events when keyboard input
     * */
    public static abstract class RadioAdapter<T> extends RecyclerView.Adapter<VH>{

        /**
         * Index of the highlighted item, or -1 for none.
         */
        private int selectedPosition;

        @Override
        public void onBindViewHolder(VH holder, int position) {
            this.bindItemViewHolder(holder,position);
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent,viewType);
        }

        public RadioAdapter(int position) {
            // Sets the initial selection; setItems later resets it to -1.
            selectedPosition = position;
        }

        /*
         * description: convenient set
        * set option event
        * */
        private OnSelectListener selectListener;

        public void setSelectListener(OnSelectListener selectListener) {
            this.selectListener = selectListener;
        }

        /*
        *  在grid/flow layout setting
         */
        private List<T> items;

        public void setItems(List<T> items) {

            this.items = items;

            // New data clears the selection because the old index may now point at a different
            // item.
            setSelectedPosition(-1);
            notifyDataSetChanged();
        }

        void setSelectedPosition(int position) {

            this.selectedPosition = position;
            // Rebinding every row lets both the previously and newly selected items redraw.
            notifyDataSetChanged();
        }

        public VH createItemViewHolder(ViewGroup parent, int viewType) {

            return VH.create(parent, getLayoutId(viewType));
        }

        protected abstract @LayoutRes int getLayoutId(int viewType);

        public void bindItemViewHolder(final VH holder, int position) {

            // items is non-null here, since getItemCount reports 0 while it is null and no row is
            // bound.
            onBindItem(holder, items.get(position), position, position == selectedPosition);

            if (holder != null && holder.itemView != null) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Without a listener a tap does not even change the selection.
                        if (selectListener == null) {
                            return;
                        }

                        // Reads the position at click time rather than the bound one, because rows
                        // can move after binding; a pending layout yields -1, which the check
                        // below rejects.
                        int position = holder.getAdapterPosition();

                        if (items == null || items.size() <= 0 || position < 0 || position >= items.size()) {
                            return;
                        }

                        // The selection is updated before the listener runs, so the listener sees
                        // the new state.
                        setSelectedPosition(position);

                        selectListener.onSelectedPos(items.get(position), position,EVENT_CLICK);
                    }
                });

            }
        }

        /**
         * Empty text clears the selection. Otherwise the first item accepted by matchesQuery wins;
         * e.g. if it accepts items 1 and 2, position 1 is selected and reported. With no match the
         * selection clears to -1 and the listener is not called.
         */
        private void filterItems(String query){
            if(TextUtils.isEmpty(query)){
                setSelectedPosition(-1);
                return;
            }
            int count = getItemCount();
            if(count==0){
                setSelectedPosition(-1);
                return ;
            }
            int position = -1;
            for(int i = 0;i<count;i++){
                T item = items.get(i);
                if(matchesQuery(query,item)){
                    position = i;
                    break;
                }
            }
            if(position!=-1 && selectListener != null){
                selectListener.onSelectedPos(items.get(position),position,EVENT_OTHER);
            }

            setSelectedPosition(position);
        }

        protected abstract void  onBindItem(VH holder,T instance,int position,boolean selected);
        protected abstract boolean matchesQuery(String query,T instance);
        @Override
        public int getItemCount() {
            return items == null ? 0 :items.size();
        }
    }

    public static class VH extends RecyclerView.ViewHolder {

        public VH(View itemView) {
            super(itemView);
        }

        public static VH create(ViewGroup parent, @LayoutRes int resId) {

            if (parent == null || parent.getContext() == null) {
                // Returns null when the parent or its context is missing.
                return null;
            }
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // attachToRoot is false so RecyclerView attaches the row itself, while the parent's
            // layout params still apply to it.
            View view = inflater.inflate(resId, parent, false);
            return new VH(view);
        }
    }
}
