/*
 * Base for the app's screens. It owns a view holder, which inflateView creates and binds and
 * onDestroyView unbinds and drops. It also keeps callbacks queued until onStart finds a ScreenHost
 * activity, and keyed Rx subscriptions disposed with the view. Subclasses inflate through
 * inflateView and reach views through executeOptional and its aliases, which do nothing while
 * there is no holder.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.presentation.screens.ScreenHost
import com.talrerel.osmose.android.activities.MainActivity
import com.talrerel.osmose.android.interfaces.controllers.CatalogController
import com.talrerel.osmose.android.util.holders.BaseViewHolder
import com.talrerel.osmose.core.feedback.reports.Feedback
import io.reactivex.rxjava3.disposables.Disposable

/**
 * A screen whose views live in a holder of type H, made by createViewHolder once the view exists
 * and dropped with it.
 */
abstract class BaseFragment<H : BaseViewHolder?> : Fragment() {
    enum class Mode { NORMAL, DRAWER }

    class ViewState<H>(val holder: H?) {
        val isReady get() = holder != null
    }

    private var holder: H? = null
    /**
     * A new snapshot on each read; isReady is false before the view is made and after it is
     * destroyed.
     */
    val viewState get() = ViewState(holder)
    val pendingCallbacks = ArrayList<(ScreenHost, FragmentManager) -> Unit>()
    val subscriptions = Subscriptions()
    val fragmentKey: String get() = "${javaClass.simpleName}:${System.identityHashCode(this)}"
    /**
     * Both are null before attach, after detach, or under an activity other than MainActivity.
     */
    val baseController get() = activity as? MainActivity
    val activityHost get() = activity as? MainActivity
    /**
     * Null when no arguments were set or KEY_TARGET holds no Target; putArguments stores this
     * value.
     */
    val targetController get() = arguments?.getSerializable(KEY_TARGET) as? CatalogController.Target
    val applicationContext: Context get() = requireContext().applicationContext

    /** Collects the issues of this screen when its host gives a collector; null sends them at once. */
    val feedback: Feedback? get() = (activity as? MainActivity)?.feedback

    abstract fun createViewHolder(root: View): H

    fun setUpViewHolder(root: View, savedInstanceState: Bundle?) {
        // Bound with the saved state right after creation; the safe call covers a null holder,
        // which H allows.
        holder = createViewHolder(root).also { it?.bind(savedInstanceState) }
    }

    fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?, layoutId: Int): View =
        inflater.inflate(layoutId, container, false).also { setUpViewHolder(it, savedInstanceState) }

    fun executeOptional(block: (H & Any).() -> Unit) {
        // A null holder means no view, so the block is skipped rather than run against missing
        // views.
        holder?.let(block)
    }

    fun withViewHolder(block: (H & Any) -> Unit) = executeOptional(block)

    fun withView(block: (H & Any).() -> Unit) = executeOptional(block)

    /** Runs action with the screen host when the fragment has one, else the fallback. */
    fun launchWhenReady(fallback: () -> Unit, action: (ScreenHost, () -> Unit) -> Unit) {
        (activity as? ScreenHost)?.let { action(it, fallback) } ?: fallback()
    }

    /** Hides this fragment, then runs onHidden once the transaction is done. */
    fun hideFragment(onHidden: () -> Unit) {
        // commit is asynchronous, so onHidden runs only after the manager executes the
        // transaction; parentFragmentManager throws if the fragment has none.
        parentFragmentManager.beginTransaction().hide(this).runOnCommit(onHidden).commit()
    }

    /** Gives the menu buttons the looks of the mode that isSelected tells for each. */
    fun updateModeLooks(isSelected: (View) -> Boolean) {
        (view as? ViewGroup)?.let { modeLooks(it, isSelected) }
    }

    private fun modeLooks(group: ViewGroup, isSelected: (View) -> Boolean) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            // Walks the tree depth first: groups are entered but never marked, and only clickable
            // leaves get isActivated from isSelected, including buttons inside nested layouts.
            if (child is ViewGroup) modeLooks(child, isSelected) else if (child.isClickable) child.isActivated = isSelected(child)
        }
    }

    override fun onStart() {
        super.onStart()
        // Without a ScreenHost activity, the queue is left for a later start.
        val host = activity as? ScreenHost ?: return
        // Copied and cleared before running, so a callback that queues another neither changes the
        // list being looped over nor runs in this pass.
        val callbacks = ArrayList(pendingCallbacks)
        pendingCallbacks.clear()
        callbacks.forEach { it(host, parentFragmentManager) }
    }

    override fun onDestroyView() {
        // Unbinds and drops the holder before super, so executeOptional calls from here on do
        // nothing; subscriptions are disposed along with the view.
        holder?.unbind()
        holder = null
        subscriptions.clear()
        super.onDestroyView()
    }

    /** What a screen subscribed to, by key; a new one under a key disposes the one before. */
    class Subscriptions {
        private val byKey = HashMap<Any, Disposable>()
        fun add(key: Any, subscription: Disposable) {
            // put returns the previous subscription under this key, which is disposed, so each key
            // keeps only its newest subscription.
            byKey.put(key, subscription)?.dispose()
        }

        fun clear() {
            byKey.values.forEach { it.dispose() }
            byKey.clear()
        }
    }

    companion object {
        const val KEY_MODE = "BaseFragmentModeKey"
        const val KEY_TARGET = "BaseFragmentTargetKey"

        fun putArguments(bundle: Bundle, mode: Mode, target: CatalogController.Target) {
            bundle.putSerializable(KEY_MODE, mode)
            bundle.putSerializable(KEY_TARGET, target)
        }
    }
}
