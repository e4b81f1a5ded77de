package com.melvodor.lobi.sdk;

import org.junit.Test;

/**
 * Outside Robolectric's sandbox nothing has called setup, so the SDK refuses to work.
 */
public class LobiCoreSetupTest {

    @Test(expected = IllegalStateException.class)
    public void assertSetupThrowsBeforeSetup() {
        LobiCore.assertSetup();
    }
}
