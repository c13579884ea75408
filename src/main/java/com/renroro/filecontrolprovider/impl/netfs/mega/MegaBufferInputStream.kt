package com.renroro.filecontrolprovider.impl.netfs.mega

import renroro.MegaTransfer
import renroro.PipeBuffer
import renroro.TransferAware

import java.io.InputStream

class MegaBufferInputStream : InputStream(), TransferAware {
    /**
     * 10 * 1024 * 1024 = 10485760 bytes buffered between writer and reader.
     */
    private val buffer = PipeBuffer(10 * 1024 * 1024)
    private var transfer: MegaTransfer? = null
    // Set on one thread and read on another: volatile makes the change seen.
    @Volatile private var closed = false
    @Volatile private var eof = false
    private var cancelRunnable: () -> Unit = { }

    override fun setTransfer7zTransfer(transfer7zTransfer: MegaTransfer?) {
        transfer = transfer7zTransfer
    }

    fun onTransferUpdate(deltaSize: Long, transferredBytes: Long, totalBytes: Long) {
        if (transfer?.isCancelled == true){
            cancelRunnable.invoke()
        }
    }

    /**
     * Only the first call closes the buffer and runs the cancel callback.
     */
    override fun close() {
        super.close()
        if (!closed){
            closed = true

            buffer.close()
            cancelRunnable.invoke()
        }
    }

    override fun read(): Int {
        val oneByteBuffer = ByteArray(1);
        return if (read(oneByteBuffer, 0, 1) != -1){
            // Masked to 0..255 so a 0xFF byte is not taken for end of stream (-1).
            oneByteBuffer[0].toInt() and 0xFF;
        }else{
            -1
        }
    }

    /**
     * Spins while the buffer is empty. Returns -1 once closed, or once the buffer is empty and eof
     * was set before it was read (so a last chunk written just before eof is still returned); a
     * read of 0 bytes returns 0.
     */
    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len == 0 && !closed) return 0
        while (true){
            if(closed) return -1;
            val end = eof
            val n = buffer.read(b, off, len)
            if (n != 0){
                return n
            }else if (end){
                return -1
            }
        }
    }

    /**
     * Retries partial writes until every byte is written; the rest is dropped once the stream is
     * closed.
     */
    fun writeBuffer(buf: ByteArray) {
        var written = 0
        while (true){
            if (written == buf.size) break
            if (closed) break
            written += buffer.write(buf, written, buf.size - written)
        }
    }

    fun setCancelCallback(callback: () -> Unit) {
        cancelRunnable = callback
    }

    fun setEof(value: Boolean) {
        eof = value
    }
}
