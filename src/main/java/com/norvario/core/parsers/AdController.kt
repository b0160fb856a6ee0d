/*
 * Fetches the ads feed for a feed URL on a background thread and hands its data payload, or the
 * error message, to the caller on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.AdsFeed
import com.norvario.core.transactions.ReturnDelegate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AdController(mAct: CoordinatorActivity) : Controller<AdsFeed>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<AdsFeed>) {
        // The Retrofit base is the first 40 characters of the URL, and the request path is
        // whatever follows "/public/".
        var s = feed.substring(0, 40)

        var d: Disposable? = null
        d = getRetrofit(s).create(APICoordinator.API::class.java)
            .getAdsFeed(feed.split("/public/")[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                onResult.receive(result.data)
                // Disposes the subscription once the single result has been delivered.
                d?.dispose()
            }, { e ->
                onResult.error(e.message)
                d?.dispose()
            })
    }

}
