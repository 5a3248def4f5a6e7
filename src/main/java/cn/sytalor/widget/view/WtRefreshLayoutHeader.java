/*
 * Shows pull-to-refresh progress for a refresh layout, which calls onStateChanged on each state
 * change; the header swaps a status string and shows its spinner only while refreshing. getView
 * gives the layout this same LinearLayout to place.
 */
package cn.sytalor.widget.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import cn.sytalor.widget.R;

/**
 * Pull-to-refresh header: a line telling what letting go will do, with a spinner while the
 * refresh runs.
 */
public class WtRefreshLayoutHeader extends LinearLayout implements RefreshHeader {

    private final TextView mTvState;
    private final ProgressBar mPbRefresh;

    public WtRefreshLayoutHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout's children are attached straight to this view, so both lookups below must
        // come after it and need those ids in that layout, or the fields stay null.
        inflate(context, R.layout.wt_refresh_layout_header, this);
        mTvState = findViewById(R.id.tvRefreshState);
        mPbRefresh = findViewById(R.id.pbRefresh);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case PullDownToRefresh:
                mPbRefresh.setVisibility(GONE);
                mTvState.setText(R.string.wt_refresh_pull_down);
                break;
            case ReleaseToRefresh:
                // The spinner keeps its visibility here, so after a pull-down it stays hidden.
                mTvState.setText(R.string.wt_refresh_release);
                break;
            case Refreshing:
                mPbRefresh.setVisibility(VISIBLE);
                mTvState.setText(R.string.wt_refresh_refreshing);
                break;
            case RefreshFinish:
                mPbRefresh.setVisibility(GONE);
                mTvState.setText(R.string.wt_refresh_finish);
                break;
            // Other states leave the text and spinner as the last handled state set them.
            default:
                break;
        }
    }
}
