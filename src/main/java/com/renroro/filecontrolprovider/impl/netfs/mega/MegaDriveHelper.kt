/*
 * Wraps the MEGA SDK's callback-based requests and transfers as suspend functions and plain
 * streams, for a file provider that names remote nodes by path. Each suspend method resolves its
 * paths with getNodeByPath, starts one SDK call and hands the continuation to a small listener,
 * which resumes it from onRequestFinish or onTransferFinish with a Boolean, String or Long result.
 * initMegaApi must run before any other call, and initSessionCache before login, logout or
 * saveSession, because both fields are lateinit. Reads arrive through a MegaBufferInputStream fed
 * by a transfer listener, writes go to a local cache file that is uploaded when the stream runs
 * its runnable, and SessionCache keeps session strings on disk for fastLogin.
 */
package com.renroro.filecontrolprovider.impl.netfs.mega

import android.text.TextUtils
import renroro.FileInfo
import renroro.PathUtil
import renroro.StoragePaths
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.OutputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import nz.mega.sdk.MegaApiAndroid
import nz.mega.sdk.MegaApiJava
import nz.mega.sdk.MegaCancelToken
import nz.mega.sdk.MegaError
import nz.mega.sdk.MegaNode
import nz.mega.sdk.MegaRequest
import nz.mega.sdk.MegaRequestListenerInterface
import nz.mega.sdk.MegaTransfer
import nz.mega.sdk.MegaTransferListenerInterface

/**
 * The local files this helper makes (the placeholder, upload caches and thumbnails) all live under
 * baseDir, which init creates if it is missing.
 */
class MegaDriveHelper {

    private val baseDir: String = StoragePaths.root + "/mega"
    lateinit var megaApi: MegaApiAndroid
    lateinit var sessionCache: SessionCache
    /**
     * Email of the account this helper treats as logged in. login sets it on success and
     * fetchNodes refreshes it, and login compares against it when the SDK already holds a session.
     */
    var currentUser: String = ""

    init {
        val dir = File(baseDir)
        if (!dir.exists())
            dir.mkdirs()
    }

    // One-byte placeholder file, uploaded to create a new remote file
    private fun createTempFile(): File {
        // The same fixed name is used on every call, so any earlier placeholder is deleted and
        // made again before the byte is written.
        val tempFile = File(baseDir, "mega_create_file_temp")
        if (tempFile.exists())
            tempFile.delete()
        tempFile.createNewFile()
        val output = FileOutputStream(tempFile)
        output.write(0)
        output.flush()
        output.close()
        return tempFile
    }

    /**
     * A null account email from the SDK is read as "no account logged in"; exists uses this to
     * decide whether to fetch the node tree first.
     */
    private fun isLoggedOut(): Boolean {
        return megaApi.myEmail == null
    }

    /**
     * The node at dstPath is passed as the new parent of the copy. The result is true only when
     * the request finishes with API_OK.
     */
    suspend fun copyNode(srcPath: String, dstPath: String): Boolean = suspendCoroutine { cont ->
        megaApi.copyNode(megaApi.getNodeByPath(srcPath), megaApi.getNodeByPath(dstPath), BooleanRequestListener(cont))
    }

    /**
     * Makes a new remote file by uploading the one-byte placeholder into parentPath under
     * fileName. The caller resumes from BooleanTransferListener when the transfer ends.
     */
    suspend fun createFile(fileName: String, parentPath: String): Boolean = suspendCoroutine { cont ->
        val tempFile = createTempFile()
        // The SDK takes the modification time in seconds, so the file's millisecond time is
        // divided by 1000: for example, 5500 ms becomes 5.
        megaApi.startUpload(tempFile.absolutePath, megaApi.getNodeByPath(parentPath), fileName, tempFile.lastModified() / 1000,
            null, true, true, MegaCancelToken.createInstance(), BooleanTransferListener(cont))
    }

