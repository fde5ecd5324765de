/*
 * Extracts a video's links, posts ContentState or ErrorState, and clears isGettingLink. On success
 * it then runs GetSizeTask on the same thread.
 */
package com.galrorel.app.videodownloader.ui.quality

import com.blankj.utilcode.util.StringUtils
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.model.Video

internal class GetLinkTask(val viewModel: QualityViewModel, val video: Video) {

    fun invoke() {
        // With !!, a null result fails just like a thrown exception.
        val result = runCatching { viewModel.extractLinkUseCase(video)!! }
        viewModel._uiState.postValue(result.fold({ ContentState(it) }, {
            ErrorState(it.message ?: StringUtils.getString(R.string.something_wrong))
        }))
        viewModel.isGettingLink = false
        result.getOrNull()?.let { GetSizeTask(it.link, viewModel).invoke() }
    }
}
