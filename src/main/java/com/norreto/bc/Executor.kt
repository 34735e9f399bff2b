/*
 * Runs a Retrofit Call off the main thread and hands its outcome to callbacks on the main thread.
 * Creating the Executor starts the call at once. The success, failure and complete methods each
 * store a callback and, if the call has already finished, fire it right away, so callbacks fire
 * whether they are added before or after the call ends. The shared fields body, e and isFinished
 * carry the outcome from the coroutine to these methods.
 */
package com.norreto.bc

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Call

/**
 * The constructor is private, so instances come only from launchService.
 */
class Executor<T> private constructor(val service: Call<T>) : CoroutineScope {
    companion object {
        fun <T> launchService(service: Call<T>): Executor<T> = Executor(service)
    }

    /**
     * Parent Job of the launched coroutine; cancel() cancels it, and the isActive check then
     * blocks every callback.
     */
    private val caller = Job()
    var body: T? = null
    var e: Exception? = null
    var isFinished = false
        private set
    private var success: ((T) -> Unit)? = null
    private var failure: ((Exception) -> Unit)? = null
    private var complete: (() -> Unit)? = null

    init {
        launchCall()
    }

    fun cancel() {
        caller.cancel()
    }

    fun success(l: (T) -> Unit): Executor<T> {
        success = l
        // A null body counts as failure, so success fires only with a non-null result.
        if (isFinished && e == null && body != null) {
            success!!.invoke(body!!)
        }
        return this
    }

    fun failure(l: (Exception) -> Unit): Executor<T> {
        failure = l
        if (isFinished && (e != null || body == null)) {
            failure!!.invoke(e ?: Exception("Empty response body"))
        }
        return this
    }

    fun complete(l: () -> Unit): Executor<T> {
        complete = l
        if (isFinished) {
            complete!!.invoke()
        }
        return this
    }

    private fun launchCall() {
        launch {
            try {
                // Retrofit gives a null body for non-2xx responses, so an HTTP 404 reaches failure
                // as "Empty response body", not as an exception.
                body = withContext(Dispatchers.IO) {
                    service.execute().body()
                }
            } catch (e: Exception) {
                this@Executor.e = e
            } finally {
                // A cancelled call reports nothing, not even its error
                if (!isActive) return@launch
                isFinished = true
                // complete always fires before success or failure.
                complete?.invoke()
            }
            if (e == null && body != null) {
                success?.invoke(body!!)
            } else {
                failure?.invoke(e ?: Exception("Empty response body"))
            }
        }
    }

    override val coroutineContext: CoroutineContext
        get() = caller + Dispatchers.Main
}
