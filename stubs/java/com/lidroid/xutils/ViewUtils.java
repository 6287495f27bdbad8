// Stand-in for xUtils 2 (com.lidroid.xutils): ViewUtils.inject sets the content view from @ContentView
// and each @ViewInject field (in the activity's class and its own superclasses) by findViewById.
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    public static void inject(Activity activity) {
        Class<?> cls = activity.getClass();
        ContentView contentView = cls.getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        for (; cls != null && !cls.getName().startsWith("android."); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) continue;
                try {
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(viewInject.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
