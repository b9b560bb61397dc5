package com.valvadex.hitcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The phone around the app in the picture, file and voice jobs: its storage, media store, camera, gallery, cropper and microphone. */
final class Phone {

    private Phone() {
    }

    /** storage mounted, the app's camera, storage and microphone permissions granted, the media store as the app sees it */
    static void ready() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Robolectric.setupContentProvider(MediaStoreForApp.class, MediaStore.AUTHORITY);
    }

    /** writes a picture of one colour (64 x 48, JPEG) to the file */
    static File picture(File file, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** the screen's last request for a result, which must be of the given action */
    static Intent started(Activity screen, String action) {
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", next);
        assertEquals(action, next.intent.getAction());
        return next.intent;
    }

    /** the camera the screen started takes a picture of the colour into the file the app named, and returns */
    static void takePhoto(Activity screen, int color) throws IOException {
        Intent camera = started(screen, MediaStore.ACTION_IMAGE_CAPTURE);
        picture(new File(path((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), color);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** the gallery the screen started hands back the picture, as the media store's entry for it */
    static void pick(Activity screen, File picture) {
        Intent gallery = started(screen, Intent.ACTION_PICK);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, picture.getAbsolutePath());
        Uri entry = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(entry));
    }

    /** the cropper the screen started cuts the picture it was given to the asked size and returns it as "data" */
    static void crop(Activity screen) {
        Intent crop = started(screen, "com.android.camera.action.CROP");
        Bitmap whole = BitmapFactory.decodeFile(path(crop.getData()));
        Bitmap cut = Bitmap.createScaledBitmap(whole, crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
    }

    /** the file the media store's entry names */
    static String path(Uri entry) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(entry, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue("no such entry: " + entry, c.moveToFirst());
            return c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        }
    }

    /** the colour in the middle of the picture, or null while none is there */
    static Integer middle(Bitmap b) {
        return b == null ? null : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static Integer middle(byte[] jpeg) {
        return jpeg == null ? null : middle(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    /** the colour in the middle of the picture the view shows, or null while it shows none */
    static Integer middle(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable ? middle(((BitmapDrawable) d).getBitmap()) : null;
    }

    /** true when the colours differ by little in each channel (JPEG keeps a plain colour nearly as it was) */
    static boolean near(int expected, Integer actual) {
        return actual != null && Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    /**
     * The platform's media store as this app (targetSdk 29 with requestLegacyExternalStorage) sees it: an entry names its file
     * by _data. Robolectric's own FakeMediaProvider models scoped storage only and refuses _data from any app.
     */
    public static class MediaStoreForApp extends ContentProvider {
        private final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ApplicationInfo app = getContext().getApplicationInfo();
            if (values.containsKey(MediaStore.MediaColumns.DATA) && app.targetSdkVersion >= 29
                    && !(app.targetSdkVersion == 29 && app.hasRequestedLegacyExternalStorage()))
                throw new IllegalArgumentException("Mutation of _data is not allowed");
            files.add(values.getAsString(MediaStore.MediaColumns.DATA));
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
        }

        /** by the entry's URI, or by "_data=?" */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            for (int id = 1; id <= files.size(); id++)
                if (uri.getLastPathSegment().equals(String.valueOf(id)) || args != null && args[0].equals(files.get(id - 1)))
                    c.addRow(new Object[]{id, files.get(id - 1)});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The microphone: what the app records lands in the file it named, once the recording stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static final byte[] SOUND = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', (byte) 0x80, (byte) 0xff, 0, 13, 10, 26};

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), SOUND);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
