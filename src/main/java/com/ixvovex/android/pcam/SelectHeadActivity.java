/*
 * Asks the user for a head picture from the gallery or the camera. The request code tells
 * onActivityResult which source answered. A gallery pick is decoded at reduced size by decodeUri,
 * while the camera returns its bitmap in the extras. Either result is cropped to the centre
 * square, scaled to HEAD_SIZE and returned under the extra "bitmap".
 */
package com.ixvovex.android.pcam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.ixvovex.android.pcam.tool.CloseActivityClass;

import java.io.InputStream;

/***
 * 选择头像: picks a picture from the gallery or the camera and returns it as the Parcelable
 * extra "bitmap", cropped to a 200x200 square. Cancel returns no data.
 */
public class SelectHeadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell which source answered.
     */
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int HEAD_SIZE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_head_activity);
        CloseActivityClass.activityList.add(this);

        // A tap on select_head_layout closes the screen just as cancel does.
        findViewById(R.id.select_head_layout).setOnClickListener(this);
        findViewById(R.id.select_head_album).setOnClickListener(this);
        findViewById(R.id.select_head_camera).setOnClickListener(this);
        findViewById(R.id.select_head_cancel).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_head_album:
                Intent albumIntent = new Intent(Intent.ACTION_PICK);
                albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // ACTION_PICK on the external images URI lets the gallery app choose one picture.
                startForResult(albumIntent, REQUEST_ALBUM);
                break;
            case R.id.select_head_camera:
                // Without EXTRA_OUTPUT the camera app returns only a small bitmap, under the
                // extras key "data".
                startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                break;
            case R.id.select_head_layout:
            case R.id.select_head_cancel:
                finish();
                break;
        }
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            // If no app handles the intent, the exception is swallowed and the screen stays open.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves this screen open for another choice.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap picture = null;
        // A result that yields no bitmap, for example a gallery answer without a URI, returns
        // early without calling setResult.
        if (requestCode == REQUEST_ALBUM && data.getData() != null) {
            picture = decodeUri(data.getData());
        } else if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            picture = (Bitmap) data.getExtras().get("data");
        }
        if (picture == null) {
            return;
        }
        Intent result = new Intent();
        // The bitmap travels in the result intent as a Parcelable, 200x200 at most.
        result.putExtra("bitmap", cropToSquare(picture));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Decodes the picked picture, sampled down so that its short side stays near HEAD_SIZE.
     */
    private Bitmap decodeUri(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            // The first pass reads only the bounds; the stream is then used up, so it is reopened
            // for the real decode.
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample while halving once more still leaves the short side at 200 or
            // more. For 1200x1600: 600 gives 2, 300 gives 4, 150 stops, so the picture decodes at
            // 300x400. If the bounds could not be read, the sample stays at 1.
            while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= HEAD_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure, such as an unreadable URI, yields null, and the screen stays open.
            return null;
        }
    }

    private Bitmap cropToSquare(Bitmap bitmap) {
        // Cuts the centred square: 300x400 gives size 300 at offset (0, 50), which is then scaled
        // to 200x200 with filtering.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        return Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
    }
}
