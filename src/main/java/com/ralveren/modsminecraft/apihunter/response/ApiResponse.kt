/*
 * ApiResponse is sealed into success, error and empty, and the two Nothing-typed cases fit any T.
 * BaseResponse and PagingResponseWrapper mirror the server's JSON.
 */
package com.ralveren.modsminecraft.apihunter.response

sealed class ApiResponse<out T>

data class SuccessResponse<T>(val body: T) : ApiResponse<T>()

data class ErrorResponse(val message: String?) : ApiResponse<Nothing>()

object EmptyResponse : ApiResponse<Nothing>()

data class BaseResponse<T>(val data: T)

data class PagingResponseWrapper<T>(val currentPage: Int, val data: List<T>)
