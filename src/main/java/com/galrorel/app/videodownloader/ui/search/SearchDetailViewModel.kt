/*
 * Holds one search's accumulated results. search starts from an empty list, while searchMore
 * appends to the videos already posted. Both run the extractor on the IO dispatcher and post a
 * complete state.
 */
package com.galrorel.app.videodownloader.ui.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galrorel.app.videodownloader.extractor.TubeExtractor
import com.galrorel.app.videodownloader.model.Video
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * end: the last call brought nothing, so there is nothing more to load.
 */
data class SearchState(val videos: List<Video>, val error: String?, val end: Boolean)

class SearchDetailViewModel(val tubeExtractor: TubeExtractor) : ViewModel() {
    val state = MutableLiveData<SearchState>()

    fun search(query: String) = load(emptyList()) { tubeExtractor.search(query) }

    fun searchMore() = load(state.value?.videos.orEmpty()) { tubeExtractor.searchMore() }

    /**
     * On success it posts loaded + new, with end set when the new batch is empty; on failure it
     * keeps loaded, posts the message, and leaves end false. For example, 20 loaded plus an empty
     * batch gives 20 videos with end true.
     */
    private fun load(loaded: List<Video>, block: () -> List<Video>) {
        viewModelScope.launch(Dispatchers.IO) {
            state.postValue(try {
                block().let { SearchState(loaded + it, null, it.isEmpty()) }
            } catch (e: Exception) {
                SearchState(loaded, e.message ?: e.toString(), false)
            })
        }
    }
}
