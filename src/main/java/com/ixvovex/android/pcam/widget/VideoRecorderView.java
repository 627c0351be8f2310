/*
 * Ties the camera to the surface. surfaceCreated opens the chosen camera and starts its preview,
 * and surfaceDestroyed cancels any clip, deleting its file, then frees the camera. startRecord
 * unlocks the camera and hands it to a MediaRecorder; endRecord or cancelRecord stop and release
 * that recorder, relock the camera and turn the torch off. Only one recorder exists at a time, so
 * startRecord does nothing while a clip runs.
 */
package com.ixvovex.android.pcam.widget;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvovex.android.pcam.main.utils.PlayVideoListener;

import java.io.File;

/**
 * Camera preview with MediaRecorder recording. Each clip is written to
 * "record/PAL&lt;start time in ms&gt;.mp4" in the app's external files folder (internal files
 * folder when there is no external storage). Without a camera nothing is recorded and endRecord
 * calls nothing back.
 */
public class VideoRecorderView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Clip length in seconds that callers stop at; the recorder's own limit is one second more,
	 * 11000 ms for 10.
	 */
	public static int recordMaxTime = 10;
	public static boolean isFlashOn = false;
	public static boolean isFrontCamera = false;

	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	/**
	 * Sensor mounting angle of the last opened camera, written into the file as its rotation.
	 */
	private int mOrientationHint;
	private MediaRecorder mMediaRecorder;
	private File mRecordFile;
	private String mStartTime;

	public VideoRecorderView(Context context) {
		this(context, null);
	}

	public VideoRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		cancelRecord(true);
		releaseCamera();
	}

	public void startRecord() {
		if (mMediaRecorder != null) {
			return;
		}
		if (mCamera == null) {
			openCamera();
		}
		if (mCamera == null) {
			return;
		}
		mStartTime = String.valueOf(System.currentTimeMillis());
		mRecordFile = new File(getRecordDir(), "PAL" + mStartTime + ".mp4");
		try {
			// Unlocking before setCamera lets MediaRecorder use the camera. The calls below follow
			// the order MediaRecorder requires: sources, then output format, then encoders and
			// their settings, then the output file, prepare and start.
			mCamera.unlock();
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setCamera(mCamera);
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setVideoSize(640, 480);
			mMediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
			mMediaRecorder.setOrientationHint(mOrientationHint);
			// The caller stops the clip at recordMaxTime; this only bounds a clip it never stops.
			mMediaRecorder.setMaxDuration((recordMaxTime + 1) * 1000);
			mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// releaseRecorder relocks the camera; with mMediaRecorder null afterwards, endRecord
			// and cancelRecord treat this as no clip.
			releaseRecorder();
			mRecordFile.delete();
			mRecordFile = null;
		}
	}

	/**
	 * Stops the clip and hands (path, start time, file name) to the listener; a clip that failed
	 * to record is deleted and not handed over.
	 */
	public void endRecord(PlayVideoListener listener) {
		if (mMediaRecorder == null) {
			return;
		}
		File file = mRecordFile;
		mRecordFile = null;
		boolean recorded = true;
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			recorded = false;
		}
		releaseRecorder();
		setFlash(false);
		if (!recorded) {
			file.delete();
		} else if (listener != null) {
			listener.callBackToPlayVideo(file.getAbsolutePath(), mStartTime, file.getName());
		}
	}

	public void cancelRecord(boolean deleteFile) {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// nothing recorded yet
			}
			releaseRecorder();
		}
		setFlash(false);
		if (deleteFile && mRecordFile != null) {
			mRecordFile.delete();
		}
		// With deleteFile false, the file stays on disk but the view forgets it.
		mRecordFile = null;
	}

	public void openflashlight() {
		setFlash(!isFlashOn);
	}

	public void switchCamera(boolean toFront) {
		isFrontCamera = toFront;
		// openCamera releases the current camera first, so the preview moves to the new one.
		openCamera();
	}

	private void setFlash(boolean on) {
		// The flag is set even without a camera; a camera that rejects the torch mode only logs
		// the error.
		isFlashOn = on;
		if (mCamera == null) {
			return;
		}
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(parameters);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void openCamera() {
		// Only one Camera object can hold a camera, so the old one is freed before another is
		// opened.
		releaseCamera();
		int cameraId = findCameraId(isFrontCamera);
		if (cameraId < 0) {
			return;
		}
		try {
			mCamera = Camera.open(cameraId);
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			// The preview angle below mirrors this for the front camera: a back sensor at 90°
			// gives 90, and a front sensor at 270° gives (360 − 270) % 360 = 90.
			mOrientationHint = info.orientation;
			// The screen is portrait: the preview is turned by the sensor angle, mirrored for the
			// front camera.
			mCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					? (360 - info.orientation) % 360 : info.orientation);
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure mCamera ends null; startRecord then tries to open again and returns if
			// that also fails.
			releaseCamera();
		}
	}

	/**
	 * The first camera facing the wanted way, else the first camera, else -1.
	 */
	private int findCameraId(boolean front) {
		int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		// With a back camera at 0 and a front camera at 1, asking for front returns 1. With only a
		// back camera it returns 0, and with none it returns −1.
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return count > 0 ? 0 : -1;
	}

	private void releaseCamera() {
		isFlashOn = false;
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mCamera.release();
			mCamera = null;
		}
	}

	private void releaseRecorder() {
		if (mMediaRecorder != null) {
			// reset before release returns the recorder to its idle state; lock then gives the
			// camera back to this view for preview and parameter changes.
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mCamera != null) {
			try {
				mCamera.lock();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private File getRecordDir() {
		File dir = getContext().getExternalFilesDir("record");
		if (dir == null) {
			dir = new File(getContext().getFilesDir(), "record");
		}
		dir.mkdirs();
		return dir;
	}
}
