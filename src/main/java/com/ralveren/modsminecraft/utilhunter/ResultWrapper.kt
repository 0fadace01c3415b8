/*
 * The first getContentIfNotHandled returns the data, and every later call returns null.
 */
package com.ralveren.modsminecraft.utilhunter

//A value that observers take once
class ResultWrapper<out T>(val data: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? = if (handled) null else data.also { handled = true }
}
