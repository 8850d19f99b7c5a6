/*
 * Binds a list of VoiceDossier items to grid cells and routes each cell's gestures to an
 * AudioInterface callback. An item whose record length is the string "default" is drawn as an
 * add-audio slot and forwards every touch to recordAudio. Any other item shows its length with a ″
 * mark: a tap calls audioPlay and a long press calls removeAudio with the item's position. Until
 * setAudioInterface is called, the gestures reach no handler.
 */
package cn.com.dorrario.UMOHN.capture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

public class AudioGridAdapter extends BaseAdapter {
	private Context context = null;
	/**
	 * Only the reference is stored, so getCount and getView read the caller's list live, and the
	 * caller must notify the adapter after changing it.
	 */
	private List<VoiceDossier> list = null;
	private LayoutInflater inflater = null;
	private AudioInterface audioInterface = null;
	
	public AudioGridAdapter(Context context, List<VoiceDossier> list){
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}
	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final VoiceDossier voiceDossier = this.list.get(position);
		// A recycled view already carries its ViewHolder in its tag, so only a new view is
		// inflated and looked up.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.audio_grid_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.audio_item);
			holder.audioLength = (TextView) convertView.findViewById(R.id.audio_length);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// "default" marks the add slot; every other length is expected to be a whole-number
		// string.
		if(voiceDossier.getRecordLength().equals("default")){
			holder.imageView.setImageResource(R.drawable.add_audio);
			holder.audioLength.setVisibility(View.GONE);
			
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(audioInterface != null){
						audioInterface.recordAudio(v, event, holder.imageView);
					}
					// Returning true consumes the whole gesture even when no AudioInterface is
					// set, so the row never falls through to click handling.
					return true;
				}
			});
			// A recycled view may still hold a previous playback item's click and long-click
			// listeners, so they are cleared here.
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
		}else if(!voiceDossier.getRecordLength().equals("default") && voiceDossier.getRecordLength() != null){
			holder.audioLength.setText(voiceDossier.getRecordLength() + "″");
			holder.imageView.setImageResource(R.drawable.capture_audio_item_bg);
			holder.audioLength.setVisibility(View.VISIBLE);
			final String path = voiceDossier.getPath();
			// Throws NumberFormatException for a length that is not an integer string; "12" gives
			// a timeLimit of 12.
			final int timeLimit = Integer.parseInt(voiceDossier.getRecordLength());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(audioInterface != null){
						audioInterface.audioPlay(holder.audioLength, path, timeLimit);
					}
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if(audioInterface != null){
						// position is captured when the view is bound, so the callback gets the
						// index this item had at that time.
						audioInterface.removeAudio(position);
					}
					return true;
				}
			});
			// Clears a touch listener left by an add slot that used this view, so the view's taps
			// reach the click listeners.
			convertView.setOnTouchListener(null);
		}
		return convertView;
	}
	
	static class ViewHolder{
		ImageView imageView;
		TextView audioLength;
	}
	
	/**
	 * Callbacks that a host implements to record, stop, play and remove audio for this grid.
	 */
	public interface AudioInterface{
		public void recordAudio(View view, MotionEvent event, ImageView icon);
		public void audioStop();
		public void audioPlay(TextView textView, String path, int timeLimit);
		public void removeAudio(int position);
	}

	public void setAudioInterface(AudioInterface audioInterface) {
		this.audioInterface = audioInterface;
	}
}
