/*
 * Stand-in for the in-house cn.blankapp library (not served by any registry): fills the
 * {@link ViewById} fields of an object with the views found under a root view.
 */
package cn.blankapp.annotation;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

public final class Injector {

    private Injector() {
    }

    /**
     * Searches the whole window of the activity.
     */
    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * Walks the target's class and its superclasses up to the framework classes. An id that is
     * not under the root leaves the field null.
     */
    public static void inject(Object target, View root) {
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            if (cls.getName().startsWith("android.")) {
                break;
            }
            for (Field field : cls.getDeclaredFields()) {
                ViewById viewById = field.getAnnotation(ViewById.class);
                if (viewById != null) {
                    field.setAccessible(true);
                    try {
                        field.set(target, root.findViewById(viewById.value()));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
