/*
 * Records one video of up to 60 seconds from the camera into an MP4 file on external storage, then
 * returns its path and capture time to the calling activity as a result. A surface callback opens
 * the camera and shows a preview. The record button moves takeVideo from 0 to 1 through
 * startVideoRecorder and prepareVideoRecorder, which release the preview camera, reopen it for a
 * MediaRecorder and start a one-second countdown through the handler. Recording ends on a second
 * button press, on the Timer task after MAX_VIDEO_TIME, or on a recorder error, and each of these
 * reaches stopVideoRecorder. returnVideoPath finishes the activity, returning the file only if
 * recording had already stopped and deleting an unfinished one.
 */
package cn.com.dorrario.UMOHN.capture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.UMOApplication;
import cn.com.dorrario.UMOHN.common.UMOActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 采集视频
 *
 */
public class VideoRecorder extends UMOActivity implements SurfaceHolder.Callback {
    /**
     * Recording limit in milliseconds, passed both to setMaxDuration and to the Timer task as its
     * delay, so 60000 gives one minute.
     */
    private static final int MAX_VIDEO_TIME = 60000;

    private Camera camera;
    private MediaRecorder mediaRecorder;

    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView = null;
    private Button button = null;
    private ImageView imageView = null;
    private TextView textView = null;
    private TextView txtTip = null;

    /**
     * True from startPreview in startCamera until stopCamera, so startCamera stops a running
     * preview before restarting it.
     */
    private boolean previewRunning;
    private File videoFile;
    /**
     * Set as soon as a file is chosen and cleared on failure, discard or retake; while it is
     * non-null the button's start case does nothing, so only one video is taken per visit.
     */
    private String videoPath = null;
    /**
     * Capture time as "yyyy-MM-dd HH:mm:ss", set from the same Date as the file name.
     */
    private String videoTime = null;
    private boolean isRecording = false;

    /**
     * 0 while idle, 1 from prepareVideoRecorder until a stop or a failed start; it selects what
     * the record button does.
     */
    private int takeVideo = 0;
    /**
     * Created per recording and cancelled, then nulled, in stopVideoRecorder, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.video_recorder_layout);

        surfaceView = (SurfaceView) findViewById(R.id.video_recorder_surface);
        button = (Button) findViewById(R.id.video_recorder);
        imageView = (ImageView) findViewById(R.id.video_rec_img);
        textView = (TextView) findViewById(R.id.video_rec_time);
        txtTip = (TextView) findViewById(R.id.video_recorder_tip);

        // The top button leaves the screen through returnVideoPath, the same way as the back key.
        mMenuButton.setText(getString(R.string.back));
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnVideoPath();
            }
        });
        mDownButton.setVisibility(View.GONE);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer surface type, which camera preview needs on older Android versions; later
        // versions set it on their own.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        takeVideo = 0;

        button.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View view) {
                                         // Case 0 starts only if no file has been chosen yet. Case
                                         // 1 stops, then returns the finished file:
                                         // stopVideoRecorder has already cleared isRecording, so
                                         // returnVideoPath keeps videoPath and videoTime and puts
                                         // them in the result instead of deleting them.
                                         switch (takeVideo){
                                             case 0:
                                                 if(videoPath == null){
                                                     startVideoRecorder();
                                                 }

                                                 break;
                                             case 1:
                                                 stopVideoRecorder();
                                                 takeVideo = 0;
                                                 returnVideoPath();

                                                 break;
                                         }
                                      }
                                  });
    }

     /**
      * Ends the activity with result code 1077. If a recording is still running, it is stopped,
      * its file deleted and both fields cleared, so the extras become the placeholders "noimg" and
      * "noTim". A recording that stopped earlier keeps its path and time.
      */
     private void returnVideoPath(){
        if(isRecording){
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Thrown when nothing was recorded yet; the file is deleted below either way.
                e.printStackTrace();
            }
            mediaRecorder.release();
            // Nulled before stopVideoRecorder so that method skips its own stop and release on a
            // recorder already released here.
            mediaRecorder = null;
            // Cancels the backup stop and ends the countdown.
            stopVideoRecorder();

            videoPath = null;
            if(videoFile != null && videoFile.exists()){
                videoFile.delete();
            }
            videoTime = null;
        }
        // Releases whichever camera is still open, the preview one or the recording one.
        stopCamera();

