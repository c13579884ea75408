/*
 * Restarts the load of the view model's current file in the caller's scope, cancelling any save or
 * load already running first.
 */
package app.viewer.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private class ReloadJob(private val viewModel: TextEditorViewModel) {

    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.saveJob?.cancel().also { viewModel.saveJob = null }
        viewModel.loadJob?.cancel().also { viewModel.loadJob = null }
        viewModel.loadJob = scope.launch {
            viewModel.loadContent(viewModel.fileState.value)
            // A cancelled job leaves loadJob alone, since a replacement job may already be stored
            // there.
            if (isActive) viewModel.loadJob = null
        }
    }

}
