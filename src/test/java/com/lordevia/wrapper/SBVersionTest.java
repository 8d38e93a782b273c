/*
 * With "no", the version passes without a list. With "yes", only "21620;21621" passes of the lists
 * shown, and a trailing space is enough to fail.
 */
package com.lordevia.wrapper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SBVersionTest {
    @Test
    public void isVersionSupported() {
        assertTrue(new SBVersion("no", "1").isVersionSupported());
        assertTrue(new SBVersion("yes", "1", "21620;21621").isVersionSupported());
        assertFalse(new SBVersion("yes", "1", "21621 ").isVersionSupported());
        assertFalse(new SBVersion("yes", "1", "21620").isVersionSupported());
    }
}
