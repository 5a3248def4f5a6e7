/*
 * Contacts screen on the MVP base activity. It supplies the aty_contacts layout and returns null
 * from bindPresenter, so this class provides no presenter.
 */
package cn.sytalor.south.module.chat.feature;

import cn.sytalor.pharmacist.base.BaseMvpActivity;
import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.wind.lib.basic.mvp.AbstractPresenter;

import org.jetbrains.annotations.Nullable;

public class ContactsActivity extends BaseMvpActivity {
    @Override
    public int getLayoutResId() {
        return R.layout.aty_contacts;
    }

    @Nullable
    @Override
    public AbstractPresenter<?, ?> bindPresenter() {
        return null;
    }
}
