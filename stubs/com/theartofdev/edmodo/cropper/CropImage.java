// Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo:android-image-cropper,
// not served): getActivityResult(data) reads a crop result, whose getUri() is the cropped
// picture's Uri, carried as the result intent's data.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.net.Uri;

public class CropImage {

    public static ActivityResult getActivityResult(Intent data) {
        // Here null data throws, while the library returns null for it.
        return new ActivityResult(data.getData());
    }

    public static class ActivityResult {
        private final Uri uri;

        private ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
