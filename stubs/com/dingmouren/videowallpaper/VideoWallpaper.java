/*
 * Stand-in for the com.dingmouren.videowallpaper library's VideoWallpaper, which no registry here
 * serves; written for this app with only what it calls. A live-wallpaper service that plays the
 * kept video file looping on its surface, muted until setVoiceNormal.
 */
package com.dingmouren.videowallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

public class VideoWallpaper extends WallpaperService {

    static final String PREFS = "video_wallpaper";
    static final String KEY_PATH = "path";
    static final String KEY_VOICE = "voice";

    /** Keeps the path for the service and asks the user to set this live wallpaper. */
    public void setToWallPaper(Context context, String path) {
        prefs(context).edit().putString(KEY_PATH, path).apply();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, VideoWallpaper.class));
        context.startActivity(intent);
    }

    /** The wallpaper plays the video's sound from now on. */
    public void setVoiceNormal(Context context) {
        prefs(context).edit().putBoolean(KEY_VOICE, true).apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private MediaPlayer player;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            SharedPreferences prefs = prefs(VideoWallpaper.this);
            prefs.registerOnSharedPreferenceChangeListener(this);
            player = new MediaPlayer();
            player.setSurface(holder.getSurface());
            player.setLooping(true);
            setVolume(prefs);
            try {
                player.setDataSource(prefs.getString(KEY_PATH, ""));
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (player == null) {
                return;
            }
            if (visible) {
                player.start();
            } else {
                player.pause();
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (KEY_VOICE.equals(key) && player != null) {
                setVolume(prefs);
            }
        }

        private void setVolume(SharedPreferences prefs) {
            float volume = prefs.getBoolean(KEY_VOICE, false) ? 1f : 0f;
            player.setVolume(volume, volume);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            prefs(VideoWallpaper.this).unregisterOnSharedPreferenceChangeListener(this);
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
