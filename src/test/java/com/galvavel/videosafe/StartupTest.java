package com.galvavel.videosafe;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void starts() {
        VideoSafeStartActivity activity = Robolectric.buildActivity(VideoSafeStartActivity.class).setup().get();
        assertNotNull(activity);
    }
}
