/*
 * Demo screen with two image buttons: one opens a gallery picker, the other the system camera, and
 * onActivityResult decodes the returned image into ImageView01. onCreate asks for storage and
 * camera permissions once if any is missing. The camera result is read back from a fixed file,
 * fileImg.jpg at the external storage root, which toCamera names as the capture target.
 */
package io.dcloud.uniplugin;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import uni.dcloud.io.uniplugin_module.R;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    // Activity请求码
    private static final int REQUEST_PIC = 100;
    /**
     * These request codes tell the two results apart in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 101;

    // 拍照输出文件
    private File tempFile = null;

    private ImageView Button01;
    private ImageView Button02;
    private ImageView ImageView01;

    /**
     * 申请权限
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        initView();
        // One missing permission is enough to ask for the whole array with code 1; break keeps it
        // to a single dialog.
        for (String permission : PERMISSIONS_STORAGE) {
            if (verifyPermissions(this, permission) == 0) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 请求码为 0 或未返回 RESULT_OK（如用户取消）时不处理
        if (requestCode == 0 || resultCode != RESULT_OK) {

        } else {
            switch (requestCode) {
                case REQUEST_PIC:
                    // 此处的数据Data是从相册获取的路径
                    Uri uri = data.getData();
                    // The picker returns a content Uri, read through the ContentResolver and
                    // closed by try-with-resources. decodeStream yields null for data it can't
                    // decode, which clears the ImageView; the image is decoded at full size with
                    // no scaling.
                    try (InputStream in = this.getContentResolver().openInputStream(uri)) {
                        // 读取uri所在的图片
                        ImageView01.setImageBitmap(BitmapFactory.decodeStream(in));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CAMERA:
                    // 读取拍照保存的图片
                    // Must be the same file as the EXTRA_OUTPUT in toCamera. The system camera
                    // writes the full image there instead of returning it in the Intent.
                    tempFile = new File(Environment.getExternalStorageDirectory(), "fileImg.jpg");
                    Uri tempUri = Uri.fromFile(tempFile);
                    try (InputStream in = this.getContentResolver().openInputStream(tempUri)) {
                        ImageView01.setImageBitmap(BitmapFactory.decodeStream(in));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }

    }

    /**
     * 去图库获取图片
     */
    private void toPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        //结果在 onActivityResult 中处理

        startActivityForResult(intent, REQUEST_PIC);
    }

    /**
     * 去拍照获取图片
     */
    private void toCamera() {
        // 通过意图打开相机程序
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //照相
        // 照片输出到外部存储根目录下的 fileImg.jpg
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "fileImg.jpg")));
        startActivityForResult(intent, REQUEST_CAMERA);
    }


    private void initView() {
        Button01 = findViewById(R.id.Button01);
        Button02 = findViewById(R.id.Button02);
        ImageView01 = findViewById(R.id.ImageView01);
        Button01.setOnClickListener(this);
        Button02.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference against the two fields set in initView.
        if (v == Button01) {
            toPicture();
        } else if (v == Button02) {
            toCamera();
        }
    }
}