        Intent intent = new Intent();
        if(videoPath != null && videoTime != null) {
            intent.putExtra("videoPath", videoPath);
            intent.putExtra("videoTime", videoTime);
        }else{
            intent.putExtra("videoPath", "noimg");
            intent.putExtra("videoTime", "noTim");
        }

        setResult(1077, intent);
        finish();
     }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leads out through returnVideoPath; returning true for every key code also swallows
        // all other keys.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            returnVideoPath();
        }

        return true;
    }

    /**
     * 开启摄像头
     */
    private void prepareCamera(){
        // Called from surfaceCreated; if attaching the preview surface fails, the camera is
        // released and left null.
        camera = Camera.open();
        try{
            camera.setPreviewDisplay(surfaceHolder);
        }catch(IOException e){
            camera.release();
            camera = null;
            e.printStackTrace();
        }
    }

    /**
     * 开启预览功能
     */
    private void startCamera(){
        // Called from surfaceChanged, possibly more than once; a running preview is stopped so it
        // restarts on the current surface with the 90-degree rotation.
        if(previewRunning){
            camera.stopPreview();
        }

        try{
            camera.setPreviewDisplay(surfaceHolder);
            camera.setDisplayOrientation(90);
            camera.startPreview();
            previewRunning = true;
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * 关闭摄像头
     */
    private void stopCamera(){
        if(camera != null){
            camera.stopPreview();
            camera.release();
            camera = null;
            previewRunning = false;
        }
    }

    /**
     * 开始录制视频
     */
    private void startVideoRecorder(){
        // The preview camera is released here because prepareVideoRecorder opens the camera again,
        // and Camera.open fails while another client holds it.
        stopCamera();
        // When storage is not mounted, getSDStatus has already shown its dialog, and the activity
        // still finishes at once.
        if(!getSDStatus()){
            finish();
            return;
        }
        String video_dir = Environment.getExternalStorageDirectory() + "/UMO/Cache/Capture/VIDEOS";
        File video_dirs = new File(video_dir);
        if(!video_dirs.exists()){
            video_dirs.mkdirs();
        }
        // The file is named VIDEO_, then an 8-digit date, an underscore, a 6-digit time and .mp4,
        // inside the VIDEOS folder; getVideoFileName also sets videoTime as a side effect.
        videoPath = video_dir + "/" + getVideoFileName();
        videoFile = new File(videoPath);
        if(!videoFile.exists()){
            try{
                videoFile.createNewFile();
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        prepareVideoRecorder();
    }

    /**
     * 获取Video文件名、生成录像时间
     */
    private String getVideoFileName(){
        // Both formats read this one Date, so the file name and videoTime name the same second;
        // the quoted 'VIDEO' is literal text in the pattern.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'VIDEO'_yyyyMMdd_HHmmss");

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        videoTime = "" + df.format(date);

        return dateFormat.format(date) + ".mp4";
    }

    /**
     *  提示插入SD卡
     */
    private boolean getSDStatus(){
        boolean isExists = false;
        String sdStatus = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts as usable. Any other state shows a dialog whose OK button also
        // finishes the activity, and false is returned at once without waiting for the dialog.
        if(sdStatus.equals(Environment.MEDIA_MOUNTED)){
            isExists = true;
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.alert_sd_disable));
            builder.setPositiveButton(getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

        return isExists;
    }

     /**
     * 启动录像机
     */
    private void prepareVideoRecorder(){
        // Reset to 0 if prepare or start throws below.
        takeVideo = 1;//标记进入录制状态
        if(timer == null){
            timer = new Timer();
        }
        mediaRecorder = new MediaRecorder();
        // A fresh Camera instance; the caller has already released the preview one.
        camera = Camera.open();

        if(camera != null){
            camera.setDisplayOrientation(90);
            // unlock hands the camera over to MediaRecorder, which setCamera needs. The calls
            // below follow the order MediaRecorder requires: sources, then output format, then
            // size, frame rate and encoders, which throw if set before the format.
            camera.unlock();
            mediaRecorder.setCamera(camera);
        }

        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoSize(800, 480);
        mediaRecorder.setVideoFrameRate(15);

        // At 11 or above H264 is chosen; below it, H263.
        if(UMOApplication.sysVersion >= 11){
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        }else{
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
        }

        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // The orientation hint matches the 90-degree display rotation so that players show the
        // file upright.
        mediaRecorder.setOrientationHint(90);
        // The recorder stops itself at MAX_VIDEO_TIME, and the Timer task below also posts a stop
        // at the same moment.
        mediaRecorder.setMaxDuration(MAX_VIDEO_TIME);
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());

        button.setBackgroundResource(R.drawable.is_video_recording);
        txtTip.setText(getString(R.string.is_recording));
        // The button stays disabled until the first countdown message, carrying arg2 1, enables it
        // a second later, so a quick double tap cannot stop a recording that has not started.
        button.setClickable(false);

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        }catch (IOException e){
            e.printStackTrace();
            // Nothing records: the recorder and camera are let go and the button starts again.
            mediaRecorder.release();
            mediaRecorder = null;
            stopCamera();
            stopVideoRecorder();
            takeVideo = 0;
            videoPath = null;
            button.setClickable(true);
            return;
        }

        isRecording = true;

        // First countdown tick: what 1078, obj 59 seconds left, and arg2 1 to enable the button,
        // posted one second after start.
        Message message = Message.obtain();
        message.what = 1078;
        message.obj = 59;
        message.arg2 = 1;

        handler.sendMessageDelayed(message, 1000);

        // Backup stop after MAX_VIDEO_TIME. The task runs on the Timer's own thread and only posts
        // message 1024, leaving the recorder to the handler.
        timer.schedule(new VideoRecListener(), MAX_VIDEO_TIME);

        // An error reported during recording ends it through the same stop path.
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                stopVideoRecorder();
            }
        });
    }

    /**
     * 停止录制、释放对象
     */
    private void stopVideoRecorder(){
        // Cancelling the timer drops the pending automatic stop.
        if(timer != null){
            timer.cancel();
            timer = null;
        }

        // Clearing isRecording ends the countdown: the next 1078 message sees false and posts no
        // successor.
        isRecording = false;
        button.setBackgroundResource(R.drawable.start_video_recorder);
        txtTip.setText(getString(R.string.press_start_record));

        // Null when recording never started or returnVideoPath has already released it, so each
        // recorder is stopped only once.
        if(mediaRecorder != null){
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;

            stopCamera();
        }
    }

    /**
     * 重新记录视频
     */
    private void reTakeVideo(){
        // Asks before discarding. On OK the existing file is deleted, the time display and icon
        // are reset to a full minute, and a new recording starts with a fresh file.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert_re_video));
        builder.setMessage(getString(R.string.alert_confirm_del));
        builder.setNegativeButton(getString(R.string.confirm_no), null);
        builder.setPositiveButton(getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(videoPath != null && videoFile.exists()){
                    videoFile.delete();
                    videoPath = null;
                }
                textView.setText("01:00");
                imageView.setImageResource(R.drawable.recording_icon_light);
                startVideoRecorder();
            }
        });
        builder.create().show();
    }

    /**
     * Runs on the thread that created the activity, so work from the Timer thread reaches the UI
     * and recorder here as messages: 1024 stops recording and 1078 is one countdown tick.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1024){
                stopVideoRecorder();
            }else if(msg.what == 1078){//更新录制时间
                if(isRecording){
                    if(msg.arg2 == 1){//避免过程Button被重复点击
                        button.setClickable(true);
                    }

                    // obj holds the seconds left. 59 shows "00:59" with the light icon, 58 shows
                    // "00:58" with the normal one, and 9 is padded to "00:09", so the icon blinks
                    // each second.
                    int recordTime = (Integer)msg.obj;
                    String seconds = "" + recordTime;

                    if(recordTime < 10){
                        seconds = "0" + seconds;
                    }

                    textView.setText("00:" + seconds);

                    if(recordTime % 2 != 0){
                        imageView.setImageResource(R.drawable.recording_icon_light);
                    }else if(recordTime % 2 == 0){
                        imageView.setImageResource(R.drawable.recording_icon_nor);
                    }

                    // Later ticks carry no arg2, so the button is enabled only once; the chain
                    // stops when isRecording turns false.
                    Message message = Message.obtain();
                    message.what = 1078;
                    message.obj = recordTime -1;

                    handler.sendMessageDelayed(message, 1000);
                }
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder){
        prepareCamera();
    }
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Starts the preview whenever the surface size or format changes, after surfaceCreated has
        // opened the camera.
        startCamera();
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stopCamera();
    }

    /**
     * Runs once, MAX_VIDEO_TIME after scheduling, and posts a stop only if a recorder still
     * exists.
     */
    class VideoRecListener extends TimerTask{
        @Override
        public void run() {
            //视频达到最长时间，自动停止
            if(mediaRecorder != null){
                handler.sendEmptyMessage(1024);
            }
        }
    }
}
