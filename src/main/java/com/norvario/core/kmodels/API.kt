/*
 * Retrofit API that returns feed requests as RxJava Observables.
 */
package com.norvario.core.kmodels

import com.norvario.core.base.coordinators.APICoordinator
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface API {

    /**
     * The endpoint argument fills the {endpoint} path segment after public/.
     */
    @GET("public/{endpoint}")
    fun getSocialMediaCombo(@Path("endpoint") endpoint: String): Observable<APICoordinator.Internal<SocialMediaComboFeed>>

}
