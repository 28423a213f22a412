package com.zalratra.smartmoneyreminder;

import static org.junit.Assert.assertNotNull;

import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest extends AppTestSupport {
    @Test
    public void applicationStarts() {
        assertNotNull(((SmartMoneyReminderApplication) RuntimeEnvironment.getApplication()).getCategoryDataAccess(RuntimeEnvironment.getApplication()));
    }
}
