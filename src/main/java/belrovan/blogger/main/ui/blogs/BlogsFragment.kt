/*
 * Shows the blog list screen. It inflates the layout, and once the activity exists it wires a
 * floating button that sends a mail asking for a blog to be added. It also fills the recycler view
 * from the blognames resource.
 */
package belrovan.blogger.main.ui.blogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import belrovan.blogger.R
import belrovan.blogger.util.showInterstitialAds
import belrovan.blogger.util.startMailActivity

class BlogsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_blogs, container, false)
    }

    /**
     * Runs after onCreateView, so view is set and the !! lookups in both init steps find the
     * inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initFab()
        initRecyclerView()
    }

    private fun initFab() {
        this@BlogsFragment.view!!
            .findViewById<FloatingActionButton>(R.id.fab_blogs).setOnClickListener {
                val email = getString(R.string.action_dialog_contact_email)
                val subject =
                    getString(R.string.action_contact_add_my_blog_to_list, getString(R.string.app_name))

                // The mail activity is started from the block passed to showInterstitialAds rather
                // than directly.
                requireContext().showInterstitialAds {
                    requireContext().startMailActivity(email, subject)
                }
            }
    }

    private fun initRecyclerView() {
        val blogNames = resources.getStringArray(R.array.blognames)
        val adapter = BlogsAdapter(blogNames)

        this@BlogsFragment.view!!
            .findViewById<RecyclerView>(R.id.recycler_view_blogs)?.apply {
                setHasFixedSize(true)
                this.adapter = adapter
            }
    }
}
