/*
 * Base for feed downloaders: subclasses implement download and build their Retrofit service
 * through getRetrofit, which wires a cached OkHttp client, a Moshi converter with the app's custom
 * adapters and RxJava2 call adapters. The cache policy depends on live connectivity checked
 * through the activity, so each request made this way either accepts only very fresh cached
 * responses when online or falls back to cached responses up to a week stale when offline.
 */
package com.norvario.core.parsers

import android.content.Context
import android.net.ConnectivityManager

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.AnyBlogExtraMoshiAdapter
import com.norvario.core.models.ColorAdapter
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.File
import java.util.Date

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

abstract class Controller<T>(val mAct: CoordinatorActivity) {

    protected fun getMoshi(): Moshi {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .add(Date::class.java, Rfc3339DateJsonAdapter())
            .add(ColorAdapter())
            .add(AnyBlogExtraMoshiAdapter())
            .add(StringArrayListMoshiAdapter())
            .build()
        return moshi
    }

    protected fun hasConnection(): Boolean {
        val cm = mAct.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // False when there is no active network or when it is not connected.
        return activeNetwork != null && activeNetwork.isConnected
    }

    protected fun getClient(cacheDir: File): OkHttpClient {
        var client = OkHttpClient.Builder()
            .cache(Cache(cacheDir, 10 * 1024 * 1024)) // 10 MB
            .addInterceptor(object: Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    var request = chain.request()
                    // When online, cached responses are accepted only if they are at most 5
                    // seconds old.
                    request = if (hasConnection())
                        request.newBuilder().header("Cache-Control", "public, max-age=" + 5).build()
                    else
                        request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7).build()
                    return chain.proceed(request)
                }
            })
            .build()
        return client
    }

    protected fun getRetrofit(base: String): Retrofit {
        val retrofit = Retrofit.Builder()
            .baseUrl(base)
            .client(getClient(mAct.cacheDir))
            .addConverterFactory(MoshiConverterFactory.create(getMoshi()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        return retrofit
    }

    abstract fun download(feed: String, onResult: ReturnDelegate<T>)

}
