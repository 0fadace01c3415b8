/*
 * Gives each ResourceType its own BaseTabFragment subclass, which MainActivityHunter creates per
 * tab. Each subclass only names its type.
 */
package com.ralveren.modsminecraft.viewhunter.tabs

import com.ralveren.modsminecraft.model.ResourceType

class MapTabFragment : BaseTabFragment() {
    override val resourceType = ResourceType.MAP
}

class ModTabFragment : BaseTabFragment() {
    override val resourceType = ResourceType.MOD
}

class SkinTabFragment : BaseTabFragment() {
    override val resourceType = ResourceType.SKIN
}

class TextureTabFragment : BaseTabFragment() {
    override val resourceType = ResourceType.TEXTURE
}
