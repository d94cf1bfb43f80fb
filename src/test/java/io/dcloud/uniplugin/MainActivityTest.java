/*
 * Checks MainActivity under Robolectric: the permissions it asks for on open, the image it shows
 * after a gallery pick or a system camera shot, and verifyPermissions. Each test builds a fresh
 * activity with open; click presses a button and returns the intent it started for result,
 * checking its action. Results go back through receiveResult, which reuses that intent's request
 * code, and shown reads the bitmap in the image view, null when nothing is shown. Test images come
 * from CameraActivityTest.jpeg.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The activity is expected to ask for these three permissions in exactly this order.
     */
    private final String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the button and returns the request it starts, which must have that action. */
    private static Intent click(MainActivity activity, int button, String action) {
        activity.findViewById(button).performClick();
        // peek leaves the started intent in the queue, so the same intent can later be passed to
        // receiveResult.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        return request;
    }

    private static Bitmap shown(Activity activity) {
        BitmapDrawable drawable = (BitmapDrawable) activity.<ImageView>findViewById(R.id.ImageView01).getDrawable();
        // A null drawable means nothing is shown yet, which the cancel and missing-file cases
        // check for.
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void asksForMissingPermissionsOnOpen() {
        MainActivity activity = open();
        assertArrayEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Once all three are granted, a newly opened activity asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        assertNull(shadowOf(open()).getLastRequestedPermission());
    }

    @Test
    public void showsImagePickedFromGallery() throws Exception {
        MainActivity activity = open();
        Intent request = click(activity, R.id.Button01, Intent.ACTION_PICK);
        assertEquals("image/*", request.getType());
        // A cancelled pick must leave the image view empty.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(shown(activity));

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadowed content resolver returns these 3x5 JPEG bytes when the activity opens the
        // picked URI.
        shadowOf(activity.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(CameraActivityTest.jpeg(3, 5)));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image is shown at its own size, 3 wide and 5 high, with no turn applied.
        assertEquals(3, shown(activity).getWidth());
        assertEquals(5, shown(activity).getHeight());
    }

    @Test
    public void showsPhotoFromSystemCamera() throws Exception {
        MainActivity activity = open();
        Intent request = click(activity, R.id.Button02, MediaStore.ACTION_IMAGE_CAPTURE);
        File output = new File(Environment.getExternalStorageDirectory(), "fileImg.jpg");
        // The system camera is asked to write its photo to fileImg.jpg in external storage.
        assertEquals(Uri.fromFile(output), request.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // A result that arrives before the photo file exists must show nothing.
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertNull(shown(activity));
        output.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(output)) {
            out.write(CameraActivityTest.jpeg(6, 2));
        }
        // With a 6x2 JPEG now written to the output file, the same result shows it at 6 by 2.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(6, shown(activity).getWidth());
        assertEquals(2, shown(activity).getHeight());
    }

    @Test
    public void verifyPermissionsReportsGrantWithoutAsking() {
        MainActivity activity = open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A granted permission gives 1 and a missing one gives 0.
        assertEquals(1, activity.verifyPermissions(activity, Manifest.permission.CAMERA));
        assertEquals(0, activity.verifyPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE));
        // The last request is unchanged, so verifyPermissions only checks and never asks.
        assertEquals(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
