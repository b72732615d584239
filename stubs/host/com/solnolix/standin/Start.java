/*
 * The start: what Android does when the user opens the app, under Robolectric as the host. See
 * README.md. It creates AppApplication from the manifest, creates the lifecycle provider, launches
 * SplashActivity, answers the start screen's permission request as a user tapping Allow, runs the
 * main looper past the splash and prints the screen reached, with a screenshot PNG in target/.
 * The cloud stand-in runs on the port that the app's cloud_base_url names, and a mat stand-in
 * ("SafeToSleep001") is there to pair with.
 */
package com.solnolix.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnolix.osts200.R;
import com.solnolix.osts200.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        int port = URI.create(host.app.getString(R.string.cloud_base_url)).getPort();
        CloudServer cloud = new CloudServer(port, new File("stubs/host/accounts.txt"),
                System.getProperty("cloud.version", "2.1")).start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Mat mat = new Mat(host.app, "SafeToSleep001", "00:11:22:33:44:55");
        try {
            host.launch(SplashActivity.class);
            host.idleFor(3000);
            host.allowPermissions();
            host.await(() -> !host.top().getClass().getSimpleName().equals("WizardPageStartActivity"));
            host.idleFor(1000);
            Activity screen = host.top();
            System.out.println("Screen reached: " + screen.getClass().getName());
            printTexts(screen.getWindow().getDecorView());
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-" + host.app.getPackageName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        } finally {
            mat.stop();
            cloud.stop();
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
