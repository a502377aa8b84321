/*
 * Checks under Robolectric that running a MyRunnable leaves the static SdkU3d.initialised flag set
 * to true.
 */
package com.netease.l89;

import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.base.SdkU3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyRunnableTest {
    @Test
    public void runInitialisesSdk() {
        new MyRunnable().run();
        assertTrue(SdkU3d.initialised);
    }
}
