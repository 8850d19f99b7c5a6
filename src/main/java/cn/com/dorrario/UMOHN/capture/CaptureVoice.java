/*
 * Records, plays and deletes short voice clips. Holding the button records, releasing saves the
 * clip if it lasted at least a second, and the clip list plus count live in static fields shared
 * with the page that opened this one. VoiceListAdapter calls back for playing, stopping and
 * showing the hint. Back or the menu button returns the count and file paths as the result and
 * saves the count for the next visit.
 */
package cn.com.dorrario.UMOHN.capture;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 旧版拍照表单的录音页：按住录音（1–30秒，最多3段），点击播放，长按删除；
 * 返回时把段数（字符串）和文件路径交给拍照页。
 */
public class CaptureVoice extends UMOActivity implements VoiceListAdapter.PlayAudioInterface,
		VoiceListAdapter.UIRefreshInterface {
	/**
	 * Static, so clips survive from one visit to the next within the process. The adapter shows
	 * this same list.
	 */
	static List<VoiceDossier> pList = new ArrayList<VoiceDossier>();
	static int photo_numberVoice = 0;
	/**
	 * The working count while this screen is open. backToPhoto copies it into photo_numberVoice.
	 */
	static int numberVoice = 0;

	private ImageView hintImage = null;
	private Button voiceButton = null;
	private VoiceListAdapter adapter = null;
	private MediaRecorder mediaRecorder = null;
	private MediaPlayer mediaPlayer = null;
	private long startTime;
	private String beginTime = null;
	private String voicePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.capture_voice);
		mTextView.setText(R.string.item_name_02);
		mDownButton.setVisibility(View.GONE);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToPhoto();
			}
		});
		numberVoice = photo_numberVoice;
		hintImage = (ImageView) findViewById(R.id.voice_hint_img);
		hintImage.setVisibility(numberVoice == 0 ? View.VISIBLE : View.GONE);
		adapter = new VoiceListAdapter(this, pList);
		adapter.setPlayAudioInterface(this);
		adapter.setUiRefreshInterface(this);
		((ListView) findViewById(R.id.voice_list)).setAdapter(adapter);
		voiceButton = (Button) findViewById(R.id.voice_button);
		voiceButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press starts recording and any action other than a move (release or cancel)
				// stops it. Returning true consumes the touch, so no normal click fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The limit is checked against the count, not the list size.
					if (numberVoice >= 3) {
						UMOUtil.showToast(R.string.more_than_three_voice);
					} else {
						startRecording();
					}
				} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
					// Does nothing when no recorder is running, for example after a press refused
					// at the limit.
					stopRecording();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through backToPhoto so the result is set before the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToPhoto();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backToPhoto() {
		stopPlay();
		// Saved so the next visit starts from the same count.
		photo_numberVoice = numberVoice;
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < pList.size(); i++) {
			paths.add(pList.get(i).getPath());
		}
		Intent intent = new Intent();
		// Sent as a string, for example "2".
		intent.putExtra("numberVoice", "" + numberVoice);
		// Paths are in recording order.
		intent.putStringArrayListExtra("voiceList", paths);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void startRecording() {
		String dir = Environment.getExternalStorageDirectory() + "/UMO/Cache/Capture/AUDIOS";
		// Creates the cache folders if they are missing.
		new File(dir).mkdirs();
		Date date = new Date();
		beginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		// The file name uses the same instant as beginTime, so the two match.
		voicePath = dir + "/" + new SimpleDateFormat("'VOICE'_yyyyMMdd_HHmmss").format(date) + ".3gp";
		startTime = System.currentTimeMillis();
		mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(voicePath);
			// The recorder stops itself after 30 seconds even if the button is still held.
			mediaRecorder.setMaxDuration(30000);
			mediaRecorder.prepare();
			mediaRecorder.start();
			voiceButton.setText(R.string.voice_holding);
		} catch (Exception e) {
			e.printStackTrace();
			// Released and set to null so the release that follows does nothing in stopRecording.
			mediaRecorder.release();
			mediaRecorder = null;
			UMOUtil.showToast(R.string.alert_voice_error);
		}
	}

	private void stopRecording() {
		if (mediaRecorder == null) {
			return;
		}
		try {
			// stop can throw when almost nothing was recorded. Catching it lets the cleanup below
			// still run.
			mediaRecorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mediaRecorder.release();
		mediaRecorder = null;
		voiceButton.setText(R.string.item_name_02);
		// Capped because the recorder stopped at 30 s while the finger may be held longer. A 45 s
		// hold counts as 30000.
		long length = Math.min(System.currentTimeMillis() - startTime, 30000);
		// Clips under one second are dropped and their file is deleted, and the count stays the
		// same.
		if (length < 1000) {
			UMOUtil.showToast(R.string.voice_time);
			new File(voicePath).delete();
			return;
		}
		VoiceDossier dossier = new VoiceDossier();
		dossier.setTime(beginTime);
		// Integer division gives whole seconds, so 2999 ms becomes "2".
		dossier.setRecordLength("" + length / 1000);
		dossier.setPath(voicePath);
		pList.add(dossier);
		numberVoice++;
		hintImage.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void playAudio(String audioPath) {
		// Any earlier clip is stopped first, so only one player exists at a time.
		stopPlay();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(audioPath);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopPlay() {
		// Released whether or not it was still playing.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void showNormal() {
		// Called by the adapter through UIRefreshInterface. It only shows the hint image and
		// leaves numberVoice as it is.
		hintImage.setVisibility(View.VISIBLE);
	}
}
