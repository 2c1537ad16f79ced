/*
 * Receives a request's outcome: a nullable result, or an error code and message.
 */
package com.velrivik.amaplib

interface AMapHttpCallback<T> {
    fun onSuccess(t: T?)
    fun onFailure(code: Int, msg: String)
}
