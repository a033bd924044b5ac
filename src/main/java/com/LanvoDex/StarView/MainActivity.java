/*
 * Runs a star-pattern puzzle. Each level holds 3D points plus segments joining some of them. Play
 * starts with the points turned by a stored rotation; the player drags on the right-hand sphere to
 * turn them back and taps points to add or remove segments. same() compares the board with the
 * level's unrotated pattern, shown flat in the left circle. All state lives in activity fields
 * shared by the helper methods and the inner view, which sets the layout, builds the levels, draws
 * and handles touch. Solving the newest open level raises a progress count kept as one byte in a
 * private file.
 */
package com.LanvoDex.StarView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import static android.graphics.Color.rgb;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.min;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class MainActivity extends Activity {
    /**
     * Layout values are in pixels and set in onSizeChanged. The big sphere (bigx, bigy, bigr)
     * fills the right winy-wide square. The small target circle and the 3x3 menu grid sit to its
     * left; menux, menuy is the grid's top-left corner and menur is half its side. edge is the
     * height of the paging strips. choose is the selected star index or -1, and state is 0 for the
     * menu and 1 for play. progress is the index of the first unsolved level, so levels
     * 0..progress are open.
     */
    int winx, winy, bigx, bigy, smallx, smally, bigr, smallr, edge, menur, menux, menuy, starn, linen, leveln,
    downx, downy, movex, movey, choose, level, state, progress, page;
    /**
     * star holds the working x, y, z of up to 50 points, in units of the sphere radius. stars
     * keeps each level's unrotated points for up to 100 levels, and upsets holds each level's
     * scramble axis (x, y, z) and angle in radians.
     */
    double star[][] = new double[50][3], stars[][][] = new double[100][50][3], upsets[][] = new double[100][4];
    /**
     * Segments are stored as pairs of star indices. line is the working set and lines is the
     * per-level target; starsn and linesn give how many slots each level uses.
     */
    int line[][] = new int[50][2], lines[][][] = new int[100][50][2], starsn[] = new int[100], linesn[] = new int[100];
    mview view;
    
    /**
     * Appends to the working star list, so indices 0..starn-1 are the live stars; callers must
     * stay within the 50 slots.
     */
    void addstar(double xx, double yy, double zz) {
        star[starn][0] = xx; star[starn][1] = yy; star[starn][2] = zz;
        starn++;
    }
    /**
     * Appends a segment between two star indices without checking for duplicates, so onTouchEvent
     * calls findline first.
     */
    void addline(int aa, int bb) {
        line[linen][0] = aa; line[linen][1] = bb;
        linen++;
    }
    
    /**
     * Rotates every current star by angle (radians) about the axis (x, y, z), using the
     * axis-angle rotation matrix. The axis is normalised first, so it must be non-zero. Example:
     * axis (0,0,1), angle=π/2 turns (1,0,0) into (0,1,0).
     */
    void rotate(double x, double y, double z, double angle) {
        double ll = sqrt(x * x + y * y + z * z), aa = x / ll, bb = y / ll, cc = z / ll;
        // The nine matrix entries share these products, which are computed once per call rather
        // than once per star.
        double kk = 1 - cos(angle), sinangle = sin(angle), cosangle = cos(angle),
        ak = aa * sinangle, bk = bb * sinangle, ck = cc * sinangle, ab = aa * bb * kk, bc = bb * cc * kk, ca = cc * aa *kk;
        for (int i = 0; i < starn; i++) {
            // The coordinates are copied first because all three new values must use the old x, y,
            // z; writing star[i][0] before reading it would skew y and z.
            double xx = star[i][0], yy = star[i][1], zz = star[i][2];
            star[i][0] = (aa * aa * kk + cosangle) * xx + (ab - ck) * yy + (ca + bk) * zz;
            star[i][1] = (ab + ck) * xx + (bb * bb * kk + cosangle) * yy + (bc - ak) * zz;
            star[i][2] = (ca - bk) * xx + (bc + ak) * yy + (cc * cc * kk + cosangle) * zz;
        }
    }
    
    double distance(double xa, double ya, double xb, double yb) {
        return sqrt((xa - xb) * (xa - xb) + (ya - yb) * (ya - yb));
    }
    
    /**
     * Returns the index of the star whose x, y lies nearest to (xx, yy), ignoring z, or -1 when no
     * star is closer than 3 units. Because the test is a strict <, the first star wins a tie.
     * Coordinates are in sphere-radius units, so screen taps must be converted first.
     */
    int starat(double xx, double yy) {
        int re = -1; double r = 3;
        for (int i = 0; i < starn; i++) {
            if (distance(star[i][0], star[i][1], xx, yy) < r) {
                re = i; r = distance(star[i][0], star[i][1], xx, yy);
            }
        }
        return re;
    }
    
    /**
     * Removes segment i by shifting every later segment down one slot, which keeps their order. An
     * index of -1 (findline's miss) is ignored. Example: with 3 segments, deleting 0 copies 1 to 0
     * and 2 to 1, leaving linen at 2.
     */
    void deleteline(int i) {
        if (i >= 0) {
            if (i != linen - 1) {
                while (i < linen - 1) {
                    line[i][0] = line[i+1][0]; line[i][1] = line[i+1][1]; i++;
                }
            }
            linen--;
        }
    }
    
    /**
     * Segments are undirected, so (aa, bb) also matches a stored (bb, aa). Returns the first
     * match, or -1.
     */
    int findline(int aa,int bb) {
        for (int i = 0; i < linen; i++) {
            if ((line[i][0] == aa && line[i][1] == bb) || (line[i][1] == aa && line[i][0] == bb)) {
                return i;
            }
        }return -1;
    }
    
    /**
     * addstars, addlines and addlevel all write into slot leveln. A level's stars and segments
     * must therefore be added before addlevel closes it and moves to the next slot.
     */
    void addstars(double xx, double yy, double zz) {
        stars[leveln][starsn[leveln]][0] = xx;
        stars[leveln][starsn[leveln]][1] = yy;
        stars[leveln][starsn[leveln]][2] = zz;
        starsn[leveln]++;
    }
    
    void addlines(int aa, int bb) {
        lines[leveln][linesn[leveln]][0] = aa;
        lines[leveln][linesn[leveln]][1] = bb;
        linesn[leveln]++;
    }
    
    /**
     * Stores the scramble rotation for the level being built and counts that level as finished.
     */
    void addlevel(double x, double y, double z, double angle) {
        upsets[leveln][0] = x; upsets[leveln][1] = y;
        upsets[leveln][2] = z; upsets[leveln][3] = angle;
        leveln++;
    }
    
    /**
     * Loads the chosen level for play. It copies the level's unrotated points into the working
     * list, with no segments and no selection, then applies the scramble rotation that the player
     * must undo by dragging.
     */
    void newbig() {
        starn = 0; linen = 0; choose = -1;
        for (int i = 0; i < starsn[level]; i++) {
            addstar(stars[level][i][0], stars[level][i][1], stars[level][i][2]);
        }
        rotate(upsets[level][0], upsets[level][1], upsets[level][2], upsets[level][3]);
    }
    
    /**
     * Fills the working lists with the fixed picture shown on the sphere while the menu is open.
     * Star indices in the addline calls count from 0 in the order the stars are added, so
     * inserting a star shifts every later index.
     */
    void menubig() {
        starn = 0; linen = 0; choose = -1;
        addstar(-0.4, -0.5, -2); addstar(-0.7, -0.5, -2); addstar(-0.4, 0, -2); addstar(-0.7, 0, -2);
        addline(0, 1); addline(1, 2); addline(2, 3);
        addstar(-0.3, -0.3, -2); addstar(-0.1, -0.3, -2); addstar(-0.2, -0.5, -2); addstar(-0.2, 0, -2);
        addline(4, 5); addline(6, 7);
        addstar(0.3, 0, -2); addstar(0, -0.3, -2); addstar(0, 0, -2); addstar(0.25, -0.25, -2);
        addline(8, 9); addline(9, 10); addline(10, 11);
        addstar(0.4, 0, -2); addstar(0.4, -0.2, -1); addstar(0.7, -0.3, -2);
        addline(12, 13); addline(13, 14);
        addstar(-0.4, 0.3, -2); addstar(-0.3, 0.6, -2); addstar(-0.2, 0.3, -2);
        addline(15, 16); addline(16, 17);
        addstar(-0.05, 0.35, -0.5); addstar(-0.05, 0.45, -2); addstar(-0.05, 0.6, -2);
        addline(19, 20);
        addstar(0.1, 0.45, -2); addstar(0.05, 0.52, -2); addstar(0.15, 0.52, -2); addstar(0.1, 0.6, -2);
        addline(21, 22); addline(21, 23); addline(23, 22); addline(22, 24);
        addstar(0.2, 0.45, -2); addstar(0.25, 0.6, -2); addstar(0.3, 0.45, -2); addstar(0.35, 0.6, -2);
        addstar(0.4, 0.45, -2);
        addline(25, 26); addline(26, 27); addline(27, 28); addline(28, 29);
    }
    
    /**
     * Decides whether the board matches the current level. The segment counts must agree. Then,
     * for each target segment, it looks up the stars nearest to the unrotated endpoints' x, y.
     * Each found star must lie within 0.05 units (27 px when bigr is 540), and a drawn segment
     * must join the two. Only x and y are compared, so any orientation whose flat projection
     * matches will pass.
     */
    boolean same() {
        if (linesn[level] == linen) {
            for (int i = 0; i < linesn[level]; i++) {
                double x1 = stars[level][lines[level][i][0]][0], y1 = stars[level][lines[level][i][0]][1],
                x2 = stars[level][lines[level][i][1]][0], y2 = stars[level][lines[level][i][1]][1];
                int t1 = starat(x1, y1), t2 = starat(x2, y2);
                x1 = star[t1][0]; y1 = star[t1][1]; x2 = star[t2][0]; y2 = star[t2][1];
                if (distance(stars[level][lines[level][i][0]][0], stars[level][lines[level][i][0]][1], x1, y1) > 0.05) {
                    return false;
                }
                if (distance(stars[level][lines[level][i][1]][0], stars[level][lines[level][i][1]][1], x2, y2) > 0.05) {
                    return false;
                }
                if (findline(t1, t2) == -1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        adrt.ADRTLogCatReader.onContext(this,"com.aide.ui");
        super.onCreate(savedInstanceState);
        view = new mview(this);
        setContentView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the task to the background instead of finishing the activity, so the activity
        // and its fields stay as they are. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    
    /**
     * This is a non-static inner view, so its callbacks read and write the activity's game fields
     * directly.
     */
    class mview extends View {
        public mview(Context context) {
            super(context);
        }
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Example with a 1920 x 1080 view: bigx 1380, bigy 540, bigr 540; smallx 420, smally
            // 360, smallr 315; edge 108; menur min(373, 432) = 373; menux 47; menuy 167.
            winx = w; winy = h; bigx = winx - winy / 2; bigy = winy / 2; bigr = winy / 2;
            smallx = (winx - winy) / 2; smally = winy / 3; smallr = min(smallx, smally) * 7 / 8;
            edge = winy / 10; menur = min(smallx * 8 / 9, winy / 2 - edge); menux = smallx - menur; menuy = winy / 2 - menur;
            // Every size change rebuilds all state from scratch. The level list is therefore never
            // appended twice, but any game in progress returns to the menu.
            leveln = 0;
            starn = 0; linen = 0; state = 0; level = 0; progress = 0; page = 0;
            for (int i = 0; i < 100; i++) {
                starsn[i] = 0; linesn[i] = 0;
            }
            try {
                // progress is the first byte of the private file. read() gives -1 on an empty
                // file, and a missing file leaves progress at 0 through the empty catch.
                FileInputStream fin = openFileInput("progress");
                progress = fin.read();
                fin.close();
            } catch (Exception e) {}
            // Each level below is a block of addstars calls, then addlines calls using indices
            // local to that level, then addlevel with its scramble axis and angle. Thirteen levels
            // are defined, which fill two menu pages.
            addstars(0, -0.7, 0.7); addstars(0.5, 0.4, -0.24); addstars(-0.5, 0.4, -0.1);
            addlines(0, 1); addlines(0, 2); addlines(1, 2);
            addlevel(1, 0, -2, 1);
            
            addstars(0, 0.6, 0.5); addstars(0, -0.5, -0.24); addstars(-0.5, 0, -0.7); addstars(0.5, 0, -0.1); addstars(-0.1, 0.4, -0.7);
            addlines(1, 2); addlines(1, 3); addlines(0, 2); addlines(0, 3);
            addlevel(-1, 7, -2, 3);
            
            addstars(-0.6, 0.6, 0.3); addstars(0.6, 0.6, -0.45); addstars(-0.4, -0.4, 0.5); addstars(0.4, -0.4, -0.1); addstars(0.3, -0.2, 0.5);
            addlines(0, 1); addlines(0, 3); addlines(2, 1); addlines(2, 3);
            addlevel(-1, 3, 4, 2);
            
            addstars(0, 0.5, 0.5); addstars(0, -0.4, -0.24); addstars(-0.3, -0.1, -0.7); addstars(0.3, -0.1, -0.1); addstars(-0.1, 0.4, -0.7);
            addlines(0, 1); addlines(2, 3);
            addlevel(3, 9, -4, 1);
            
            addstars(0.1, -0.5, 0.5); addstars(0.1, 0.15, -0.24); addstars(-0.5, 0.5, -0.7); addstars(0.5, 0.5, -0.1); addstars(-0.4, 0, 0.2);
            addlines(0, 1); addlines(0, 2); addlines(0, 3); addlines(1, 2); addlines(1, 3); addlines(3, 2);
            addlevel(4, -9, 8, 3);
            
            addstars(-0.5, -0.5, 0.5); addstars(0.5, 0.5, -0.6); addstars(0.4, -0.4, 0.7); addstars(-0.4, 0.4, -0.1); addstars(-0.1, 0.2, -0.7);
            addlines(0, 1); addlines(0, 2); addlines(0, 3);
            addlevel(1, -1, 3.4, 2.4);
            
            addstars(-0.3, -0.6, -0.6); addstars(0.6, -0.6, 0.2); addstars(-0.6, -0.3, -0.3); addstars(0.3, -0.3, 0.1); addstars(0.6, 0.3, -0.4);
            addstars(-0.6, 0.6, 0.1); addstars(0.3, 0.6, -0.1); addstars(-0.6, 0.2, -0.5); addstars(0.3, 0.5, 0.2);
            addlines(0, 1); addlines(0, 2); addlines(5, 2); addlines(5, 6); addlines(4, 1); addlines(4, 6); addlines(3, 1); addlines(3, 2); addlines(3, 6);
            addlevel(-2, -1.5, 2.4, 4);
            
            addstars(-0.6, 0, -0.6); addstars(-0.2, -0.4, 0.2); addstars(-0.2, 0.4, -0.3); addstars(0.4, -0.2, -0.4); addstars(0.35, 0.15, 0.1);
            addstars(-0.1, 0.4, 0.3);
            addlines(0, 1); addlines(0, 2); addlines(1, 4); addlines(2, 3); addlines(4, 3);
            addlevel(-3, 1.5, 2, 3);
            
            addstars(0, -0.5, -0.6); addstars(-0.5, -0.2, 0); addstars(0.5, -0.2, -0.6); addstars(-0.4, 0.4, -0.6); addstars(0.4, 0.4, -0.12);
            addstars(-0.6, 0.2, 0.3); addstars(0.3, 0.4, 0.15);
            addlines(0, 4); addlines(4, 1); addlines(1, 2); addlines(2, 3); addlines(3, 0);
            addlevel(2, 0.7, 4, 1.6);
            
            addstars(0.2, -0.6, -0.6); addstars(-0.2, -0.3, 0); addstars(0.6, -0.3, -0.6); addstars(-0.5, 0, -0.6); addstars(0.3, 0, -0.12);
            addstars(0, 0.3, -0.33); addstars(0.6, 0.3, 0.4); addstars(-0.4, 0.7, -0.6); addstars(0.4, 0.6, 0.15); addstars(0.2, -0.2, 0.55);
            addlines(0, 5); addlines(5, 7); addlines(5, 6); addlines(6, 8); addlines(3, 1); addlines(1, 4); addlines(4, 2);
            addlevel(1, 3, -2, 5);
            
            addstars(-0.8, -0.4, -0.6); addstars(0.8, -0.4, 0); addstars(0.4, 0, -0.1); addstars(0.4, 0.4, -0.6); addstars(0, 0.8, 0.12);
            addstars(0.17, 0.32, -0.1); addstars(-0.5, 0.6, 0.6); addstars(-0.2, -0.5, 0.4); addstars(-0.4, 0.1, -0.6);
            addlines(0, 1); addlines(0, 2); addlines(0, 3); addlines(0, 4); addlines(2, 1); addlines(2, 3); addlines(4, 5);
            addlevel(1, -1, 0.2, 2);
            
            addstars(-0.3, -0.6, -0.6); addstars(0.3, -0.6, 0.4); addstars(-0.2, -0.4, 0.4); addstars(0.2, -0.4, -0.5); addstars(-0.4, -0.2, 0.3);
            addstars(0.4, -0.2, -0.3); addstars(-0.4, 0.2, -0.6); addstars(0.4, 0.2, 0.4); addstars(-0.2, 0.4, 0.27); addstars(0.2, 0.4, -0.34);
            addstars(-0.4, 0.4, 0.2); addstars(0.3, -0.1, -0.53);
            addlines(0, 4); addlines(0, 2); addlines(1, 3); addlines(1, 5); addlines(2, 3); addlines(3, 5); addlines(5, 7);
            addlines(7, 9); addlines(9, 8); addlines(8, 6); addlines(6, 4); addlines(4, 2);
            addlevel(-1, 2, 0, 1.6);
            
            addstars(0, -0.5, -0.6); addstars(0.6, -0.3, 0.4); addstars(-0.6, 0, -0.5); addstars(0.55, 0.3, 0.3); addstars(-0.55, 0.6, -0.3);
            addstars(-0.4, 0.2, -0.6); addstars(0.6, 0.2, 0.6); addstars(-0.15, 0.44, -0.2);
            addlines(2, 0); addlines(2, 1); addlines(2, 4); addlines(1, 0); addlines(1, 3); addlines(3, 4);
            addlevel(-1, -2, 3, 1);
            
            // The menu picture is loaded last because it reuses the working star and line lists.
            menubig();
        }
        @Override
        protected void onDraw(Canvas canvas) {
            // Points are drawn as a flat projection: screen x, y = centre + coordinate * radius,
            // with z dropped.
            Paint p = new Paint();
            canvas.drawColor(rgb(0, 15, 15));
            p.setColor(rgb(0, 25, 25));
            canvas.drawCircle(bigx, bigy, bigr, p);
            p.setColor(rgb(0, 30, 30));
            canvas.drawCircle(bigx, bigy, bigr * 3 / 4, p);
            p.setColor(rgb(0, 100, 100));
            p.setStrokeWidth(bigr / 100);
            for (int i = 0; i < linen; i++) {
                canvas.drawLine((int)(bigx + star[line[i][0]][0] * bigr), (int)(bigy + star[line[i][0]][1] * bigr),
                                (int)(bigx + star[line[i][1]][0] * bigr), (int)(bigy + star[line[i][1]][1] * bigr), p);
            }
            for (int i = 0; i < starn; i++) {
                // The radius grows with depth z as bigr/50 + (z + 1) * bigr/20. With bigr 540, a
                // star at z = 0.5 gets 10 + 40.5, which is cast to 50 px.
                canvas.drawCircle((int)(bigx + star[i][0] * bigr), (int)(bigy + star[i][1] * bigr), (int)(bigr / 50 + (star[i][2] + 1) * bigr / 20), p);
            }
            p.setColor(rgb(0, 255, 255));
            // The selected star is redrawn on top in bright cyan.
            if (choose != -1) {
                canvas.drawCircle((int)(bigx + star[choose][0] * bigr), (int)(bigy + star[choose][1] * bigr), (int)(bigr / 50 + (star[choose][2] + 1) * bigr / 20), p);
            }
            if (state == 1) {
                p.setColor(rgb(0, 70, 70));
                canvas.drawCircle(smallx, smally, smallr, p);
                p.setColor(rgb(0, 20, 20));
                // same() is evaluated on every frame of play, and the target lights up once it
                // holds.
                if (same()) {
                    p.setColor(rgb(0, 255, 255));
                    // Only solving the frontier level raises progress. After the increment, level
                    // no longer equals progress, so later frames do not count the solve again.
                    // write(int) stores only the low 8 bits.
                    if (level == progress) {
                        progress++;
                        try {
                            FileOutputStream fout = openFileOutput("progress", MODE_PRIVATE);
                            fout.write(progress);
                            fout.close();
                        } catch (Exception e) {}
                    }
                }
                p.setStrokeWidth(smallr / 50);
                // The target uses the level's unrotated x, y, scaled to the small circle.
                for (int i = 0; i < linesn[level]; i++) {
                    canvas.drawLine((int)(smallx + stars[level][lines[level][i][0]][0] * smallr), (int)(smally + stars[level][lines[level][i][0]][1] * smallr),
                                    (int)(smallx + stars[level][lines[level][i][1]][0] * smallr), (int)(smally + stars[level][lines[level][i][1]][1] * smallr), p);
                }
                p.setColor(rgb(0, 70, 70));
                p.setTextSize(winy / 15);
                // The check mark shows when the level had already been solved, that is, when level
                // < progress.
                canvas.drawText(level == progress ? "< Back返回" : "< Back返回  √", winy / 10, winy * 9 / 10, p);
            }
            else if (state == 0) {
                p.setTextSize(edge / 2);
                p.setTextAlign(Paint.Align.CENTER);
                p.setColor(rgb(0, 100, 100));
                canvas.drawText("∧", smallx, edge * 2 / 3, p);
                canvas.drawText("∨", smallx, winy - edge / 3, p);
                // Shows the nine cells of the current page; slots past leveln stay empty.
                for (int i = page * 9; i < page * 9 + 9; i++) {
                    if (i < leveln) {
                        // Cell centres sit at 1, 3 or 5 times menur/3 from the grid's top-left,
                        // using column i % 3 and row i % 9 / 3. With menur 373, cell 4 is centred
                        // at (47 + 372, 167 + 372).
                        int xx = menux + ((i % 3) * 2 + 1) * (menur / 3), yy = menuy + ((i % 9 / 3) * 2 + 1) * (menur / 3), rr = menur / 3 * 4 / 5;

                        // Cells above progress are locked and drawn dim with a question mark. The
                        // frontier cell shows its pattern dark, and solved cells show it bright.
                        p.setColor(i > progress ? rgb(0, 30, 30) : rgb(0, 70, 70));
                        canvas.drawCircle(xx, yy, rr, p);
                        p.setStrokeWidth(rr / 20);
                        if (i <= progress && i < leveln) {
                            p.setColor(i == progress ? rgb(0, 20, 20) : rgb(0, 255, 255));
                            for (int j = 0; j < linesn[i]; j++) {
                                canvas.drawLine((int)(xx + stars[i][lines[i][j][0]][0] * rr), (int)(yy + stars[i][lines[i][j][0]][1] * rr),
                                                (int)(xx + stars[i][lines[i][j][1]][0] * rr), (int)(yy + stars[i][lines[i][j][1]][1] * rr), p);
                            }
                        } else {
                            p.setColor(Color.BLACK);
                            p.setTextAlign(Paint.Align.CENTER);
                            p.setTextSize(rr * 3 / 4);
                            canvas.drawText("?", xx, yy + rr / 3, p);
                        }
                    }
                }
            }
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downx = (int) event.getX(); movex = downx;
                downy = (int) event.getY(); movey = downy;
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int x = (int) event.getX(), y = (int) event.getY();
                int disx = x - movex, disy = y - movey;
                // Drags turn the points only when they start on the sphere's square. Vertical
                // motion turns about the x axis and horizontal motion about the y axis, by pixels
                // * 2.5 / bigr radians; for example, 108 px with bigr 540 gives 0.5 rad. movex and
                // movey advance on each step, so every turn is incremental.
                if (downx > winx - winy) {
                    if (abs(disy) > abs(disx)) {
                        rotate(-1, 0, 0, disy * 2.5 / bigr);
                    } else {
                        rotate(0, 1, 0, disx * 2.5 / bigr);
                    }
                }
                movex = x; movey = y;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX(), y = (int) event.getY();
                // A tap counts only when the release lands on the exact pixel of the press; any
                // drag, however small, is not a tap.
                if (downx == x && downy == y) {
                    if (x > winx - winy) {
                    // tap on the big sphere: select a star or toggle a line to the selected one
                        int xx = starat((x*1.0-bigx)/bigr,(y*1.0-bigy)/bigr), qq;
                        // The first tap selects a star and tapping the selected star clears it.
                        // Tapping any other star toggles a segment to it while the selection
                        // stays, so segments can fan out from one star.
                        if (choose == -1) {
                            choose = xx;
                        } else if (choose == xx) {
                            choose = -1;
                        } else if ((qq = findline(xx, choose)) == -1) {
                            addline(xx, choose);
                        } else {
                            deleteline(qq);
                        }
                    } else {
                        // In play, the bottom 30% of the left side acts as the back button, which
                        // is drawn near winy * 9 / 10.
                        if (state == 1 && y > winy * 7 / 10) {
                            state = 0;
                            menubig();
                        } else if (state == 0) {
                            if (x > menux && x < menux + menur * 2 && y > menuy && y < menuy + menur * 2) {
                                // Maps the tap to a column and row from 0 to 2. (offset * 3) /
                                // menur / 2 is the offset divided by the cell width 2 * menur / 3,
                                // rounded down. For example, offset 300 with menur 373 gives 900 /
                                // 373 = 2, then 2 / 2 = 1.
                                int xx = (x - menux) * 3 / menur / 2, yy = (y - menuy) * 3 / menur / 2;
                                int tt = page * 9 + yy * 3 + xx;
                                // Only unlocked, existing levels open.
                                if (tt <= progress && tt < leveln) {
                                    level = tt;
                                    state = 1;
                                    newbig();
                                }
                            } else if (y < edge && page != 0) {
                                page--;
                            } else if (y > winy - edge && page != leveln / 9) {
                                page++;
                            }
                        }
                    }
                }
            }
            // Every event triggers a redraw, which during play also reruns the solution check.
            invalidate();
            return true;
        }
    }
}
