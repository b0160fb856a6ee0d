/*
 * Fetches the conference booth feed in the background and delivers its data payload, or a fixed
 * failure message after printing the stack trace, on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.ConferenceBoothFeed
import com.norvario.core.transactions.ReturnDelegate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ConferenceBoothController(mAct: CoordinatorActivity): Controller<ConferenceBoothFeed>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<ConferenceBoothFeed>) {
        var d: Disposable? = null
        // The base keeps everything before "public/", so it ends in the slash before it; the feed
        // must contain "public/", because indexOf's -1 would make substring throw.
        val s = feed.substring(0, feed.indexOf("public/"))

        d = getRetrofit(s).create(APICoordinator.API::class.java)
            .getConferenceBoothFeed(feed.split("/public/")[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                onResult.receive(result.data)
                d?.dispose()
            }, { err ->
                err.printStackTrace()
                onResult.error("Failed to download")
                d?.dispose()
            })
    }
}
