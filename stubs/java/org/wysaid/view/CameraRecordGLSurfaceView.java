// Stand-in for org.wysaid.view.CameraRecordGLSurfaceView (android-gpuimage-plus): records the
// open camera and the microphone to an MP4 file through android.media.MediaRecorder.
package org.wysaid.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {
    public interface StartRecordingCallback {
        void startRecordingOver(boolean success);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }

    private MediaRecorder mRecorder;

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Creates the file and starts writing it; reports on this thread whether it began. */
    public void startRecording(String filename, StartRecordingCallback callback) {
        Camera camera = cameraInstance().getCameraDevice();
        boolean ok = false;
        if (camera != null && mRecorder == null) {
            mRecorder = new MediaRecorder();
            try (RandomAccessFile file = new RandomAccessFile(filename, "rw")) {
                camera.unlock();
                mRecorder.setCamera(camera);
                mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                if (mRecordWidth > 0 && mRecordHeight > 0) mRecorder.setVideoSize(mRecordWidth, mRecordHeight);
                mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mRecorder.setOutputFile(file.getFD());
                mRecorder.prepare();
                mRecorder.start();
                ok = true;
            } catch (IOException | RuntimeException e) {
                stopRecorder(camera);
            }
        }
        if (callback != null) callback.startRecordingOver(ok);
    }

    /** Finishes the file, then reports on this thread. */
    public void endRecording(EndRecordingCallback callback) {
        Camera camera = cameraInstance().getCameraDevice();
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stopped before any frame was written
            }
            stopRecorder(camera);
        }
        if (callback != null) callback.endRecordingOK();
    }

    private void stopRecorder(Camera camera) {
        mRecorder.release();
        mRecorder = null;
        if (camera != null) camera.lock();
    }
}
