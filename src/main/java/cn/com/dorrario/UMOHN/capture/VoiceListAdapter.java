/*
 * Shows recorded voice items as rows of time and length, plays an item on tap and deletes it after
 * a confirmed long press. Playback and the reaction to an empty list go through two callback
 * interfaces that the owner sets; either may stay null. Each deletion removes the item from the
 * shared list, redraws the rows and lowers the static counter CaptureVoice.numberVoice, calling
 * showNormal when that counter reaches zero.
 */
package cn.com.dorrario.UMOHN.capture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;

import java.util.List;

public class VoiceListAdapter extends BaseAdapter{
    /**
     * Holds the row's TextView so recycled rows skip findViewById.
     */
    static class ViewHolder{
        public TextView content;
    }
    public static final String TAG = "cn.com.dorrario.UMOHN.capture_voice";

    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference, so deletions here change the caller's list as well.
     */
    private List<VoiceDossier> voiceList;

    private PlayAudioInterface playAudioInterface = null;
    private UIRefreshInterface uiRefreshInterface = null;

    public VoiceListAdapter(Context context, List<VoiceDossier> voiceList){
        this.context = context;
        this.voiceList = voiceList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return voiceList.size();
    }
    @Override
    public Object getItem(int position) {
        return voiceList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift after a deletion.
        return position;
    }

    public interface PlayAudioInterface {
        public void playAudio(String audioPath);
        public void stopPlay();
    }

    public interface UIRefreshInterface{
        public void showNormal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Final so that the listeners created below capture this row's own item and path.
        final VoiceDossier voiceItem = voiceList.get(position);
        final String audioPath;

        audioPath = voiceItem.getPath();

        // Rows are inflated once and reused; listeners are set again on every call so that a
        // recycled row acts on its new item.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.capture_voice_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.content = (TextView) convertView.findViewById(R.id.voice_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Shows characters 11 to 15 of the time string, so getTime must return at least 16
        // characters or substring throws StringIndexOutOfBoundsException.
        viewHolder.content.setText(voiceItem.getTime().substring(11, 16) + "  " + voiceItem.getRecordLength());
        viewHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.confirm_audio_del);
                builder.setNegativeButton(R.string.confirm_no, null);
                builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any playback is stopped before the item is removed.
                        if(playAudioInterface != null){
                            playAudioInterface.stopPlay();
                        }
                        voiceList.remove(voiceItem);
                        notifyDataSetChanged();
                        // The counter is static and shared beyond this adapter; when it falls to
                        // 0, showNormal is called if a callback is set.
                        CaptureVoice.numberVoice--;

                        if(CaptureVoice.numberVoice == 0 && uiRefreshInterface != null){
                            uiRefreshInterface.showNormal();
                        }
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        viewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(playAudioInterface != null){
                    playAudioInterface.playAudio(audioPath);
                }
            }
        });



        return convertView;
    }

    /**
     * With null, taps on rows play nothing and deletions skip stopping playback.
     */
    public void setPlayAudioInterface(PlayAudioInterface playAudioInterface){
        this.playAudioInterface = playAudioInterface;
    }

    /**
     * With null, nothing is called when the counter reaches zero.
     */
    public void setUiRefreshInterface(UIRefreshInterface uiRefreshInterface){
       this.uiRefreshInterface = uiRefreshInterface;
    }
}
