/*
 * Shows the details of one Resource that arrives as a "RESOURCE" intent extra. onCreate hands the
 * resource to the view model, binds the layout, loads a native banner ad and attaches LiveData
 * observers that set the open and download buttons and react to download events. A DownloadState
 * event stores the download id and sets a flag that stops back navigation. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, clears that flag when DownloadManager
 * reports the matching id as complete.
 */
package com.ralveren.modsminecraft.viewhunter

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.ads.mediation.facebook.FacebookAdapter
import com.google.ads.mediation.facebook.FacebookExtras
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.modsminecraft.adshunter.AdManager
import com.ralveren.modsminecraft.adshunter.NativeAdListener
import com.ralveren.modsminecraft.adshunter.NativeAdLoadedListener
import com.ralveren.mods.mcpe.addons.modsminecraft.databinding.ActivityItemDetailBinding
import com.ralveren.mods.mcpe.addons.modsminecraft.databinding.BannerNativeAdBinding
import com.ralveren.mods.mcpe.addons.modsminecraft.databinding.NativeAdBinding
import com.ralveren.modsminecraft.model.Resource
import com.ralveren.modsminecraft.utilhunter.ViewUtils
import com.ralveren.modsminecraft.utilhunter.getExtension
import com.ralveren.modsminecraft.utilhunter.installableExtensions
import com.ralveren.modsminecraft.viewhunter.adapter.ImagePagerAdapter
import com.ralveren.modsminecraft.viewmodel.ResourceViewModel
import com.ralveren.modsminecraft.viewmodel.setResourceItem
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class DetailActivityHunter : AppCompatActivity() {

    companion object {

        /**
         * The resource is stored as a Serializable extra. A null resource arrives as a null extra,
         * and the cast in onCreate rejects it just as it rejects a missing one.
         */
        fun newIntent(context: Context, resource: Resource?): Intent {
            return Intent(context, DetailActivityHunter::class.java).apply {
                putExtra("RESOURCE", resource)
            }
        }
    }

    private lateinit var binding: ActivityItemDetailBinding

    /**
     * The same view model instance is given to the data-binding layout in onCreate, so layout
     * expressions and the observers here read one shared state.
     */
    val viewModel: ResourceViewModel by viewModel()
    private val adsManager: AdManager by inject()
    /**
     * Built lazily, on first use in onCreate, so baseUrlWrapper is read after the view model has
     * received the resource.
     */
    val pagerAdapter by lazy {
        ImagePagerAdapter(viewModel.baseUrlWrapper, supportFragmentManager)
    }

    /**
     * Set to true by a DownloadState event and back to false by downloadReceiver when the stored
     * id completes. While it is true, back navigation only shows a dialog.
     */
    private var isDownloading = false
    /**
     * Holds the id from the latest DownloadState event, and downloadReceiver compares every
     * completion broadcast against it.
     */
    private var downloadId: Long? = 0L

    /**
     * The dialog cannot be cancelled, and its close button only dismisses it. The activity stays
     * open until the receiver clears isDownloading.
     */
    override fun onBackPressed() {
        if (isDownloading) {
            AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.judul_download)
                    .setMessage(R.string.message_download)
                    .setCancelable(false)
                    .setPositiveButton("close") { _, _ -> }
                    .show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting lifecycleOwner lets the layout observe the view model's LiveData and update
        // itself.
        binding = ActivityItemDetailBinding.inflate(layoutInflater).apply {
            viewModel = this@DetailActivityHunter.viewModel
            lifecycleOwner = this@DetailActivityHunter
        }
        setSupportActionBar(binding.toolbarDetailActivity)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The cast throws if the "RESOURCE" extra is missing, so this activity must be started
        // through newIntent.
        val resource = intent.getSerializableExtra("RESOURCE") as Resource
        viewModel.setResourceItem(resource)

        setContentView(binding.root)
        binding.itemImage.adapter = pagerAdapter
        // This is one of two observers on viewModel.resource. The other, in
        // setupLiveDataObservers, wires the open button.
        viewModel.resource.observe(this, ResourceObserver(this))
        // The button stays hidden until the resourceProperties observer sets its visibility from
        // the downloaded flag.
        binding.btnDownload.visibility = View.INVISIBLE
        binding.btnDownload.setOnClickListener(DownloadClickListener(this))

        // Load a native banner ad into the banner container
        val inflater = LayoutInflater.from(this)
        val bannerAdContainer = binding.bannerAdContainer
        val nativeAdBinding = BannerNativeAdBinding.inflate(inflater, binding.bannerAdContainer, false)
        val nativeAdLayoutBinding = NativeAdBinding.inflate(inflater)
        // The ad loader uses adsManager.context rather than this activity, and it takes the native
        // ad unit from adsManager.adModel, which may be null.
        val builder = AdLoader.Builder(adsManager.context, adsManager.adModel?.nativeAd)
        builder.forNativeAd(NativeAdLoadedListener(adsManager, bannerAdContainer, nativeAdBinding, nativeAdLayoutBinding))
        val videoOptions = VideoOptions.Builder().build()
        builder.withNativeAdOptions(NativeAdOptions.Builder().setVideoOptions(videoOptions).build())
        // These extras are attached only for the Facebook mediation adapter and ask it for the
        // native banner format.
        val extras = FacebookExtras().setNativeBanner(true).build()
        val adRequest = AdRequest.Builder().addNetworkExtrasBundle(FacebookAdapter::class.java, extras).build()
        builder.withAdListener(NativeAdListener(adsManager, bannerAdContainer, this)).build().loadAd(adRequest)

        setupLiveDataObservers()
        // The receiver must stay registered until onDestroy, because a download can finish while
        // this screen is open.
        registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.detail_menu, menu)
        // Menu items are handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(downloadReceiver)
    }

    /**
     * Returns true for every item, including ids that neither branch handles.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up arrow goes through onBackPressed, so the download guard applies to it too.
            android.R.id.home -> onBackPressed()
            R.id.menu_share -> {
                val playStoreUrl = "https://play.google.com/store/apps/details?id=${this.packageName}"
                // This assumes the resource LiveData already holds a value and throws if it does
                // not.
                val resource = viewModel.resource.value!!
                // The placeholder receives four arguments in this order: category, name, app name,
                // store URL.
                val shareText = getString(R.string.share_text_placeholder)
                        .format(resource.category, resource.name, getString(R.string.app_name), playStoreUrl)
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, shareText)
                    type = "text/plain"
                }
                // A null title lets the system chooser show its default heading.
                startActivity(Intent.createChooser(shareIntent, null))
            }
        }
        return true
    }

    private fun setupLiveDataObservers() {
        viewModel.uiState.observe(this, {
            // The event is read through getContentIfNotHandled, so an event that was already
            // handled yields null and is skipped.
            it?.getContentIfNotHandled()?.let { event ->
                when (event) {
                    is ResourceViewModel.UiState.DownloadState -> {
                        // The id is stored before the dialog is shown, so a completion broadcast
                        // arriving afterwards can be matched.
                        this.downloadId = event.downloadId
                        this.isDownloading = true
                        AlertDialog.Builder(this)
                                .setIcon(R.mipmap.ic_launcher)
                                .setTitle(R.string.judul_download)
                                .setMessage(R.string.message_download)
                                .setCancelable(false)
                                .setPositiveButton("close") { _, _ -> }
                                .show()
                        ViewUtils.showToast(this, getString(R.string.download_started))
                    }
                    else -> {}
                }
            }
        })
        viewModel.resource.observe(this, { resource ->
            binding.btnOpen.setOnClickListener(ResourceClickListener(this@DetailActivityHunter, resource))
            // For example, a resource whose extension is in installableExtensions gets the install
            // label. Any other resource gets the label for opening the download directory.
            binding.btnOpen.text = if (resource.getExtension() in installableExtensions)
                this@DetailActivityHunter.getString(R.string.install)
            else this@DetailActivityHunter.getString(R.string.open_download_dir)
        })
        // Show/hide button download/open based on resource properties download status
        viewModel.resourceProperties.observe(this, { properties ->
            binding.btnDownload.visibility = ViewUtils.toVisibility(!properties.downloaded)
            binding.btnOpen.visibility = ViewUtils.toVisibility(properties.downloaded)
        })
    }

    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing extra gives -1 and a null intent gives null. Both fail the check below.
            val downloadId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadId != null && downloadId > -1) {
                // This receiver sees completions from every DownloadManager download, so only the
                // id stored from DownloadState counts.
                if (downloadId == this@DetailActivityHunter.downloadId) {
                    ViewUtils.showToast(this@DetailActivityHunter, getString(R.string.download_complete))
                    this@DetailActivityHunter.isDownloading = false
                    // After the matching download completes, the view model receives a
                    // DownloadRequestEvent.
                    viewModel.postEvent(ResourceViewModel.ViewEvent.DownloadRequestEvent)
                }
            }
        }
    }

}
