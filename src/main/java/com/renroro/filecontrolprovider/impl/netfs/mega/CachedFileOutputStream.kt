/*
 * Writes a local file through FileOutputStream while passing upload progress to an attached
 * MegaTransfer. Closing runs in a fixed order: the file is closed, progress is reset, the runnable
 * from setRunnable runs, and then the calling thread blocks until another thread calls cancel().
 * setRunnable must be called before close, because the lateinit field throws when it is unset.
 */
package com.renroro.filecontrolprovider.impl.netfs.mega

import renroro.MegaTransfer
import renroro.TransferAware

import java.io.FileOutputStream

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

import nz.mega.sdk.MegaCancelToken

class CachedFileOutputStream(private val path: String): FileOutputStream(path), TransferAware {
    private lateinit var runnable: Runnable
    private var transfer: MegaTransfer? = null
    private var cancelToken : MegaCancelToken? = null
    @Volatile
    private var cancelled = false

    /**
     * Polls the volatile flag every 100 ms with no timeout, so close never returns until cancel()
     * is called.
     */
    private suspend fun waitForCondition() {
        while (true) {
            if (cancelled) {
                return
            }
            delay(100L)
        }
    }

    private fun waitMegaTransfer(){
        runBlocking {
            waitForCondition()
        }
    }

    private fun runCallback(){
        runnable.run();
    }

    private fun resetProgress(){
        // only set 0 Byte when not cancelled
        if (!(transfer?.isCancelled ?: true)){
            transfer?.info?.transferred = 0L
        }
    }

    override fun setTransfer7zTransfer(transfer7zTransfer: MegaTransfer?) {
        this.transfer = transfer7zTransfer
    }

    override fun close() {
        super.close()
        /** Step1: Reset upload progress to 0 **/
        resetProgress()
        /** Step2: Run callback **/
        runCallback()
        /** Step3: Wait until cancel() is called **/
        waitMegaTransfer()
    }

    fun updateProgress(transferred: Long, total: Long, elapsed: Long){
        // A cancelled transfer also cancels the token, if one was set.
        if (transfer?.isCancelled == true){
            cancelToken?.cancel()
        }
        transfer?.report(9,elapsed,total)
        transfer?.report(2,transferred, "upload to MEGA")
    }

    fun setRunnable(runnable: Runnable){
        this.runnable = runnable
    }

    fun setCancelToken(token: MegaCancelToken){
        this.cancelToken = token
    }

    fun cancel(){
        this.cancelled = true
    }
}
