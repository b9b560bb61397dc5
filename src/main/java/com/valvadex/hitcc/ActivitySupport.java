/*
 * Base activity that lets subclasses check permissions before taking a photo or opening the album.
 */
package com.valvadex.hitcc;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class ActivitySupport extends AppCompatActivity {

    /**
     * The permissions checked before the camera flow. The album flow needs only the read
     * permission below.
     */
    protected String[] checkTakePhotoPermissions = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected String[] checkPhotoAlbumPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * true when every permission is granted; otherwise asks for the missing ones and returns false
     */
    public boolean checkPermission(String[] permissions) {
        // An empty array never adds anything here, so it returns true.
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // This request uses code 0, and the user's answer arrives later in
        // onRequestPermissionsResult. A false return therefore means the request is pending, not
        // that it was denied, so the caller has to retry its action after the answer.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 0);
        return false;
    }
}
