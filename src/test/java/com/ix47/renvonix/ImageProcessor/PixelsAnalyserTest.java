/*
 * Feeds PixelsAnalyser.isPregnant synthetic strip bitmaps built by strip and checks the verdict.
 * Two lines of LINE give Pregnant, one gives NotPregnant and none gives TestFailed. The second
 * test shows that two lines of a lighter red, or of a greyish colour, give TestFailed, and that
 * two lines starting 20 px apart give NotPregnant.
 */
package com.ix47.renvonix.ImageProcessor;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** J26: isPregnant reads the test strip's lines from the image. */
@RunWith(RobolectricTestRunner.class)
public class PixelsAnalyserTest {

    private static final int LINE = Color.rgb(160, 70, 80);

    /**
     * A white 1000 x 100 strip with a line of the colour (12 px wide) starting at each given x.
     * The analyser scans the middle row from x 418 to 580.
     */
    private static Bitmap strip(int colour, int... lineStarts) {
        // A 1000 x 100 bitmap holds the scanned x range 418 to 580. Lines starting at 450 and 530
        // cover 450-461 and 530-541, both inside that window.
        Bitmap image = Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int start : lineStarts) {
            // Each line spans x from start to start + 11 over the full height, so the middle row
            // crosses it.
            for (int x = start; x < start + 12; x++) {
                for (int y = 0; y < 100; y++) {
                    image.setPixel(x, y, colour);
                }
            }
        }
        return image;
    }

    private static PixelsAnalyser.PregnancyResult analyse(Bitmap image) {
        return new PixelsAnalyser(image, RuntimeEnvironment.getApplication()).isPregnant();
    }

    @Test
    public void twoLinesArePregnantOneIsNotPregnantNoneIsAFailedTest() {
        assertEquals(PixelsAnalyser.PregnancyResult.Pregnant, analyse(strip(LINE, 450, 530)));
        assertEquals(PixelsAnalyser.PregnancyResult.NotPregnant, analyse(strip(LINE, 490)));
        assertEquals(PixelsAnalyser.PregnancyResult.TestFailed, analyse(strip(LINE)));
    }

    @Test
    public void onlyDarkReddishLinesApartCount() {
        assertEquals(PixelsAnalyser.PregnancyResult.TestFailed,
                analyse(strip(Color.rgb(200, 90, 90), 450, 530)));
        assertEquals(PixelsAnalyser.PregnancyResult.TestFailed,
                analyse(strip(Color.rgb(120, 110, 110), 450, 530)));
        // With starts at 450 and 470, only the 8 white pixels 462-469 separate the two lines, and
        // the result is NotPregnant, as for a single line.
        assertEquals(PixelsAnalyser.PregnancyResult.NotPregnant, analyse(strip(LINE, 450, 470)));
    }
}
