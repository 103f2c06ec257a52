package com.ralrelio.matchinggamelogo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

/**
 * What the game's dialogs need from their activity: the banner area, the mute button and the
 * dialog that is up. Ads are no part of this project, so the banner is a plain placeholder area.
 */
public class BaseActivity extends Activity {
    /** Set while a dialog is up whose closing without saving brings the banner back. */
    public boolean mRestoreBanner = false;
    /**
     * The dialog that is up, or null. A dialog's dismiss listener clears it only while it still
     * holds that same dialog.
     */
    public Dialog mModelessDialog = null;
    /**
     * Null until a subclass sets it, and setMuteButton reads it, so it must be set before the
     * first call.
     */
    protected SoundManager soundManager = null;

    public static ContextThemeWrapper getContextThemeWrapper(Context context) {
        return new ContextThemeWrapper(context, R.style.quitDialogTheme);
    }

    /**
     * VISIBLE and GONE rather than INVISIBLE, so the banner takes its layout space only while no
     * dialog is up.
     */
    public void showBanner() {
        findViewById(R.id.banner).setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        findViewById(R.id.banner).setVisibility(View.GONE);
    }

    /** Shows on the mute button whether the sound is on. */
    public void setMuteButton() {
        ((Button) findViewById(R.id.mute)).setText(soundManager.getVolume() == 0 ? R.string.sound_off : R.string.sound_on);
    }
}
