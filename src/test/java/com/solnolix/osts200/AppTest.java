package com.solnolix.osts200;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.solnolix.standin.CloudServer;
import com.solnolix.standin.Host;
import com.solnolix.standin.Mat;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Base of the app's tests: the app under its host, with the cloud stand-in running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Host host;
    protected CloudServer cloud;
    protected final List<Mat> mats = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        host = new Host();
        int port = URI.create(host.app.getString(R.string.cloud_base_url)).getPort();
        cloud = new CloudServer(port, new File("stubs/host/accounts.txt"), "2.1").start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void stopHost() {
        for (Mat mat : mats) mat.stop();
        cloud.stop();
    }

    protected Mat mat(String name, String address) {
        Mat mat = new Mat(host.app, name, address);
        mats.add(mat);
        return mat;
    }
}
