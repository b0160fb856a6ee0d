/*
 * Fetches a PreparednessFeed through APICoordinator.API.getPreparednessFeed and passes the
 * response's data field to the delegate. The base URL runs up to and including "public/", and the
 * request path is the text after "/public/". The request runs on the IO scheduler, and both the
 * result and error callbacks run on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.PreparednessFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PreparednessController(mAct: CoordinatorActivity) : Controller<PreparednessFeed>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<PreparednessFeed>) {
        var d: Disposable? = null

        // If the feed contains no "public/", indexOf returns -1 and substring throws here.
        val endpoint = feed.substring(0, feed.indexOf("public/"))
        d = getRetrofit(endpoint).create(APICoordinator.API::class.java).getPreparednessFeed(feed.split("/public/")[1])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    onResult.receive(it.data)
                    d?.dispose()
                }, Consumer {
                    // The stack trace is printed for debugging, but the delegate only gets a fixed
                    // message.
                    it.printStackTrace()
                    onResult.error("Failed to download")
                    // Disposes of the subscription after it fails. The null-safe call covers the
                    // case where d is not assigned yet.
                    d?.dispose()
                })
    }
}
