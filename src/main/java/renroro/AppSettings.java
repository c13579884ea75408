package renroro;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.renroro.filecontrolmanager.RenroroApplication;

import java.util.List;

/** The app's stored settings, in the default shared preferences of the application. */
public final class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RenroroApplication.getInstance());
    }

    /** The FTP server's port. */
    public int getPort() {
        return prefs().getInt("ftp_port", 2121);
    }

    public void setPort(int port) {
        prefs().edit().putInt("ftp_port", port).apply();
    }

    /** The folder the FTP server serves; null when none was chosen (the device storage then). */
    public String getRootDir() {
        return prefs().getString("ftp_root_dir", null);
    }

    public void setRootDir(String rootDir) {
        prefs().edit().putString("ftp_root_dir", rootDir).apply();
    }

    /** The FTP account's user name; empty: anonymous login. */
    public String getUsername() {
        return prefs().getString("ftp_username", "");
    }

    public String getPassword() {
        return prefs().getString("ftp_password", "");
    }

    public void setAccount(String username, String password) {
        prefs().edit().putString("ftp_username", username).putString("ftp_password", password).apply();
    }

    /** The charset of the FTP server's commands and replies. */
    public String getCharset() {
        return prefs().getString("ftp_charset", "UTF-8");
    }

    public void setCharset(String charset) {
        prefs().edit().putString("ftp_charset", charset).apply();
    }

    /** The address the FTP server listens on; null: every address of the device. */
    public String getServerAddress() {
        return prefs().getString("ftp_address", null);
    }

    /** The sort order of a folder: the file lists have one, folders first by name. */
    public int getSortOrder(String dir) {
        return SortSpec.BY_NAME;
    }

    public FileSorter getSorter(SortSpec.Builder spec) {
        return new DefaultFileSorter(true);
    }

    /** The sorter of the folder that holds the path. */
    public FileSorter getSorterForPath(String path) {
        String dir = PathUtil.getParentPath(path);
        return getSorter(SortSpec.create(dir, getSortOrder(dir)));
    }

    /** The saved server accounts: each account's path, with its provider type. */
    private SharedPreferences accounts() {
        return RenroroApplication.getInstance().getSharedPreferences("accounts", Context.MODE_PRIVATE);
    }

    /** Adds an entry for each saved account path ("mega://user:password@/"). */
    public void loadAccounts(List<FileEntry> accounts) {
        for (String path : accounts().getAll().keySet()) {
            accounts.add(new FileEntry(path));
        }
    }

    public void addAccount(String path, String type) {
        accounts().edit().putString(path, type).apply();
    }

    /** Forgets the account. */
    public void removeAccount(String path, boolean notify) {
        accounts().edit().remove(path).apply();
    }
}
