package cn.sytalor.widget.view;

import com.sytalor.common.widget.CommRecyclerViewDividerItemDecoration;

/**
 * A light grey line of the given height in pixels below every row except the last, for vertical
 * lists: the common library's divider under this library's name.
 */
public class WtRecyclerViewDividerItemDecoration extends CommRecyclerViewDividerItemDecoration {

    public WtRecyclerViewDividerItemDecoration(int dividerHeight) {
        super(dividerHeight);
    }
}
