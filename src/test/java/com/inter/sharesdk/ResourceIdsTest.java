/*
 * Compares each static int constant in the nested R classes with the id that the packaged
 * resources report for the same type and name.
 */
package com.inter.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hand-kept R.java is the source of truth: every resource packaged by aapt carries its id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

    @Test
    public void everyPackagedResourceHasItsRJavaId() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // styleable holds attribute arrays and index values rather than resource ids, so it is
            // skipped.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                    continue;
                }
                int packaged = res.getIdentifier(field.getName(), type.getSimpleName(), "com.inter.sharesdk");
                // getIdentifier returns 0 when nothing of that type and name is packaged, and such
                // fields are not compared.
                if (packaged != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), packaged);
                    checked++;
                }
            }
        }
        // The count must exceed the number of R.id fields, so a lookup that finds nothing, or
        // finds ids only, cannot pass.
        assertTrue(checked > R.id.class.getDeclaredFields().length);
    }
}
