package com.cashfree.pg;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.pm.PackageManager;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void inflates() throws Exception {
        System.out.println("RES " + getClass().getClassLoader().getResource("com/android/tools/test_config.properties"));
        Context c = RuntimeEnvironment.getApplication();
        System.out.println("PKG " + c.getPackageName() + " theme " + c.getApplicationInfo().theme);
        System.out.println("META " + c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData);
    }
}
