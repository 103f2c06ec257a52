/*
 * Loads two short sounds into one SoundPool that mixes at most two streams, and plays either at
 * the stored volume. The volume is a plain field from 0 to 100 that callers read and set; nothing
 * here clamps it.
 */
package com.ralrelio.matchinggamelogo;

import android.content.Context;
import android.media.SoundPool;

/**
 * Plays the game's short sounds at the current volume, 0 to 100. At 0 nothing plays.
 */
public class SoundManager {
    final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(2).build();
    private final int clickSound;
    private final int correctSound;
    private int volume = 100;

    public SoundManager(Context context) {
        clickSound = soundPool.load(context, R.raw.click, 1);
        correctSound = soundPool.load(context, R.raw.correct, 1);
    }

    public void playClick() {
        play(clickSound);
    }

    public void playCorrect() {
        play(correctSound);
    }

    private void play(int soundId) {
        // A volume of 60 plays both channels at 0.6, and 0 skips the call.
        if (volume > 0)
            soundPool.play(soundId, volume / 100f, volume / 100f, 1, 0, 1f);
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
