/*
 * Keeps a text editor screen's state for one file as flows. Each new value of fileState cancels
 * the pending save and load and reads the file's bytes into contentState. A second collector
 * decodes those bytes with the current charset into textState whenever the bytes or the charset
 * change.
 */
package app.viewer.text

import android.os.Parcelable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.state.LoadState
import app.common.state.TaskState
import app.common.state.toError
import app.common.state.toLoading
import app.fs.model.FileNode
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TextEditorViewModel(file: FileNode) : ViewModel() {

    /**
     * Setting a new value here triggers a reload through the first collector in init.
     */
    val fileState: MutableStateFlow<FileNode> = MutableStateFlow(file)
    val fileFlow: StateFlow<FileNode> = fileState.asStateFlow()

    private val contentState: MutableStateFlow<LoadState<ByteArray>> = MutableStateFlow(LoadState.Loading())
    internal var loadJob: Job? = null

    /**
     * Charset used to decode contentState, UTF-8 by default; changing it re-decodes the same bytes
     * without reading the file again.
     */
    private val charsetState: MutableStateFlow<Charset> = MutableStateFlow(StandardCharsets.UTF_8)

    val textState: MutableStateFlow<LoadState<String>> = MutableStateFlow(LoadState.Loading())
    val textFlow: StateFlow<LoadState<String>> = textState.asStateFlow()
    internal var saveJob: Job? = null

    val busy: MutableStateFlow<Boolean> = MutableStateFlow(false)

    val messageState: MutableStateFlow<TaskState<Pair<FileNode, String>, Unit>> = MutableStateFlow(TaskState.Idle())
    val messageFlow: StateFlow<TaskState<Pair<FileNode, String>, Unit>> = messageState.asStateFlow()

    private var savedState: Parcelable? = null

    init {
        viewModelScope.launch {
            // The explicit cancels also stop jobs stored from outside this collector, because
            // collectLatest only cancels its own previous block.
            fileState.collectLatest {
                saveJob?.cancel().also { saveJob = null }
                loadJob?.cancel().also { loadJob = null }
                loadJob = launch {
                    loadContent(it)
                    if (isActive) loadJob = null
                }
            }
        }
        viewModelScope.launch {
            // combine emits when either the bytes or the charset change, and collectLatest drops
            // an unfinished decode once a newer pair arrives.
            contentState
                .combine(charsetState) { content, charset -> content to charset }
                .collectLatest { (content, charset) ->
                    when (content) {
                        is LoadState.Loading -> textState.value = textState.value.toLoading()
                        is LoadState.Success -> {
                            textState.value = textState.value.toLoading()
                            try {
                                // Decoding runs on Dispatchers.Default, and malformed bytes are
                                // replaced under String(ByteArray, Charset) rules instead of
                                // throwing.
                                val text = withContext(Dispatchers.Default) { content.value.toString(charset) }
                                // Stops a decode made stale by newer input from overwriting
                                // textState.
                                currentCoroutineContext().ensureActive()
                                textState.value = LoadState.Success(text)
                            } catch (e: CancellationException) {
                                // Cancellation means a newer pair replaced this one, so that pair
                                // sets textState.
                                e.printStackTrace()
                            } catch (e: Exception) {
                                    textState.value = textState.value.toError(e)
                            }
                        }
                        is LoadState.Error -> textState.value = textState.value.toError(content.cause)
                    }
                }
        }
    }

    /**
     * Reads the file's bytes on the IO dispatcher into contentState, which the decoding collector
     * in init turns into text.
     */
    internal suspend fun loadContent(file: FileNode) {
        contentState.value = contentState.value.toLoading()
        try {
            val data = withContext(Dispatchers.IO) { file.readBytesBlock() }
            // Bytes read by a job cancelled mid-read are dropped so they cannot replace a newer
            // load's result.
            coroutineContext.ensureActive()
            contentState.value = LoadState.Success(data)
        } catch (e: CancellationException) {
            e.printStackTrace()
        } catch (e: Exception) {
                // Any other failure becomes an error state, which the decoder passes on to
                // textState.
                contentState.value = contentState.value.toError(e)
        }
    }
}
