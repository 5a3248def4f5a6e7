/*
 * A bottom-sheet option picker. The Builder collects a title, an array of option strings, an
 * optional selected value and a click listener, and create() hands them to the constructor, which
 * builds the whole view at once. Options are copied into mOptionList and shown one per row by the
 * inner adapter. The window height is sized from the option count plus the title height, capped at
 * half the screen. Picking a row or the cancel text dismisses the dialog; only a row pick reaches
 * the listener, with the option text and its index.
 */
package cn.sytalor.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.sytalor.core.util.CoreViewUtil;
import cn.sytalor.widget.R;
import cn.sytalor.widget.view.WtRecyclerItemView;
import cn.sytalor.widget.view.WtRecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表列项弹出框
 */
public class WtMoreOptionDownToUpDialog extends WtDownToUpDialog {

    private static final String TAG = "WtMoreOptionDownToUpDialog";

    private Context mContext;

    private TextView tvTitle;
    private TextView tvCancel;

    private String title;
    /**
     * When non-empty, rows equal to this text use the main color and all others color63; when null
     * or empty, every row uses the main color.
     */
    private String mSelectContent;
    private String[] mContentArray;
    private List<String> mOptionList = new ArrayList<>();

    private ItemBtnAdapter mAdapter;

    /**
     * 选项条目的点击事件监听器
     */
    private OnItemClickListener mOnItemClickListener;

    private WtMoreOptionDownToUpDialog(@NonNull Context context, String title, String[] contentArray, String selectBean, OnItemClickListener onItemClickListener) {
        super(context);
        this.mContext = context;
        this.title = title;
        this.mContentArray = contentArray;
        this.mSelectContent = selectBean;
        this.mOnItemClickListener = onItemClickListener;

        // The view is built in the constructor rather than in onCreate(), so create() returns a
        // dialog whose window height is already set.
        initView();
    }

    private void initView() {
        setContentView(R.layout.wt_dialog_more_btn_down_to_up);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        tvCancel = findViewById(R.id.tvCancel);
        tvTitle = findViewById(R.id.tvTitle);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new WtRecyclerViewDividerItemDecoration(1));
        // The adapter reads mOptionList, filled just below from mContentArray. That array must be
        // non-null, since Arrays.asList throws NullPointerException on null; an empty array gives
        // no rows.
        mAdapter = new ItemBtnAdapter();
        recyclerView.setAdapter(mAdapter);

        // 数据处理
        mOptionList.addAll(Arrays.asList(mContentArray));
        mAdapter.notifyDataSetChanged();

        // 计算窗口高度，最多为屏幕高度的一半
        int windowMaxHeight = CoreViewUtil.getHeight(mContext) / 2;
        // 每个选项 40dp，另加固定部分 73dp
        int aimHeight = (int) (mOptionList.size() * CoreViewUtil.calcDp2Px(40.0F) + CoreViewUtil.calcDp2Px(73.0F));

        // The title adds its measured height to aimHeight only when it is shown. For example, 3
        // options give 3×40dp + 73dp = 193dp, plus the title height, before the half-screen cap
        // applies.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            aimHeight += getTextViewHeight(tvTitle);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        // 设置窗口高度
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Takes the smaller of the computed height and the cap; with many options, rows past
            // the cap fall outside the window height.
            dialogWindow.getAttributes().height = aimHeight <= windowMaxHeight ? aimHeight : windowMaxHeight;
        }
    }

    /**
     * 计算 textView 文本高度
     */
    private int getTextViewHeight(TextView textView) {
        // The height is the top of the line just past the last one, plus the top and bottom
        // compound padding. It needs getLayout() to be non-null after measure(). The lines are
        // laid out at the screen's width, which the dialog spans.
        textView.measure(View.MeasureSpec.makeMeasureSpec(CoreViewUtil.getWidth(mContext), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
        return textView.getLayout().getLineTop(textView.getLineCount()) + (textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
    }

    /**
     * 生产器，创建 Dialog
     */
    public static class Builder {

        private Context context;

        private String title;
        private String selectContent;
        private String[] contentArray;
        private boolean isAndroidStyle;
        /**
         * 选项条目的点击事件监听器
         */
        private OnItemClickListener onItemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentArray(String[] array) {
            this.contentArray = array;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Sets the text that rows are compared with by equals(); it marks rows by color only and
         * changes neither their order nor which rows are shown.
         */
        public Builder setSelectBean(String selectContent) {
            this.selectContent = selectContent;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public Builder isAndroidStyle() {
            isAndroidStyle = true;
            return this;
        }

        /**
         * The listener may be left null; rows then only dismiss the dialog.
         */
        public WtMoreOptionDownToUpDialog create() {
            return new WtMoreOptionDownToUpDialog(context, title, contentArray, selectContent, onItemClickListener);
        }
    }

    /**
     * 选项条目的点击事件监听器
     */
    public interface OnItemClickListener {

        /**
         * 选择了选项卡条目
         *
         * @param content  条目内容
         * @param position 点击的位置
         */
        void onItemClick(String content, int position);
    }

    private class ItemBtnAdapter extends RecyclerView.Adapter<WtRecyclerItemView> {

        @NonNull
        @Override
        public WtRecyclerItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return WtRecyclerItemView.create(mContext, R.layout.wt_item_textview, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull WtRecyclerItemView holder, final int position) {
            TextView tvContent = holder.getView(R.id.content);
            tvContent.setText(mOptionList.get(position));

            // Matching is by text, not position, so every duplicate entry equal to mSelectContent
            // is highlighted.
            if (!TextUtils.isEmpty(mSelectContent) && !mSelectContent.equals(mOptionList.get(position))) {
                tvContent.setTextColor(mContext.getResources().getColor(R.color.color63));
            } else {
                tvContent.setTextColor(mContext.getResources().getColor(R.color.colorMain));
            }

            // The handler captures the bound position; the list is not changed after initView(),
            // so the index reported always matches the row's text.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mOptionList.get(position), position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mOptionList == null ? 0 : mOptionList.size();
        }
    }

}
