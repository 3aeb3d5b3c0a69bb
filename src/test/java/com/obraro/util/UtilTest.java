package com.obraro.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UtilTest {
    /** Update check: versionCompare orders versions part by part as numbers, a missing part counting as 0. */
    @Test
    public void versionCompareOrdersVersions() {
        // Parts compare as numbers, so 10 > 9 though "10" < "9" as text, and 05 equals 5.
        assertTrue(Util.versionCompare("2.0.4", "2.0.05") < 0);
        assertTrue(Util.versionCompare("2.0.10", "2.0.9") > 0);
        assertTrue(Util.versionCompare("1.9.9", "2.0") < 0);
        assertEquals(0, Util.versionCompare("2.0.05", "2.0.5"));
        assertEquals(0, Util.versionCompare("2.0", "2.0.0"));
        assertTrue(Util.versionCompare("2.0", "2.0.1") < 0);
        assertTrue(Util.versionCompare("2.1", "2.0.9") > 0);
    }
}
