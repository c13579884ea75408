package renroro;

import android.content.Context;
import android.content.SharedPreferences;

import com.renroro.filecontrolmanager.RenroroApplication;

import java.util.List;

/** The app's stored settings. */
public final class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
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
