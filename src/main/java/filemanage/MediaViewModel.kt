/*
 * Holds select mode, select-all and the selected paths as LiveData for one activity's file manager
 * pages. Every setter replaces the value, so observers hear each call. init must be given the
 * activity, so that all its fragments get the same instance from ViewModelProvider.
 */
package filemanage

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The file manager's shared selection state, one per activity: select mode, select-all and the
 * selected files' paths.
 */
class MediaViewModel : ViewModel() {
    private val selectMode = MutableLiveData(false)
    private val allSelected = MutableLiveData(false)
    private val selected = MutableLiveData(ArrayList<String>())

    fun selectModeChanged(): LiveData<Boolean> = selectMode

    fun allSelectedState(): LiveData<Boolean> = allSelected

    fun selectedPaths(): LiveData<ArrayList<String>> = selected

    fun setSelectMode(enabled: Boolean) {
        selectMode.value = enabled
    }

    fun setAllSelected(all: Boolean) {
        allSelected.value = all
    }

    fun setSelectedPaths(paths: List<String>) {
        // Stores a copy, so the caller's list can change afterwards without altering the value
        // observers already saw.
        selected.value = ArrayList(paths)
    }

    companion object {
        /** Creates the activity's shared view model ahead of its pages. */
        @JvmStatic
        fun init(activity: FragmentActivity): MediaViewModel =
            ViewModelProvider(activity, MediaViewModelFactory()).get(MediaViewModel::class.java)
    }
}

/**
 * Ignores modelClass and always builds a MediaViewModel, so it fits only the lookup in init.
 */
class MediaViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MediaViewModel() as T
}
