/*
 * Small view helpers: turning a joined row back into a Resource, showing toasts, and mapping a
 * flag to a visibility.
 */
package com.ralveren.modsminecraft.utilhunter

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.ralveren.modsminecraft.model.RawResourceDto
import com.ralveren.modsminecraft.model.Resource

object ViewUtils {
    /**
     * The unlocked and downloaded flags are dropped.
     */
    fun toResource(dto: RawResourceDto) =
        Resource(dto.id, dto.name, dto.category, dto.description, dto.type, dto.apkId, dto.rewarded, dto.files, dto.images)

    fun showToast(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

    /**
     * requireContext throws if the fragment is not attached.
     */
    fun showToast(fragment: Fragment, message: String) = showToast(fragment.requireContext(), message)

    /**
     * GONE rather than INVISIBLE, so a hidden view takes no space.
     */
    fun toVisibility(visible: Boolean) = if (visible) View.VISIBLE else View.GONE
}
