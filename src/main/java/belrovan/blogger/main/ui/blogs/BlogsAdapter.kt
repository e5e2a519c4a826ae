/*
 * Lists blog names and, when a row or its go-to icon is tapped, opens the blog detail screen with
 * that blog's name and URL as arguments. Names come from the array passed to the constructor and
 * URLs from the blogurls resource. The two are paired by index, so each URL must sit at the same
 * position as its name.
 */
package belrovan.blogger.main.ui.blogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView

import belrovan.blogger.R
import belrovan.blogger.util.logd

/**
 * Sends the blog URL and blog name as arguments to the details fragment.
 */
class BlogsAdapter(val blogList: Array<String>) :
    RecyclerView.Adapter<BlogsAdapter.BlogHolder>() {

    inner class BlogHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val blogIdView: TextView = itemView.findViewById(R.id.list_item_blog_id)
        val blogNameView: TextView = itemView.findViewById(R.id.list_item_blog_name)
        private val blogGoToImage: ImageView = itemView.findViewById(R.id.goto_icon)

        /**
         * Read once for each holder and indexed by adapterPosition, so it must hold at least as
         * many entries as blogList.
         */
        private val blogUrls: Array<String> =
            itemView.resources.getStringArray(R.array.blogurls)

        /**
         * The row and the icon run the same steps. Each takes the name and URL at the holder's
         * current position, puts them in a bundle under the two argument keys, and navigates from
         * the list to the detail destination.
         */
        init {
            itemView.setOnClickListener {
                val blogName = blogList[adapterPosition]
                val blogUrl = blogUrls[adapterPosition]

                logd(this, "blogName: $blogName")
                logd(this, "blogUrl: $blogUrl")
                val bundle = bundleOf(
                    "belrovan.blogger.ARGS_BLOG_URL" to blogUrl,
                    "belrovan.blogger.ARGS_BLOG_NAME" to blogName
                )
                itemView.findNavController()
                    .navigate(R.id.action_nav_blog_list_to_nav_blog_detail, bundle)
            }
            blogGoToImage.setOnClickListener {
                val blogName = blogList[adapterPosition]
                val blogUrl = blogUrls[adapterPosition]

                logd(this, "blogName: $blogName")
                logd(this, "blogUrl: $blogUrl")
                val bundle = bundleOf(
                    "belrovan.blogger.ARGS_BLOG_URL" to blogUrl,
                    "belrovan.blogger.ARGS_BLOG_NAME" to blogName
                )
                itemView.findNavController()
                    .navigate(R.id.action_nav_blog_list_to_nav_blog_detail, bundle)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlogHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_list_item_blogs, parent, false)
        return BlogHolder(itemView)
    }

    override fun getItemCount() = blogList.size

    override fun onBindViewHolder(holder: BlogHolder, position: Int) {
        val blogName = blogList[position]
        // Shows the zero-based position, so the first row reads 0.
        holder.blogIdView.text = position.toString()
        holder.blogNameView.text = blogName
    }
}
