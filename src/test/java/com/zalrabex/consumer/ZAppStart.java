/*
 * Walks the app's screens in one Robolectric test. It builds the launcher activity through its
 * full setup, then repeatedly lets the main looper run until that screen starts another activity
 * or about 3 s of looper time pass. It then saves a screenshot, prints the visible texts and moves
 * on with ZTestSupport.followNext until that gives null.
 */
package com.zalrabex.consumer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host here, Robolectric: starts the backend stand-in, launches the
 * manifest's launcher activity against it, follows the activities that it starts, and prints
 * each screen reached with a screenshot under target/screens. Run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZAppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + ZTestSupport.backend().getBaseUrl());
        // The activity class is taken from the launch intent's component and loaded by name, and
        // the same intent is then passed to it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (int count = 1; screen != null; count++) {
            // Network answers arrive on the main looper; timers get their time.
            for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
                Thread.sleep(30);
            }
            // Screens are numbered from 1 in visit order; for example, the second screen's shot is
            // 2-<class name>.png.
            File file = new File("target/screens/" + count + "-" + screen.getClass().getSimpleName() + ".png");
            ZTestSupport.screenshot(screen, file);
            System.out.println("Screen " + count + ": " + screen.getClass().getSimpleName() + " " + texts(screen.getWindow().getDecorView()) + " -> " + file);
            screen = ZTestSupport.followNext(screen);
        }
    }

    private static String texts(View view) {
        // TextViews, Buttons included, are leaves: hidden ones and empty texts give "", others
        // give their text in brackets, and groups join their children's texts depth-first.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.isShown() && text.length() > 0 ? "[" + text + "]" : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
