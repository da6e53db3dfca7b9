package app.util2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppUtilsTest {

    /** Versions compare part by part as numbers; a different number of parts counts as newer. */
    @Test
    public void compareVersions() {
        assertEquals(0, AppUtils.compareVersions("1.0.0", "1.0.0"));
        assertEquals(1, AppUtils.compareVersions("1.10", "1.9"));
        assertEquals(-1, AppUtils.compareVersions("1.0.9", "1.1.0"));
        assertEquals(1, AppUtils.compareVersions("8.7", "8.7.1"));
        assertEquals(-1, AppUtils.compareVersions(null, "1.0"));
        assertEquals(1, AppUtils.compareVersions("1.0", null));
    }
}
