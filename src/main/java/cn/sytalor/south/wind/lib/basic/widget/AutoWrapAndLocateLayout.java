/*
 * Lays out visible children left to right in rows, wrapping to a new row when the next child would
 * not fit, then shifts each row as a block to the left, centre or right. onMeasure does all the
 * work: it measures every child, records a Node holding the child, its row number and its final
 * rectangle in fNodes, and sets this view's height from the rows. onLayout only places children at
 * those stored rectangles, so it relies on onMeasure having run first. Children need
 * MarginLayoutParams, which the two layout-param factories supply. ezAddView adds a child built by
 * an ItemFiller and forwards its clicks back to it.
 */
package cn.sytalor.south.wind.lib.basic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sytalor.core.util.CoreLogUtil;
import cn.sytalor.res.common.R;

import java.util.ArrayList;

/**
 * 自动换行，并可按行水平对齐子元素的布局
 */
public class AutoWrapAndLocateLayout extends ViewGroup {

    private static final String TAG = "AutoWrapAndLocateLayout";

    /**
     * Extra vertical gap in pixels placed above every row after the first.
     */
    private int mRowSpace = 0;
    /**
     * Horizontal gap in pixels after each child; it also counts in the fit test, so a row needs
     * room for a trailing gap.
     */
    private int mColumnSpace = 0;

    /**
     * Rebuilt on every onMeasure, in child order, so all nodes of one row sit next to each other.
     */
    private final ArrayList<Node> fNodes = new ArrayList<>();
    /**
     * Row count from the last measure; it starts at 1, so an empty layout also reports one row.
     */
    private int mRow;

    public static final int X_GRAVITY_LEFT = 0;
    public static final int X_GRAVITY_CENTER = 1;
    public static final int X_GRAVITY_RIGHT = 2;

    /**
     * Instances built in code without attributes keep right alignment, while XML inflation
     * defaults to left when the attribute is absent.
     */
    private int xGravity = X_GRAVITY_RIGHT;

    public AutoWrapAndLocateLayout(Context context) {
        super(context);
    }

