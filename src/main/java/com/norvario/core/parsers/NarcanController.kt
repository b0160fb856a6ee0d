/*
 * Fetches a Narcan feed through a Retrofit API built from the feed URL and passes the response's
 * data to the delegate, switching from the io scheduler to the main thread and disposing the
 * subscription after either callback.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.NarcanFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NarcanController(mAct: CoordinatorActivity) : Controller<NarcanFeed>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<NarcanFeed>) {
        var subscription: Disposable? = null
        val base_url = feed.substring(0, feed.indexOf("public/"))

        subscription = getRetrofit(base_url)
            .create(APICoordinator.API::class.java)
            .getNarcanFeed(feed.split("/public/")[1]) // end point
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                onResult.receive(response.data)
                if (subscription != null) {
                    subscription!!.dispose()
                }
            }) { throwable ->
                throwable.printStackTrace()
                // Unlike the fixed text in the other controllers, this forwards the throwable's
                // message, which may be null.
                onResult.error(throwable.message)
                if (subscription != null) {
                    subscription!!.dispose()
                }
            }
    }
}
