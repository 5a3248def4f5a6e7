/*
 * Maps patient and order codes to what views show: sex codes to an icon or label, visit types to
 * an icon, order states to a coloured badge, and ages to a display string. Every method is static
 * and keeps no state, and the view setters write straight into the view passed in. Only setSexIcon
 * and setSexStr return early on a null view.
 */
package cn.sytalor.south.module.chat.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.internet.hospital.enums.IhOrderStateEnum;
import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.wind.lib.basic.consts.OrderTypeEnum;
import cn.sytalor.south.wind.lib.basic.util.StringUtils;

/**
 * 业务帮助类
 */
public class BusinessHelper {

    public static void setSexIcon(String sex, ImageView ivSex) {
        if (ivSex == null) {
            return;
        }

        // Sex may be a numeric code or the Chinese word: '1' or '男' is male, '2' or '女' is female,
        // and any other value hides the icon.
        sex = StringUtils.handleNullStr(sex);
        if ("1".equals(sex) || "男".equals(sex)) {
            ivSex.setImageResource(R.drawable.icon_man);
            ivSex.setVisibility(View.VISIBLE);
        } else if ("2".equals(sex) || "女".equals(sex)) {
            ivSex.setImageResource(R.drawable.icon_woman);
            ivSex.setVisibility(View.VISIBLE);
        } else {
            ivSex.setVisibility(View.GONE);
        }
    }

    public static void setSexStr(String sex, TextView tv) {
        if (tv == null) {
            return;
        }
        tv.setText(getSexText(sex));
    }

    /**
     * Normalises codes to the Chinese label: '1' gives '男', '2' gives '女', and unknown values give
     * an empty string.
     */
    public static String getSexText(String sex) {
        sex = StringUtils.handleNullStr(sex);
        if ("1".equals(sex) || "男".equals(sex)) {
            return "男";
        } else if ("2".equals(sex) || "女".equals(sex)) {
            return "女";
        } else {
            return "";
        }
    }

    /**
     * 设置就诊类型
     *
     * @param visitType 就诊类型
     * @param iv        icon
     */
    public static void setVisitTypeIcon(int visitType, ImageView iv) {

        // Visit types other than picture and video leave the view's current image untouched.
        if (OrderTypeEnum.TYPE_PICTURE.getCode() == visitType) {
            iv.setImageResource(R.drawable.ic_photo_yellow);
        } else if (OrderTypeEnum.TYPE_VIDEO.getCode() == visitType) {
            iv.setImageResource(R.drawable.ic_video);
        }
    }

    /**
     * 设置订单状态
     *
     * @param context      Context
     * @param orderStateId 订单状态码
     * @param orderStateName     状态名称
     * @param textView     状态TextView
     */
    public static void setStatus(Context context, String orderStateId, String orderStateName,
                                 TextView textView) {
        // Three badge styles: yellow for waiting payment and trade success, green for fulfilment
        // and in-service states, and grey for finished, closed or failed orders.
        if (IhOrderStateEnum.WAIT_PAY.code
                .equals(orderStateId) || IhOrderStateEnum.TRADE_SUCCESS.code
                .equals(orderStateId)) {
            textView.setTextColor(context.getResources().getColor(R.color.colorYellow));
            textView.setBackgroundResource(R.drawable.shape_circle_rectangle_light_yellow);
            textView.setText(orderStateName);
        } else if (IhOrderStateEnum.WAIT_TAKE_DRUG.code.equals(orderStateId)
                || IhOrderStateEnum.WAIT_DELIVERY_GOODS.code.equals(orderStateId)
                || IhOrderStateEnum.WAIT_RECEIVER_GOODS.code.equals(orderStateId)
                || IhOrderStateEnum.SERVER_WAIT_ACCEPT.code.equals(orderStateId)
                || IhOrderStateEnum.IN_SERVER.code.equals(orderStateId)) {
            textView.setTextColor(context.getResources().getColor(R.color.colorMain));
            textView.setBackgroundResource(R.drawable.shape_circle_rectangle_light_green);
            textView.setText(orderStateName);
        } else if (IhOrderStateEnum.ORDER_SUCCESS.code.equals(orderStateId)
                || IhOrderStateEnum.ORDER_CLOSED.code.equals(orderStateId)
                || IhOrderStateEnum.ALREADY_CLOSED.code.equals(orderStateId)
                || IhOrderStateEnum.ALREADY_COMPLETED.code.equals(orderStateId)
                || IhOrderStateEnum.TRADE_FAIL.code.equals(orderStateId)) {
            textView.setTextColor(context.getResources().getColor(R.color.color63));
            textView.setBackgroundResource(R.drawable.shape_circle_rectangle_d9d9d9_50dp);
            textView.setText(orderStateName);
        } else {
            // An unmatched state shows '未知' and keeps whatever text colour and background the view
            // already had.
            textView.setText("未知");
        }
    }

    /**
     * 获取患者年龄
     *
     * @return 年龄
     */
    public static String getAge(String age) {
        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(age)) {
            return "";
        }
        // Ages that already end in a unit are kept as they are, and a bare number gets '岁'
        // appended; e.g. '35' becomes '35岁' while '3月' is returned unchanged.
        if (age.endsWith("岁") || age.endsWith("月") || age.endsWith("天")) {
            return age;
        } else {
            return String.format("%s%s", age, "岁");
        }
    }
}
