/*
 * Collects independent view helpers for lookup, radio-group syncing, screen sizes and unit
 * conversion, inflation, and text and drawable setup. They share no state; those without a Context
 * parameter, calcDp2Px and getColor, use the Application from AppCoreKit, which must be set first.
 */
package cn.sytalor.core.util;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sytalor.core.AppCoreKit;

/**
 * Description:
 * 关于View的工具类。
 * <p>
 */

public class CoreViewUtil {

    private static Application getApp() {
        return AppCoreKit.getInstance().getApplication();
    }

    /**
     * 不用强转，返回子类强转后的view
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(Object o, int viewId) {

        // The unchecked generic return lets callers assign without a cast, but a wrong target type
        // only fails with ClassCastException at the assignment; any object that is not an
        // Activity, View or Dialog gives null.
        if (o instanceof Activity) {
            return ((Activity) o).findViewById(viewId);
        } else if (o instanceof View) {
            return ((View) o).findViewById(viewId);
        } else if (o instanceof Dialog) {
            return ((Dialog) o).findViewById(viewId);
        }
        return null;
    }


    /**
     * Walks the tree recursively: a RadioButton tagged "1" is checked, every other RadioButton is
     * unchecked, and nested ViewGroups are searched the same way. The view passed in must be a
     * ViewGroup, or the cast throws.
     */
    public static void setRadioGroupCheck(View view) {


        ViewGroup radioGroup = (ViewGroup)view;
        for (int i = 0, n = radioGroup.getChildCount(); i < n; i++) {
            if (radioGroup.getChildAt(i) instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                // getTag returns an Object, so only a String tag equal to "1" matches.
                if ("1".equals(radioButton.getTag())) {
                    if (radioButton.isChecked() == false) {
                        // The parent group gets tag "1" only when the tagged button was not
                        // already checked.
                        radioGroup.setTag("1");
                        Log.i("测试", "tag = 1 " + radioGroup.toString());
                        radioButton.setChecked(true);
                    }
                } else {
                    radioButton.setChecked(false);
                }

            } else if (radioGroup.getChildAt(i) instanceof ViewGroup) {
                setRadioGroupCheck(radioGroup.getChildAt(i));
            }

        }

    }

    /**
     * 获取屏幕宽度
     */
    @SuppressWarnings("deprecation")
    public static int getWidth(Context context) {
        // Uses the deprecated Display width in pixels; returns 0 when no WindowManager is
        // available.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            return wm.getDefaultDisplay().getWidth();// 屏幕宽度
        }
        return 0;
    }

    /**
     * 获取屏幕高度
     */
    @SuppressWarnings("deprecation")
    public static int getHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            return wm.getDefaultDisplay().getHeight();// 屏幕高度
        }
        return 0;

    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusHeight(Context context) {
        // -1 means the reflective lookup failed.
        int statusHeight = -1;
        try {
            // Reads the status_bar_height dimen id from the internal R class by reflection, then
            // resolves it to pixels for this context.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer
                    .parseInt(clazz.getField("status_bar_height").get(object)
                            .toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    public static float calcDp2Px(float dp) {
        final float scale = CoreViewUtil.getApp().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel, then widens back to float;
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }


    public static View createView(Context context, @LayoutRes int layoutId, ViewGroup viewGroup) {
        // attachToRoot is false: the parent only supplies layout params, and the caller adds the
        // view itself.
        return LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
    }

    public static View createView(Context context, @LayoutRes int layoutId) {
        // With a null parent the root's layout_* attributes have nothing to resolve against and
        // are not applied.
        return createView(context, layoutId, null);
    }


    public static void setEditTextCursorLocation(EditText editText) {

        CharSequence text = editText.getText();
        if (text != null) {

            // The cast relies on EditText returning an Editable, which is Spannable; a selection
            // at the text length places the cursor at the end.
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());

        }
    }


    public static String getText(TextView textView) {
        if (textView == null) {
            return "";
        }

        // A null view gives an empty string; otherwise leading and trailing whitespace is removed.
        return textView.getText().toString().trim();

    }

    public static int getColor(@ColorRes int colorRes) {
        return getApp().getResources().getColor(colorRes);
    }

    public static void setLeftDrawable(Context context, TextView textView, @DrawableRes int drawableID) {

        setTVDrawable(context, Gravity.LEFT, textView, drawableID);

    }

    public static void setTVDrawable(Context context, int gravity, TextView textView, @DrawableRes int drawableID) {

        // Ids of zero or below count as no drawable and leave the TextView unchanged.
        if (drawableID <= 0) {
            return;
        }

        Drawable drawable = context.getResources().getDrawable(drawableID);

        // 这一步必须要做，否则不会显示。
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Replaces all four compound drawables, clearing the other sides; a gravity that isn't one
        // of the four sides sets nothing.
        if (Gravity.LEFT == gravity) {
            textView.setCompoundDrawables(drawable, null, null, null);
        } else if (Gravity.RIGHT == gravity) {
            textView.setCompoundDrawables(null, null, drawable, null);
        } else if (Gravity.TOP == gravity) {
            textView.setCompoundDrawables(null, drawable, null, null);
        } else if (Gravity.BOTTOM == gravity) {
            textView.setCompoundDrawables(null, null, null, drawable);
        }

    }




}
