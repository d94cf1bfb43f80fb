/*
 * Shows a portrait camera preview on a SurfaceView, takes a JPEG after auto focus, saves it under
 * DCIM/Camera and switches to a result layout with retake, save and back actions. onCreate asks
 * for the camera permission, and only then does initCamera bind the SurfaceHolder callback, whose
 * surfaceCreated and surfaceChanged start the preview. The Camera is opened in onResume and
 * released in onPause, surfaceDestroyed and backPhoto, so every use checks mCamera for null. The
 * picture callback writes the file and sets tempPath, which resetPhoto clears and savePhoto hands
 * back to the caller.
 */
package io.dcloud.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Custom capture screen. savePhoto returns the saved JPEG path (null if none was written) under
 * KEY_IMAGE_PATH with RESULT_OK. backPhoto finishes without setResult, so the caller gets
 * RESULT_CANCELED.
 */
public class CameraActivity extends Activity {
    /**
     * Extra key of the result Intent; the caller reads the saved file path under it.
     */
    public static final String KEY_IMAGE_PATH = "imagePath";

    private int screenWidth, screenHeight;

    // 相机及存储变量
    private Camera mCamera;
    /**
     * Cleared by resetPhoto and releaseCamera; the picture callback writes the file from this
     * array.
     */
    private byte[] imageData; // 照相图片数据保存在内存中
    /**
     * Set by the picture callback and null again after resetPhoto or a failed write; savePhoto
     * returns it as it is.
     */
    private String tempPath;    // 图片的缓存地址

    /**
     * Both stay null until initCamera runs, that is until the camera permission is granted;
     * onResume skips starting the preview while mHolder is null.
     */
    private SurfaceView mPreview;
    private SurfaceHolder mHolder;

    private Boolean isPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置视图
        setContentView(R.layout.layout_camera);

