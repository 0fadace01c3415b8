package com.ralveren.modsminecraft.viewhunter.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import com.ralveren.mods.mcpe.addons.modsminecraft.databinding.FragmentItemTabBinding
import com.ralveren.modsminecraft.adshunter.AdManager
import com.ralveren.modsminecraft.model.ResourceType
import com.ralveren.modsminecraft.utilhunter.ViewUtils
import com.ralveren.modsminecraft.viewhunter.DetailActivityHunter
import com.ralveren.modsminecraft.viewhunter.adapter.ResourceAdapter
import com.ralveren.modsminecraft.viewmodel.ResourceViewModel
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class BaseTabFragment : Fragment() {

    // Shared with the host activity so all tabs use the same view model
    val viewModel by sharedViewModel<ResourceViewModel>()
    val adsManager by inject<AdManager>()
    /**
     * Built on first use and then kept for this fragment instance, so the same adapter and its
     * paged data are reused if the view is recreated.
     */
    val adapter by lazy {
        ResourceAdapter(
            activity,
            adsManager,
            viewModel.baseUrlWrapper,
            ResourceClickHandler(this)
        )
    }

    abstract val resourceType: ResourceType
    private lateinit var binding: FragmentItemTabBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The block waits until the fragment is started, and ads are prepared only after
        // getAds returns.
        lifecycleScope.launchWhenStarted {
            adsManager.prepareAds(viewModel.dataRepository.getAds())
        }
    }

    /**
     * The binding is assigned here, before onViewCreated reads it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FragmentItemTabBinding.inflate(layoutInflater).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter.attachRecyclerView(binding.rvItem)

        binding.swrItem.setOnRefreshListener {
            adapter.refresh()
        }
        // The two collectors and the observer below are tied to the view, so a recreated view
        // does not add a second of each.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            recyclerInitCoroutine(this@BaseTabFragment)
        }

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // A refresh in progress shows the swipe spinner, and an append in progress shows the
            // bottom progress bar.
            adapter.loadStateFlow.collectLatest { state ->
                binding.swrItem.isRefreshing = state.refresh is LoadState.Loading
                binding.pbAppend.visibility = ViewUtils.toVisibility(state.append is LoadState.Loading)
            }
        }

        viewModel.uiState.observe(
            viewLifecycleOwner,
            Observer { uiState ->
                uiState?.getContentIfNotHandled()?.run {
                    // Only OpenCachedResource opens the detail screen, once for all tabs. A null
                    // state or an already handled one does nothing.
                    when (this) {
                        is ResourceViewModel.UiState.OpenCachedResource -> {
                            startActivity(DetailActivityHunter.newIntent(requireContext(), resource))
                        }
                        else -> {}
                    }
                }
            })
    }

}
