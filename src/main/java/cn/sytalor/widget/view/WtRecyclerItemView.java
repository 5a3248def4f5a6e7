package cn.sytalor.widget.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewHolder that finds the row's child views by id and keeps them.
 */
public class WtRecyclerItemView extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public WtRecyclerItemView(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * A holder for a new row inflated from the layout into the parent's layout params.
     */
    public static WtRecyclerItemView create(Context context, @LayoutRes int layoutId, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new WtRecyclerItemView(itemView);
    }

    /**
     * The child view with the given id, or null when the row has none.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        return (T) view;
    }
}
