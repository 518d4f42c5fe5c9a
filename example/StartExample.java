/*
 * Runs the app's launcher screen inside Robolectric against a local stub server. It accepts the
 * first-run consent dialog if one shows, then waits for the start layout to go away. It then draws
 * the whole window to a PNG and prints the title, the four bottom tab labels and the visible texts
 * of the first tab. The server address is saved to the app's settings before the launch. The HTTP
 * proxy properties send plain HTTP requests for any host to that same port.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetia.senior.R;
import com.privetia.senior.common.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Starts the program under Robolectric, its host here, and does the host's part only: the stub
 * server in place of the app's own, media info for what the player opens, the launch through the
 * manifest, a user's consent on the first start. Then it saves a picture of the screen to
 * target/start-screen.png and prints what the screen shows.
 *
 *   mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server serves media from a fresh temporary directory. Its real port is read with
        // getPort only after start, and both the stored address and the proxy port use that value.
        StubServer server = new StubServer(0, Files.createTempDirectory("senior-media"));
        server.start();
        PrefUtil.save_URL_IP_USE(app, "http://127.0.0.1:" + server.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        // Robolectric's MediaPlayer plays a file only when the host says how long it is.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible, so a
        // consent dialog shown at start-up already exists when getLatestDialog is read.
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.commondialog_ok).performClick();
        }
        // Runs at most 20 rounds. Each round advances the paused main looper by 500 ms of clock
        // time and sleeps 50 ms of real time so worker threads can post results. The loop stops
        // once base_start_layout is GONE, so the wait is at most 10 s of looper time; after that
        // the picture is taken whatever the screen shows.
        for (int i = 0; i < 20 && home.findViewById(R.id.base_start_layout).getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }

        View screen = home.getWindow().getDecorView();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // With the qualifiers above, 360 dp by 640 dp at xhdpi (2 px per dp) gives 720 by 1280
        // pixels. The decor view is measured and laid out to exactly that, so it fills the
        // same-sized bitmap.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        Path png = Path.of("target", "start-screen.png").toAbsolutePath();
        Files.createDirectories(png.getParent());
        try (FileOutputStream out = new FileOutputStream(png.toFile())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        StringBuilder tabs = new StringBuilder();
        // Each of the four ids must be a TextView in the launched screen, or the cast or getText
        // fails.
        for (int id : new int[]{R.id.main_group_bottombar_tv01, R.id.main_group_bottombar_tv02,
                R.id.main_group_bottombar_tv03, R.id.main_group_bottombar_tv04}) {
            tabs.append(" [").append(((TextView) home.findViewById(id)).getText()).append(']');
        }
        StringBuilder page = new StringBuilder();
        visibleTexts(home.findViewById(R.id.lay_contant), page);
        System.out.println("\nScreen of " + launcher.getSimpleName() + " (picture: " + png + ")"
                + "\n  title: " + ((TextView) home.findViewById(R.id.topbar_text)).getText()
                + "\n  tabs:" + tabs
                + "\n  first tab:" + page + "\n");
        server.stop();
    }

    /**
     * Walks the tree depth first and appends one line per TextView that is shown (it and every
     * ancestor visible) and has non-empty text. Only ViewGroups are descended into.
     */
    private static void visibleTexts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append("\n    ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
