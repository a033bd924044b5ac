package com.LanvoDex.StarView;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MainActivityTest {
    MainActivity app;

    /** Starts the app as the launcher does, from its manifest's launcher entry. */
    void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.LanvoDex.StarView");
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        app = (MainActivity) Robolectric.buildActivity(c, intent).setup().get();
    }

    Bitmap draw() {
        Bitmap b = Bitmap.createBitmap(app.winx, app.winy, Bitmap.Config.ARGB_8888);
        app.view.draw(new Canvas(b));
        return b;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsTheMenu() throws Exception {
        start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getPackageManager().getActivityInfo(app.getComponentName(), 0).screenOrientation);
        assertEquals(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, app.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(1920, app.view.getWidth());
        assertEquals(1080, app.view.getHeight());
        assertEquals(30, app.starn);
        assertEquals(21, app.linen);
        assertEquals(13, app.leveln);
        assertEquals(0, app.state);
        assertEquals(0, app.progress);
        new java.io.File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
