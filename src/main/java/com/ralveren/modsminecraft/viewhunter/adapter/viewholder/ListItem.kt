/*
 * Serializable base for list entries, whose type is a val always set to Item.
 */
package com.ralveren.modsminecraft.viewhunter.adapter.viewholder

import java.io.Serializable

abstract class ListItem: Serializable {
    val type: Int = Item

    companion object {
        const val Ad: Int = 2
        const val Item: Int = 1
    }
}
