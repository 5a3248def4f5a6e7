package cn.sytalor.south.module.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;

import cn.sytalor.south.module.chat.R;

/**
 * The message list of the chat screen, with pull-to-refresh for older messages. Dragging down
 * while the first row is fully shown opens a gap above the rows that says "下拉刷新"; once the gap
 * is REFRESH_HEIGHT_DP high it says "松开刷新", and letting go there calls the refresh listener
 * and keeps the gap, saying "正在加载…", until onRefreshComplete. The gap is top padding, not a
 * header row, so list positions stay those of the adapter.
 */
public class ChatListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private static final int REFRESH_HEIGHT_DP = 50;
    /**
     * The gap grows by half the finger's way, so the pull feels heavy.
     */
    private static final float PULL_RATIO = 2f;

    private OnRefreshListener mRefreshListener;
    private int mState = STATE_DONE;
    private int mBasePaddingTop;
    private int mRefreshHeight;
    /**
     * Y of the touch where the pull started, or -1 while no pull can start.
     */
    private float mStartY = -1;
    private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChatListView(Context context) {
        super(context);
        init(context);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mBasePaddingTop = getPaddingTop();
        mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                REFRESH_HEIGHT_DP, context.getResources().getDisplayMetrics());
        mTipPaint.setTextAlign(Paint.Align.CENTER);
        mTipPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                context.getResources().getDisplayMetrics()));
        mTipPaint.setColor(context.getResources().getColor(R.color.chat_list_refresh_tip));
        // The tip is drawn into the padding, so the padding must not clip the drawing.
        setClipToPadding(false);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Closes the gap after a refresh. It is safe to call when no refresh is running.
     */
    public void onRefreshComplete() {
        mState = STATE_DONE;
        setGap(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_REFRESHING) {
                    break;
                }
                if (mStartY < 0 && isAtTop()) {
                    mStartY = ev.getY();
                }
                if (mStartY >= 0) {
                    int gap = (int) ((ev.getY() - mStartY) / PULL_RATIO);
                    if (gap > 0) {
                        mState = gap >= mRefreshHeight ? STATE_RELEASE : STATE_PULL;
                        setGap(gap);
                    } else if (mState != STATE_DONE) {
                        mState = STATE_DONE;
                        setGap(0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_RELEASE && mRefreshListener != null) {
                    mState = STATE_REFRESHING;
                    setGap(mRefreshHeight);
                    mRefreshListener.onRefresh();
                } else if (mState != STATE_REFRESHING) {
                    mState = STATE_DONE;
                    setGap(0);
                }
                mStartY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mState == STATE_DONE) {
            return;
        }
        int tipRes;
        if (mState == STATE_PULL) {
            tipRes = R.string.chat_list_pull_to_refresh;
        } else if (mState == STATE_RELEASE) {
            tipRes = R.string.chat_list_release_to_refresh;
        } else {
            tipRes = R.string.chat_list_refreshing;
        }
        float centerY = mBasePaddingTop + (getPaddingTop() - mBasePaddingTop) / 2f;
        float baseline = centerY - (mTipPaint.descent() + mTipPaint.ascent()) / 2f;
        canvas.drawText(getResources().getString(tipRes), getWidth() / 2f, baseline, mTipPaint);
    }

    /**
     * True when the first row is shown in full, or when the list is empty.
     */
    private boolean isAtTop() {
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    private void setGap(int gap) {
        setPadding(getPaddingLeft(), mBasePaddingTop + gap, getPaddingRight(), getPaddingBottom());
        invalidate();
    }
}
