/*
 * Uses reflection on the nested types of several hand-kept R classes. Each static int constant is
 * checked against the generated R class of the app package with the same type name, and against a
 * resource lookup by name. Types or fields that the generated class lacks are skipped, so only
 * shared names are compared. A count makes sure something was compared.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hand-written R classes keep their values: each constant that res/ defines equals the generated one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RClassesTest {

    /**
     * Each entry's nested classes are matched by simple name with
     * com.zenbefen.android.factory.R's, whatever package the entry is in.
     */
    private static final Class<?>[] HAND_WRITTEN = {
            com.zenbefen.android.app.yinchuan.R.class, com.zenbefen.android.factory.search.R.class,
            com.zenbefen.android.ewm.R.class, com.example.imageloader.R.class};

    @Test
    public void handWrittenConstantsEqualGeneratedOnes() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int compared = 0;
        for (Class<?> r : HAND_WRITTEN) {
            for (Class<?> type : r.getClasses()) {
                // styleable holds arrays and attribute indexes, which are not resource ids and
                // have no identifier to look up.
                if (type.getSimpleName().equals("styleable")) continue;
                Class<?> generated;
                try {
                    generated = Class.forName("com.zenbefen.android.factory.R$" + type.getSimpleName());
                } catch (ClassNotFoundException e) {
                    continue;
                }
                for (Field f : type.getFields()) {
                    // Only static int fields are compared; int arrays and instance fields are
                    // passed over.
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    Field g;
                    try {
                        g = generated.getField(f.getName());
                    } catch (NoSuchFieldException e) {
                        continue;
                    }
                    String what = r.getName() + "." + type.getSimpleName() + "." + f.getName();
                    assertEquals(what, g.getInt(null), f.getInt(null));
                    // getIdentifier finds the id by name and type in the app package and returns 0
                    // when nothing matches, which fails this assertion.
                    assertEquals(what, f.getInt(null), res.getIdentifier(f.getName(), type.getSimpleName(), pkg));
                    compared++;
                }
            }
        }
        // Fails a run where every type or field was skipped and nothing was checked.
        assertTrue(compared > 0);
    }
}
