package cn.sytalor.pharmacist.feature.account;

import android.widget.EditText;

import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.main.MainActivity;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    @Test
    public void passwordLoginOpensMain() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etMobileLoginUsePW)).setText("yaoshi01");
        ((EditText) login.findViewById(R.id.etPwLogin)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(nextScreen(10000) instanceof MainActivity);
        assertEquals("张敏", SharedPreferenceUtil.getString("NAME"));
    }
}
