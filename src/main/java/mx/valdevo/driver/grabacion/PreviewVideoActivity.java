/*
 * Shows a live camera preview on a SurfaceView and configures a MediaRecorder on the same camera.
 * Nothing happens in onCreate beyond registering the surface callback. Each surfaceChanged
 * releases any earlier camera, opens the default camera, and calls startRecording, which sets
 * orientation, sizes and focus, starts the preview, unlocks the camera and hands it to a new
 * MediaRecorder. The camera handle is a static field, so releaseCameraAndPreview (from onStop and
 * each surfaceChanged) and stopRecording act on a handle shared by every instance.
 */
package mx.valdevo.driver.grabacion;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.IOException;
import java.util.List;

import mx.valdevo.driver.R;

public class PreviewVideoActivity extends AppCompatActivity implements SurfaceHolder.Callback{

    private MediaRecorder mMediaRecorder;
    /**
     * Static, so a release by any instance clears the handle for all of them.
     */
    private static Camera mServiceCamera;
    private SurfaceHolder mSurfaceHolder;
    @BindView(R.id.surfaceViewPreview)
    SurfaceView surfaceViewPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);

        ButterKnife.bind(this);

        surfaceViewPreview.setVisibility(View.VISIBLE);
        mSurfaceHolder = surfaceViewPreview.getHolder();
        // The camera is opened only in surfaceChanged, which the system calls at least once after
        // surfaceCreated with the surface's size.
        mSurfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {


    }

    /**
     * Called on every size or format change; each call releases the previous handle before it
     * opens the camera again.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


        releaseCameraAndPreview();
        // Camera.open() with no argument opens the first back-facing camera.
        mServiceCamera = Camera.open();
        startRecording();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("OnStop", "CAMERAPREVIEW");
        // Releasing here frees the camera while the screen is hidden; it is opened again when the
        // surface reports a size.
        releaseCameraAndPreview();
    }

    /**
     * The recorder is released first, then lock() takes the camera back from the recorder, which
     * startRecording unlocked, before preview stops and the camera is released. The whole block is
     * skipped when there is no camera, so repeated calls do nothing.
     */
    private void releaseCameraAndPreview() {
        if (mServiceCamera != null) {
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
            }
            mServiceCamera.lock();
            mServiceCamera.stopPreview();
            mServiceCamera.release();
            mServiceCamera = null;
            mMediaRecorder = null;
        }
    }

    /**
     * Returns true when the preview is running and the recorder is configured. It returns false
     * when attaching the preview throws IOException or when any step throws IllegalStateException.
     */
    public boolean startRecording() {

        try {
            Log.e("CAMERA","startRecording");
            // Rotates only the on-screen preview by 90 degrees; the recorder's output gets its own
            // hint through setOrientationHint.
            mServiceCamera.setDisplayOrientation(90);

            Camera.Parameters params = mServiceCamera.getParameters();

            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            mServiceCamera.setParameters(params);
            Camera.Parameters cParams = mServiceCamera.getParameters();
            List<Camera.Size> listSize = cParams.getSupportedPreviewSizes();
            List<Camera.Size> listSizesPicture = cParams.getSupportedPictureSizes();
            int mPreviewSizeIndex = listSize.size()/2;
            // Uses the last supported preview size and the first supported picture size. With four
            // preview sizes, the entry at index 3 is used; the order of both lists comes from the
            // device.
            Camera.Size mPreviewSize = listSize.get(listSize.size()-1);
            Camera.Size sizePicture = listSizesPicture.get(0);
            cParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            cParams.setPreviewFormat(ImageFormat.NV21);
            cParams.setPictureSize(sizePicture.width, sizePicture.height);

            cParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            cParams.set("cam_mode", 1);
            cParams.setRotation(90);
            mServiceCamera.setParameters(cParams);

            // The high-quality profile for the default camera supplies format, codecs, size and
            // bit rates to setProfile.
            CamcorderProfile cpHigh = CamcorderProfile
                    .get(CamcorderProfile.QUALITY_HIGH);

            try {
                mServiceCamera.setPreviewDisplay(mSurfaceHolder);
                mServiceCamera.startPreview();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return false;
            }

            // unlock must come before setCamera so the recorder can take the camera;
            // releaseCameraAndPreview reverses it with lock.
            mServiceCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOrientationHint(90);
            mMediaRecorder.setCamera(mServiceCamera);
            // Audio and video sources are set before setProfile, since the profile also sets the
            // output format and encoders, which need the sources first.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
            mMediaRecorder.setProfile(cpHigh);

            mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());

            return true;
        } catch (IllegalStateException e) {
            Log.e("h", "::-" + e.getMessage());
            return false;
        }

    }

    /**
     * Stops and resets the recorder, stops the preview, then releases each object that is not
     * null. If any step throws, both fields are simply cleared, and no further release is
     * attempted.
     */
    public void stopRecording() {

        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();// stop the recording
                mMediaRecorder.reset();
                Log.e("OnStop", "CAMERAPREVIEW3");

            }
            if (mServiceCamera != null) {
                mServiceCamera.stopPreview();
                Log.e("OnStop", "CAMERAPREVIEW4");

            }
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
                Log.e("OnStop", "CAMERAPREVIEW5");

            }
            if (mServiceCamera != null) {
                mServiceCamera.release();
                mServiceCamera = null;
                Log.e("OnStop", "CAMERAPREVIEW6");

            }
        } catch (IllegalStateException e) {
            mMediaRecorder = null;
            mServiceCamera = null;
            Log.e("OnStop", "CAMERAPREVIEW7");
        } catch (Exception e) {
            mMediaRecorder = null;
            mServiceCamera = null;
            Log.e("OnStop", "CAMERAPREVIEW8");
        }

    }
}
