package renroro;

import android.net.Uri;

import com.renroro.filecontrolmanager.RenroroApplication;

/** MEGA accounts, by their paths ("mega://user:password@/", FileUtil.buildPath). */
public final class MegaClient {
    private MegaClient() {
    }

    /** Logs in to the path's account through the MEGA file system; true when MEGA accepts it. */
    public static boolean verify(String path) {
        String[] account = Uri.parse(path).getEncodedUserInfo().split(":", 2);
        NetFileSystem fileSystem = FileProviderRegistry.get(RenroroApplication.getInstance()).getNetFileSystem(path);
        return fileSystem.addServer(Uri.decode(account[0]), Uri.decode(account[1]));
    }
}
