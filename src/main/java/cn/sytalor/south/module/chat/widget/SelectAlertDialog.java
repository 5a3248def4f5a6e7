package cn.sytalor.south.module.chat.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sytalor.south.module.chat.bean.ItemBtnModel;

import java.util.List;

/**
 * A dialog that offers one radio button per item, in list order, with an OK and a cancel button.
 * OK hands the checked item to onPositiveBtnClick (nothing when none is checked); both buttons
 * close the dialog. The radio group exists from construction on, so callers can check or disable
 * its buttons before show().
 */
public abstract class SelectAlertDialog {

    private final Context mContext;
    private final String mTitle;
    private final String mOkText;
    private final String mCancelText;
    private final RadioGroup mRadioGroup;

    public SelectAlertDialog(Context context, String title, String okText, String cancelText,
                             List<ItemBtnModel> items) {
        mContext = context;
        mTitle = title;
        mOkText = okText;
        mCancelText = cancelText;
        mRadioGroup = new RadioGroup(context);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        mRadioGroup.setPadding(padding, padding / 2, padding, 0);
        for (ItemBtnModel item : items) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setId(View.generateViewId());
            radioButton.setText(item.getBtnString());
            radioButton.setTag(item);
            mRadioGroup.addView(radioButton);
        }
    }

    protected abstract void onPositiveBtnClick(ItemBtnModel itemBtnModel);

    public RadioGroup getRadioGroup() {
        return mRadioGroup;
    }

    public void show() {
        new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setView(mRadioGroup)
                .setPositiveButton(mOkText, (dialog, which) -> {
                    View checked = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
                    if (checked != null) {
                        onPositiveBtnClick((ItemBtnModel) checked.getTag());
                    }
                })
                .setNegativeButton(mCancelText, null)
                .show();
    }
}
