package com.velnevio.mydefaultpname.architecture.domain.util

import androidx.lifecycle.MutableLiveData
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class Result<T>(val status: Status, val data: T?, val error: Throwable?) {
    enum class Status { SUCCESS, ERROR, LOADING }

    companion object {
        fun <T> success(data: T) = Result(Status.SUCCESS, data, null)
        fun error(error: Throwable) = Result<Any>(Status.ERROR, null, error)
        fun loading() = Result<Any>(Status.LOADING, null, null)
    }
}

/** Posts LOADING, then runs [work] on the io scheduler and posts its SUCCESS or ERROR. */
fun <T : Any> MutableLiveData<Result<*>>.load(work: () -> T) {
    value = Result.loading()
    Single.fromCallable(work).subscribeOn(Schedulers.io())
        .subscribe({ postValue(Result.success(it)) }, { postValue(Result.error(it)) })
}
