// Stand-in for org.alfonz.view.StatefulLayout (Alfonz library, not served here): only what the app calls.
package org.alfonz.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Shows one child at a time, by state: its children are, in order, the content, progress, offline and
 * empty views. A new layout is in [STATE_EMPTY] until a state is shown or restored.
 */
class StatefulLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var state = STATE_EMPTY
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        show(state)
    }

    fun showContent() = show(STATE_CONTENT)
    fun showProgress() = show(STATE_PROGRESS)
    fun showOffline() = show(STATE_OFFLINE)
    fun showEmpty() = show(STATE_EMPTY)

    private fun show(newState: Int) {
        state = newState
        for (i in 0 until childCount) getChildAt(i).visibility = if (i == newState) VISIBLE else GONE
    }

    fun saveInstanceState(outState: Bundle) = outState.putInt(KEY_STATE, state)

    fun restoreInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.let { show(it.getInt(KEY_STATE, state)) }
    }

    companion object {
        const val STATE_CONTENT = 0
        const val STATE_PROGRESS = 1
        const val STATE_OFFLINE = 2
        const val STATE_EMPTY = 3
        private const val KEY_STATE = "org.alfonz.view.StatefulLayout.state"
    }
}
