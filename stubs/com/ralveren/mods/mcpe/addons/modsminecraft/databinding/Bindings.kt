/** Stand-ins for the binding classes that the Android Gradle plugin would generate: each inflates its layout and finds its views by id. */
package com.ralveren.mods.mcpe.addons.modsminecraft.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.nativead.NativeAdView
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.modsminecraft.viewmodel.ResourceViewModel

class FragmentItemTabBinding(val root: View) {
    val swrItem: SwipeRefreshLayout = root.findViewById(R.id.swr_item)
    val rvItem: RecyclerView = root.findViewById(R.id.rv_item)
    val pbAppend: ProgressBar = root.findViewById(R.id.pb_append)

    companion object {
        fun inflate(inflater: LayoutInflater) = FragmentItemTabBinding(inflater.inflate(R.layout.fragment_item_tab, null, false))
    }
}

class ActivitySearchBinding(val root: View) {
    val query: SearchView = root.findViewById(R.id.query)
    val swrItem: SwipeRefreshLayout = root.findViewById(R.id.swr_item)
    val rvItem: RecyclerView = root.findViewById(R.id.rv_item)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivitySearchBinding(inflater.inflate(R.layout.activity_search, null, false))
    }
}

class NativeAdBinding(val root: NativeAdView) {
    val adHeadline: TextView = root.findViewById(R.id.ad_headline)

    companion object {
        fun inflate(inflater: LayoutInflater) = NativeAdBinding(inflater.inflate(R.layout.native_ad, null, false) as NativeAdView)
    }
}

class BannerNativeAdBinding(val root: FrameLayout) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            BannerNativeAdBinding(inflater.inflate(R.layout.banner_native_ad, parent, attach) as FrameLayout)
    }
}

//Binds the view model's resource to the text views while the lifecycle owner lives
class ActivityItemDetailBinding(val root: View) {
    val toolbarDetailActivity: Toolbar = root.findViewById(R.id.toolbar_detail_activity)
    val itemImage: ViewPager = root.findViewById(R.id.item_image)
    val name: TextView = root.findViewById(R.id.name)
    val category: TextView = root.findViewById(R.id.category)
    val description: TextView = root.findViewById(R.id.description)
    val bannerAdContainer: FrameLayout = root.findViewById(R.id.banner_ad_container)
    val btnDownload: Button = root.findViewById(R.id.btn_download)
    val btnOpen: Button = root.findViewById(R.id.btn_open)
    var viewModel: ResourceViewModel? = null
    var lifecycleOwner: LifecycleOwner? = null
        set(owner) {
            field = owner
            // Observation starts only in this setter, so viewModel must be set before
            // lifecycleOwner, and each set adds another observer; a generated data binding also
            // reacts when its view model is set after the owner.
            if (owner != null) viewModel?.resource?.observe(owner) {
                name.text = it.name
                category.text = it.category
                description.text = it.description
            }
        }

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityItemDetailBinding(inflater.inflate(R.layout.activity_item_detail, null, false))
    }
}
