/*
 * Appends names under files/ or images/ to the base URL, which must end in a slash.
 */
package com.ralveren.modsminecraft.apihunter

//The content server's base URL (the base_url string) and the URLs built on it
class BaseUrlWrapper(val baseUrl: String) {
    fun fileUrl(file: String) = baseUrl + "files/" + file
    fun imageUrl(image: String) = baseUrl + "images/" + image
}
