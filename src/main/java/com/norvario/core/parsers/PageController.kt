package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.BlogItem
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PageController(mAct: CoordinatorActivity) : Controller<BlogItem>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<BlogItem>) {
        var d: Disposable? = null

        // A feed without "public/" makes indexOf return -1, and substring then throws before any
        // request is made.
        val endpoint = feed.substring(0, feed.indexOf("public/"))
        d = getRetrofit(endpoint).create(APICoordinator.API::class.java).getPage(feed.split("/public/")[1])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    onResult.receive(it.data)
                    // The lambdas capture d, so each callback can dispose of its own subscription.
                    // The null-safe call skips disposal if d has not been assigned yet.
                    d?.dispose()
                }, Consumer {
                    // Any error is reported with a fixed message, so the cause does not reach the
                    // delegate.
                    onResult.error("Failed to download")
                    d?.dispose()
                })
    }
}
