/*
 * Downloads a manifest feed for the current app through Retrofit. It runs the request on the IO
 * scheduler and hands the unwrapped data, or the error message, to onResult on the main thread.
 */
package com.norvario.core.manifest.kmanifest

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.manifest.kmodels.API
import com.norvario.core.manifest.kmodels.ManifestFeed
import com.norvario.core.parsers.Controller
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ManifestController(mAct: CoordinatorActivity) : Controller<ManifestFeed>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<ManifestFeed>) {
        var disposable: Disposable? = null
        // Only the text after "/public/" is kept, so ".../public/abc.json" requests base +
        // "public/abc.json"; a feed without "/public/" throws an index exception.
        disposable = getRetrofit("https://cdn.myocv.com/ocvapps/${mAct.apiCoordinator.appID}/").create(API::class.java).getManifest(feed.split("/public/")[1]).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onResult.receive(it.data)
                    // Disposes the subscription once either callback has fired.
                    disposable?.dispose() }, {
                    onResult.error(it.message)
                    disposable?.dispose()
                })
    }
}
