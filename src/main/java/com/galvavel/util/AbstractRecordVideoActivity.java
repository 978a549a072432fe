/*
 * Shows a full-screen camera preview and captures one still JPEG when the on-screen button or the
 * hardware camera key is pressed, then finishes with the file path as its result. Surface
 * callbacks and onResume pass sizes to setViewFinder, which opens the camera lazily and starts the
 * preview; onPause stops the preview and onStop also releases the camera. A shutter request starts
 * autofocus, whose callback sets JPEG quality, rotation and the view's aspect ratio before
 * capturing, and the picture callback writes the bytes and sets the result. mPausing, mPreviewing
 * and mCameraDevice are shared by all these callbacks.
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
public abstract class AbstractRecordVideoActivity extends Activity implements
        SurfaceHolder.Callback {
  private static final Logger logger = Logger.getLogger(AbstractRecordVideoActivity.class);

  /**
   * Result code set when writing the picture throws; no Intent data comes with it.
   * RESULT_FIRST_USER is the first value Android leaves for app-defined codes.
   */
  public static final int RESULT_EXCEPTION = RESULT_FIRST_USER;

  /**
   * Extra key under which the absolute path of the written JPEG is returned with RESULT_OK.
   */
  public static final String INPUT_KEY_FILENAME = "CAMERA_PICTURE";

  /**
   * Set on the first shutter request with an open camera and never cleared, so a second button
   * press or camera key press starts no second autofocus and capture.
   */
  private boolean startedSavingPicture = false;

  private int cameraLayout;
  private int cameraSurfaceId;
  private int takePictureButtonId;

  /**
   * Shutter-button icons keyed by rounded orientation: 0 uses left, 90 upside-down, 180 right and
   * 270 up-right.
   */
  private int cameraLeftDrawable;
  private int cameraUpsideDownDrawable;
  private int cameraRightDrawable;
  private int cameraUpRightDrawable;

  private MyPictureCallback pictureCallback;
  private SurfaceView mSurfaceView;
  private OrientationEventListener mOrientationListener;
  /**
   * Set in surfaceCreated and cleared in surfaceDestroyed; while null, setViewFinder cannot start
   * a preview.
   */
  private SurfaceHolder mSurfaceHolder;
  /**
   * True from a successful startPreview until the next stopPreview or release; lets stopPreview
   * skip the camera call and lets setViewFinder skip a repeat of the same size.
   */
  private boolean mPreviewing;
  /**
   * True from onPause until onResume; setViewFinder returns at once while it is set, so surface
   * callbacks in that window neither open the camera nor start a preview.
   */
  private boolean mPausing;
  private ImageButton takePictureButton;
  /**
   * Opened lazily by ensureCameraDevice and released in onStop or when setPreviewDisplay fails;
   * null means no camera is held.
   */
  private Camera mCameraDevice;
  private MyAutoFocusCallback mAutoFocusCallback;
  /**
   * Fixed path tempPicture/picture.jpg under the app files directory, overwritten by every
   * capture.
   */
  private File tempFile;
  /**
   * Last size accepted by setViewFinder, reused by restartPreview after a resume; both stay 0
   * until the first surface change.
   */
  private int mViewFinderWidth, mViewFinderHeight;
  /**
   * Raw degrees from the latest orientation event, or -1 when the sensor reports an unknown
   * orientation; stays 0 if no event has arrived.
   */
  private int mLastOrientation;

  /**
   * @param cameraLayout id of the layout xml
   * @param cameraSurfaceId id of the surface inside of the layout xml R.id.cameraSurface
   * @param cameraLeftDrawable id of the drawable when the device is rotated 90 degrees, like upper corner on the left side when portrait
   */
  public AbstractRecordVideoActivity(int cameraLayout, int cameraSurfaceId,
                                             int takePictureButtonId,
                                             int cameraLeftDrawable,
                                             int cameraUpsideDownDrawable,
                                             int cameraRightDrawable,
                                             int cameraUpRightDrawable) {
    // Android creates activities through a no-argument constructor, so a concrete subclass needs
    // one that passes its own resource ids here.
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
    // requestWindowFeature has to run before setContentView, otherwise the framework throws.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(cameraLayout);
    mSurfaceView = (SurfaceView) findViewById(cameraSurfaceId);
    SurfaceHolder holder = mSurfaceView.getHolder();
    holder.addCallback(this);
    // Push-buffer surfaces are what the legacy camera preview needs on older Android releases.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    takePictureButton = (ImageButton) findViewById(takePictureButtonId);
    takePictureButton.setOnClickListener(new MyOnClickListener());

    mAutoFocusCallback = new MyAutoFocusCallback();
    pictureCallback = new MyPictureCallback();

    // Receives events only while enabled between onResume and onPause; each stores the raw angle
    // for the capture rotation and swaps the button icon for the rounded one.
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

  /**
   * Only builds the path; the file itself appears when the first picture is written.
   */
  private void initPictureStorage() {
    File filesDir = getFilesDir();
    if (!filesDir.exists()) {
      filesDir.mkdirs();
    }
    File temp = new File(filesDir, "tempPicture");
    if (!temp.exists()) {
      temp.mkdirs();
    }
    tempFile = new File(temp, "picture.jpg");
  }

  /**
   * Round orientation to 0, 90, 180 or 270 degrees
   */
  public static int roundOrientation(int orientationInput) {
    // Picks the nearest multiple of 90, with 45 going up: 0-44 gives 0, 45-134 gives 90, 135-224
    // gives 180, 225-314 gives 270 and 315-359 wraps to 0.
    int orientation = orientationInput;
    // -1 is OrientationEventListener's unknown value and is treated as 0.
    if (orientation == -1) {
      orientation = 0;
    }
    // Folds sums such as 280 + 90 = 370 from the autofocus callback back into range: 370 becomes
    // 10, which rounds to 0. Other negative inputs stay negative and land in the first branch,
    // giving 0.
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
    // Set before stopping the preview so surface callbacks arriving during the pause return early
    // in setViewFinder.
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
    // Does nothing until the surface has a laid-out size, so the first preview after onCreate is
    // started by surfaceChanged instead.
    restartPreview();
  }

  @Override
  public void onStop() {
    stopPreview();
    // Released here rather than in onPause; after a stop, the next setViewFinder call opens the
    // camera again.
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
    if (surfaceView.getWidth() == 0 || surfaceView.getHeight() == 0) {
      return;
    }

    // Undoes the aspect-ratio shrink made in the autofocus callback before the preview restarts.
    ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
    params.width = ViewGroup.LayoutParams.FILL_PARENT;
    params.height = ViewGroup.LayoutParams.FILL_PARENT;
    surfaceView.requestLayout();

    // Passing true forces a restart at the stored size, since onPause stopped the preview.
    setViewFinder(mViewFinderWidth, mViewFinderHeight, true);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;

    switch (keyCode) {
      // The camera key is consumed here so the system does not act on it too; other keys get the
      // default handling.
      case KeyEvent.KEYCODE_CAMERA:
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
    // isCreating is true only for the change that follows surface creation, so later size changes
    // store the new size without restarting the preview.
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
   * @param w width of the view
   * @param h height of the view
   * @param sizeChanged if the size of the preview changed
   */
  private void setViewFinder(final int w, final int h, final boolean sizeChanged) {
    if (mPausing) {
      return;
    }

    // Already previewing at this exact size, so there is nothing to redo.
    if (mPreviewing &&
            w == mViewFinderWidth && h == mViewFinderHeight) {
      return;
    }

    // The camera is opened before the surface check, so it may be held even when the preview
    // cannot start yet.
    if (!ensureCameraDevice()) {
      return;
    }

    if (mSurfaceHolder == null) {
      return;
    }

    if (isFinishing()) {
      return;
    }

    if (mPausing) {
      return;
    }

    // Stored even when sizeChanged is false, so restartPreview later uses the latest surface size.
    mViewFinderWidth = w;
    mViewFinderHeight = h;
    if (sizeChanged) {
      if (mPreviewing) {
        stopPreview();
      }
      try {
        mCameraDevice.setPreviewDisplay(mSurfaceHolder);
      } catch (Exception ex) {
        // Without a display the camera is released and nulled; the next setViewFinder call opens
        // it afresh. mPreviewing is already false at this point.
        mCameraDevice.release();
        mCameraDevice = null;
        return;
      }
      Camera.Parameters p = mCameraDevice.getParameters();
      // A size the device does not support throws; that is only logged and the preview starts at
      // the camera's current size.
      try {
        p.setPreviewSize(w, h);
        mCameraDevice.setParameters(p);
      } catch (Exception e) {
        logger.debug("Cannot set the preview size", e);
      }
      logger.debug("calling mCameraDevice.startPreview");
      mCameraDevice.startPreview();
      mPreviewing = true;
    }
  }

  private void stopPreview() {
    // Calls into the camera only while a preview runs; the flag is cleared either way.
    if (mCameraDevice != null && mPreviewing) {
      mCameraDevice.stopPreview();
    }
    mPreviewing = false;
  }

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

  /**
   * Runs once autofocus ends, whether or not focus succeeded; the focused flag is ignored.
   */
  private class MyAutoFocusCallback implements Camera.AutoFocusCallback {
    public void onAutoFocus(final boolean focused, final Camera cam) {
      Camera.Parameters parameters = cam.getParameters();
      parameters.set("jpeg-quality", 85);
      // Capture rotation is the last orientation plus 90, rounded: held at 10 degrees gives 100,
      // which rounds to 90; an unknown -1 gives 89, also 90.
      parameters.set("rotation", roundOrientation(mLastOrientation + 90));
      {
        Camera.Size size = parameters.getPictureSize();
        Camera.Size previewSize = parameters.getPreviewSize();
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        // Cross-multiplied ratio test: when the picture is narrower than the preview the width
        // shrinks, otherwise the height. Example: picture 2048x1536 and preview 800x480 give
        // 983040 < 1228800, so width becomes 2048*480/1536 = 640.
        if (size.width * previewSize.height < previewSize.width * size.height) {
          layoutParams.width = size.width * previewSize.height / size.height;
        } else {
          layoutParams.height = size.height * previewSize.width / size.width;
        }
        mSurfaceView.requestLayout();
      }
      cam.setParameters(parameters);
      // Only the third, JPEG callback is given, so pictureCallback receives compressed bytes; no
      // shutter or raw callback runs.
      cam.takePicture(null, null, pictureCallback);
    }
  }

  private final class MyPictureCallback implements Camera.PictureCallback {
    public void onPictureTaken(
            final byte[] data, final Camera camera) {
      try {
        // A new FileOutputStream truncates the file, replacing the previous picture.
        StringUtil.writeBytes(new FileOutputStream(tempFile), data);
        Bundle results = new Bundle();
        results.putString(INPUT_KEY_FILENAME, tempFile.getAbsolutePath());

        Intent i = new Intent();
        i.putExtras(results);
        setResult(RESULT_OK, i);
        finish();
      } catch (Exception e) {
        logger.error("Cannot take picture", e);
        setResult(RESULT_EXCEPTION);
        finish();
      }
    }
  }
}
