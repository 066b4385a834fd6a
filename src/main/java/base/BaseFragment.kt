/*
 * Builds each page's view as a vertical column, a title bar above the page's own layout, then
 * hands over to the subclass through initView once the views exist and onStartCheck on every
 * start. The fragment stays subscribed to EventBus from onCreate to onDestroy, so subclasses
 * override onMessageEvent to receive events. showLoading and hideLoading keep at most one blocking
 * dialog, which onDestroy also closes.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bralatro.base.event.BaseEventBus
import com.bralatro.widget.TitleBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.ProgressDialog

/**
 * The base of the app's pages: a title bar (shown when the page asks for it) over the page's layout,
 * initView once the views exist, EventBus events on the main thread, permission requests and a
 * loading dialog.
 */
abstract class BaseFragment : Fragment() {
    lateinit var titleBar: TitleBar
        private set
    private var loadingDialog: ProgressDialog? = null
    /**
     * Registered while the fragment is being constructed, because registering after it is created
     * throws. The result callback is empty, so pages must check the permissions themselves to
     * learn the outcome.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }

    abstract fun getLayoutId(): Int
    abstract fun initView()

    open fun shouldShowTitleBar(): Boolean = false

    /** Whether the page lets its pager be swiped. */
    open fun isSwipeEnabled(): Boolean = false

    /** Runs each time the page starts. */
    open fun onStartCheck() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus rejects a subscriber class that has no @Subscribe method; onMessageEvent below
        // gives every page one.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(inflater.context)
        root.orientation = LinearLayout.VERTICAL
        titleBar = TitleBar(inflater.context)
        titleBar.visibility = if (shouldShowTitleBar()) View.VISIBLE else View.GONE
        root.addView(titleBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val content = inflater.inflate(getLayoutId(), root, false)
        // A height of 0 with weight 1 lets the content take all the height the title bar leaves.
        root.addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onStart() {
        super.onStart()
        onStartCheck()
    }

    override fun onDestroy() {
        hideLoading()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun hostActivity(): FragmentActivity = requireActivity()

    fun findView(id: Int): View = requireView().findViewById(id)

    fun requestAppPermissions(vararg permissions: String) {
        permissionLauncher.launch(arrayOf(*permissions))
    }

    fun showLoading() {
        // Closing any earlier dialog first keeps only one on screen; the user cannot cancel it, so
        // only hideLoading removes it.
        hideLoading()
        loadingDialog = ProgressDialog(hostActivity()).also {
            it.setCancelable(false)
            it.show()
        }
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: BaseEventBus) {
    }
}