        // 打开页面时请求相机及存储权限
        requestPermission();

    }

    /**
     * Binds the preview surface only; the preview itself starts in the callback once the surface
     * exists, and a tap focuses without waiting for a result.
     */
    private void initCamera() {
        //实例化SurfaceView并绑定到SurfaceHolder
        mPreview = findViewById(R.id.surfaceView);
        mHolder = mPreview.getHolder();
        mHolder.addCallback(callback);
        //设置屏幕点击事件，点击屏幕自动聚焦
        mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera != null) {
                    mCamera.autoFocus(null);
                }
            }
        });

    }

    /**
     * 在打开界面的时候，请求权限
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Only CAMERA is checked, but storage write is asked for in the same dialog with
            // request code 0; the answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(CameraActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            Log.i("requestPermission", "没有授权");
        } else {
            Log.i("requestPermission", "已授权");
            // 相机权限已授权 => 初始化相机
            initCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int permissRequestCode = 0;
        if (requestCode == permissRequestCode) { //判断请求码是不是相机
            //判断用户是否同意给这个权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //初始化相机
                isPermission = true;
                initCamera();
            } else {
                //未授权则关闭页面
                finish();
            }
        }
    }

    //拍照
    public void takePhoto(View view) {
        // Lists the supported picture and preview sizes in the log, then asks for a 1920x1080 JPEG
        // and auto focus where the camera lists them; otherwise its own size and focus stay, as
        // setParameters throws a RuntimeException on values it doesn't list. No camera (another
        // app holds it), no photo.
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        params.setPictureFormat(ImageFormat.JPEG);

        // 支持的图像大小获取
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
        for (int i = 0; i < pictureSizes.size(); i++) {
            Log.e("SupportedPictureSizes", "SupportedPictureSizes : "
                    + pictureSizes.get(i).width + "x"
                    + pictureSizes.get(i).height);
        }
        // 支持的预览大小获取
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        for (int i = 0; i < previewSizes.size(); i++) {
            Log.e("SupportedPreviewSizes", "SupportedPreviewSizes : "
                    + previewSizes.get(i).width + "x"
                    + previewSizes.get(i).height);
        }

        // 设置为自动对焦
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // 设置输出图像的大小 1920*1080
        if (pictureSizes.contains(mCamera.new Size(1920, 1080))) {
            params.setPictureSize(1920, 1080);
        }
        mCamera.setParameters(params);
        //自动对焦以后拍照
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                //判断一下是否对焦成功了
                Log.i("takPhoto", success + "");
                if (success) {
                    //获取一张图片
                    mCamera.takePicture(null, null, mPictureCallBack);
                }
            }
        });

    }

    //获取屏幕参数
    @SuppressWarnings("deprecation")
    public void getScreenSize() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

    }

    //重新拍照
    public void resetPhoto(View view) {
        // Nothing is deleted from storage; the file already written stays, only the reference to
        // it is dropped.
        Log.i("savePhoto", "重新拍照");
        //清空数据
        imageData = null;
        tempPath = null;
        //切换布局
        switchLayout(1);
        //开启预览功能
        setStartPreview(mCamera, mHolder);
    }

    //返回拍摄图片的路径
    public void savePhoto(View view) {
        // tempPath is null if no capture finished yet or it could not be written, and then a null
        // path is returned.
        Log.i("savePhoto", "保存拍照的图片imagePath+++++" + tempPath);
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_PATH, tempPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    //返回上一界面
    public void backPhoto(View view) {
        // Releases here although onPause does it too; releaseCamera is null-guarded, so the second
        // call does nothing.
        releaseCamera();
        finish();
    }

    //------------拍照后切换预览和结果界面布局--------------------

    private void switchLayout(int viewType) {
        //预览界面
        RelativeLayout showCamera = findViewById(R.id.showCamera);
        //结果界面
        RelativeLayout hideCamera = findViewById(R.id.hide_camera);
        //切换按钮
        ImageView switchCamera = findViewById(R.id.switch_camera);
        //提示层
        RelativeLayout text2 = findViewById(R.id.text2);
        TextView text = findViewById(R.id.text);
        //其余按钮
        LinearLayout view_main_content = findViewById(R.id.view_main_content);
        //判断显示内容
        if (viewType == 0) {
            // 0 shows only the result view; any other value restores the preview, switch button,
            // hint layer and controls.
            showCamera.setVisibility(View.GONE);
            switchCamera.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            view_main_content.setVisibility(View.GONE);
            hideCamera.setVisibility(View.VISIBLE);
        } else {
            showCamera.setVisibility(View.VISIBLE);
            switchCamera.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            view_main_content.setVisibility(View.VISIBLE);
            hideCamera.setVisibility(View.GONE);
        }
    }

    //----------预览监听----------------
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        //创建时被调用
        public void surfaceCreated(SurfaceHolder holder) {
            // 打开摄像头预览画面
            setStartPreview(mCamera, mHolder);

        }

        //尺寸改变时被调用
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The preview is stopped before being attached again because the surface size changed;
            // a null camera skips both steps.
            if (mCamera != null) {
                mCamera.stopPreview();
            }
            setStartPreview(mCamera, mHolder);
        }

        //销毁时被调用
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // 释放相机
            releaseCamera();

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is released in onPause, so it is reopened on every resume. With mHolder null
        // only the camera is opened. Returning to the preview layout keeps tempPath, so savePhoto
        // still returns the last saved file.
        if (mCamera == null) {
            mCamera = getCamera();
            if (mHolder != null) {
                switchLayout(1);
                setStartPreview(mCamera, mHolder);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }


    // 拍照回调：保存照片并处理角度
    private Camera.PictureCallback mPictureCallBack = new Camera.PictureCallback() {
        // Runs once the JPEG is ready: shows the result view, stops the preview and names the file
        // IMG_ plus local time to the second in DCIM/Camera. Two captures in the same second get
        // the same name, so the later one replaces the earlier file.
        public void onPictureTaken(byte[] data, Camera camera) {

            // 切换显示结果布局
            switchLayout(0);

            //停止预览界面
            mCamera.stopPreview();

            //获取照片数据
            imageData = data;

            //存储照片 使用IO流
            //获取sd卡根路径
            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM" + File.separator + "Camera";
            //创建路径的文件件
            File fileFolder = new File(path);
            //判断文件是否存在
            if (!fileFolder.exists()) {
                //创建文件夹
                fileFolder.mkdirs();
            }
            //命名文件格式
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            //拼接路径和文件名
            tempPath = fileFolder.getAbsolutePath() + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg";
            //使用文件对路径和文件名进行封装
            File fileImageSave = new File(tempPath);
            Log.i("拍照回调", fileImageSave + "++++++++++++++++++" + tempPath);
            //创建文件输出流对象来把数据写入文件
            FileOutputStream fos = null;
            // Writes the camera's JPEG bytes unchanged; any failure is logged and leaves tempPath
            // null.
            try {
                fos = new FileOutputStream(fileImageSave);
                fos.write(imageData);

            } catch (Exception e) {
                e.printStackTrace();
                // Nothing was saved: savePhoto then returns a null path.
                tempPath = null;
            } finally {
                // fos is null when the file could not be opened, and then the close and re-encode
                // are skipped.
                if (fos != null) {
                    try {
                        // Once closed, the saved file is decoded, passed to BitmapUtils with angle
                        // 0 and written back to the same path; errors here are only logged and
                        // tempPath stays set.
                        fos.close();
                        //处理角度问题 0 270 180 90角度
                        Bitmap bitmap = BitmapUtils.setTakePicktrueOrientation(0, BitmapFactory.decodeFile(tempPath));
                        //再次保存
                        BitmapUtils.saveBitmap(bitmap, tempPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };


    //--------------打开相机并预览--------------------
    //获取Camera
    private Camera getCamera() {
        // Camera.open() returns null when there is no back-facing camera and throws when the
        // camera is busy or not permitted; the catch turns that into null too.
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return camera;
    }

    //设置显示预览
    private void setStartPreview(Camera camera, SurfaceHolder holder) {
        // getCamera returns null while another app holds the camera; onResume tries again.
        if (camera == null) {
            return;
        }
        try {
            // Attaches the preview to the surface before starting it; an IOException from an
            // unavailable surface is logged and no preview starts.
            camera.setPreviewDisplay(holder);
            // 90 degrees suits a portrait screen; it rotates only the on-screen preview, not the
            // JPEG bytes given to the picture callback.
            camera.setDisplayOrientation(90);
            camera.startPreview();

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    //关闭相机
    private void releaseCamera() {
        if (mCamera != null) {
            // The preview callback is cleared before stop and release; setting mCamera to null
            // lets onResume reopen it and turns later calls into no-ops.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            imageData = null;
        }
    }

}
