/*
 * A RecyclerView adapter over a list: a subclass gives a layout id for each position and binds
 * items in convert. The layout id also serves as the view type, so onCreateViewHolder inflates the
 * viewType directly, and holders for different layouts are never mixed. VH caches findViewById
 * results by id.
 */
package com.calrenor.hexin.android.component.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list: a subclass names the item layout and binds one item to its
 * holder in convert; the holder finds the item's views by id.
 */
public abstract class QuickAdapter<T> extends RecyclerView.Adapter<QuickAdapter.VH> {

    private final List<T> mData;

    public QuickAdapter(List<T> mData) {
        // The list is kept by reference, so later changes to it are seen by getItemCount and
        // binding.
        this.mData = mData;
    }

    protected abstract int getLayoutId(int index);

    protected abstract void convert(VH holder, T item, int index);

    @Override
    public int getItemViewType(int position) {
        return getLayoutId(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        convert(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with it.
        return mData == null ? 0 : mData.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public VH(View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            // A missing id is stored as null and reads back as null, so it is searched for again
            // on every call.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
