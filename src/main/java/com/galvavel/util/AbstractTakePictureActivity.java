/*
 * Runs a camera screen that previews full-screen and, on a button tap or camera key, autofocuses
 * and saves one JPEG before finishing with its path. The activity lifecycle and SurfaceHolder
 * callbacks drive preview state: setViewFinder opens the camera on demand and starts the preview
 * once a surface exists and the activity is not pausing, while onPause stops the preview and
 * onStop releases the camera. The autofocus callback adjusts capture parameters and surface shape,
 * then requests the JPEG, which the picture callback stores and reports through setResult.
 */
package com.galvavel.util;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.galvavel.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a picture, returns RESULT_EXCEPTION if something went wrong or
 * RESULT_OK if there was a picture, the path of the file
 * tempPicture/picture.jpg in the files directory is returned under INPUT_KEY_FILENAME
 */
public abstract class AbstractTakePictureActivity extends Activity implements
        SurfaceHolder.Callback {
  private static final Logger logger = Logger.getLogger(AbstractTakePictureActivity.class);

  /**
   * App-defined result code for a failed save; the result then carries no Intent.
   */
  public static final int RESULT_EXCEPTION = RESULT_FIRST_USER;

  /**
   * Key of the extra holding the saved JPEG's absolute path when the result is RESULT_OK.
   */
  public static final String INPUT_KEY_FILENAME = "CAMERA_PICTURE";

  /**
   * Turned on by the first shutter request that finds an open camera and never turned off, so
   * repeated presses start no second capture.
   */
  private boolean startedSavingPicture = false;

  private int cameraLayout;
  private int cameraSurfaceId;
  private int takePictureButtonId;

  /**
   * Drawable ids chosen by the orientation listener: rounded 0, 90, 180 and 270 map to left,
   * upside-down, right and up-right in that order.
   */
  private int cameraLeftDrawable;
  private int cameraUpsideDownDrawable;
  private int cameraRightDrawable;
  private int cameraUpRightDrawable;

  private MyPictureCallback pictureCallback;
  private SurfaceView mSurfaceView;
  private OrientationEventListener mOrientationListener;
  /**
   * Non-null only between surfaceCreated and surfaceDestroyed; setViewFinder needs it to attach
   * the preview.
   */
  private SurfaceHolder mSurfaceHolder;
  /**
   * Guards stopPreview against a camera that is not previewing, and lets setViewFinder ignore a
   * repeated call with the current size.
   */
  private boolean mPreviewing;
  /**
   * While true, from onPause to onResume, setViewFinder leaves the camera untouched.
   */
  private boolean mPausing;
  private ImageButton takePictureButton;
  /**
   * Null until ensureCameraDevice opens it and again after onStop or a failed setPreviewDisplay.
   */
  private Camera mCameraDevice;
  private MyAutoFocusCallback mAutoFocusCallback;
  private File tempFile;
  /**
   * Most recent size accepted by setViewFinder; restartPreview replays it, and both are 0 before
   * any surface change.
   */
  private int mViewFinderWidth,mViewFinderHeight;
  /**
   * Latest raw sensor angle, -1 for unknown; feeds the picture rotation in the autofocus callback.
   */
  private int mLastOrientation;

  /**
   * @param cameraLayout id of the layout xml
   * @param cameraSurfaceId id of the surface inside of the layout xml R.id.cameraSurface
   * @param cameraLeftDrawable id of the drawable when the device is rotated 90 degrees, like upper corner on the left side when portrait
   */
  public AbstractTakePictureActivity(int cameraLayout, int cameraSurfaceId,
                                     int takePictureButtonId,
                                     int cameraLeftDrawable, int cameraUpsideDownDrawable, int cameraRightDrawable, int cameraUpRightDrawable) {
    // The system instantiates activities with no arguments, so concrete subclasses must call this
    // from their own no-argument constructor.
    this.cameraLayout = cameraLayout;
    this.cameraSurfaceId = cameraSurfaceId;
    this.takePictureButtonId = takePictureButtonId;
    this.cameraLeftDrawable = cameraLeftDrawable;
    this.cameraUpsideDownDrawable = cameraUpsideDownDrawable;
    this.cameraRightDrawable = cameraRightDrawable;
    this.cameraUpRightDrawable = cameraUpRightDrawable;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StaticUtil.register(this);
    initPictureStorage();
    // Must come before setContentView or the framework throws.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(cameraLayout);
    mSurfaceView = (SurfaceView) findViewById(cameraSurfaceId);
    SurfaceHolder holder = mSurfaceView.getHolder();
    holder.addCallback(this);
    // Legacy camera previews write straight into push-buffer surfaces, which older Android
    // releases require.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    takePictureButton = (ImageButton) findViewById(takePictureButtonId);
    takePictureButton.setOnClickListener(new MyOnClickListener());

    mAutoFocusCallback = new MyAutoFocusCallback();
    pictureCallback = new MyPictureCallback();

    // Active only from onResume to onPause; each event records the angle and swaps the shutter
    // icon to the matching drawable.
    mOrientationListener = new OrientationEventListener(this) {
      @Override
      public void onOrientationChanged(int orientation) {
        mLastOrientation = orientation;
        int round = roundOrientation(orientation);
        switch (round) {
          case 0:
            takePictureButton.setImageResource(cameraLeftDrawable);
            takePictureButton.postInvalidate();
            break;
          case 90:
            takePictureButton.setImageResource(cameraUpsideDownDrawable);
            takePictureButton.postInvalidate();
            break;
          case 180:
            takePictureButton.setImageResource(cameraRightDrawable);
            takePictureButton.postInvalidate();
            break;
          case 270:
            takePictureButton.setImageResource(cameraUpRightDrawable);
            takePictureButton.postInvalidate();
            break;
        }
      }
    };
  }

  private void initPictureStorage() {
    File filesDir = getFilesDir();
    if (!filesDir.exists()) {
      filesDir.mkdirs();
    }
    File temp = new File(filesDir, "tempPicture");
    if (!temp.exists()) {
      temp.mkdirs();
    }
    // Nothing is created at this path until a picture is written.
    tempFile = new File(temp, "picture.jpg");
  }

  /**
   * Round orientation to 0, 90, 180 or 270 degrees
   */
  public static int roundOrientation(int orientationInput) {
    // Nearest multiple of 90 with 45 rounding up: 60 gives 90, 200 gives 180, 320 wraps to 0.
    int orientation = orientationInput;
    if (orientation == -1) {
      orientation = 0;
    }
    // Brings sums like 300 + 90 = 390 back to 30, which rounds to 0; negative inputs other than -1
    // stay negative and yield 0 from the first branch.
    orientation = orientation % 360;
    int retVal;
    if (orientation < (0 * 90) + 45) {
      retVal = 0;
    } else if (orientation < (1 * 90) + 45) {
      retVal = 90;
    } else if (orientation < (2 * 90) + 45) {
      retVal = 180;
    } else if (orientation < (3 * 90) + 45) {
      retVal = 270;
    } else {
      retVal = 0;
    }

    return retVal;
  }

  @Override
  protected void onPause() {
    // Raised first so surface callbacks during the pause cannot restart the preview.
    mPausing = true;
    mOrientationListener.disable();
    stopPreview();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mPausing = false;
    mOrientationListener.enable();
    // Returns early while the surface has zero size, which leaves the first preview start to
    // surfaceChanged.
    restartPreview();
  }

  @Override
  public void onStop() {
    stopPreview();
    // Frees the camera for other apps; a later setViewFinder call reopens it.
    closeCamera();
    super.onStop();
  }

  private void closeCamera() {
    if (mCameraDevice != null) {
      mCameraDevice.release();
      mCameraDevice = null;
      mPreviewing = false;
    }
  }

  private void restartPreview() {
    SurfaceView surfaceView = mSurfaceView;
    if (surfaceView == null) {
      return;
    }
    if (surfaceView.getWidth() == 0
            || surfaceView.getHeight() == 0) {
      return;
    }

    // Restores full size, dropping the aspect-ratio adjustment from the last capture, before
    // restarting.
    ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
    params.width = ViewGroup.LayoutParams.FILL_PARENT;
    params.height = ViewGroup.LayoutParams.FILL_PARENT;
    surfaceView.requestLayout();

    // true restarts the preview at the remembered size, since it was stopped in onPause.
    setViewFinder(mViewFinderWidth,mViewFinderHeight, true);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;

    switch (keyCode) {
      case KeyEvent.KEYCODE_CAMERA:
        // Returning true consumes the camera key so no default action follows.
        takePicture();
        result = true;
        break;
      default:
        result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  private class MyOnClickListener implements View.OnClickListener {
    public void onClick(View v) {
      takePicture();
    }
  }

  private void takePicture() {
    // Without an open camera (no usable surface yet, or it failed to open) the press is ignored.
    if (!startedSavingPicture && mCameraDevice != null) {
      startedSavingPicture = true;
      mCameraDevice.autoFocus(mAutoFocusCallback);
    }
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    // Only the first change after creation counts as a size change; later ones update the stored
    // size but keep the running preview.
    boolean sizeChanged = holder.isCreating();
    setViewFinder(w, h, sizeChanged);
  }

  public void surfaceCreated(SurfaceHolder holder) {
    mSurfaceHolder = holder;
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    stopPreview();
    mSurfaceHolder = null;
  }

  /**
   *
   * @param w width of the view
   * @param h height of the view
   * @param sizeChanged if the size of the preview changed
   */
  private void setViewFinder(int w, int h, boolean sizeChanged) {
    if (mPausing) {
      return;
    }

    if (mPreviewing &&
            w == mViewFinderWidth && h == mViewFinderHeight) {
      return;
    }

    // Opened ahead of the surface check, so the camera may stay held while no surface exists yet.
    if (!ensureCameraDevice()) {
      return;
    }

    if (mSurfaceHolder == null) {
      return;
    }

    if (isFinishing()) {
      return;
    }

    // Tested a second time after the camera open attempt.
    if (mPausing) {
      return;
    }

    // Saved even without a restart, so a later restartPreview uses the newest size.
    mViewFinderWidth = w;
    mViewFinderHeight = h;
    if (sizeChanged) {
      if (mPreviewing) {
        stopPreview();
      }
      try {
        mCameraDevice.setPreviewDisplay(mSurfaceHolder);
      } catch (Exception ex) {
        // A camera that cannot attach to the surface is given up; ensureCameraDevice opens a fresh
        // one on the next call.
        mCameraDevice.release();
        mCameraDevice = null;
        return;
      }
      Camera.Parameters p = mCameraDevice.getParameters();
      try {
        p.setPreviewSize(w, h);
        mCameraDevice.setParameters(p);
      } catch (RuntimeException e) {
        logger.error("Cannot set the preview size");
      }
      logger.info("calling mCameraDevice.startPreview");
      mCameraDevice.startPreview();
      mPreviewing = true;
    }
  }

  private void stopPreview() {
    // stopPreview on the camera is called only while a preview runs; the flag ends up false
    // regardless.
    if (mCameraDevice != null && mPreviewing) {
      mCameraDevice.stopPreview();
    }
    mPreviewing = false;
  }

  /**
   * Opens the default camera once when none is held and reports whether one is held afterwards.
   */
  private boolean ensureCameraDevice() {
    if (mCameraDevice == null) {
      try {
        mCameraDevice = Camera.open();
      } catch (RuntimeException e) {
        // Thrown when another app holds the camera.
        logger.error("Cannot open the camera", e);
      }
    }
    return mCameraDevice != null;
  }

  private class MyAutoFocusCallback implements Camera.AutoFocusCallback {
    /**
     * Called after autofocus whatever its outcome; focused is not consulted.
     */
    public void onAutoFocus(boolean focused, Camera cam) {
      Camera.Parameters parameters = cam.getParameters();
      parameters.set("jpeg-quality", 85);
      // Rotation is the last angle plus 90, rounded; at 170 degrees that is 260, giving 270.
      parameters.set("rotation", roundOrientation(mLastOrientation + 90));
      {
        Camera.Size size = parameters.getPictureSize();
        Camera.Size previewSize = parameters.getPreviewSize();
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        // Compares the two aspect ratios by cross-multiplying, then shrinks the surface width if
        // the picture is narrower, else its height. Picture 1600x1200 with preview 480x320: 512000
        // is not below 576000, so height becomes 1200*480/1600 = 360.
        if (size.width * previewSize.height < previewSize.width * size.height) {
          layoutParams.width = size.width * previewSize.height / size.height;
        } else {
          layoutParams.height = size.height * previewSize.width / size.width;
        }
        mSurfaceView.requestLayout();
      }
      cam.setParameters(parameters);
      // Only the JPEG callback is passed, so onPictureTaken gets compressed JPEG data.
      cam.takePicture(null, null, pictureCallback);
    }
  }

  private final class MyPictureCallback
          implements Camera.PictureCallback {
    public void onPictureTaken(
            final byte[] data, final Camera camera) {
      try {
        // Truncates any earlier picture at the same path.
        StringUtil.writeBytes(new FileOutputStream(tempFile), data);
        Bundle results = new Bundle();
        results.putString(INPUT_KEY_FILENAME, tempFile.getAbsolutePath());

        Intent i = new Intent();
        i.putExtras(results);
        setResult(RESULT_OK, i);
        finish();
      } catch (Exception e) {
        logger.error("Cannot take picture", e);
        // Failure still finishes the activity, with the error code and no path.
        setResult(RESULT_EXCEPTION);
        finish();
      }
    }
  }
}
