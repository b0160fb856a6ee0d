/*
 * Fetches an emergency information feed through a Retrofit API built from the feed URL and passes
 * the response's data to the delegate; the request runs on the io scheduler, results arrive on the
 * main thread, and each callback disposes the subscription.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.EmergencyInfoFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class EmergencyInfoController(mAct: CoordinatorActivity) : Controller<EmergencyInfoFeed>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<EmergencyInfoFeed>) {
        var subscription: Disposable? = null
        val base_url = feed.substring(0, feed.indexOf("public/"))
        subscription = getRetrofit(base_url)
            .create(APICoordinator.API::class.java)
            .getEmergencyInfoFeed(feed.split("/public/")[1]) // end point
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                onResult.receive(response.data)
                if (subscription != null) {
                    subscription!!.dispose()
                }
            }) { throwable ->
                throwable.printStackTrace()
                // The throwable's message is not passed on; callers get only this fixed text.
                onResult.error("Failed to download")
                if (subscription != null) {
                    subscription!!.dispose()
                }
            }
    }
}
