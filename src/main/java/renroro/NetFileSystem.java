package renroro;

import com.renroro.filecontrolmanager.utils.execption.DriveException;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A file system on a network server or cloud drive, for the paths of one provider type (FileUtil.getProviderType).
 * Paths are the server's own ("/docs/a.txt"); user and passwd are the account's.
 */
public interface NetFileSystem {
    /** path: the local folder for the file system's cache; privatePath: the app's private folder. */
    void initialize(String path, String privatePath);

    boolean isCacheable();

    String getRootPath();

    String getAuthUrl(String usertoken);

    /** A new empty file, or a folder when isDir. */
    boolean createFile(String user, String passwd, String path, boolean isDir);

    long getLeftSpaceSize(String user, String passwd, String path);

    FileInfo getFileInfo(String username, String passwd, String path, boolean forceSync);

    boolean isDirectory(String username, String passwd, String path) throws DriveException;

    boolean copyFile(String username, String passwd, String src, String dest);

    boolean renameFile(String username, String passwd, String src, String dest);

    boolean moveFile(String username, String passwd, String src, String dest);

    /** Logs in to the account; true when the server accepts it. */
    boolean addServer(String user, String passwd);

    /** The folder's entries by name. */
    Map<String, FileInfo> listFiles(String user, String passwd, String path, boolean isReversedOrder,
                                    RefreshCallback refreshCallback, HashMap<String, Object> options);

    InputStream getThumbnail(String username, String passwd, String path) throws FileNotFoundException;

    boolean exists(String user, String passwd, String path, boolean ischeckDir);

    /** Writes the file; it is on the server once the stream is closed. */
    OutputStream getOutputStream(String username, String passwd, String path, long fileSize, boolean append);

    InputStream getInputStream(String username, String passwd, String path, long offset);

    void removeServer(String user, String passwd);

    boolean removeShare(String username, String passwd, String path, HashMap<String, Object> params);

    boolean deleteFile(String user, String passwd, String path);

    /** A public link to the file. */
    String createShare(String username, String passwd, String path, HashMap<String, Object> params);
}
