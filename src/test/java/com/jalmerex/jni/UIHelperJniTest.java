/*
 * Checks the UIHelperJni bridge's device facts, speech and toasts against Robolectric shadows,
 * with screen qualifiers set per test. It also checks the font listing against files created in
 * the host's /system/fonts.
 */
package com.jalmerex.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalmerex.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UIHelperJniTest {
    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).create();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bridgeAnswersDeviceFactsSpeaksAndShowsToasts() {
        assertEquals("v1.3.7-17", UIHelperJni.getAppVersion());
        assertFalse(UIHelperJni.isTablet());
        assertEquals(2.0f, UIHelperJni.getDeviceScale(), 0f);
        assertTrue(UIHelperJni.hasForceTouchCapability());
        // Lock and unlock are only required not to throw.
        UIHelperJni.lockInput();
        UIHelperJni.unlockInput();

        UIHelperJni.speakText("Well done");
        assertEquals("Well done", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        UIHelperJni.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void largeScreensAreTablets() {
        assertTrue(UIHelperJni.isTablet());
    }

    @Test
    public void fontNamesAreTheNewest99JoinedByBars() throws IOException {
        File system = new File("/system");
        File fonts = new File(system, "fonts");
        // Records whether each directory already existed, so cleanup deletes only what this test
        // created.
        boolean madeSystem = !system.exists();
        boolean madeFonts = !fonts.exists();
        List<File> made = new ArrayList<>();
        try {
            assertTrue(fonts.isDirectory() || fonts.mkdirs());
            // This is one day (86,400,000 ms) ahead, so these files are newer than any real font,
            // and font i is i seconds older than font 0.
            long newest = System.currentTimeMillis() + 86_400_000L;
            for (int i = 0; i < 120; i++) {
                File font = new File(fonts, "TestFont" + i + ".ttf");
                assertTrue(font.createNewFile());
                made.add(font);
                assertTrue(font.setLastModified(newest - i * 1000L));
            }

            // A limit of -1 keeps empty trailing pieces, so a trailing bar would add an element
            // and break the count of 99.
            String[] names = UIHelperJni.getAllFontNames().split("\\|", -1);

            // Of the 120 files only the 99 newest are expected, newest first, as absolute paths.
            assertEquals(99, names.length);
            for (int i = 0; i < 99; i++) {
                assertEquals(made.get(i).getAbsolutePath(), names[i]);
            }
        } finally {
            made.forEach(File::delete);
            if (madeFonts) {
                fonts.delete();
            }
            if (madeSystem) {
                system.delete();
            }
        }
    }
}
