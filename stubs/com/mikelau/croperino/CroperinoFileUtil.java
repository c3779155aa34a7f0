// Stand-in for Croperino (served by no registry): the temp file that a photo's camera, gallery and crop steps share.
package com.mikelau.croperino;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CroperinoFileUtil {
    private static File mFileTemp;

    public static File getmFileTemp() {
        return mFileTemp;
    }

    /** Copies the picked image into the temp file; on failure the file is left empty, so the crop is cancelled. */
    public static void newGalleryFile(Intent data, Context context) {
        try (OutputStream out = new FileOutputStream(newTempFile(context));
             InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("Croperino", "picked image not copied", e);
        }
    }

    /** A new temp file for each photo, so that its URI differs from the last one shown, in the app's external cache, which a camera app can write, else its own cache. */
    static File newTempFile(Context context) {
        File dir = context.getExternalCacheDir();
        mFileTemp = new File(dir != null ? dir : context.getCacheDir(), "croperino_" + System.nanoTime() + ".jpg");
        return mFileTemp;
    }
}
