/*
 * Builds the navigation action from the library to a folder's detail screen. The Folder is
 * serialized under "folder", which FolderDetailFragment reads back with getSerializable. The
 * private constructor leaves the companion factory as the only entry point.
 */
package com.galrorel.app.videodownloader.ui.library

import android.os.Bundle
import androidx.navigation.NavDirections
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.model.Folder

class LibraryFragmentDirections private constructor() {

    private data class ActionLibraryToFolderDetail(
        val folder: Folder
    ) : NavDirections {
        override val actionId: Int get() = R.id.action_library_to_folder_detail

        /**
         * A new Bundle is built on every read.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putSerializable("folder", this.folder)
            return result
        }
    }

    companion object {
        fun actionLibraryToFolderDetail(folder: Folder): NavDirections = ActionLibraryToFolderDetail(folder)
    }
}
