package belrovan.blogger.main.internal

import androidx.fragment.app.Fragment

/**
 * A fragment whose callbacks may arrive while it is between activities (it is retained across
 * rotation): [runTaskCallback] runs a callback at once while attached, else keeps it until the fragment
 * has started again in its new activity, with its new views.
 */
open class TaskFragment : Fragment() {

    private val pendingCallbacks = mutableListOf<Runnable>()

    fun runTaskCallback(callback: Runnable) {
        if (activity != null) callback.run() else pendingCallbacks.add(callback)
    }

    override fun onStart() {
        super.onStart()
        pendingCallbacks.forEach { it.run() }
        pendingCallbacks.clear()
    }
}
