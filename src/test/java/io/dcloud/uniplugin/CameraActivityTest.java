/*
 * Drives CameraActivity under Robolectric through permissions, preview, focus-gated capture,
 * retake, save, back and pause/resume, checking its views, result and camera. JpegCamera stands in
 * for the shadowed camera: takePicture delivers a real 4x2 JPEG, and open fails while the static
 * held flag is set, which freeCamera clears after each test. Each test starts with open, which may
 * grant CAMERA before building the activity, then uses helpers that read the activity's private
 * camera field, click views and check visibility. takePhoto registers a 90-degree camera 0, clicks
 * the shutter and reports focus success, so capture and save run before it returns.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {

    /** A real JPEG of that size, made outside Android. */
    static byte[] jpeg(int width, int height) {
        // ImageIO writes the bytes on the desktop JVM, so the image does not depend on Android's
        // shadowed bitmap code.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (IOException e) {
            // Wrapping in an unchecked exception lets callers, including MainActivityTest, use
            // this without a throws clause.
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * Robolectric's camera hands takePicture zero bytes; this one hands it a real 4x2 JPEG. While
     * held, open fails as on a device whose camera another app holds.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static because open is static; it outlives a test unless freeCamera clears it.
         */
        static boolean held;
        /**
         * Robolectric injects the camera being shadowed, which is passed back to the callback as
         * the camera that took the picture.
         */
        @RealObject private Camera camera;

        @Implementation
        protected static Camera open() {
            if (held) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // When not held, this falls back to Robolectric's own open, so the rest of the
            // shadowed camera still applies.
            return ShadowCamera.open();
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // The shutter and raw callbacks are never called; only the JPEG callback gets the
            // 4-wide, 2-high image.
            jpeg.onPictureTaken(jpeg(4, 2), camera);
        }
    }

    /**
     * The test expects these two permissions in exactly this order, because assertArrayEquals
     * compares position by position.
     */
    private final String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ActivityController<CameraActivity> controller;

    @After
    public void freeCamera() {
        // Without this reset, a test that ends while held is set would make every open fail in the
        // next test.
        JpegCamera.held = false;
    }

    private CameraActivity open(boolean granted) {
        if (granted) {
            // Only CAMERA is granted, which these tests treat as enough for the activity to open
            // the camera without asking.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // setup runs the activity through create, start and resume, so any camera opened on resume
        // already exists when this returns.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        return controller.get();
    }

    private static Camera camera(Activity activity) {
        // Reflection ties the tests to the field name mCamera in CameraActivity; renaming that
        // field breaks every helper built on this.
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    private static void click(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so this also asserts that the
        // view has one.
        assertTrue(activity.findViewById(id).performClick());
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void assertPreviewing(Activity activity) {
        Camera camera = camera(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        assertSame(surface.getHolder(), shadowOf(camera).getPreviewDisplay());
        // The preview is expected to be turned 90 degrees on the display.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
    }

    /** Takes a photo with camera 0 turned by 90 degrees and returns the folder it goes to. */
    private static File takePhoto(Activity activity) {
        // addCameraInfo makes Camera.getCameraInfo(0, ...) return this orientation, which
        // BitmapUtils uses to turn the picture.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        click(activity, R.id.take_photo);
        // Reporting a successful focus is what triggers takePicture, so the JPEG arrives and is
        // saved during this call.
        shadowOf(camera(activity)).invokeAutoFocusCallback(true, camera(activity));
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    }

    @Test
    public void opensCameraAndPreviewWhenPermitted() {
        CameraActivity activity = open(true);
        assertPreviewing(activity);
        click(activity, R.id.surfaceView);
        // A tap on the preview surface is expected to start autofocus.
        assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());
    }

    @Test
    public void asksForPermissionAndClosesWhenDeniedOrInterrupted() {
        CameraActivity activity = open(false);
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // One denied entry is enough to close the screen, even though the second result is
        // PERMISSION_GRANTED (0).
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, 0});
        assertTrue(activity.isFinishing());

        activity = open(false);
        // Empty arrays are what Android delivers when the permission request is interrupted; the
        // screen must close then too.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startsCameraOnceGranted() {
        CameraActivity activity = open(false);
        // The permission dialog pauses the screen; the result comes before it resumes.
        controller.pause();
        // The grant is recorded before the callback, so a permission check made on resume sees
        // both permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(0, asked, new int[]{0, 0});
        controller.resume();
        assertFalse(activity.isFinishing());
        assertPreviewing(activity);
    }

    @Test
    public void takesPhotoOnlyOnceFocusedAndSavesItUpright() {
        CameraActivity activity = open(true);
        // Robolectric's camera lists no 1920x1080; here it has a fixed focus too.
        Camera.Parameters params = camera(activity).getParameters();
        // Only fixed focus is listed here, so the activity must keep the fixed mode rather than
        // switch to auto.
        params.set("focus-mode-values", Camera.Parameters.FOCUS_MODE_FIXED);
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        click(activity, R.id.take_photo);
        // With no 1920x1080 size listed, the test expects a picture width of 1280.
        assertEquals(1280, params.getPictureSize().width);
        assertEquals(Camera.Parameters.FOCUS_MODE_FIXED, params.getFocusMode());

        // Once 1920x1080 and auto focus are listed, the next click is expected to pick both.
        params.set("picture-size-values", "1920x1080");
        params.set("focus-mode-values", Camera.Parameters.FOCUS_MODE_AUTO);
        click(activity, R.id.take_photo);
        assertEquals(1920, params.getPictureSize().width);
        assertEquals(1080, params.getPictureSize().height);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params.getFocusMode());
        // A failed focus must not take a picture, so the preview panel stays visible.
        shadowOf(camera(activity)).invokeAutoFocusCallback(false, camera(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.showCamera));

        // Exactly one file shows that neither earlier click nor the failed focus saved anything;
        // only the successful focus in takePhoto did.
        File[] saved = takePhoto(activity).listFiles();
        assertEquals(1, saved.length);
        // The name must be IMG_, eight digits, an underscore, six digits and .jpg.
        assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        // The 4x2 JPEG turned by the 90 degrees set in takePhoto comes out 2 wide and 4 high.
        assertEquals(2, size.outWidth);
        assertEquals(4, size.outHeight);
        assertEquals(View.GONE, visibility(activity, R.id.showCamera));
        assertEquals(View.GONE, visibility(activity, R.id.view_main_content));
        assertEquals(View.VISIBLE, visibility(activity, R.id.hide_camera));
        // After the shot the review panel replaces the preview, and the camera stops previewing.
        assertFalse(shadowOf(camera(activity)).isPreviewing());
    }

    @Test
    public void retakeGoesBackToPreview() {
        CameraActivity activity = open(true);
        takePhoto(activity);
        // Retake must restore the preview panel and restart the preview on the same screen.
        click(activity, R.id.reset_photo);
        assertEquals(View.VISIBLE, visibility(activity, R.id.showCamera));
        assertEquals(View.GONE, visibility(activity, R.id.hide_camera));
        assertPreviewing(activity);
    }

    @Test
    public void saveReturnsPhotoPathOnlyOnceWritten() throws IOException {
        // A file in the folder's place makes the photo unwritable.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // Only the parent is created, so that createNewFile can put a plain file where the Camera
        // folder would go.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        CameraActivity activity = open(true);
        takePhoto(activity);
        click(activity, R.id.save_photo);
        // While the photo cannot be written, no image path is returned in the result.
        assertNull(shadowOf(activity).getResultIntent().getStringExtra(CameraActivity.KEY_IMAGE_PATH));

        assertTrue(folder.delete());
        activity = open(true);
        takePhoto(activity);
        click(activity, R.id.save_photo);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra(CameraActivity.KEY_IMAGE_PATH);
        // The returned path must be that of the single file now in the folder.
        assertEquals(folder.listFiles()[0].getAbsolutePath(), path);
    }

    @Test
    public void backReleasesCameraAndCancels() {
        CameraActivity activity = open(true);
        Camera camera = camera(activity);
        click(activity, R.id.back_photo);
        // Back must release the camera as well as finish with RESULT_CANCELED.
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void pauseReleasesAndResumeReopensCamera() {
        CameraActivity activity = open(true);
        Camera camera = camera(activity);
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        // Resume opens a new camera object rather than reusing the released one.
        assertNotSame(camera, camera(activity));
        assertPreviewing(activity);

        // While another app holds the camera the screen stays open, and resume tries again.
        controller.pause();
        JpegCamera.held = true;
        controller.resume();
        // These clicks must not crash while no camera could be opened, and the screen stays open.
        click(activity, R.id.surfaceView);
        click(activity, R.id.take_photo);
        controller.pause();
        // Clearing the flag here lets the next resume open the camera again, which the preview
        // check then confirms.
        freeCamera();
        controller.resume();
        assertPreviewing(activity);
    }
}
