/*
 * Builds the navigation action from search to search detail. The private constructor means callers
 * go through the companion factory, and the optional suggestion travels in the arguments under the
 * key "suggest".
 */
package com.galrorel.app.videodownloader.ui.search

import android.os.Bundle
import androidx.navigation.NavDirections
import com.umix.app.musicplayer.R

class SearchFragmentDirections private constructor() {

    private data class ActionSearchToSearchDetail(
        val suggest: String?
    ) : NavDirections {
        override val actionId: Int get() = R.id.action_search_to_search_detail

        override val arguments: Bundle get() {
            val result = Bundle()
            // A null suggestion is stored as a null value under the key, so the receiver must read
            // it as nullable.
            result.putString("suggest", this.suggest)
            return result
        }
    }

    companion object {
        fun actionSearchToSearchDetail(suggest: String?): NavDirections = ActionSearchToSearchDetail(suggest)
    }
}
