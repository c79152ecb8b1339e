// Stand-in for the phone around AndroidLauncher under Robolectric: its display (surface created,
// changed to 480x800, then one onDrawFrame per 1/60 s of real time at most, the main looper's
// clock moving with it), touchscreen and Back key (to the top window, as the window manager sends
// them), accelerometer, and a reading of what the player would see.
package com.bellelin.rollingball.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.physics.box2d.Body;
import com.bellelin.rollingball.AndroidLauncher;
import com.bellelin.rollingball.Game.EasyGameStage;
import com.bellelin.rollingball.Game.HardGameStage;
import com.bellelin.rollingball.Game.MediumGameStage;
import com.bellelin.rollingball.MyBallGame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class Phone {

    private static final long FRAME_NANOS = 1_000_000_000L / 60;

    public final AndroidLauncher activity;
    private final AndroidGraphics graphics;
    private final Sensor accelerometer;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);
    private long lastFrame;
    private int interstitialsSeen;

    public Phone() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        graphics = (AndroidGraphics) activity.getGraphics();
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, 480, 800);
        lastFrame = System.nanoTime();
        frame();
    }

    /** One frame at 60 fps of real time; the main looper's clock moves on by the same time. */
    public void frame() {
        long now = System.nanoTime();
        if (now < lastFrame + FRAME_NANOS) {
            try {
                Thread.sleep((lastFrame + FRAME_NANOS - now) / 1_000_000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            now = System.nanoTime();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastFrame));
        lastFrame = now;
        graphics.onDrawFrame(gl);
    }

    /** As many frames as 60 fps gives in that time (on a slow machine the game runs slower). */
    public void waitSeconds(double seconds) {
        for (long frames = Math.round(seconds * 60); frames > 0; frames--) {
            frame();
        }
    }

    /**
     * A tap at game coordinates (480x800, origin bottom left), on a screen drawn at least once. It
     * goes to the top open dialog's window while one shows, else to the activity's, at the point
     * under it in that window, placed on the display as its gravity sets.
     */
    public void tap(float x, float y) {
        frame();
        Window window = topWindow();
        Rect frame = new Rect();
        Gravity.apply(window.getAttributes().gravity, window.getDecorView().getWidth(), window.getDecorView().getHeight(),
                new Rect(0, 0, 480, 800), window.getAttributes().x, window.getAttributes().y, frame);
        long t = System.currentTimeMillis();
        window.getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - frame.left, 800 - y - frame.top, 0));
        window.getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - frame.left, 800 - y - frame.top, 0));
        frame();
    }

    /** Accelerometer values, held until the next tilt. */
    public void tilt(float x, float y) {
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, 9.8f})
                        .setTimestamp(System.nanoTime()).build());
        frame();
    }

    /**
     * The Back key, held for one frame, to the top open dialog's window, else to the activity's;
     * its release goes to the same window, even when a dialog opened over it meanwhile.
     */
    public void back() {
        View window = topWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }

    private Window topWindow() {
        List<Dialog> dialogs = openDialogs();
        return dialogs.isEmpty() ? activity.getWindow() : dialogs.get(dialogs.size() - 1).getWindow();
    }

    /** Clicks the button of an open dialog whose text or id name is given; false if none is. */
    public boolean click(String textOrId) {
        List<Dialog> dialogs = openDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            for (View view : views(dialogs.get(i).getWindow().getDecorView(), new ArrayList<>())) {
                if (view.hasOnClickListeners() && (textOrId.equalsIgnoreCase(label(view)) || textOrId.equals(idName(view)))) {
                    view.performClick();
                    frame();
                    return true;
                }
            }
        }
        return false;
    }

    public Screen screen() {
        return MyBallGame.myBallGame.getScreen();
    }

    /** The stage a GameScreen runs, by its type. */
    public static Object stage(Screen gameScreen) {
        String type = (String) field(gameScreen, "type");
        return field(gameScreen, type.equals("easy") ? "easyGameStage" : type.equals("medium") ? "mediumGameStage" : "hardGameStage");
    }

    public List<Dialog> openDialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                open.add(dialog);
            }
        }
        return open;
    }

    /**
     * What the player sees: screen, whether it is kept on, banner, an interstitial shown since the
     * last look, open dialogs, intents started since the last look.
     */
    public String describe() {
        StringBuilder out = new StringBuilder("screen: ").append(describe(screen()));
        if (views(activity.getWindow().getDecorView(), new ArrayList<>()).stream().anyMatch(View::getKeepScreenOn)) {
            out.append("\nscreen kept on");
        }
        if (((View) field(activity, "iv_banner")).getVisibility() == View.VISIBLE) {
            out.append("\nbanner: shown");
        }
        int shown = (int) field(field(activity, "interstitialAd"), "shown");
        if (shown > interstitialsSeen) {
            out.append("\ninterstitial: shown");
        }
        interstitialsSeen = shown;
        out.append(describeDialogs());
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            out.append("\nstarted: ").append(describe(intent));
        }
        if (activity.isFinishing()) {
            out.append("\nactivity finished");
        }
        return out.toString();
    }

    public String describeScreen() {
        return describe(screen());
    }

    /** Each open dialog on a line: its texts in quotes and its buttons in brackets. */
    public String describeDialogs() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : openDialogs()) {
            out.append("\ndialog:");
            for (View view : views(dialog.getWindow().getDecorView(), new ArrayList<>())) {
                if (view.hasOnClickListeners()) {
                    out.append(" [").append(label(view) != null ? label(view) : idName(view)).append(']');
                } else if (label(view) != null) {
                    out.append(" \"").append(label(view)).append('"');
                }
            }
        }
        return out.toString();
    }

    private static String describe(Screen screen) {
        if (screen == null) {
            return "none";
        }
        String name = screen.getClass().getSimpleName();
        if (field(screen, "level_imgs") != null) {
            StringBuilder locked = new StringBuilder();
            List<?> buttons = (List<?>) field(screen, "level_imgs");
            for (int i = 0; i < buttons.size(); i++) {
                Texture texture = ((TextureRegionDrawable) ((Image) buttons.get(i)).getDrawable()).getRegion().getTexture();
                if (((FileTextureData) texture.getTextureData()).getFileHandle().name().equals("ic_lock.png")) {
                    locked.append(' ').append(i + 1);
                }
            }
            return name + (locked.length() > 0 ? ", locked:" + locked : "");
        }
        if (!name.equals("GameScreen")) {
            return name;
        }
        String type = (String) field(screen, "type");
        Object stage = stage(screen);
        Object state = type.equals("easy") ? EasyGameStage.state : type.equals("medium") ? MediumGameStage.state : HardGameStage.state;
        StringBuilder out = new StringBuilder(name + " " + type + " " + field(screen, "level") + " " + state + ", balls:");
        for (String colour : new String[]{"", "red_", "green_", "blue_"}) {
            Object balls = field(stage, colour + "ball_bodies");
            if (balls != null) {
                out.append(' ').append(colour.isEmpty() ? "white" : colour.substring(0, colour.length() - 1)).append(' ').append(((List<?>) balls).size());
            }
        }
        if (field(stage, "redBallBody") != null) {
            out.append(", red ball");
        }
        List<Object> holes = new ArrayList<>();
        if (field(stage, "hole_bodies") != null) {
            holes.addAll((List<?>) field(stage, "hole_bodies"));
        }
        for (String colour : new String[]{"red", "green", "blue"}) {
            holes.add(field(stage, colour + "_hole_body"));
        }
        out.append(", holes:");
        for (Object hole : holes) {
            if (hole != null) {
                Body body = (Body) hole;
                out.append(String.format(" (%.1f, %.1f%s)", body.getPosition().x, body.getPosition().y,
                        body.getAngle() == 0 ? "" : String.format(" turned %.0f deg", Math.toDegrees(body.getAngle()))));
            }
        }
        return out.toString();
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getComponent() != null) {
            out.append(' ').append(intent.getComponent().getShortClassName());
        }
        if (intent.getData() != null) {
            out.append(' ').append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Intent) {
                    out.append(" (").append(describe((Intent) value)).append(')');
                } else if (value instanceof CharSequence) {
                    out.append(' ').append(key.substring(key.lastIndexOf('.') + 1)).append("=\"").append(value).append('"');
                }
            }
        }
        return out.toString();
    }

    private static List<View> views(View view, List<View> into) {
        if (view.getVisibility() == View.VISIBLE) {
            into.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views(((ViewGroup) view).getChildAt(i), into);
                }
            }
        }
        return into;
    }

    private static String label(View view) {
        return view instanceof TextView && ((TextView) view).getText().length() > 0 ? ((TextView) view).getText().toString() : null;
    }

    private static String idName(View view) {
        return view.getId() <= 0 ? "" : view.getResources().getResourceEntryName(view.getId());
    }

    /** A field of the game's own objects, read as the player's eyes would see it. */
    public static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
