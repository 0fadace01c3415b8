/*
 * Builds the start screen. After the toolbar is set, a coroutine refreshes the data, runs the app
 * check and reads the tab config, and only then gives the pager an adapter, so the tabs stay empty
 * until those calls return. The coroutine belongs to lifecycleScope and is cancelled along with
 * the activity. The options menu opens the search screen.
 */
package com.ralveren.modsminecraft.viewhunter

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.ralveren.mods.mcpe.addons.modsminecraft.R
import com.ralveren.modsminecraft.model.ResourceType
import com.ralveren.modsminecraft.viewhunter.tabs.MapTabFragment
import com.ralveren.modsminecraft.viewhunter.tabs.ModTabFragment
import com.ralveren.modsminecraft.viewhunter.tabs.SkinTabFragment
import com.ralveren.modsminecraft.viewhunter.tabs.TextureTabFragment
import com.ralveren.modsminecraft.viewmodel.ResourceViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

//The start: refreshes the remote config, checks the app, then shows one tab per configured type
class MainActivityHunter : AppCompatActivity() {
    private val viewModel: ResourceViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        lifecycleScope.launch {
            val repository = viewModel.dataRepository
            repository.refresh()
            repository.appCheck()
            val names = repository.getTabConfig()?.types
            // Tabs follow the enum's order, not the config's, and names match ignoring case. For
            // example, ["skin", "Map", "boat"] gives MAP then SKIN. No config shows all four tabs,
            // while an empty list shows none.
            val types = ResourceType.values().filter { type -> names == null || names.any { it.equals(type.name, true) } }
            findViewById<ViewPager>(R.id.view_pager).adapter =
                object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    override fun getCount() = types.size
                    override fun getPageTitle(position: Int) = types[position].name
                    // The when covers every ResourceType, so a new enum constant needs its own tab
                    // fragment here.
                    override fun getItem(position: Int) = when (types[position]) {
                        ResourceType.MAP -> MapTabFragment()
                        ResourceType.MOD -> ModTabFragment()
                        ResourceType.SKIN -> SkinTabFragment()
                        ResourceType.TEXTURE -> TextureTabFragment()
                    }
                }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other item goes to the default handling.
        if (item.itemId != R.id.menu_search) return super.onOptionsItemSelected(item)
        startActivity(Intent(this, SearchActivityHunter::class.java))
        return true
    }
}
