package cn.sytalor.widget.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytalor.common.widget.CommRecyclerItemView;

/**
 * ViewHolder that finds the row's child views by id and keeps them: the common library's holder,
 * with a factory that inflates the row.
 */
public class WtRecyclerItemView extends CommRecyclerItemView {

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
}
