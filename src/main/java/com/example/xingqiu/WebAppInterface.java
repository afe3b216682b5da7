/*
 * Lets a page in a WebView save an image, passed as a base64 data URL, into the device's shared
 * Pictures collection. downloadFile decodes the bytes and writes them to a file in the app's
 * private files directory, after checking that the name stays inside it. Only after a full write
 * does it call shareFile, which inserts a MediaStore row and copies the file's bytes into it.
 */
package com.example.xingqiu;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WebAppInterface {
    Context mContext;

    /** 初始化接口实例 */
    WebAppInterface(Context context) {
        mContext = context;
    }

    /** 下载文件并分享的方法 */
    @JavascriptInterface
    public void downloadFile(String data, String name) {
        // 确保文件名包含扩展名
        if (!hasFileExtension(name)) {
            // A name such as "cat." has a final dot with nothing after it, so it becomes
            // "cat..png".
            name += ".png";
        }
        // Decodes only the piece after the first comma, which is the payload of a data URL; a
        // string with no comma throws ArrayIndexOutOfBoundsException.
        byte[] data_bs = Base64.decode(data.split(",")[1], Base64.DEFAULT);
        File baseDir = mContext.getFilesDir();
        File file = new File(baseDir, name);
        try {
            // The trailing separator stops a sibling directory such as "files2" from passing; a
            // name like "../x.png" resolves outside and is dropped without any message.
            if (!file.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        // A failed write stops here, so a partial or empty file is not shared.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data_bs);
        } catch (IOException e) {
            return;
        }
        shareFile(file,name);   // 分享文件
    }

    /** 分享文件的方法 */
    private void shareFile(File file,String name) {
        FileProvider.getUriForFile(mContext, "com.example.fileprovider", file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name); // 文件名
        // Any name not ending in ".png" is labelled image/jpeg, whatever its real extension.
        values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        ContentResolver resolver = mContext.getContentResolver();
        Uri targetUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (targetUri == null) { return; }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(targetUri)) {
            if (out != null) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                // The page calls this on WebView's bridge thread, which has no looper for a toast.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "文件已保存到相册", Toast.LENGTH_LONG).show());
            }
        } catch (IOException e) {
            // Removes the half-written row so no broken entry stays in the gallery.
            resolver.delete(targetUri, null, null);
        }
    }

    /** 判断文件名是否包含扩展名 */
    public static boolean hasFileExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf('.');
        // True only when a dot exists and at least one character follows it: "a.jpg" gives index 1
        // < 4, while "a." gives index 1, which is not below 1.
        return dotIndex != -1 && dotIndex < fileName.length() - 1;
    }

}
