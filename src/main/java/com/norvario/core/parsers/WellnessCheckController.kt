/*
 * Fetches a wellness check feed from a full URL using Retrofit on an IO thread, then hands the
 * unwrapped data or the error message to the callback on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.WellnessCheckFeed
import com.norvario.core.transactions.ReturnDelegate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WellnessCheckController(mAct: CoordinatorActivity) : Controller<WellnessCheckFeed>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<WellnessCheckFeed>) {
        // Declared first so both lambdas can capture it and dispose the subscription after one
        // result.
        var disposable: Disposable? = null
        // The feed URL is split into the base URL (up to "public/") and the path after "/public/"
        disposable = getRetrofit(feed.substring(0, feed.indexOf("public/"))).create(APICoordinator.API::class.java)
            .getWellnessCheckFeed(feed.split("/public/", ignoreCase = false, limit = 0)[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onResult.receive(it.data)
                disposable?.dispose()
            }, {
                it.printStackTrace()
                onResult.error(it.message)
                disposable?.dispose()
            })
    }
}
