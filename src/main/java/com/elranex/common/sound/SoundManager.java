package com.elranex.common.sound;

import java.awt.Toolkit;

import com.elranex.sdk.preferences.PreferencesMgr;

/**
 * Drag and drop sounds: a beep where the user's preferences turn the sound on.
 */
public final class SoundManager
{
    /**
     * Preference view that holds all three sound keys.
     */
    private static final String PREF_VIEW = "fiper";

    private SoundManager()
    {
    }

    /**
     * Beeps when a drag starts, if the preference "DragSound" is set.
     */
    public static void playDragSound()
    {
        play("DragSound");
    }

    /**
     * Beeps when a drop ends, if the preference "DropSuccessSound" (for a successful drop) or
     * "DropFailureSound" (for a failed one) is set.
     *
     * @param success whether the drop succeeded
     */
    public static void playDropSound(boolean success)
    {
        play(success ? "DropSuccessSound" : "DropFailureSound");
    }

    private static void play(String key)
    {
        // A key that is missing counts as off, so no preference means no beep.
        if (PreferencesMgr.getBoolean(PREF_VIEW, key, false))
        {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
