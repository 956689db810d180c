// Stand-in for Android-Image-Cropper's activity result (com.theartofdev.edmodo:android-image-cropper,
// not served): a(data) reads a crop result, g() is the cropped picture's Uri, carried as the
// result intent's data.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.net.Uri;

public class d_2 {
    private final Uri uri;

    private d_2(Uri uri) {
        this.uri = uri;
    }

    public static d_2 a(Intent data) {
        return new d_2(data.getData());
    }

    public Uri g() {
        return uri;
    }
}