    public AutoWrapAndLocateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
    }

    public AutoWrapAndLocateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(context, attrs);
    }

    /**
     * A null AttributeSet leaves the field defaults in place.
     */
    private void initAttr(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray tp = context.obtainStyledAttributes(attrs, R.styleable.AutoWrapAndLocateLayout);
        xGravity = tp.getInt(R.styleable.AutoWrapAndLocateLayout_horizontalGravity, X_GRAVITY_LEFT);
        mRowSpace = tp.getDimensionPixelSize(R.styleable.AutoWrapAndLocateLayout_rowSpace, 0);
        mColumnSpace = tp.getDimensionPixelSize(R.styleable.AutoWrapAndLocateLayout_columnSpace, 0);
        tp.recycle();
    }

    public int getXGravity() {
        return xGravity;
    }

    /**
     * @param xGravity 水平对齐方式
     */
    public void setXGravity(int xGravity) {
        this.xGravity = xGravity;
        // 偏移量在 onMeasure 中计算，需要重新布局
        this.requestLayout();
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured again below, and the measured size set here is replaced by
        // setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        fNodes.clear();
        // The width is taken from the spec size whatever its mode, so the layout always claims the
        // full offered width.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int totalHeight = getPaddingTop();
        int totalPaddingWidth = getPaddingLeft() + getPaddingRight();
        int cursorX = getPaddingLeft();// 光标
        int cursorY = totalHeight;
        int lineCount = 1;

        int maxHeightInLine = 0; // 一行中，最高子元素的高度
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }
            // A child wider than the row, once margins, padding and column space are added, is
            // measured again with AT_MOST the full width so a wrapping view such as a TextView can
            // shrink to fit.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            if(child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin + totalPaddingWidth +
                    mColumnSpace >= widthSize){
                measureChild(child, MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), heightMeasureSpec); //使子元素重新进行测量
            }

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            int w = childW + lp.leftMargin + lp.rightMargin;
            int h = childH + lp.topMargin + lp.bottomMargin;

            // Fit test, e.g. width 300, left padding 10, column space 8, children 100 wide:
            // 10+100+8 and 118+100+8 fit, but 226+100+8=334 wraps the third child. Right padding
            // is not part of this test. The first child stays on the first row, however wide.
            if (fNodes.isEmpty() || cursorX + w < widthSize && cursorX + w + mColumnSpace < widthSize) {
                // node放得下
                RectF location = new RectF();
                location.left = lp.leftMargin + cursorX;
                location.right = location.left + childW;
                location.top = cursorY + lp.topMargin;
                location.bottom = location.top + childH;

                Node node = new Node();
                node.setRow(lineCount);
                node.setLocation(location);
                node.setView(child);
                fNodes.add(node);
                cursorX += w + mColumnSpace;
                maxHeightInLine = getMaxHeight(maxHeightInLine, h); // 取这一行子元素最大值
            } else {
                // node放不下
                lineCount++;

                cursorX = getPaddingLeft();
                // The new row starts below the tallest child of the previous row, which includes
                // that child's vertical margins.
                cursorY += maxHeightInLine;
                RectF location = new RectF();
                location.left = lp.leftMargin + cursorX;
                location.right = location.left + childW;
                // Row space is applied to this node here and added to cursorY afterwards, so later
                // nodes in the same row share the same top.
                location.top = cursorY + lp.topMargin + mRowSpace;
                location.bottom = location.top + childH;

                Node node = new Node();
                node.setRow(lineCount);
                node.setLocation(location);
                node.setView(child);

                fNodes.add(node);

                cursorY += mRowSpace;
                cursorX += w + mColumnSpace;
                // 新的一行，从当前子元素的高度开始
                maxHeightInLine = h;
            }
        }

        // Height is the bottom of the last row plus both paddings; with no visible children it is
        // just the top and bottom padding.
        totalHeight = cursorY + maxHeightInLine;
        totalHeight += getPaddingBottom();
        mRow = lineCount;
        setMeasuredDimension(widthSize, totalHeight);

        // 如果不是左侧，右侧或者居中，则根据每一行的情况在此调整每一个node的x坐标
        if (xGravity != X_GRAVITY_LEFT) {
            ArrayList<Node> lineList = new ArrayList<>();
            int nodeCount = fNodes.size();
            int i = 0;
            // Walks fNodes one row at a time, collecting the consecutive nodes that share a row
            // number into lineList.
            while (i < nodeCount) {
                lineList.clear();

                int row = fNodes.get(i).row;
                for (; i < nodeCount; i++) {
                    if (fNodes.get(i).row != row) {
                        break;
                    } else {
                        lineList.add(fNodes.get(i));
                    }
                }
                int size = lineList.size();
                if (size == 0) { // 如果这一行里面没有数据，后面的就不用处理了。
                    break;
                }
                Node lastNode = lineList.get(size - 1);
                // The row's right edge is the last node's right plus its right margin; the first
                // node's left edge is not used.
                int lastNodeRight = (int) (lastNode.location.right
                        + ((MarginLayoutParams) lastNode.view.getLayoutParams()).rightMargin);
                int offset = 0;
                if (xGravity == X_GRAVITY_CENTER) {
                    // E.g. width 300, right padding 10 and row right edge 226 give a right offset
                    // of 64 and a centre offset of 32.
                    offset = (widthSize - getPaddingRight() - lastNodeRight) / 2;
                } else if (xGravity == X_GRAVITY_RIGHT) {
                    offset = widthSize - getPaddingRight() - lastNodeRight;
                }
                for (Node node : lineList) {
                    node.location.left += offset;
                    node.location.right += offset;
                }
            }
            lineList.clear();
        }

        CoreLogUtil.w(TAG, "fNodes.size() = " + fNodes.size());
    }

    public int getRowCount() {
        return mRow;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions come from onMeasure and are relative to this view; the l, t, r, b arguments
        // are ignored, and casting to int truncates fractional edges.
        for (Node node : fNodes) {
            RectF location = node.getLocation();
            node.getView().layout((int) location.left, (int) location.top, (int) location.right, (int) location.bottom);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // MarginLayoutParams are needed because onMeasure casts each child's params to that type.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    private int getMaxHeight(int maxHeight, int currentHeight) {
        if (maxHeight < currentHeight) {
            maxHeight = currentHeight;
        }
        return maxHeight;
    }

    /**
     * 便捷类的view添加
     *
     * @param itemFiller ItemFiller
     */
    public void ezAddView(final ItemFiller itemFiller) {
        // The filler is built with this layout passed in, then added as the last child.
        View filler = itemFiller.getFiller(this);
        addView(filler);
        // Setting these listeners makes the child clickable and long-clickable, and each event is
        // passed straight to the ItemFiller.
        filler.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemFiller.onClick(v);
            }
        });
        filler.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return itemFiller.onLongClick(v);
            }
        });
    }


    /**
     * Per-child record built in onMeasure: the row it landed on and its final bounds after
     * alignment.
     */
    private static class Node {
        private View view;
        private int row;
        private RectF location;

        View getView() {
            return view;
        }

        void setView(View view) {
            this.view = view;
        }

        int getRow() {
            return row;
        }

        void setRow(int row) {
            this.row = row;
        }

        RectF getLocation() {
            return location;
        }

        void setLocation(RectF location) {
            this.location = location;
        }

        @Override
        public String toString() {
            // TextView children are printed by their text rather than by the view's default
            // string.
            return "Node{" +
                    "view=" + ((view instanceof TextView) ? ((TextView) view).getText().toString() : view) +
                    ", row=" + row +
                    ", location=" + location +
                    '}';
        }
    }


    /**
     * 便捷类的view添加
     */
    public interface ItemFiller {
        View getFiller(AutoWrapAndLocateLayout thisObj);

        void onClick(View v);

        boolean onLongClick(View v);
    }
}