    /**
     * Resumes true on API_OK and false on any other error code reported by CreateFolderListener.
     */
    suspend fun createFolder(name: String, parentPath: String): Boolean = suspendCoroutine { cont ->
        megaApi.createFolder(name, megaApi.getNodeByPath(parentPath), CreateFolderListener(cont))
    }

    /**
     * Resumes with the public link taken from the finished request, or an empty string when the
     * export fails.
     */
    suspend fun exportLink(path: String): String = suspendCoroutine { cont ->
        megaApi.exportNode(megaApi.getNodeByPath(path), ExportLinkListener(cont))
    }

    /**
     * Resumes true only when the remove request finishes with API_OK.
     */
    suspend fun deleteNode(path: String): Boolean = suspendCoroutine { cont ->
        megaApi.remove(megaApi.getNodeByPath(path), RemoveNodeListener(cont))
    }

    /**
     * When no account email is known, the node tree is fetched first, blocking the calling thread
     * until fetchNodes resumes. The path then counts as existing only if getNodeByPath finds a
     * node.
     */
    fun exists(path: String): Boolean {
        if (isLoggedOut()) {
            runBlocking { fetchNodes() }
        }
        return megaApi.getNodeByPath(path) != null
    }

    /**
     * Loads the account's node tree so that path lookups can find nodes. On success it also stores
     * the account email in currentUser, keeping the earlier value if the SDK returns null. It
     * resumes false on any error.
     */
    suspend fun fetchNodes(): Boolean = suspendCoroutine { cont ->
        megaApi.fetchNodes(object: MegaRequestListenerInterface {
            override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {

            }

            override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {

            }

            override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
                if (e.errorCode == MegaError.API_OK) {
                    megaApi.myEmail?.let { currentUser = it }
                    cont.resume(true)
                } else {
                    cont.resume(false)
                }
            }

            override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {

            }
        })
    }

    /**
     * Builds a FileInfo from the node at path, or returns null when no node matches. With fetch
     * true the node tree is refreshed first, which blocks the caller. The SDK's times are in
     * seconds and are scaled to milliseconds, so 1200 becomes 1200000.
     */
    fun getFileInfo(path: String, fetch: Boolean): FileInfo? {
        if (fetch) {
            runBlocking { fetchNodes() }
        }
        val node: MegaNode = megaApi.getNodeByPath(path) ?: return null
        val info = FileInfo()
        info.name = node.name
        info.path = path
        info.isFolder = node.isFolder
        info.size = node.size
        info.modificationTime = node.modificationTime * 1000
        info.creationTime = node.creationTime * 1000
        return info
    }

    /**
     * Starts streaming from offset and returns the buffer stream at once; the bytes arrive later
     * through StreamTransferListener. The length asked for is the rest of the file: a 1000-byte
     * file read from offset 400 asks for 600 bytes. When no node is found, the length is 0.
     */
    fun getInputStream(path: String, offset: Long): InputStream {
        val bufferStream = MegaBufferInputStream()
        val info = getFileInfo(path, false)
        val length = if (null != info) info.size - offset else 0L
        megaApi.startStreaming(megaApi.getNodeByPath(path), offset, length, StreamTransferListener(bufferStream, this))
        return bufferStream
    }

    /**
     * Resumes with the account's free storage as computed by AccountSpaceListener, or 0 when the
     * request fails.
     */
    suspend fun freeSpace(): Long = suspendCoroutine { cont ->
        megaApi.getSpecificAccountDetails(true, false, false, AccountSpaceListener(cont))
    }

    /**
     * Returns a stream that writes into a local cache file. The upload to the remote path is
     * started by the runnable handed to the stream, so nothing reaches the remote side until the
     * stream runs it.
     */
    fun createOutputStream(path: String, size: Long): OutputStream {
        // Each stream gets a local cache file of its own, keeping the name's extension, so files of
        // the same name in different folders do not share one. The upload deletes it (a temporary source).
        val cachedFile = File.createTempFile("upload", "." + PathUtil.getExtension(PathUtil.getFileName(path)), File(baseDir)).path
        val cachedFileStream = CachedFileOutputStream(cachedFile)
        cachedFileStream.setRunnable { uploadFromStream(cachedFileStream, this, cachedFile, path) }
        return cachedFileStream
    }

    /**
     * The thumbnail is written to a file of the node's own, named by its handle, and the path
     * reported by the request is returned. Failures return an empty string.
     */
    suspend fun getThumbnail(path: String): String = suspendCoroutine { cont ->
        val node = megaApi.getNodeByPath(path)
        megaApi.getThumbnail(node, "$baseDir/thumbnail_${node?.handle}", ThumbnailListener(cont))
    }

    /**
     * Creates the SDK instance with path as its local directory. This must be called before any
     * other method, because megaApi is lateinit and every method reads it.
     */
    fun initMegaApi(path: String) {
        megaApi = MegaApiAndroid("", "", path)
    }

    fun initSessionCache(path: String) {
        // This must run before login, logout or saveSession, because sessionCache is lateinit.
        sessionCache = SessionCache(path)
    }

    /**
     * The outcome depends on the SDK state. When isLoggedIn() is 0, a cached session for user
     * leads to fastLogin and otherwise a password login runs. When a session already exists, no
     * request is made and the result is true only for the user already stored in currentUser. A
     * successful login does not store the session; saveSession does that.
     */
    suspend fun login(user: String, password: String): Boolean = suspendCoroutine { cont ->
        if (megaApi.isLoggedIn() == 0) {
            // getSession reads the cache file lazily the first time it is needed.
            val session = sessionCache.getSession(user)
            if (session == null) {
                megaApi.login(user, password, object : MegaRequestListenerInterface {
                    override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {

                    }

                    override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {

                    }

                    override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
                        // A finish for any request other than a login resumes false, so the caller
                        // still gets an answer.
                        if (request.type == MegaRequest.TYPE_LOGIN) {
                            if (e.errorCode == MegaError.API_OK) {
                                currentUser = user
                                cont.resume(true)
                            } else {
                                cont.resume(false)
                            }
                        } else {
                            cont.resume(false)
                        }
                    }

                    override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {

                    }
                })
            } else {
                // This path uses the stored session string, and password is not used.
                megaApi.fastLogin(session, object : MegaRequestListenerInterface {
                    override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {

                    }

                    override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {

                    }

                    override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
                        if (request.type == MegaRequest.TYPE_LOGIN) {
                            if (e.errorCode == MegaError.API_OK) {
                                currentUser = user
                                cont.resume(true)
                            } else {
                                cont.resume(false)
                            }
                        } else {
                            cont.resume(false)
                        }
                    }

                    override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {

                    }
                })
            }
        } else if (TextUtils.equals(user, currentUser)) {
            cont.resume(true)
        } else {
            // Another account holds the SDK session, so the call fails without logging that
            // account out.
            cont.resume(false)
        }
    }

    /**
     * Always resumes with Unit, whether or not the logout succeeded. The cached session for user
     * is dropped only on API_OK, so after a failed logout it stays available to fastLogin.
     * currentUser is not reset here.
     */
    suspend fun logout(user: String) = suspendCoroutine<Unit> { cont ->
        megaApi.logout(object : MegaRequestListenerInterface {
            override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {

            }
            override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {

            }
            override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
                if (e.errorCode == MegaError.API_OK)
                    sessionCache.removeSession(user)
                cont.resume(Unit)
            }
            override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {

            }
        })
    }

    /**
     * The node at dstPath becomes the new parent of the moved node. The result is true only on
     * API_OK.
     */
    suspend fun moveNode(srcPath: String, dstPath: String): Boolean = suspendCoroutine { cont ->
        megaApi.moveNode(megaApi.getNodeByPath(srcPath), megaApi.getNodeByPath(dstPath), MoveNodeListener(cont))
    }

    /**
     * Withdraws the public link made by exportLink. The result is true only on API_OK.
     */
    suspend fun disableExport(path: String): Boolean = suspendCoroutine { cont ->
        megaApi.disableExport(megaApi.getNodeByPath(path), DisableExportListener(cont))
    }

    /**
     * Renames the node in place. The result is true only on API_OK.
     */
    suspend fun renameNode(path: String, newName: String): Boolean = suspendCoroutine { cont ->
        megaApi.renameNode(megaApi.getNodeByPath(path), newName, RenameNodeListener(cont))
    }

    /**
     * Replaces any earlier session stored for user and rewrites the whole cache file.
     */
    fun saveSession(user: String) {
        // dumpSession() is null when there is no active session, and the !! then throws. Call this
        // only after a successful login.
        sessionCache.putSession(user, megaApi.dumpSession()!!)
    }

    /**
     * Maps a finished request to true for API_OK and false for any other code. The start, update
     * and temporary-error callbacks do nothing, so the continuation is resumed only from
     * onRequestFinish.
     */
    class BooleanRequestListener(private val cont: Continuation<Boolean>) : MegaRequestListenerInterface {
        override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
            if (e.errorCode == MegaError.API_OK) {
                cont.resume(true)
            } else {
                cont.resume(false)
            }
        }

        override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {

        }
    }

    /**
     * Gives createFolder the same outcome mapping as BooleanRequestListener.
     */
    class CreateFolderListener(private val cont: Continuation<Boolean>) : MegaRequestListenerInterface {
        override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
            if (e.errorCode == MegaError.API_OK) {
                cont.resume(true)
            } else {
                cont.resume(false)
            }
        }

        override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {

        }
    }

    /**
     * Resumes with storageMax minus storageUsed from the account details. For example, 20000 and
     * 5000 give 15000; any error gives 0.
     */
    class AccountSpaceListener(private val cont: Continuation<Long>) : MegaRequestListenerInterface {
        override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
            if (e.errorCode == MegaError.API_OK) {
                cont.resume(request.megaAccountDetails.storageMax - request.megaAccountDetails.storageUsed)
            } else {
                cont.resume(0L)
            }
        }

        override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {

        }
    }

    /**
     * The transfer counterpart of BooleanRequestListener, used by createFile. Only
     * onTransferFinish resumes the caller, with true for API_OK.
     */
    class BooleanTransferListener(private val cont: Continuation<Boolean>) : MegaTransferListenerInterface {
        override fun onTransferStart(api: MegaApiJava, transfer: MegaTransfer) {

        }

        override fun onTransferData(api: MegaApiJava, transfer: MegaTransfer, buffer: ByteArray): Boolean {
            return true
        }

        override fun onTransferUpdate(api: MegaApiJava, transfer: MegaTransfer) {

        }

        override fun onTransferFinish(api: MegaApiJava, transfer: MegaTransfer, e: MegaError) {
            if (e.errorCode == MegaError.API_OK) {
                cont.resume(true)
            } else {
                cont.resume(false)
            }
        }

        /**
         * A temporary error is retried; the caller is resumed once, by onTransferFinish.
         */
        override fun onTransferTemporaryError(api: MegaApiJava, transfer: MegaTransfer, e: MegaError) {

        }
    }

    /**
     * Returns the link carried by the finished request, or an empty string on error, so exportLink
     * never resumes with null from this branch.
     */
    class ExportLinkListener(private val cont: Continuation<String>) : MegaRequestListenerInterface {
        override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
            if (e.errorCode == MegaError.API_OK) {
                cont.resume(request.link)
            } else {
                cont.resume("")
            }
        }

        override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {

        }
    }

    /**
     * Resumes disableExport with true on API_OK and false otherwise.
     */
    class DisableExportListener(private val cont: Continuation<Boolean>) : MegaRequestListenerInterface {
        override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
            if (e.errorCode == MegaError.API_OK) {
                cont.resume(true)
            } else {
                cont.resume(false)
            }
        }

        override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {

        }
    }

    /**
     * Resumes moveNode with true on API_OK and false otherwise.
     */
    class MoveNodeListener(private val cont: Continuation<Boolean>) : MegaRequestListenerInterface {
        override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
            if (e.errorCode == MegaError.API_OK) {
                cont.resume(true)
            } else {
                cont.resume(false)
            }
        }

        override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {

        }
    }

    /**
     * Resumes deleteNode with true on API_OK and false otherwise.
     */
    class RemoveNodeListener(private val cont: Continuation<Boolean>) : MegaRequestListenerInterface {
        override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
            if (e.errorCode == MegaError.API_OK) {
                cont.resume(true)
            } else {
                cont.resume(false)
            }
        }

        override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {

        }
    }

    /**
     * Resumes renameNode with true on API_OK and false otherwise.
     */
    class RenameNodeListener(private val cont: Continuation<Boolean>) : MegaRequestListenerInterface {
        override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
            if (e.errorCode == MegaError.API_OK) {
                cont.resume(true)
            } else {
                cont.resume(false)
            }
        }

        override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {

        }
    }

    /**
     * Connects one streaming transfer to its buffer stream. Each data chunk is appended with
     * writeBuffer and progress counts are passed on. Once the transfer starts, the stream gets a
     * callback that cancels this transfer through the helper's megaApi.
     */
    class StreamTransferListener(private val stream: MegaBufferInputStream, private val helper: MegaDriveHelper) : MegaTransferListenerInterface {
        override fun onTransferStart(api: MegaApiJava, transfer: MegaTransfer) {
            // The callback is set only in onTransferStart, because the MegaTransfer to cancel is
            // first known here.
            stream.setCancelCallback {
                helper.megaApi.cancelTransfer(transfer)
            }
        }

        override fun onTransferData(api: MegaApiJava, transfer: MegaTransfer, buffer: ByteArray): Boolean {
            stream.writeBuffer(buffer)
            return true
        }

        override fun onTransferUpdate(api: MegaApiJava, transfer: MegaTransfer) {
            stream.onTransferUpdate(transfer.deltaSize, transfer.transferredBytes, transfer.totalBytes)
        }

        /**
         * EOF is signalled when the transfer ends, failed or not, so the reader never waits on.
         */
        override fun onTransferFinish(api: MegaApiJava, transfer: MegaTransfer, e: MegaError) {
            stream.setEof(true)
        }

        override fun onTransferTemporaryError(api: MegaApiJava, transfer: MegaTransfer, e: MegaError) {

        }
    }

    /**
     * Resumes with the local file path the finished request reports, or an empty string on error.
     */
    class ThumbnailListener(private val cont: Continuation<String>) : MegaRequestListenerInterface {
        override fun onRequestStart(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestUpdate(api: MegaApiJava, request: MegaRequest) {

        }

        override fun onRequestFinish(api: MegaApiJava, request: MegaRequest, e: MegaError) {
            if (e.errorCode == MegaError.API_OK) {
                cont.resume(request.file)
            } else {
                cont.resume("")
            }
        }

        override fun onRequestTemporaryError(api: MegaApiJava, request: MegaRequest, e: MegaError) {

        }
    }

    /**
     * Connects an upload to the CachedFileOutputStream that started it. Progress counts are passed
     * to updateProgress, and the end of the transfer calls the stream's cancel().
     */
    class UploadTransferListener(private val stream: CachedFileOutputStream) : MegaTransferListenerInterface {
        override fun onTransferStart(api: MegaApiJava, transfer: MegaTransfer) {

        }

        override fun onTransferData(api: MegaApiJava, transfer: MegaTransfer, buffer: ByteArray): Boolean {
            return true
        }

        override fun onTransferUpdate(api: MegaApiJava, transfer: MegaTransfer) {
            stream.updateProgress(transfer.transferredBytes, transfer.transferredBytes, transfer.totalBytes)
        }

        override fun onTransferFinish(api: MegaApiJava, transfer: MegaTransfer, e: MegaError) {
            // The stream's close() waits for cancel(), which comes when the upload ends, failed or not.
            stream.cancel()
        }

        override fun onTransferTemporaryError(api: MegaApiJava, transfer: MegaTransfer, e: MegaError) {

        }
    }

    /**
     * Persists user-to-session strings in mega_session.cfg under the given directory. This lets
     * login reuse a session without the password.
     */
    class SessionCache(path: String) {
        /**
         * A trailing slash is appended the first time sessions are loaded or saved, so the file
         * name can simply be concatenated.
         */
        private var basePath: String = ""
        /**
         * In-memory copy of the file, keyed by user. It is also the lock that serialises loads,
         * edits and saves.
         */
        private val sessions = HashMap<String, String>()

        init {
            this.basePath = path
        }

        /**
         * Returns null when user has no session. While the map is empty, every call rereads the
         * file.
         */
        fun getSession(user: String): String? {
            if (sessions.isEmpty())
                loadSessions()
            return sessions[user]
        }

        /**
         * Replaces the map's contents with the HashMap deserialised from mega_session.cfg. A
         * missing file leaves the map unchanged, and I/O or class errors are printed and otherwise
         * ignored.
         */
        fun loadSessions() {
            synchronized(sessions) {
                try {
                    if (!basePath.endsWith("/"))
                        basePath += "/"
                    val file = File(basePath + "mega_session.cfg")
                    if (file.exists()) {
                        val savedSessions = ObjectInputStream(FileInputStream(file)).use { objectInput ->
                            objectInput.readObject() as HashMap<String, String>
                        }
                        sessions.clear()
                        sessions.putAll(savedSessions)
                    }
                } catch (e: IOException) {
                            e.printStackTrace()
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * The map is changed under the lock, and then saveSessions rewrites the whole file, so
         * every call costs a full write.
         */
        fun putSession(user: String, session: String) {
            synchronized(sessions) {
                sessions[user] = session
            }
            saveSessions()
        }

        /**
         * Removing a user that has no entry still rewrites the file.
         */
        fun removeSession(user: String) {
            synchronized(sessions) {
                sessions.remove(user)
            }
            saveSessions()
        }

        /**
         * Deletes any existing file and writes the whole map afresh with Java serialization, in
         * the form loadSessions reads back. If writing fails, the error is printed and the change
         * stays only in memory.
         */
        fun saveSessions() {
            synchronized(sessions) {
                try {
                    if (!basePath.endsWith("/")) {
                        basePath += "/"
                    }
                    val file = File(basePath + "mega_session.cfg")
                    if (file.exists()) {
                        file.delete()
                    }
                    val objectOutput =
                        java.io.ObjectOutputStream(FileOutputStream(file))
                    objectOutput.writeObject(sessions)
                    objectOutput.flush()
                    objectOutput.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        /**
         * Uploads the cache file at localPath into the parent folder of path, under path's file
         * name: /docs/a.txt goes into /docs as a.txt. The stream receives the new cancel token
         * before the upload starts, so it can stop this transfer.
         */
        private fun uploadFromStream(outputStream: CachedFileOutputStream, helper: MegaDriveHelper, localPath: String, path: String) {
            val token = MegaCancelToken.createInstance()
            outputStream.setCancelToken(token)
            helper.megaApi.startUpload(localPath, helper.megaApi.getNodeByPath(PathUtil.getParentPath(path)),
                PathUtil.getFileName(path), -1, null, true, true, token, UploadTransferListener(outputStream))
        }
    }
}
