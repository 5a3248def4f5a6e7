package cn.sytalor.photo.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.sytalor.photo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Invisible helper (a translucent theme in the manifest) that opens the system's image picker
 * (ACTION_GET_CONTENT, image/*), turns the picked images into local file paths and hands them to
 * the callback given to start(), then finishes. Cancelling the picker calls nothing.
 */
public class PhotoChooseActivity extends Activity {

    private static final String KEY_MAX_COUNT = "key_max_count";
    private static final int REQUEST_PICK = 0x51;
    private static final String DIR_NAME = "photo_choose";

    /**
     * Receives the local paths of the picked images, at most the max count, in picking order.
     */
    public interface OnPhotoChosen {
        void onChosen(List<String> paths);
    }

    /**
     * The request in progress. A callback can't travel in an Intent, so it waits here until the
     * result comes; a newer start() replaces it.
     */
    private static OnPhotoChosen sPendingCallback;

    private int mMaxCount;

    public static void start(Activity activity, int maxCount, OnPhotoChosen callback) {
        sPendingCallback = callback;
        Intent intent = new Intent(activity, PhotoChooseActivity.class);
        intent.putExtra(KEY_MAX_COUNT, maxCount);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxCount = getIntent().getIntExtra(KEY_MAX_COUNT, 1);
        // Recreated while the picker is open: its result still comes to this activity.
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (mMaxCount > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.photo_choose_no_picker, Toast.LENGTH_SHORT).show();
            sPendingCallback = null;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        OnPhotoChosen callback = sPendingCallback;
        sPendingCallback = null;
        if (resultCode == RESULT_OK && data != null && callback != null) {
            List<String> paths = new ArrayList<>();
            for (Uri uri : pickedUris(data)) {
                if (paths.size() >= mMaxCount) {
                    break;
                }
                String path = toLocalPath(uri, paths.size());
                if (path != null) {
                    paths.add(path);
                }
            }
            if (!paths.isEmpty()) {
                callback.onChosen(paths);
            }
        }
        finish();
    }

    /**
     * Several picks come as ClipData, a single one as the data Uri.
     */
    private List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * A file Uri is used as it is. A content Uri is copied into the app's cache, as its file can't
     * be read by path; the copy keeps the image's type as its extension.
     */
    private String toLocalPath(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String extension = null;
        String mimeType = getContentResolver().getType(uri);
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        if (TextUtils.isEmpty(extension)) {
            extension = "jpg";
        }
        File dir = new File(getCacheDir(), DIR_NAME);
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + index + "." + extension);
        InputStream in = null;
        OutputStream os = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            out.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(os);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
