package cn.sytalor.south.module.chat.utils;

/**
 * Plain-text helpers for HTML content of system messages.
 */
public class HtmlHelper {

    /**
     * Removes every tag and keeps the text: "<p>Hi <b>you</b></p>" gives "Hi you".
     */
    public static String htmlRemoveTag(String html) {
        return html.replaceAll("<[^>]*>", "");
    }
}
