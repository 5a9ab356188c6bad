/*
 * Binds view fields by reflection. For the target's own type and each superclass in turn, every
 * field marked with InjectByName is looked up as an id resource of the same name. The field is
 * then set to the matching view under the root. Each call binds only what exists at that moment,
 * so it must run after the layout is inflated or set.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Binds each @InjectByName field of an activity, fragment, view or holder to the view whose id
 * (the app's id resource of the field's name) is found under the given root. A field whose name
 * names no id, or no view under the root, is left as it is.
 */
public class Injection {

    /** Binds the activity's fields to the views of its content. */
    public static void init(Activity activity) {
        // The decor view is used as the root, so the content view must already be set when this is
        // called.
        init(activity, activity.getWindow().getDecorView());
    }

    /** Binds target's fields to the views under root. */
    public static void init(Object target, View root) {
        Context context = root.getContext();
        // Own classes and their own superclasses only; the framework's fields are never bound.
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(InjectByName.class)) {
                    continue;
                }
                // getIdentifier returns 0 when the app's package has no id of that name.
                int id = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
                View view = id == 0 ? null : root.findViewById(id);
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // The view is assigned as it is, so a field whose type can't hold that view
                    // throws IllegalArgumentException, which is not caught here.
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("can't bind " + field, e);
                }
            }
        }
    }
}
