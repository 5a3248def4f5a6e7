package cn.sytalor.south.module.chat.utils;

import cn.sytalor.south.wind.lib.basic.BasicLibApp;

import java.io.File;

/**
 * Where chat media live on the device: recorded and downloaded voice clips under
 * files/chat/voice, downloaded pictures under files/chat/image of the app's own storage.
 */
public class FileCache {

    private static final FileCache INSTANCE = new FileCache();

    private FileCache() {
    }

    public static FileCache getInstance() {
        return INSTANCE;
    }

    /**
     * A file for a voice clip. A null or empty name gives a new recording name from the current
     * time, e.g. "1700000000000.amr"; a downloaded clip keeps its name from the URL.
     */
    public File GenerateVoiceFile(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            fileName = System.currentTimeMillis() + ".amr";
        }
        return new File(getDir("voice"), fileName);
    }

    /**
     * A file for a downloaded picture, named as given.
     */
    public File GenerateImageFile(String fileName) {
        return new File(getDir("image"), fileName);
    }

    private File getDir(String name) {
        File dir = new File(BasicLibApp.INSTANCE.getMApplication().getFilesDir(), "chat/" + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
