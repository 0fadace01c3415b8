/*
 * Binds paged ListModel items to rows of two kinds: resource rows and ad rows. Each time an ad row
 * is bound, a new native ad request starts, and NativeAdLoadedListener fills the row's container
 * when the ad arrives. Resource rows show the name, the first image and the lock mark, and pass
 * their dto to onClick.
 */
package com.ralveren.modsminecraft.viewhunter.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.mods.mcpe.addons.modsminecraft.databinding.BannerNativeAdBinding
import com.ralveren.mods.mcpe.addons.modsminecraft.databinding.NativeAdBinding
import com.ralveren.modsminecraft.adshunter.AdManager
import com.ralveren.modsminecraft.adshunter.NativeAdLoadedListener
import com.ralveren.modsminecraft.apihunter.BaseUrlWrapper
import com.ralveren.modsminecraft.model.RawResourceDto
import com.ralveren.modsminecraft.utilhunter.ViewUtils
import com.ralveren.modsminecraft.viewhunter.adapter.viewholder.ListItem
import com.ralveren.modsminecraft.viewhunter.adapter.viewholder.ListModel

//Resource rows with a lock mark while locked, and native ad rows
class ResourceAdapter(
    private val activity: Activity?,
    private val adsManager: AdManager,
    private val baseUrlWrapper: BaseUrlWrapper,
    private val onClick: (RawResourceDto) -> Unit
) : PagingDataAdapter<ListModel, RecyclerView.ViewHolder>(Diff) {

    /**
     * Must be called once to give the list a vertical linear layout and this adapter.
     */
    fun attachRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = this
    }

    override fun getItemViewType(position: Int) =
        if (getItem(position) is ListModel.ResourceModel) ListItem.Item else ListItem.Ad

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Resource rows inflate item_resource. Ad rows are an empty FrameLayout that fills the
        // width and takes its height from the ad placed in it later.
        val view = if (viewType == ListItem.Item) LayoutInflater.from(parent.context).inflate(R.layout.item_resource, parent, false)
        else FrameLayout(parent.context).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val item = getItem(position)
        if (item !is ListModel.ResourceModel) {
            val inflater = LayoutInflater.from(view.context)
            val container = view as ViewGroup
            // The activity is preferred as context when one is given. The unit id stays null until
            // AdManager.prepareAds has stored a model.
            AdLoader.Builder(activity ?: view.context, adsManager.adModel?.nativeAd)
                .forNativeAd(NativeAdLoadedListener(adsManager, container, BannerNativeAdBinding.inflate(inflater, container, false), NativeAdBinding.inflate(inflater)))
                .build().loadAd(AdRequest.Builder().build())
            return
        }
        val dto = item.dto
        view.findViewById<TextView>(R.id.name).text = dto.name
        // Example: a rewarded row that is not yet unlocked shows the lock. Once unlocked, or when
        // the row is not rewarded, the lock is GONE.
        view.findViewById<View>(R.id.lock).visibility = ViewUtils.toVisibility(dto.rewarded && !dto.unlocked)
        dto.images.firstOrNull()?.let { Glide.with(view).load(baseUrlWrapper.imageUrl(it)).into(view.findViewById<ImageView>(R.id.image)) }
        // Each bind sets a fresh listener, so a recycled row always clicks through to its current
        // dto.
        view.setOnClickListener { onClick(dto) }
    }

    object Diff : DiffUtil.ItemCallback<ListModel>() {
        /**
         * Resource rows match by id, so a changed row is updated in place, while other rows match
         * only as the same instance.
         */
        override fun areItemsTheSame(oldItem: ListModel, newItem: ListModel) =
            if (oldItem is ListModel.ResourceModel && newItem is ListModel.ResourceModel) oldItem.dto.id == newItem.dto.id else oldItem === newItem

        /**
         * Contents compare with equals, and a matched row with unequal contents is bound again.
         */
        override fun areContentsTheSame(oldItem: ListModel, newItem: ListModel) = oldItem == newItem
    }
}
