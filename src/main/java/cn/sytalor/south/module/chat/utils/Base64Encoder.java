package cn.sytalor.south.module.chat.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Decodes the Base64 text fields of chat and system messages (avatar URLs, complaints,
 * diagnoses, leave messages) back into UTF-8 strings.
 */
public class Base64Encoder {

    private static final Base64Encoder INSTANCE = new Base64Encoder();

    private Base64Encoder() {
    }

    public static Base64Encoder getInstance() {
        return INSTANCE;
    }

    /**
     * "5L2g5aW9" gives "你好". Line breaks inside the text are allowed.
     */
    public String decode(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
