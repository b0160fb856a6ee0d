/*
 * Downloads a slider feed with Retrofit and RxJava. The feed string is split around "public/" into
 * a base URL and a path, and the request runs on the io scheduler. The parsed SliderFeed, or a
 * fixed error message, then goes to the delegate on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.SliderFeed
import com.norvario.core.transactions.ReturnDelegate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SliderController(mAct: CoordinatorActivity) : Controller<SliderFeed>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<SliderFeed>) {
        var disposable: Disposable? = null
        // For "x/public/y" the base is "x/" and the path is "y". Without "public/", indexOf gives
        // -1 and substring throws before any request is made.
        val apiUrl = feed.substring(0, feed.indexOf("public/"))
        disposable = getRetrofit(apiUrl).create(APICoordinator.API::class.java).getSliderFeed(feed.split("/public/")[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                onResult.receive(result)
                // The ?. call skips disposal if a callback runs before subscribe has returned and
                // assigned disposable.
                disposable?.dispose()
            }, { error ->
                error.printStackTrace()
                onResult.error("Failed to download")
                disposable?.dispose()
            })
    }
}
