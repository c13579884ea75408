/*
 * Implements NetFileSystem by forwarding each operation to one MegaDriveHelper, which holds the
 * API and session state that every method shares. initialize must run before any other call,
 * because it sets up that API and the session cache. Most methods wrap the helper call in
 * runBlocking, so the calling thread waits until it finishes. Paths are split with PathUtil into a
 * final name and a parent path before being handed to the helper. The user and passwd arguments
 * are read only by getLeftSpaceSize, addServer, listFiles and removeServer.
 */
package com.renroro.filecontrolprovider.impl.netfs.mega

import com.renroro.filecontrolmanager.utils.execption.DriveException
import renroro.FileInfo
import renroro.NetFileSystem
import renroro.PathUtil.getFileName
import renroro.PathUtil.getParentPath
import renroro.RefreshCallback
import kotlinx.coroutines.runBlocking
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

class MegaFileSystem : NetFileSystem {

    /**
     * One instance per file system, shared by every call below, so a login made here is visible to
     * later operations.
     */
    val driveHelper = MegaDriveHelper()


    override fun initialize(path: String, privatePath: String) {
        // The API is set up from path before the session cache is set up from privatePath.
        driveHelper.initMegaApi(path)
        driveHelper.initSessionCache(privatePath)
    }

    override fun isCacheable(): Boolean {
        return false
    }

    override fun getRootPath(): String {
        TODO()
    }

    override fun getAuthUrl(usertoken: String): String {
        TODO()
    }

    override fun createFile(
        user: String,
        passwd: String,
        path: String,
        isDir: Boolean
    ): Boolean {
        // For "a/b/c" the helper gets the name "c" and the parent "a/b"; isDir picks which helper
        // call runs.
        val fileName = getFileName(path)
        val parentPath = getParentPath(path)
        return if (isDir) {
            runBlocking {
                driveHelper.createFolder(fileName,parentPath)
            }
        } else {
            runBlocking {
                driveHelper.createFile(fileName,parentPath)
            }
        }

    }

    override fun getLeftSpaceSize(user: String, passwd: String, path: String): Long {
        // The result of this login is not checked, so the space query runs whether or not it
        // succeeded.
        runBlocking {
            driveHelper.login(user, passwd)
        }
        val space = runBlocking {
            driveHelper.freeSpace()
        }
        return space.toLong()
    }

    override fun getFileInfo(
        username: String?,
        passwd: String?,
        path: String,
        forceSync: Boolean
    ): FileInfo? {
        return driveHelper.getFileInfo(path, forceSync)
    }

    @Throws(DriveException::class)
    override fun isDirectory(username: String?, passwd: String?, path: String?): Boolean {
        // A null path or an unresolved node both take the throwing branch.
        val node = driveHelper.megaApi.getNodeByPath(path)
        if (node != null) {
            return node.isFolder
        } else
            throw DriveException(
                "file not found",
                DriveException.ERROR.ERR_OPERATION_NOT_SUPPORT
            )

    }


    override fun copyFile(
        username: String?,
        passwd: String?,
        src: String,
        dest: String
    ): Boolean {
        // Only the parent folder of dest is passed; the last name in dest is not used here.
        val parentPath = getParentPath(dest)
        return runBlocking {
            driveHelper.copyNode(src,parentPath)
        }
    }

    override fun renameFile(
        username: String?,
        passwd: String?,
        src: String,
        dest: String
    ): Boolean {
        // Only the last name in dest is passed, so the parent part of dest is not used.
        val name = getFileName(dest)
        return runBlocking {
            driveHelper.renameNode(src,name)
        }
    }

    override fun moveFile(
        username: String?,
        passwd: String?,
        src: String,
        dest: String
    ): Boolean {
        // As in copyFile, only the parent folder of dest reaches the helper.
        val path = getParentPath(dest)
        return runBlocking {
            driveHelper.moveNode(src,path)
        }
    }

    override fun addServer(user: String, passwd: String): Boolean {
        val loggedIn =  runBlocking {
            driveHelper.login(user, passwd)
        }
        // The session is saved only after a successful login.
        if(loggedIn){
            driveHelper.saveSession(user)
        }
        return   loggedIn
    }

    override fun listFiles(
        user: String,
        passwd: String,
        path: String,
        isReversedOrder: Boolean,
        refreshCallback: RefreshCallback,
        options: HashMap<String, Any>,
    ): Map<String, FileInfo> {
        val retFiles = LinkedHashMap<String, FileInfo>()
        // && short-circuits, so fetchNodes runs only after a successful login; if either returns
        // false, the map stays empty.
        if (runBlocking {
                driveHelper.login(user, passwd)
            }
            &&
            runBlocking {
                driveHelper.fetchNodes()
            }
        ) {
            val parentNode = driveHelper.megaApi.getNodeByPath(path)
            // The LinkedHashMap keeps the order getChildren returns; isReversedOrder,
            // refreshCallback and options are not used.
            for (node in driveHelper.megaApi.getChildren(parentNode)) {
                val fInfo = FileInfo()
                fInfo.name = node.name
                fInfo.path = driveHelper.megaApi.getNodePath(node)
                fInfo.isFolder = node.isFolder()
                fInfo.size = node.size
                // Both times are multiplied by 1000, so a stored value of 5 becomes 5000.
                fInfo.modificationTime = node.modificationTime * 1000
                fInfo.creationTime = node.creationTime * 1000
                // Entries are keyed by name, so a later child with the same name replaces an
                // earlier one.
                retFiles[node.name] = fInfo

            }
        }
        return retFiles
    }

    @Throws(FileNotFoundException::class)
    override fun getThumbnail(
        username: String,
        passwd: String,
        path: String
    ): InputStream? {
        val thumbnailPath = runBlocking {
            driveHelper.getThumbnail(path)
        }
        // An empty string from the helper means no thumbnail and gives null; otherwise
        // FileInputStream throws FileNotFoundException if the file is missing.
        return if(thumbnailPath.isNotEmpty()){
            FileInputStream(thumbnailPath)
        }else{
            null
        }
    }

    override fun exists(
        user: String,
        passwd: String,
        path: String,
        ischeckDir: Boolean
    ): Boolean {
        return driveHelper.exists(path)
    }

    override fun getOutputStream(
        username: String?,
        passwd: String?,
        path: String,
        fileSize: Long,
        append: Boolean
    ): OutputStream? {
        return driveHelper.createOutputStream(path, fileSize)
    }

    override fun getInputStream(
        username: String?,
        passwd: String?,
        path: String,
        offset: Long
    ): InputStream {
        return driveHelper.getInputStream(path, offset)
    }

    override fun removeServer(user: String, passwd: String) {
        runBlocking {
            driveHelper.logout(user)
        }
    }


    override fun removeShare(
        username: String?,
        passwd: String?,
        path: String,
        params: HashMap<String, Any>?
    ): Boolean {
        return runBlocking {
            driveHelper.disableExport(path)
        }
    }

    override fun deleteFile(
        user: String,
        passwd: String,
        path: String
    ): Boolean {
        return runBlocking {
            driveHelper.deleteNode(path)
        }
    }

    override fun createShare(
        username: String?,
        passwd: String?,
        path: String,
        params: HashMap<String, Any>?
    ): String {
        return runBlocking {
            driveHelper.exportLink(path)
        }
    }


}
