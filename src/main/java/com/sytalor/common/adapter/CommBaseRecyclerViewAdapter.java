package com.sytalor.common.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytalor.common.widget.CommRecyclerItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter holding its own data: subclasses give the row layout for a view type and bind one
 * bean to its row. A click on a row goes to the listener set with setOnItemListener.
 */
public abstract class CommBaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<CommRecyclerItemView> {

    protected Context mContext;

    private final List<T> mDatas = new ArrayList<>();

    private OnItemClickListener<T> mOnItemClickListener;

    public CommBaseRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    @LayoutRes
    public abstract int getRVItemViewLayoutID(int viewType);

    public abstract void bindData(CommRecyclerItemView item, T bean, int position);

    @NonNull
    @Override
    public CommRecyclerItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getRVItemViewLayoutID(viewType), parent, false);
        final CommRecyclerItemView holder = new CommRecyclerItemView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(CommBaseRecyclerViewAdapter.this, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CommRecyclerItemView holder, int position) {
        bindData(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * The bean at the position, or null when the position is out of range.
     */
    public T getItem(int position) {
        if (position < 0 || position >= mDatas.size()) {
            return null;
        }
        return mDatas.get(position);
    }

    /**
     * The adapter's own list (never null); changes made to it show after a notify call.
     */
    @NonNull
    public List<T> getAllData() {
        return mDatas;
    }

    /**
     * Replaces the data; null leaves the list empty.
     */
    public void setListData(List<T> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the data after the current rows.
     */
    public void addListData2Footer(List<T> datas) {
        if (datas == null) {
            return;
        }
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Puts the data before the current rows, keeping its order.
     */
    public void addListDatas2Header(List<T> datas) {
        if (datas == null) {
            return;
        }
        mDatas.addAll(0, datas);
        notifyDataSetChanged();
    }

    public void setOnItemListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {

        void onItemClick(CommBaseRecyclerViewAdapter<T> adapter, int position);
    }
}
