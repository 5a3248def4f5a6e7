/*
 * Shows a list of key and value pairs passed in through an Intent. startCurrentAty puts the
 * ArrayList under one extra key. onCreate reads the list back and hands it to an inner adapter,
 * which writes each bean's key and value into one row of comm_item_hide_value.
 */
package com.sytalor.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.sytalor.common.R;
import com.sytalor.common.adapter.CommBaseRecyclerViewAdapter;
import com.sytalor.common.bean.CommHideValueBean;
import com.sytalor.common.widget.CommRecyclerItemView;
import com.sytalor.common.widget.CommRecyclerViewDividerItemDecoration;

import java.util.ArrayList;

/**
 * The hidden screen: lists the key and value pairs it is started with, one row each, in the
 * order given.
 */
public class CommHideValueActivity extends AppCompatActivity {

    /**
     * Both startCurrentAty and onCreate use this extra key. If the two sides disagree, onCreate
     * gets null and the screen shows no rows.
     */
    private static final String KEY_HIDE_VALUE_LIST = "keyHideValueList";

    /**
     * Opens the screen with the given rows. A null activity opens nothing.
     */
    public static void startCurrentAty(Activity activity, ArrayList<CommHideValueBean> list) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CommHideValueActivity.class);
        intent.putExtra(KEY_HIDE_VALUE_LIST, list);
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_aty_hide_value);

        RecyclerView recyclerView = findViewById(R.id.rvHideValue);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Draws a one-pixel line under each row except the last.
        recyclerView.addItemDecoration(new CommRecyclerViewDividerItemDecoration(1));
        // setListData runs after setAdapter, and it calls notifyDataSetChanged, so the
        // RecyclerView shows the rows at once.
        HideValueAdapter adapter = new HideValueAdapter(this);
        recyclerView.setAdapter(adapter);
        // The extra comes back as a Serializable and is cast to the list type. When it is missing,
        // the cast gives null, and setListData then leaves the list empty instead of failing.
        adapter.setListData((ArrayList<CommHideValueBean>) getIntent().getSerializableExtra(KEY_HIDE_VALUE_LIST));
    }

    private static class HideValueAdapter extends CommBaseRecyclerViewAdapter<CommHideValueBean> {

        HideValueAdapter(Context context) {
            super(context);
        }

        @Override
        public int getRVItemViewLayoutID(int viewType) {
            return R.layout.comm_item_hide_value;
        }

        @Override
        public void bindData(CommRecyclerItemView item, CommHideValueBean bean, int position) {
            // A row layout without one of these ids is left alone by setText, so a change to
            // comm_item_hide_value does not crash binding.
            item.setText(R.id.tvHideKeyName, bean.getKeyName());
            item.setText(R.id.tvHideValue, bean.getValue());
        }
    }
}
