/*
 * Shows search results. A submitted query is posted to the view model, and each list of raw
 * resources it publishes is handed to a PagedDataLoader in a new coroutine. The refresh state is
 * observed separately, and both helpers reach the activity through SearchActivityHunterOwner.
 */
package com.ralveren.modsminecraft.viewhunter

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import com.ralveren.mods.mcpe.addons.modsminecraft.databinding.ActivitySearchBinding
import com.ralveren.modsminecraft.adshunter.AdManager
import com.ralveren.modsminecraft.viewhunter.adapter.ResourceAdapter
import com.ralveren.modsminecraft.viewmodel.ResourceViewModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

//Finds items by name
class SearchActivityHunter : AppCompatActivity() {
    lateinit var binding: ActivitySearchBinding
    val viewModel: ResourceViewModel by viewModel()
    val adsManager: AdManager by inject()
    /**
     * Lazy, so the view model and ad manager are resolved on first use in onCreate rather than
     * when the activity is constructed.
     */
    val pagingAdapter by lazy {
        ResourceAdapter(this, adsManager, viewModel.baseUrlWrapper, ResourceClickHandler(SearchActivityHunterOwner(this)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pagingAdapter.attachRecyclerView(binding.rvItem)
        // The spinner follows the list's refresh state alone
        binding.swrItem.isEnabled = false
        binding.query.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                viewModel.postEvent(ResourceViewModel.ViewEvent.SubmitSearchQuery(query))
                // Returning true marks the query as handled, so the SearchView skips its default
                // action.
                return true
            }

            // Returning false leaves text changes to the SearchView, and nothing is searched until
            // submit.
            override fun onQueryTextChange(newText: String?) = false
        })
        viewModel.rawResources.observe(this) { lifecycleScope.launch { PagedDataLoader(SearchActivityHunterOwner(this@SearchActivityHunter), it).load() } }
        lifecycleScope.launch { RefreshStateObserver(this@SearchActivityHunter).observe() }
    }
}

//Holds the search activity for its loader and click handler
class SearchActivityHunterOwner(val hunter: SearchActivityHunter)

typealias PagingOwner = SearchActivityHunterOwner
