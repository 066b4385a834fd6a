/*
 * Shows one media source as a grid and keeps its check marks in step with the shared selection.
 * initView must run first: it picks the source from the arguments, takes the activity's
 * MediaViewModel and loads the paths. After that, taps toggle paths in
 * MediaManager.activeSelection() and push a copy to the view model. Event-bus messages, filtered
 * by page number or media type, select all, clear or reload the page. Video players are released
 * when rows are recycled or the view is destroyed.
 */
package filemanage

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.bralatro.base.event.BaseEventBus
import com.bralatro.filemanage.FileManageVideo
import com.bralatro.filemanage.ImageListActivity
import com.bralatro.filemanage.R
import com.bralatro.modulebase.event.AllMediaSelectStatusEvent
import com.bralatro.modulebase.event.MediaDeviceType
import com.bralatro.modulebase.event.MediaLocalItemPreviewBackEvent
import com.bralatro.modulebase.event.UpdateMediaStatusEvent
import media.ImageListPagerAdapter

/**
 * A page of the file manager: a grid of the photos, or of the videos, in the source's folder. Each
 * video plays in place. In select mode a tap selects or unselects a file; otherwise a tap on a photo
 * opens it in ImageListActivity.
 */
class MediaPageFragment : BaseFragment() {
    private lateinit var source: MediaManager.MediaSource
    private lateinit var viewModel: MediaViewModel
    private lateinit var recyclerView: RecyclerView
    private val adapter = Adapter()
    /**
     * The shown files' paths, newest name first. Adapter positions index into this list, and
     * reload replaces it whole.
     */
    private var paths = ArrayList<String>()

    private val isVideo get() = source.type == MediaDeviceType.VIDEO
    /**
     * Compared with true because the LiveData value is nullable.
     */
    private val inSelectMode get() = viewModel.selectModeChanged().value == true

    override fun getLayoutId(): Int = R.layout.filemanage_page_media

    override fun initView() {
        source = MediaManager.source(requireArguments().getInt(KEY_TYPE))
        // Scoped to the host activity, so both pages and the activity see the same select mode and
        // the same paths.
        viewModel = MediaViewModel.init(hostActivity())
        recyclerView = findView(R.id.rv_media) as RecyclerView
        // Two columns for videos and three for photos. The photo decode size in onBindViewHolder
        // is a third of the screen width to match.
        recyclerView.layoutManager = GridLayoutManager(requireContext(), if (isVideo) 2 else 3)
        recyclerView.adapter = adapter
        // Each change of select mode rebinds every row, so the check overlays appear or disappear.
        viewModel.selectModeChanged().observe(viewLifecycleOwner) { adapter.notifyDataSetChanged() }
        reload()
    }

    private fun reload() {
        paths = ArrayList(source.files().map { it.path })
        adapter.notifyDataSetChanged()
    }

    private fun onItemClick(position: Int) {
        val path = paths[position]
        if (inSelectMode) {
            val selection = MediaManager.activeSelection()
            // remove returns false when the path was not selected, so one tap adds an unselected
            // path and removes a selected one.
            if (!selection.remove(path)) selection.add(path)
            // The view model stores a copy, so later in-place changes to the shared list reach it
            // only through another call.
            viewModel.setSelectedPaths(selection)
            adapter.notifyItemChanged(position)
        } else if (!isVideo) {
            // The viewer gets the whole list and the tapped index, so it can page through every
            // photo of this page. A video tap outside select mode does nothing here.
            startActivity(
                Intent(requireContext(), ImageListActivity::class.java)
                    .putStringArrayListExtra("paths", paths)
                    .putExtra("index", position)
            )
        }
    }

    override fun onMessageEvent(event: BaseEventBus) {
        when (event) {
            is AllMediaSelectStatusEvent -> if (event.currentPosition == source.page) {
                // Only the page whose number matches the event's pager position reacts. Select-all
                // replaces the whole shared selection with this page's paths, and unselect-all
                // empties it, including paths selected elsewhere.
                val selection = MediaManager.activeSelection()
                selection.clear()
                if (event.status) selection.addAll(paths)
                viewModel.setSelectedPaths(selection)
                adapter.notifyDataSetChanged()
            }
            is UpdateMediaStatusEvent -> if (event.currentPosition == source.page) reload()
            // Back from the photo viewer, which may have deleted photos: show the last one seen.
            is MediaLocalItemPreviewBackEvent -> if (event.type == source.type) {
                reload()
                // The scroll runs after reload, so the event's position indexes the reloaded list.
                recyclerView.scrollToPosition(event.position)
            }
        }
    }

    override fun onDestroyView() {
        // Only rows still attached are reached here; rows recycled earlier were already released
        // in onViewRecycled.
        for (i in 0 until recyclerView.childCount) {
            recyclerView.getChildAt(i).findViewById<FileManageVideo>(R.id.fmv_video)?.release()
        }
        super.onDestroyView()
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = paths.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (isVideo) R.layout.filemanage_item_video else R.layout.filemanage_item_photo
            val holder = object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
            // A video takes its own taps, so in select mode the check overlay over it takes them.
            val target = if (isVideo) holder.itemView.findViewById(R.id.iv_check) else holder.itemView
            // The position is read when the tap happens, not when the row was bound, so it stays
            // right after rows move.
            target.setOnClickListener { onItemClick(holder.bindingAdapterPosition) }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val path = paths[position]
            if (isVideo) {
                holder.itemView.findViewById<FileManageVideo>(R.id.fmv_video).setUp(path, false, null, null, "")
            } else {
                // A third of the screen width, for example 360 px on a 1080 px screen, matches one
                // cell of the three-column grid.
                val size = holder.itemView.resources.displayMetrics.widthPixels / 3
                holder.itemView.findViewById<ImageView>(R.id.iv_photo)
                    .setImageBitmap(ImageListPagerAdapter.decode(path, size))
            }
            val check = holder.itemView.findViewById<ImageView>(R.id.iv_check)
            check.visibility = if (inSelectMode) View.VISIBLE else View.GONE
            // Membership is checked on the shared list, so paths picked by a tap or by select-all
            // both show ticked.
            check.isSelected = path in MediaManager.activeSelection()
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            // Photo rows have no player, so the lookup gives null and nothing is released.
            holder.itemView.findViewById<FileManageVideo>(R.id.fmv_video)?.release()
        }
    }

    companion object {
        const val KEY_TYPE = "type"
    }
}
