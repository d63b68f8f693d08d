/*
 * Holds the base view model and the launcher that runs a request block in viewModelScope. The
 * launcher reports to a SubscribeViewModel: onStart first, then exactly one of onSuccess or
 * onFailure. A result that is an HttpResponseData with a code different from getHttpCodeProper()
 * becomes a CustomException, so server-side errors reach onFailure just like network errors. Jobs
 * are cancelled together with the view model's scope.
 */
package com.game.base.owner

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.game.base.http.CustomException
import com.game.base.http.HttpResponseData
import com.game.base.http.SubscribeViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Subclasses may override getHttpCodeProper; setViewModelScope compares every HttpResponseData
 * result against it, and the default is 1.
 */
abstract class OwnerViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * token过期处理
     */
    open fun onTokenOverdue() {
    }

    /**
     * 请求成功的code
     */
    open fun getHttpCodeProper(): Int = 1
}

/**
 * 发起请求：START，然后SUCCESS或FAILURE（code不为成功值时转为CustomException）
 */
fun <T> setViewModelScope(
    vm: OwnerViewModel,
    subscriber: SubscribeViewModel<T>,
    block: suspend CoroutineScope.() -> T
): Job = vm.viewModelScope.launch {
    subscriber.onStart()
    try {
        val t = block()
        // Example: a response with code 0 and message "参数错误" becomes CustomException("0", "参数错误").
        // Results that are not HttpResponseData skip this check.
        if (t is HttpResponseData && t.code != vm.getHttpCodeProper()) {
            throw CustomException(t.code.toString(), t.message)
        }
        subscriber.onSuccess(t)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        subscriber.onFailure(e)
    }
}

/**
 * Behaves exactly like setViewModelScope.
 */
fun <T> setRxLifeScope(
    vm: OwnerViewModel,
    subscriber: SubscribeViewModel<T>,
    block: suspend CoroutineScope.() -> T
): Job = setViewModelScope(vm, subscriber, block)
