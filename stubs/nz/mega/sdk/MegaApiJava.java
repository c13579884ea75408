// Stand-in for the MEGA SDK's MegaApiJava (nz.mega.sdk). MEGA's cloud is a server this machine lacks: each account is
// a folder named by its email under the folder that the system property "mega.dir" names, holding its cloud drive,
// and the account's password is the text of the file "<email>.password" beside that folder. Requests and transfers
// run on a background thread and end in their listener, as the SDK's do, with MEGA's error codes on failure.
package nz.mega.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * Each request reports only onRequestStart and onRequestFinish to its listener, whereas the real
 * SDK's request listeners also receive update and temporary-error calls.
 */
public class MegaApiJava {
    private static final ExecutorService WORKER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mega");
        thread.setDaemon(true);
        return thread;
    });
    private static final int CHUNK = 64 * 1024;
    private static final int THUMBNAIL_SIZE = 120;

    /** The logged-in account's folder and email; null when logged out. */
    private volatile File drive;
    private volatile String email;
    private final Set<String> exported = Collections.synchronizedSet(new HashSet<>());

    private interface Work {
        int run(MegaRequest request) throws IOException;
    }

    private void request(int type, MegaRequestListenerInterface listener, Work work) {
        // Listener calls run on a "mega" pool thread, also when the object is a MegaApiAndroid;
        // the real MegaApiAndroid posts its callbacks to the Android main thread.
        WORKER.execute(() -> {
            MegaRequest request = new MegaRequest(type);
            listener.onRequestStart(this, request);
            int code;
            try {
                code = work.run(request);
            } catch (IOException e) {
                code = MegaError.API_EWRITE;
            }
            listener.onRequestFinish(this, request, new MegaError(code));
        });
    }

    private static File accountsDir() {
        return new File(System.getProperty("mega.dir", "mega"));
    }

    private static String storedPassword(String account) {
        try {
            return Files.readString(new File(accountsDir(), account + ".password").toPath()).replaceAll("[\r\n]+$", "");
        } catch (IOException e) {
            return null;
        }
    }

    private static String sessionOf(String account, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((account + "\n" + password).getBytes(StandardCharsets.UTF_8));
            return account + ":" + HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private int open(String account, boolean allowed) {
        File folder = new File(accountsDir(), account);
        if (!allowed || !folder.isDirectory()) {
            return MegaError.API_ENOENT;
        }
        drive = folder;
        email = account;
        return MegaError.API_OK;
    }

    public void login(String account, String password, MegaRequestListenerInterface listener) {
        request(MegaRequest.TYPE_LOGIN, listener,
                r -> open(account, password != null && password.equals(storedPassword(account))));
    }

    /** Logs in with a session from dumpSession(); it holds while the account's password stays the same. */
    public void fastLogin(String session, MegaRequestListenerInterface listener) {
        String account = session.substring(0, Math.max(session.lastIndexOf(':'), 0));
        request(MegaRequest.TYPE_LOGIN, listener, r -> {
            String password = storedPassword(account);
            return open(account, password != null && session.equals(sessionOf(account, password)));
        });
    }

    public String dumpSession() {
        String account = email;
        String password = account == null ? null : storedPassword(account);
        return password == null ? null : sessionOf(account, password);
    }

    public void logout(MegaRequestListenerInterface listener) {
        request(MegaRequest.TYPE_LOGOUT, listener, r -> {
            if (drive == null) {
                return MegaError.API_EACCESS;
            }
            drive = null;
            email = null;
            return MegaError.API_OK;
        });
    }

    public int isLoggedIn() {
        return drive == null ? 0 : 1;
    }

    public String getMyEmail() {
        return email;
    }

    public void fetchNodes(MegaRequestListenerInterface listener) {
        // The real SDK downloads the account's node tree here, whereas this stub only checks that
        // an account is logged in, since nodes are read from the disk when asked for.
        request(MegaRequest.TYPE_FETCH_NODES, listener, r -> drive == null ? MegaError.API_EACCESS : MegaError.API_OK);
    }

    /** The node at a cloud path such as "/docs/a.txt"; null when there is none or no one is logged in. */
    public MegaNode getNodeByPath(String path) {
        File root = drive;
        if (root == null || path == null || !path.startsWith("/")) {
            return null;
        }
        File file = new File(root, path);
        return file.exists() ? new MegaNode(file) : null;
    }

    public String getNodePath(MegaNode node) {
        return "/" + drive.toPath().relativize(node.file.toPath()).toString().replace(File.separatorChar, '/');
    }

    /** The node's children by name; empty for a missing node. */
    public ArrayList<MegaNode> getChildren(MegaNode parent) {
        ArrayList<MegaNode> children = new ArrayList<>();
        File[] files = parent == null ? null : parent.file.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                children.add(new MegaNode(file));
            }
        }
        return children;
    }

    public void createFolder(String name, MegaNode parent, MegaRequestListenerInterface listener) {
        request(MegaRequest.TYPE_CREATE_FOLDER, listener, r -> {
            if (parent == null || !parent.isFolder()) {
                return MegaError.API_EARGS;
            }
            File folder = new File(parent.file, name);
            if (folder.exists()) {
                return MegaError.API_EEXIST;
            }
            return folder.mkdir() ? MegaError.API_OK : MegaError.API_EWRITE;
        });
    }

    private static int check(MegaNode node, MegaNode parent, String name) {
        if (node == null || parent == null || !parent.isFolder()) {
            return MegaError.API_EARGS;
        }
        return new File(parent.file, name).exists() ? MegaError.API_EEXIST : MegaError.API_OK;
    }

    public void copyNode(MegaNode node, MegaNode newParent, MegaRequestListenerInterface listener) {
        request(MegaRequest.TYPE_COPY, listener, r -> {
            int code = check(node, newParent, node == null ? "" : node.getName());
            if (code == MegaError.API_OK) {
                Path from = node.file.toPath();
                Path to = new File(newParent.file, node.getName()).toPath();
                try (Stream<Path> tree = Files.walk(from)) {
                    for (Path path : (Iterable<Path>) tree::iterator) {
                        Files.copy(path, to.resolve(from.relativize(path)), StandardCopyOption.COPY_ATTRIBUTES);
                    }
                }
            }
            return code;
        });
    }

    public void moveNode(MegaNode node, MegaNode newParent, MegaRequestListenerInterface listener) {
        request(MegaRequest.TYPE_MOVE, listener, r -> move(node, newParent, node == null ? "" : node.getName()));
    }

    public void renameNode(MegaNode node, String newName, MegaRequestListenerInterface listener) {
        request(MegaRequest.TYPE_RENAME, listener,
                r -> move(node, node == null ? null : new MegaNode(node.file.getParentFile()), newName));
    }

    private static int move(MegaNode node, MegaNode parent, String name) throws IOException {
        int code = check(node, parent, name);
        if (code == MegaError.API_OK) {
            Files.move(node.file.toPath(), new File(parent.file, name).toPath());
        }
        return code;
    }

    public void remove(MegaNode node, MegaRequestListenerInterface listener) {
        request(MegaRequest.TYPE_REMOVE, listener, r -> {
            if (node == null || node.file.equals(drive)) {
                return MegaError.API_EARGS;
            }
            try (Stream<Path> tree = Files.walk(node.file.toPath())) {
                for (Path path : (Iterable<Path>) tree.sorted(Collections.reverseOrder())::iterator) {
                    Files.delete(path);
                }
            }
            return MegaError.API_OK;
        });
    }

    /** The link of an exported node is the file's address on this machine. */
    public void exportNode(MegaNode node, MegaRequestListenerInterface listener) {
        request(MegaRequest.TYPE_EXPORT, listener, r -> {
            if (node == null) {
                return MegaError.API_EARGS;
            }
            exported.add(node.file.getPath());
            r.link = node.file.toURI().toString();
            return MegaError.API_OK;
        });
    }

    public void disableExport(MegaNode node, MegaRequestListenerInterface listener) {
        request(MegaRequest.TYPE_EXPORT, listener, r ->
                node != null && exported.remove(node.file.getPath()) ? MegaError.API_OK : MegaError.API_ENOENT);
    }

    /** Used storage is the size of the account's files; the quota adds the free space of this machine's disk. */
    public void getSpecificAccountDetails(boolean storage, boolean transfer, boolean pro,
                                          MegaRequestListenerInterface listener) {
        // The storage, transfer and pro flags are ignored: storage use and quota are always filled
        // in, and nothing else is, whereas the real SDK fetches just the parts that were asked
        // for.
        request(MegaRequest.TYPE_ACCOUNT_DETAILS, listener, r -> {
            File root = drive;
            if (root == null) {
                return MegaError.API_EACCESS;
            }
            long used;
            try (Stream<Path> tree = Files.walk(root.toPath())) {
                used = tree.map(Path::toFile).filter(File::isFile).mapToLong(File::length).sum();
            }
            r.accountDetails = new MegaAccountDetails(used, used + root.getUsableSpace());
            return MegaError.API_OK;
        });
    }

    /** Writes a JPEG thumbnail of an image node to dstFilePath; other nodes have none (API_ENOENT). */
    public void getThumbnail(MegaNode node, String dstFilePath, MegaRequestListenerInterface listener) {
        request(MegaRequest.TYPE_GET_ATTR_FILE, listener, r -> {
            Bitmap image = node == null ? null : BitmapFactory.decodeFile(node.file.getPath());
            if (image == null) {
                return MegaError.API_ENOENT;
            }
            float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
            Bitmap thumbnail = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
            try (OutputStream out = new FileOutputStream(dstFilePath)) {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            r.file = dstFilePath;
            return MegaError.API_OK;
        });
    }

    /**
     * Uploads the local file as fileName into parent, replacing a file of that name; mtime is in seconds (-1: now).
     * A temporary source is deleted once uploaded.
     */
    public void startUpload(String localPath, MegaNode parent, String fileName, long mtime, String appData,
                            boolean isSourceTemporary, boolean startFirst, MegaCancelToken cancelToken,
                            MegaTransferListenerInterface listener) {
        // appData and startFirst are ignored here, and each upload starts at once on its own pool
        // thread; the real SDK keeps appData on the transfer and puts a startFirst transfer at the
        // head of its queue.
        MegaTransfer transfer = new MegaTransfer();
        WORKER.execute(() -> {
            listener.onTransferStart(this, transfer);
            int code = upload(new File(localPath), parent, fileName, mtime, isSourceTemporary, cancelToken, transfer,
                    listener);
            listener.onTransferFinish(this, transfer, new MegaError(code));
        });
    }

    private int upload(File source, MegaNode parent, String fileName, long mtime, boolean isSourceTemporary,
                       MegaCancelToken cancelToken, MegaTransfer transfer, MegaTransferListenerInterface listener) {
        if (parent == null || !parent.isFolder() || !source.isFile()) {
            return MegaError.API_EARGS;
        }
        File target = new File(parent.file, fileName);
        File part = null;
        try {
            part = File.createTempFile("upload", null, accountsDir());
            transfer.totalBytes = source.length();
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[CHUNK];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (cancelToken != null && cancelToken.isCancelled() || transfer.cancelled) {
                        return MegaError.API_EINCOMPLETE;
                    }
                    out.write(buffer, 0, n);
                    transfer.deltaSize = n;
                    transfer.transferredBytes += n;
                    listener.onTransferUpdate(this, transfer);
                }
            }
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (mtime >= 0) {
                target.setLastModified(mtime * 1000);
            }
            if (isSourceTemporary) {
                source.delete();
            }
            return MegaError.API_OK;
        } catch (IOException e) {
            return MegaError.API_EWRITE;
        } finally {
            if (part != null) {
                part.delete();
            }
        }
    }

    /** Streams size bytes of the node from startPos to the listener's onTransferData. */
    public void startStreaming(MegaNode node, long startPos, long size, MegaTransferListenerInterface listener) {
        MegaTransfer transfer = new MegaTransfer();
        transfer.totalBytes = size;
        WORKER.execute(() -> {
            listener.onTransferStart(this, transfer);
            listener.onTransferFinish(this, transfer, new MegaError(stream(node, startPos, size, transfer, listener)));
        });
    }

    private int stream(MegaNode node, long startPos, long size, MegaTransfer transfer,
                       MegaTransferListenerInterface listener) {
        if (node == null || node.isFolder()) {
            return MegaError.API_EARGS;
        }
        try (RandomAccessFile in = new RandomAccessFile(node.file, "r")) {
            in.seek(startPos);
            byte[] buffer = new byte[CHUNK];
            for (long left = size; left > 0; ) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    return MegaError.API_EREAD;
                }
                if (transfer.cancelled || !listener.onTransferData(this, transfer, Arrays.copyOf(buffer, n))) {
                    return MegaError.API_EINCOMPLETE;
                }
                left -= n;
                transfer.deltaSize = n;
                transfer.transferredBytes += n;
                listener.onTransferUpdate(this, transfer);
            }
            return MegaError.API_OK;
        } catch (IOException e) {
            return MegaError.API_EREAD;
        }
    }

    public void cancelTransfer(MegaTransfer transfer) {
        transfer.cancelled = true;
    }
}
