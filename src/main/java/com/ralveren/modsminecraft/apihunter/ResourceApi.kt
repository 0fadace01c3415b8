/*
 * Wraps each Retrofit call to the content server in call, which turns every outcome into one
 * ApiResponse. Callers then switch over success, error and empty instead of catching exceptions.
 * Service declares the endpoints as suspend functions whose JSON answers Gson reads into
 * BaseResponse, and the public functions only forward their arguments.
 */
package com.ralveren.modsminecraft.apihunter

import com.ralveren.modsminecraft.apihunter.response.ApiResponse
import com.ralveren.modsminecraft.apihunter.response.BaseResponse
import com.ralveren.modsminecraft.apihunter.response.EmptyResponse
import com.ralveren.modsminecraft.apihunter.response.ErrorResponse
import com.ralveren.modsminecraft.apihunter.response.PagingResponseWrapper
import com.ralveren.modsminecraft.apihunter.response.SuccessResponse
import com.ralveren.modsminecraft.model.AdModel
import com.ralveren.modsminecraft.model.AdRule
import com.ralveren.modsminecraft.model.ApkModel
import com.ralveren.modsminecraft.model.Resource
import com.ralveren.modsminecraft.model.TabConfig
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

//The content server's calls, each answered as a success, an error or an empty body
class ResourceApi(private val service: Service) {

    interface Service {
        @GET("app-check") suspend fun appCheck(): Response<BaseResponse<ApkModel>>
        @GET("search") suspend fun search(@Query("q") query: String, @Query("page") page: Int): Response<BaseResponse<List<Resource>>>
        @GET("ads") suspend fun adConfig(): Response<BaseResponse<List<AdModel>>>
        @GET("ad-rule") suspend fun adRule(): Response<BaseResponse<AdRule>>
        @GET("tabs") suspend fun tabConfig(): Response<BaseResponse<TabConfig>>
        /**
         * For example, fetchPage("map", 2) requests resources/map?page=2 under the base URL.
         */
        @GET("resources/{type}") suspend fun fetchPage(@Path("type") type: String, @Query("page") page: Int): Response<BaseResponse<PagingResponseWrapper<Resource>>>
    }

    suspend fun appCheck() = call { service.appCheck() }
    suspend fun search(query: String, page: Int) = call { service.search(query, page) }
    suspend fun adConfig() = call { service.adConfig() }
    suspend fun adRule() = call { service.adRule() }
    suspend fun tabConfig() = call { service.tabConfig() }
    suspend fun fetchPage(type: String, page: Int) = call { service.fetchPage(type, page) }

    private suspend fun <T> call(request: suspend () -> Response<T>): ApiResponse<T> = try {
        val response = request()
        // The body is read first, but it is only used once the status is known to be successful.
        val body = response.body()
        when {
            // A failing status gives text such as "404 Not Found", and a successful answer without
            // a body becomes EmptyResponse.
            !response.isSuccessful -> ErrorResponse("${response.code()} ${response.message()}")
            body == null -> EmptyResponse
            else -> SuccessResponse(body)
        }
    } catch (e: Exception) {
        // Network failures and unreadable JSON end up here as an ErrorResponse carrying the
        // exception's message, which may be null.
        ErrorResponse(e.message)
    }
}
