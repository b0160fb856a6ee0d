/*
 * Downloads a list of blog items by choosing between two API calls and three ways of splitting the
 * feed URL into a Retrofit base and a file name; results and failures reach the caller on the main
 * thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.BlogItem
import com.norvario.core.transactions.ReturnDelegate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BlogController(mAct: CoordinatorActivity) : Controller<List<BlogItem>>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<List<BlogItem>>) {
        var d: Disposable? = null
        if (feed.contains("/rtjb/") || feed.contains("s3.amazonaws.com/")) {
            // Lets get blogs from RTJB blogs
            val s = feed.substring(0, feed.lastIndexOf("/") + 1)
            d = getRetrofit(s).create(APICoordinator.API::class.java)
                .getRTJBBlogItems(feed.split("/")[6])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    onResult.receive(result)
                    d?.dispose()
                }, {
                    // Every failure is reported with the same fixed text, and the exception is
                    // dropped.
                    onResult.error("Failed to download")
                    d?.dispose()
                })
        } else {
            var s: String
            var f: String
            if (feed.contains("/public/")) {
                // With "/public/", index 4 picks the folder under a fixed CDN prefix, and the file
                // is the text after "/public/".
                s = "https://cdn.myocv.com/ocvapps/" + feed.split("/")[4] + "/"
                f = feed.split("/public/")[1]
            } else {
                s = "https://cdn.myocv.com/ocvapps/" + feed.split("/")[5] + "/"
                f = "blog_" + feed.split("/")[6] + ".json"
            }
            d = getRetrofit(s).create(APICoordinator.API::class.java).getBlogItems(f)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    onResult.receive(result)
                    d?.dispose()
                }, {
                    onResult.error("Failed to download")
                    d?.dispose()
                })
        }
    }
}
