/*
 * Plays a short sound from the app's assets with a fresh MediaPlayer on each call, unless the
 * key_sound_check preference is off. The player releases itself when playback completes, or at
 * once if setup fails. Callers therefore keep no reference and do no cleanup.
 */
package com.ralrebex.tv.record;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.util.PreferenceUtil;

import java.io.IOException;

/**
 * 播放 assets 中的提示音。声音开关（key_sound_check，默认开）关闭时不播放。
 */
public class SoundManager {
	private static final String TAG = "SoundManager";

	public void playAssetsSound(Context context, String fileName) {
		if (!PreferenceUtil.getInstance(context).getBoolean("key_sound_check", true)) {
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			// The finally closes the descriptor even when setDataSource throws; the player has
			// taken its data source by then, so closing it does not stop playback.
			AssetFileDescriptor fd = context.getAssets().openFd(fileName);
			try {
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			} finally {
				fd.close();
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			// prepare blocks the calling thread until the player is ready, then start begins
			// playback.
			player.prepare();
			player.start();
		} catch (IOException e) {
			Console.e(TAG, "play " + fileName + " failed: " + e.getMessage());
			player.release();
		} catch (RuntimeException e) {
			// setDataSource rejects a source the player cannot play (IllegalArgumentException)
			Console.e(TAG, "play " + fileName + " failed: " + e.getMessage());
			player.release();
		}
	}
}
