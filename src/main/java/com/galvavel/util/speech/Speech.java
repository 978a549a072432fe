/*
 * Holds a speech as an ordered array of fragments.
 */
package com.galvavel.util.speech;

import java.io.Serializable;

public class Speech implements Serializable {
    private final SpeechFragment[] fragments;

    public Speech(SpeechFragment... fragments) {
        this.fragments = fragments;
    }

    /**
     * The array given to the constructor is returned as is, not copied.
     */
    public SpeechFragment[] getFragments() {
        return fragments;
    }
}
