/*
 * Plays short sounds through one shared SoundPool and audio files through a single MediaPlayer. A
 * short sound's first request only starts loading it, and each later request replays the cached
 * sample after stopping that sample's previous stream, so plays of one sound never overlap.
 * playMedia releases any earlier player, so only one file plays at a time.
 */
package cn.quatarex.library.Utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import cn.quatarex.library.RfCxt;

import java.io.IOException;
import java.util.HashMap;

public class SoundPlayer {

    private static volatile SoundPlayer instance;
    private SoundPool soundPool;
    /**
     * Raw resource id to the sample id returned by SoundPool.load, created lazily.
     */
    private HashMap<Integer, Integer> soundIdMap;
    // sound id -> stream id of its last play, for stop
    private final HashMap<Integer, Integer> streamIds = new HashMap<Integer, Integer>();
    private MediaPlayer mediaPlayer;

    private SoundPlayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().build();
        } else {
            // Older builds use the constructor form: at most 5 simultaneous streams on the music
            // stream.
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 1);
        }
        // a sound is played once its first load completes
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (status == 0) streamIds.put(sampleId, pool.play(sampleId, 1f, 1f, 0, 0, 1f));
            }
        });
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    private HashMap<Integer, Integer> getSoundIdMap() {
        if (soundIdMap == null) {
            soundIdMap = new HashMap<Integer, Integer>();
        }
        return soundIdMap;
    }

    public SoundPlayer playSound(Context context, int soundRawId) {
        if (context != null) {
            Integer soundId = getSoundIdMap().get(soundRawId);
            if (soundId == null) {
                // A zero load id means the load failed, so nothing is cached and the next call
                // tries again; on success this call returns without playing, leaving playback to
                // the listener.
                int loadId = soundPool.load(context, soundRawId, 1);
                if (loadId == 0) {
                    return this;
                }
                soundId = loadId;
                getSoundIdMap().put(soundRawId, soundId);
                return this;
            }

            Integer playing = streamIds.get(soundId);
            if (playing != null) soundPool.stop(playing);
            streamIds.put(soundId, soundPool.play(soundId, 1f, 1f, 0, 0, 1f));
        }

        return this;
    }

    /**
     * prepare runs synchronously, so a missing or unreadable source throws IOException here,
     * before the completion listener is set.
     */
    public SoundPlayer playMedia(String song, MediaPlayer.OnCompletionListener objOnCompletionListener) throws IOException {
        stopMedia();
        RfCxt.log("playMedia(" + song + ")");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(song);
        mediaPlayer.prepare();
        mediaPlayer.setOnCompletionListener(objOnCompletionListener);
        mediaPlayer.start();
        return this;
    }

    /**
     * Does nothing when no player exists; otherwise it stops a playing player, releases it and
     * clears the field.
     */
    public SoundPlayer stopMedia() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        return this;
    }
}
