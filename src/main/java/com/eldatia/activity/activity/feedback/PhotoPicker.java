package com.eldatia.activity.activity.feedback;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/** Opens the gallery; the result Uri is a MediaStore image (its DATA column is the file path). */
public class PhotoPicker {
    public static void openAlbum(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }
}
