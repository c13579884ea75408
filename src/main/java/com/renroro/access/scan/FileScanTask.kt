/*
 * Runs file scan requests one at a time on a single background thread, which exits after 60 idle
 * seconds. Each scan prepares and begins ScanCoordinator and ScanMonitor, runs a FileScanner, and
 * blocks until ScanCallback.onFinished ends both and counts down the latch. An interrupt while
 * waiting cancels the scanner and the request instead.
 */
package com.renroro.access.scan

import renroro.NamedThreadFactory
import renroro.ScanCoordinator
import renroro.ScanMonitor
import renroro.ScanRequest
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object FileScanTask {
    private val scanThreadPool: ThreadPoolExecutor by lazy {
        ThreadPoolExecutor(
            0, 1,
            60L, TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            NamedThreadFactory("OBSERVE_SCAN_TASK")
        ).apply {
            allowCoreThreadTimeOut(true)
        }
    }

    /**
     * Holds the future for each request; an equal request submitted again replaces the older
     * entry.
     */
    private val futures = HashMap<ScanRequest, Future<*>>()

    /**
     * 任务结束时清理掉引用
     */
    private fun removeFinished() {
        val iterator = futures.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.value.isDone) {
                iterator.remove()
            }
        }
    }

    @JvmStatic
    fun submit(scanRequest: ScanRequest) {
        // Finished futures are pruned after each submission, so completed scans leave the map on
        // the next submit.
        futures[scanRequest] = scanThreadPool.submit {
            runScan(scanRequest)
        }

        removeFinished()
    }

    private fun runScan(scanRequest: ScanRequest) {
        var scanner: FileScanner? = null
        try {
            // The latch keeps this pool thread busy until onFinished, so the next queued request
            // cannot start mid-scan.
            val latch = CountDownLatch(1)
            ScanCoordinator.getInstance().prepare()
            ScanMonitor.getInstance().beginScan()
            ScanCoordinator.getInstance().beginScan()

            scanner = FileScanner(ScanCallback(scanRequest, latch))

            scanRequest.onStart()
            scanner.scan(scanRequest.scanTargets())
            latch.await()
        } catch (intr: InterruptedException) {
            // On interrupt, endScan is not called from this path; only onFinished ends the
            // coordinator and monitor scans.
            scanner?.cancel()
            scanRequest.onCancelled()
        }
    }

    private class ScanCallback(
        private val scanRequest: ScanRequest,
        private val latch: CountDownLatch
    ) : FileScanner.ScanListener {
        override fun onFinished() {
            ScanMonitor.getInstance().endScan()
            ScanCoordinator.getInstance().endScan()
            scanRequest.onFinished()
            latch.countDown()
        }

        override fun onCancelled() {

        }
    }
}
