/*
 * Fetches a social media combo feed the same way. The base URL and path are cut from the feed
 * string around "public/", and the call subscribes on io and observes on the main thread. The
 * delegate then gets the response or a fixed failure message, and the subscription disposes itself
 * in either callback.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.kmodels.SocialMediaComboFeed
import com.norvario.core.transactions.ReturnDelegate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SocialMediaController(mAct: CoordinatorActivity) : Controller<SocialMediaComboFeed>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<SocialMediaComboFeed>) {
        var disposable: Disposable? = null
        // split("public/")[0] is the text before the first "public/". A feed without "/public/"
        // makes the [1] index throw before any request starts.
        disposable = getRetrofit(feed.split("public/")[0]).create(APICoordinator.API::class.java).getSocialMediaFeed(feed.split("/public/")[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                onResult.receive(result.data)
                // Only the data member of the response reaches the caller.
                disposable?.dispose()
            }, { error ->
                onResult.error("Failed to download")
                disposable?.dispose()
            })
    }
}
