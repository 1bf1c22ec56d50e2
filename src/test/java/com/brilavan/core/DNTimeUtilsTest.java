/*
 * Checks that DNTimeUtils follows the local clock until it is calibrated. After checkTime, it is
 * expected to follow the NTP answer of a backend whose clock runs 3,600,000 ms (one hour) ahead,
 * within 2 s.
 */
package com.brilavan.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilavan.backend.Backend;
import com.brilavan.core.common.utils.DNTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DNTimeUtilsTest {

    @Test
    public void checkTimeCalibratesAgainstTheNtpServer() throws Exception {
        DNTimeUtils time = DNTimeUtils.getInstance();
        assertFalse(time.isCalibrated);
        assertTrue(Math.abs(time.getDate().getTime() - System.currentTimeMillis()) < 1000);

        Backend.start().clockOffsetMillis = 3_600_000L;
        time.checkTime();
        // checkTime finishes in the background, so the test polls for up to 100 × 100 ms = 10 s.
        for (int i = 0; i < 100 && !time.isCalibrated; i++) {
            Thread.sleep(100);
        }
        assertTrue(time.isCalibrated);
        long ahead = time.getDate().getTime() - System.currentTimeMillis();
        assertTrue("ahead " + ahead, Math.abs(ahead - 3_600_000L) < 2000);
    }
}
