// Stand-in for Croperino (served by no registry): offers camera or gallery, picks or shoots a photo and crops it in-process, with no crop screen.
package com.mikelau.croperino;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Results come back under the request codes Profile.onActivityResult handles: 1 camera, 2 gallery,
 * 3 cropped image. runCropImage crops at once and posts the code-3 result to the activity's
 * onActivityResult, which it finds by name: Activity's own is protected, and the caller overrides it
 * as public. The crop screen's scaling and the colours have nothing to act on here.
 */
public class Croperino {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;
    private static final int PERMISSION_CAMERA = 2;

    /** Offers the camera or the gallery; the camera first asks for its permission, under request code 2, when it is missing. */
    public static void prepareChooser(final Activity activity, final String title, int color) {
        new AlertDialog.Builder(activity).setTitle(title).setItems(new String[]{"دوربین", "گالری"}, (dialog, which) -> {
            if (which == 1) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                activity.startActivityForResult(Intent.createChooser(pick, title), REQUEST_GALLERY);
            } else if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            } else {
                prepareCamera(activity);
            }
        }).show();
    }

    public static void prepareCamera(Activity activity) {
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".croperino", CroperinoFileUtil.newTempFile(activity));
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output), REQUEST_CAMERA);
    }

    /** Cuts the largest centred aspectX:aspectY rectangle out of the image and writes it back to the file. */
    public static void runCropImage(final File file, final Activity activity, boolean scalable, int aspectX, int aspectY, int color, int bgColor) {
        final int resultCode = crop(file, aspectX, aspectY) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                activity.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class)
                        .invoke(activity, REQUEST_CROP, resultCode, new Intent().setData(Uri.fromFile(file)));
            } catch (Exception e) {
                throw new IllegalStateException("cropped image not delivered", e);
            }
        });
    }

    private static boolean crop(File file, int aspectX, int aspectY) {
        try {
            Bitmap image;
            try (InputStream in = new FileInputStream(file)) {
                image = BitmapFactory.decodeStream(in);
            }
            if (image == null) {
                return false;
            }
            int width = Math.min(image.getWidth(), image.getHeight() * aspectX / aspectY);
            int height = width * aspectY / aspectX;
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
            try (OutputStream out = new FileOutputStream(file)) {
                return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            return false;
        }
    }
}
