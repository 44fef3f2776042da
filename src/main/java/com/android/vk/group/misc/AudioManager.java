/*
 * Keeps app-wide audio playback state in static fields and drives playback through the
 * MediaPlayerManager singleton. Track urls are cached in fullAudioInfo, keyed by the part of a
 * selected id before its '|'. The ordered audios list supplies the next track when one finishes.
 * The isPlaying and isSelected flags let check() resume a track that was selected but not yet
 * started. A DataDroidActivity, passed in as the Context, refreshes the list and fetches track
 * info that is not yet cached.
 */
package com.android.vk.group.misc;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.vk.group.activities.DataDroidActivity;
import com.android.vk.group.managers.MediaPlayerManager;
import com.android.vk.group.model.AudioModel;
import com.legion2app.dom2.R;
import com.perm.kate.api.Audio;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioManager {

    public static HashMap<String, Audio> fullAudioInfo = new HashMap<String, Audio>();
    public static ArrayList<AudioModel> audios = new ArrayList<AudioModel>();

    public static boolean isPlaying = false;
    public static boolean isSelected = false;
    public static boolean isInDetails = false;

    public static String currentSelectedId = "";

    private static View audioView;

    /**
     * Resets the old row's play icon, both progress values and its spinner before adopting the new
     * view, so only one row ever shows playback state.
     */
    public static void setupAudioView(View newAudioView) {
        if (audioView != null) {
            ImageView buttonPlayPause = (ImageView) audioView.findViewById(R.id.aa_icon);
            ProgressBar seekBar = (ProgressBar) audioView.findViewById(R.id.aa_seekbar);

            buttonPlayPause.setImageResource(R.drawable.ic_audio_play);
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);

            audioView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
        audioView = newAudioView;
    }

    public static void play(String audio_id) {
        // If the url is not cached yet, nothing is sent and isPlaying keeps its old value.
        if (fullAudioInfo.containsKey(audio_id)) {
            MediaPlayerManager.getInstance().setMediaPlayerParam(fullAudioInfo.get(audio_id).url);
            MediaPlayerManager.getInstance().sendPlay();

            isPlaying = true;
        }
    }

    public static void pause(String audio_id) {
        MediaPlayerManager.getInstance().setMediaPlayerParam(fullAudioInfo.get(audio_id).url);
        MediaPlayerManager.getInstance().sendPause();

        isPlaying = false;
    }

    public static void check() {
        // Fires only for a track that was selected but not yet started, such as one whose info was
        // still being fetched.
        if (isSelected && !isPlaying && !currentSelectedId.equals("")) {

            int position = currentSelectedId.indexOf('|');
            // currentSelectedId must contain '|'; without it indexOf gives -1 and substring
            // throws.
            String audio_id = currentSelectedId.substring(0, position);

            play(audio_id);
        }
    }

    public static void playNextTrack(Context context) {

        int index = getCurrentAudioPosition();

        // Both flags are cleared before any branch, so a stop at the end of the list leaves
        // nothing selected.
        isSelected = false;
        isPlaying = false;

        // audio is last or not found
        if (index == -1 || index == audios.size() - 1) {
            ((DataDroidActivity)context).notifyAdapter();
        } else {

            AudioModel currentAudioModel = audios.get(index);
            AudioModel newAudioModel = audios.get(index + 1);

            // In the details view, playback stops at the edge of an attachment group instead of
            // crossing into the next one. For example, with index 0 in group 1 and index 1 in
            // group 2, only the adapter refreshes.
            if (isInDetails && currentAudioModel.attachmentNumber != newAudioModel.attachmentNumber)
                ((DataDroidActivity)context).notifyAdapter();
            else {
                currentSelectedId = newAudioModel.id;
                AudioManager.playNewTrack(context, newAudioModel.audio);
            }
        }
    }

    private static void playNewTrack(Context context, Audio audio) {

        int position = currentSelectedId.indexOf('|');
        String audio_id = currentSelectedId.substring(0, position);

        Log.v("Audio", audio_id);

        // An uncached track is fetched by owner and id instead of played. This leaves isSelected
        // true and isPlaying false, the state check() looks for.
        if (!fullAudioInfo.containsKey(audio_id)) {
            ((DataDroidActivity)context).callGetAudioById(audio.owner_id, audio.aid, false);
        } else {
            play(audio_id);
        }

        ((DataDroidActivity)context).notifyAdapter();
        isSelected = true;
    }

    /**
     * Linear match on the full id; returns -1 for an empty list or no match.
     */
    private static int getCurrentAudioPosition() {
        int result = -1;

        int length = audios.size();
        for (int i = 0; i < length; i ++) {
            AudioModel a = audios.get(i);
            // With duplicate ids, the first match wins.
            if (a.id.equals(currentSelectedId)) {
                result = i;
                break;
            }
        }

        return result;
    }
}
