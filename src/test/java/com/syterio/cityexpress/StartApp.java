package com.syterio.cityexpress;

import android.app.Activity;
import android.content.Intent;

import com.syterio.cityexpress.activity.SplashActivity;
import com.syterio.cityexpress.ui.ac.AC_Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command (not part of the test suite): Robolectric plays the Android host. It
 * starts the backend stand-in, launches the launcher activity (or, with -Dentry=sender, the sender
 * screens' entry AC_Start), runs the main looper through the splash, and prints the screen then
 * showing with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        System.out.println("backend stand-in: " + AppRun.server().baseUrl());
        boolean sender = "sender".equals(System.getProperty("entry"));
        Activity shown = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(),
                sender ? AC_Start.class : SplashActivity.class));
        for (int step = 0; step < 5; step++) {
            AppRun.advance(Duration.ofSeconds(7));
            Activity next = AppRun.followNext(shown);
            if (next == null) {
                break;
            }
            shown = next;
        }
        System.out.println("==== screen: " + shown.getClass().getName() + " ====");
        System.out.print(AppRun.texts(shown.getWindow().getDecorView()));
        System.out.println("====");
    }
}
