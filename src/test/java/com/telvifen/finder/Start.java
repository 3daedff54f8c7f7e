/*
 * Runs the app once for a person to look at, not to check anything. It finds the launcher activity
 * declared for the package and builds it with Robolectric. It then grants and answers the camera
 * request and plays the surface callbacks and one frame. Last, it prints the widgets of the
 * content view depth-first.
 */
package com.telvifen.finder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The start (mvn -q test -Dtest=Start), not a test: Robolectric, as the host, opens the launcher screen with the ARCore
 * stand-in, grants the camera, plays the GL thread once and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.telvifen.finder");
        // resolveActivity gives null when no launcher matches the package, so this line then fails
        // with a NullPointerException.
        android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo;
        // The cast fails if the launcher is any activity other than HeightActivity.
        HeightActivity screen = (HeightActivity) Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        screen.onSurfaceCreated(null, null);
        screen.onSurfaceChanged(null, 1080, 1920);
        screen.onDrawFrame(null);
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View v) {
        // Button is tested before TextView because Button extends it; views that are neither of
        // these nor groups print nothing.
        if (v instanceof Button) System.out.println("[" + ((Button) v).getText() + (v.isEnabled() ? "]" : "] (disabled)"));
        else if (v instanceof TextView) System.out.println(((TextView) v).getText());
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
