/*
 * Drives the StarView activity under Robolectric on a 1920 by 1080 landscape screen, feeding it
 * taps, drags and key events and checking the fields the activity exposes. Each test calls start,
 * which builds the activity from its launcher intent and keeps it in app. Every touch helper goes
 * through touch, and the star helpers turn sphere coordinates into screen points using the
 * activity's centre bigx, bigy and radius bigr. Progress passes between runs through the private
 * file progress: saveProgress writes it before start, and a solve writes it again. Tests call draw
 * before checking progress, because the activity counts a solve while drawing.
 */
package com.LanvoDex.StarView;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The mdpi qualifier makes one dp equal one pixel, so the view measures exactly 1920 by 1080
 * pixels, as startShowsTheMenu asserts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MainActivityTest {
    /**
     * Set by start, so every test must call start before it touches app; saveProgress is the only
     * helper meant to run earlier.
     */
    MainActivity app;

    /** Starts the app as the launcher does, from its manifest's launcher entry. */
    void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.LanvoDex.StarView");
        // The class is loaded from the intent's component, so the cast below fails if the launcher
        // entry names any activity other than MainActivity.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() carries the activity through create, start, resume and visible, so the view is
        // laid out and has its size before any touch.
        app = (MainActivity) Robolectric.buildActivity(c, intent).setup().get();
    }

    void touch(int action, int x, int y) {
        // Down time, event time and meta state are all 0, so each event is a single pointer at the
        // given pixel.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        app.dispatchTouchEvent(e);
        e.recycle();
    }

    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void drag(int x, int y, int dx, int dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Taps the cell of the menu grid in row and column 0..2. */
    void tapCell(int row, int column) {
        // Cell centres sit at odd thirds of menur from menux and menuy. For example, if menur were
        // 300, column 1 would be tapped at menux + 3 * 300 / 3 = menux + 300. The multiplication
        // runs before the integer division.
        tap(app.menux + (column * 2 + 1) * app.menur / 3, app.menuy + (row * 2 + 1) * app.menur / 3);
    }

    /** Taps star i where it shows on the sphere. */
    void tapStar(int i) {
        // Only the first two coordinates are used, so a star is tapped at its projection onto the
        // screen plane, scaled by bigr about the sphere centre.
        tap((int) Math.round(app.bigx + app.star[i][0] * app.bigr), (int) Math.round(app.bigy + app.star[i][1] * app.bigr));
    }

    /** Joins the two stars of a target line: drops any selection, selects a, then taps b. */
    void join(int a, int b) {
        // A star that is already chosen is tapped once more to clear the choice, so that the tap
        // on a selects it rather than drawing a line from the old choice.
        if (app.choose != -1) {
            tapStar(app.choose);
        }
        tapStar(a);
        tapStar(b);
    }

    /**
     * Turns the sphere back from the level's scramble with three drags: about y, then x, then y
     * again (the inverse rotation split into y-x-y angles).
     */
    void turnBack() {
        double[] u = app.upsets[app.level];
        // upsets holds an axis (not always unit length) and an angle. The axis is normalised to a,
        // b, c before it is used.
        double l = Math.sqrt(u[0] * u[0] + u[1] * u[1] + u[2] * u[2]), a = u[0] / l, b = u[1] / l, c = u[2] / l;
        // The sine is negated so the matrix entries below belong to the inverse rotation, the one
        // that undoes the scramble.
        double k = 1 - Math.cos(u[3]), s = -Math.sin(u[3]);
        double m11 = Math.cos(u[3]) + k * b * b, m10 = a * b * k + c * s, m12 = b * c * k - a * s,
        m01 = a * b * k - c * s, m21 = b * c * k + a * s;
        // A drag of bigr pixels turns the sphere by 2.5 radians. If bigr were 400, a quarter turn
        // of 1.5708 radians would become a drag of round(251.3) = 251 pixels. Rounding leaves each
        // drag up to half a pixel's angle short.
        double perPixel = 2.5 / app.bigr;
        // Horizontal drags turn about the vertical axis and vertical drags about the horizontal
        // one, as dragOverTheSphereTurnsTheStars checks. m11 gives the middle angle, and the two
        // atan2 calls give the outer ones.
        drag(app.bigx, app.bigy, (int) Math.round(Math.atan2(m10, -m12) / perPixel), 0);
        drag(app.bigx, app.bigy, 0, (int) Math.round(-Math.acos(m11) / perPixel));
        drag(app.bigx, app.bigy, (int) Math.round(Math.atan2(m01, m21) / perPixel), 0);
    }

    /** Draws the view as the screen would; MainActivity counts a solve while drawing. */
    Bitmap draw() {
        Bitmap b = Bitmap.createBitmap(app.winx, app.winy, Bitmap.Config.ARGB_8888);
        app.view.draw(new Canvas(b));
        return b;
    }

    void saveProgress(int progress) throws Exception {
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("progress", Activity.MODE_PRIVATE);
        // write(int) keeps only the low byte, so this helper can store values from 0 to 255.
        out.write(progress);
        out.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsTheMenu() throws Exception {
        start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getPackageManager().getActivityInfo(app.getComponentName(), 0).screenOrientation);
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(1920, app.view.getWidth());
        assertEquals(1080, app.view.getHeight());
        assertEquals(30, app.starn);
        assertEquals(21, app.linen);
        assertEquals(13, app.leveln);
        assertEquals(0, app.state);
        assertEquals(0, app.progress);
        // The image is written relative to the working directory of the test run.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void pagesGoNoFurtherThanFirstAndLast() throws Exception {
        start();
        // Taps near the bottom edge at smallx move one page forward, and taps near the top move
        // one page back. The repeated taps show that the page stays within 0 and 1.
        tap(app.smallx, app.winy - app.edge / 3);
        assertEquals(1, app.page);
        tap(app.smallx, app.winy - app.edge / 3);
        assertEquals(1, app.page);
        tap(app.smallx, app.edge / 3);
        assertEquals(0, app.page);
        tap(app.smallx, app.edge / 3);
        assertEquals(0, app.page);
    }

    @Test
    public void unlockedCellOpensItsLevelScrambledAndLockedCellDoesNothing() throws Exception {
        start();
        // With progress 0, only cell (0, 0) is open; cell (0, 1) leaves the menu state unchanged.
        tapCell(0, 1);
        assertEquals(0, app.state);
        tapCell(0, 0);
        assertEquals(1, app.state);
        assertEquals(0, app.level);
        assertEquals(3, app.starn);
        assertEquals(0, app.linen);
        for (int i = 0; i < app.starn; i++) {
            double[] was = app.stars[0][i], now = app.star[i];
            // Each star's x must differ from its target in stars[0] by more than 0.05. Its
            // unchanged length shows the scramble is a pure rotation.
            assertNotEquals(was[0], now[0], 0.05);
            assertEquals(was[0] * was[0] + was[1] * was[1] + was[2] * was[2], now[0] * now[0] + now[1] * now[1] + now[2] * now[2], 1e-9);
        }
    }

    @Test
    public void dragOverTheSphereTurnsTheStars() throws Exception {
        start();
        double[] before = app.star[0].clone();
        // A drag starting at smallx, away from the sphere, must leave the stars exactly as they
        // were.
        drag(app.smallx, app.bigy, 100, 0);
        assertEquals(before[0], app.star[0][0], 0);
        drag(app.bigx, app.bigy, 100, 0);
        assertNotEquals(before[0], app.star[0][0], 0.1);
        assertEquals(before[1], app.star[0][1], 1e-9);
        double[] across = app.star[0].clone();
        drag(app.bigx, app.bigy, 0, 100);
        assertEquals(across[0], app.star[0][0], 1e-9);
        assertNotEquals(across[1], app.star[0][1], 0.1);
        assertEquals(before[0] * before[0] + before[1] * before[1] + before[2] * before[2],
                app.star[0][0] * app.star[0][0] + app.star[0][1] * app.star[0][1] + app.star[0][2] * app.star[0][2], 1e-9);
    }

    @Test
    public void tapsSelectJoinAndUnjoinStars() throws Exception {
        start();
        tapCell(0, 0);
        tapStar(0);
        assertEquals(0, app.choose);
        tapStar(1);
        assertEquals(1, app.linen);
        // After a join the first star stays chosen, so tapping the second one again removes the
        // same line.
        tapStar(1);
        assertEquals(0, app.linen);
        tapStar(0);
        assertEquals(-1, app.choose);
        tapStar(1);
        tapStar(0);
        assertEquals(1, app.linen);
        tapStar(1);
        tapStar(0);
        tapStar(1);
        assertEquals(0, app.linen);
    }

    @Test
    public void levelTurnedBackAndJoinedAsTheTargetIsSolved() throws Exception {
        start();
        tapCell(0, 0);
        turnBack();
        join(0, 1);
        join(0, 2);
        draw();
        assertEquals(0, app.progress);
        join(1, 2);
        // Turning the solved sphere away stops the solve from counting. The equal drag back
        // restores it closely enough for the solve to count.
        drag(app.bigx, app.bigy, 100, 0);
        draw();
        assertEquals(0, app.progress);
        drag(app.bigx, app.bigy, -100, 0);
        draw();
        assertEquals(1, app.progress);
        FileInputStream in = app.openFileInput("progress");
        assertEquals(1, in.read());
        in.close();
        // Tapping at nine tenths of the height on the left returns to the menu, where cell (0, 1)
        // now opens level 1.
        tap(app.smallx, app.winy * 9 / 10);
        tapCell(0, 1);
        assertEquals(1, app.level);
    }

    @Test
    public void tapOnTheLowerLeftOfALevelReturnsToTheMenu() throws Exception {
        start();
        tapCell(0, 0);
        tap(app.smallx, app.winy * 6 / 10);
        assertEquals(1, app.state);
        tap(app.smallx, app.winy * 9 / 10);
        assertEquals(0, app.state);
        assertEquals(30, app.starn);
        assertEquals(21, app.linen);
    }

    @Test
    public void laterStartKeepsSolvedLevelsOpen() throws Exception {
        saveProgress(2);
        start();
        assertEquals(2, app.progress);
        tapCell(1, 0);
        assertEquals(0, app.state);
        tapCell(0, 2);
        assertEquals(1, app.state);
        assertEquals(2, app.level);
    }

    @Test
    public void backKeySendsTheAppToTheBackground() throws Exception {
        start();
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(app.isFinishing());
    }

    @Test
    public void solveRules() throws Exception {
        saveProgress(2);
        start();
        // An older level solved again raises no progress.
        tapCell(0, 0);
        turnBack();
        join(0, 1);
        join(0, 2);
        join(1, 2);
        draw();
        assertTrue(app.same());
        assertEquals(2, app.progress);
        // A target line drawn to a decoy star instead does not count: level 2 joins 1-2, 1-3, 0-2,
        // 0-3, and star 4 is a decoy.
        tap(app.smallx, app.winy * 9 / 10);
        tapCell(0, 1);
        turnBack();
        join(1, 2);
        join(1, 3);
        join(0, 2);
        // The second join on 0 and 4 removes the decoy line before the real line is added.
        join(0, 4);
        assertFalse(app.same());
        join(0, 4);
        join(0, 3);
        assertTrue(app.same());
    }

    @Test
    public void removingALineKeepsTheOthers() throws Exception {
        start();
        // Lines can also be toggled on the menu. Removing the 1 to 2 line drops the count from 21
        // to 20, and the pairs checked keep their slots in order.
        join(1, 2);
        assertEquals(20, app.linen);
        assertEquals(0, app.line[0][0]);
        assertEquals(1, app.line[0][1]);
        assertEquals(2, app.line[1][0]);
        assertEquals(3, app.line[1][1]);
        assertEquals(29, app.line[19][1]);
    }
}
