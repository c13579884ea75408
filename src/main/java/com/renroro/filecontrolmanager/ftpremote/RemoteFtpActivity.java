package com.renroro.filecontrolmanager.ftpremote;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.ekia.files.farchiver.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import app.base.BaseActivity;
import renroro.AppSettings;

/**
 * Starts the FTP server (`mode` 2: restarts it, so that it takes a new port), shows the address
 * to connect to, and stops it on request.
 */
public class RemoteFtpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ftp_remote);
        setTitle(R.string.menu_ftp_server);
        startService(new Intent(this, FtpServerService.class)
                .putExtra("mode", getIntent().getIntExtra("mode", 0)));
        TextView address = findViewById(R.id.ftp_address);
        // The port comes from the settings, the same value the service hands to the server at
        // start.
        address.setText("ftp://" + deviceAddress() + ":" + AppSettings.getInstance().getPort());
        Button stop = findViewById(R.id.ftp_stop);
        stop.setOnClickListener(view -> {
            stopService(new Intent(this, FtpServerService.class));
            address.setText(R.string.ftp_stopped);
            stop.setEnabled(false);
        });
    }

    /** The address the server listens on, else this device's first IPv4 network address. */
    private static String deviceAddress() {
        String address = AppSettings.getInstance().getServerAddress();
        if (address != null) {
            return address;
        }
        try {
            // Interfaces and their addresses are tried in enumeration order, and the first
            // non-loopback IPv4 address wins. IPv6 addresses are skipped.
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inet : Collections.list(network.getInetAddresses())) {
                    if (inet instanceof Inet4Address && !inet.isLoopbackAddress()) {
                        return inet.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no such address exists or listing the interfaces throws. For example, with
        // only loopback up, the URL shows the loopback address.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
