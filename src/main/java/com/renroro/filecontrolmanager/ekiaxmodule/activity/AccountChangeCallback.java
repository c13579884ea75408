package com.renroro.filecontrolmanager.ekiaxmodule.activity;

import com.renroro.filecontrolmanager.ftpremote.FtpServerController;

/**
 * Runs once the controller has connected: sets the new account, then disconnects, also when that
 * fails. An exception of setAccount is printed and not rethrown, so the locally saved account stays.
 */
class AccountChangeCallback implements FtpServerController.ServerStartListener {
    final RenroroFtpSettingActivity.FtpSettingsFragment fragment;
    final FtpServerController ftpServer;
    final String username;
    final String password;

    AccountChangeCallback(RenroroFtpSettingActivity.FtpSettingsFragment fragment, FtpServerController ftpServer, String username, String password) {
        this.fragment = fragment;
        this.ftpServer = ftpServer;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onServerStarted() {
        try {
            this.ftpServer.setAccount(this.username, this.password);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.ftpServer.disconnect(this.fragment.getActivity());
        }
    }
}
