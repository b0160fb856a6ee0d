/*
 * Fetches a gallery feed through a Retrofit API built from the feed URL and passes the whole
 * parsed feed, not a data field, to the delegate; results arrive on the main thread and each
 * callback disposes its own subscription.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.GalleryFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class GalleryController(mAct: CoordinatorActivity) : Controller<GalleryFeed>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<GalleryFeed>) {
        var subscription: Disposable? = null
        // Everything before "public/" becomes the Retrofit base, keeping its trailing slash, and
        // the text after "/public/" becomes the endpoint, so the feed must contain "/public/".
        val base_url = feed.substring(0, feed.indexOf("public/"))
        subscription =
            getRetrofit(base_url).create(APICoordinator.API::class.java).getGalleryFeed(feed.split("/public/")[1]) // end point
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ galleryFeed ->
                    onResult.receive(galleryFeed)
                    // The null check covers a callback that runs before the assignment above has
                    // completed.
                    if (subscription != null) {
                        subscription!!.dispose()
                    }
                }) { throwable ->
                    throwable.printStackTrace()
                    onResult.error("Failed to download")
                    if (subscription != null) {
                        subscription!!.dispose()
                    }
                }
    }
}
