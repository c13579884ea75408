/*
 * Supplies cached option lists for an archive-creation screen. These are compression levels,
 * volume sizes and two encryption lists read from string-array resources, plus storage unit names
 * and archive formats taken from CreateArchiveFormat. Each list is built lazily on first request
 * and then reused, and resource lookups go through the application instance rather than a caller's
 * context. The internal getters are the entry points and forward to private loaders.
 * createArrayAdapter turns any of the string arrays into a dropdown adapter.
 */
package com.renroro.filecontrolmanager.ekiaxmodule.archive

import android.content.Context
import android.widget.ArrayAdapter
import com.ekia.files.farchiver.R
import com.renroro.compress.archive.CreateArchiveFormat
import com.renroro.filecontrolmanager.RenroroApplication
import com.github.dalvavel.archive.StorageUnit
import renroro.ResourceHelper

/**
 * Read once from the application's resources on first use; every later call gets the same array
 * instance.
 */
private val compressLevelArray by lazy {
    return@lazy ResourceHelper.getStringArray(RenroroApplication.getInstance(), R.array.t)
}
private val compressFormatArray by lazy { CreateArchiveFormat.values().toList() }

private val compressZipEncryptionArray by lazy {
    return@lazy ResourceHelper.getStringArray(RenroroApplication.getInstance(), R.array.r)
}

private val compressSzEncryptionArray by lazy {
    return@lazy ResourceHelper.getStringArray(RenroroApplication.getInstance(), R.array.f)
}


/**
 * Keeps the formats whose multipleFileSupport flag is set, in the order CreateArchiveFormat
 * declares them.
 */
private val compressMultiFileFormatArray by lazy {
    val results = mutableListOf<CreateArchiveFormat>()

    for (createArchiveFormat in getCompressFormats()) {
        if (createArchiveFormat.multipleFileSupport) {
            results.add(createArchiveFormat)
        }
    }

    return@lazy results
}

/**
 * Keeps every format except the five TAR-combined ones listed in the when branch. For example,
 * TAR_GZIP is dropped, while any format not named there passes through in declaration order.
 */
private val compressNoTarFormatArray by lazy {
    val results = mutableListOf<CreateArchiveFormat>()

    for (createArchiveFormat in getCompressFormats()) {
        if (when (createArchiveFormat) {
                CreateArchiveFormat.TAR_LZ4,
                CreateArchiveFormat.TAR_XZ,
                CreateArchiveFormat.TAR_ZSTD, CreateArchiveFormat.TAR_BZIP2,
                CreateArchiveFormat.TAR_GZIP -> false

                else -> true
            }
        ) {
            results.add(createArchiveFormat)
        }
    }

    return@lazy results
}

private val compressVolumeArray by lazy { return@lazy ResourceHelper.getStringArray(RenroroApplication.getInstance(), R.array.e) }

/**
 * Names come straight from the StorageUnit enum constants, so they follow declaration order and
 * are not localized.
 */
private val storageUnitNameArray by lazy {
    return@lazy StorageUnit.values().map { it.name }.toTypedArray()
}

internal fun createArrayAdapter(data: Array<String>, context: Context): ArrayAdapter<String> {
    return buildArrayAdapter(data, context)
}

internal fun getCompressFormats(): List<CreateArchiveFormat> {
    return loadCompressFormats()
}

internal fun getMultiFileFormats(): List<CreateArchiveFormat> {
    return loadMultiFileFormats()
}

internal fun getNoTarFormats(): List<CreateArchiveFormat> {
    return loadNoTarFormats()
}

internal fun getVolumeArray(): Array<String> {
    return loadVolumeArray()
}

internal fun getLevelsUpTo(index :Int): Array<String> {
    return loadLevelsUpTo(index)
}

internal fun getStorageUnitNames(): Array<String> {
    return loadStorageUnitNames()
}

internal fun getSzEncryptionArray(): Array<String> {
    return loadSzEncryptionArray()
}

internal fun getZipEncryptionArray(): Array<String> {
    return loadZipEncryptionArray()
}

/**
 * Passing 0 as the text view id makes ArrayAdapter treat the whole R.layout.cp view as the
 * TextView, so that layout's root must be a TextView. R.layout.co is used for the rows of the
 * opened dropdown.
 */
private fun buildArrayAdapter(data: Array<String>, context: Context): ArrayAdapter<String> {
    val elementAdapter = ArrayAdapter(
        context, R.layout.cp, 0, data
    )

    elementAdapter.setDropDownViewResource(R.layout.co)

    return elementAdapter
}

private fun loadCompressFormats(): List<CreateArchiveFormat> {
    return compressFormatArray
}

private fun loadLevelArray(): Array<String> {
    return compressLevelArray
}

private fun loadMultiFileFormats(): List<CreateArchiveFormat> {
    return compressMultiFileFormatArray
}

private fun loadNoTarFormats(): List<CreateArchiveFormat> {
    return compressNoTarFormatArray
}

private fun loadVolumeArray(): Array<String> {
    return compressVolumeArray
}

// Compression levels from the first one up to and including the given index.
private fun loadLevelsUpTo(index: Int): Array<String> {
    val result = mutableListOf<String>()

    // The range is inclusive, so index 2 yields three levels. A negative index yields an empty
    // array, and an index at or past the level array's length throws.
    for (i in 0..index) {
        result.add(loadLevelArray()[i])
    }

    return result.toTypedArray()
}

private fun loadStorageUnitNames(): Array<String> {
    return storageUnitNameArray
}

private fun loadSzEncryptionArray(): Array<String> {
    return compressSzEncryptionArray
}

private fun loadZipEncryptionArray(): Array<String> {
    return compressZipEncryptionArray
}
