/*
 * Requests a Reminder through APICoordinator.API.getRemindersFeed. The URL is split at "public/"
 * into a base endpoint and a path, and the request runs on the IO scheduler. Its data reaches the
 * delegate on the main thread. Unlike the other controllers, a failure passes the throwable's own
 * message on.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.Reminder
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ReminderController(mAct: CoordinatorActivity) : Controller<Reminder>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<Reminder>) {
        var d: Disposable? = null

        // A feed lacking "public/" makes substring throw, since indexOf returns -1.
        val endpoint = feed.substring(0, feed.indexOf("public/"))
        d = getRetrofit(endpoint).create(APICoordinator.API::class.java).getRemindersFeed(feed.split("/public/")[1])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    onResult.receive(it.data)
                    d?.dispose()
                }, Consumer {
                    // The throwable's message can be null, so the delegate's error handler may
                    // receive null.
                    onResult.error(it.message)
                    d?.dispose()
                })
    }
}
