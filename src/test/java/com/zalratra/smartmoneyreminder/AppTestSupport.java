package com.zalratra.smartmoneyreminder;

import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;

import org.junit.After;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric keeps static fields between tests while it creates a new Application for each one:
 * the application's static managers and database are cleared after every test so the next one
 * starts as a fresh install.
 */
public abstract class AppTestSupport {

    @After
    public void resetApplicationStatics() throws Exception {
        for (Field field : SmartMoneyReminderApplication.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
