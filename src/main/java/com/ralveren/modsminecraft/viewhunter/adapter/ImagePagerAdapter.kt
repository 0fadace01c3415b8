/*
 * Feeds a pager one fragment per image name, each loading its image from the content server into a
 * center-cropped ImageView.
 */
package com.ralveren.modsminecraft.viewhunter.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.bumptech.glide.Glide
import com.ralveren.modsminecraft.apihunter.BaseUrlWrapper

//One page per image of the resource
class ImagePagerAdapter(private val baseUrlWrapper: BaseUrlWrapper, fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var images: List<String> = emptyList()
        set(value) {
            field = value
            // notifyDataSetChanged makes the pager ask getCount again.
            notifyDataSetChanged()
        }

    override fun getCount() = images.size

    override fun getItem(position: Int) = ImageFragment().apply {
        // The URL goes into the arguments, which the system keeps when it recreates the fragment
        // through its empty constructor.
        arguments = Bundle().apply { putString("URL", baseUrlWrapper.imageUrl(images[position])) }
    }

    class ImageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            ImageView(inflater.context).also {
                it.scaleType = ImageView.ScaleType.CENTER_CROP
                // Because Glide is bound to this fragment, the request follows the fragment's
                // lifecycle.
                Glide.with(this).load(requireArguments().getString("URL")).into(it)
            }
    }
}
