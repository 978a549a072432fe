/*
 * Pairs a locale with a sound string as one element of a Speech's fragment array; both fields are
 * set once and never change.
 */
package com.galvavel.util.speech;

import java.io.Serializable;
import java.util.Locale;

public class SpeechFragment implements Serializable {
    private final Locale locale;
    private final String sound;

    public SpeechFragment(Locale locale, String sound) {
        this.locale = locale;
        this.sound = sound;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getSound() {
        return sound;
    }
}
