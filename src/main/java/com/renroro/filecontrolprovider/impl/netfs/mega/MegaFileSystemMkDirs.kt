/*
 * Adds mkDirs, which creates the last name in path as a folder under its parent path and blocks
 * until done.
 */
package com.renroro.filecontrolprovider.impl.netfs.mega

import renroro.PathUtil
import kotlinx.coroutines.runBlocking

fun MegaFileSystem.mkDirs(path: String): Boolean {
   return runBlocking {
      driveHelper.createFolder(PathUtil.getFileName(path), PathUtil.getParentPath(path))
   }
}
