/*
 * Retrofit interface returning an Observable of APICoordinator.Internal-wrapped ManifestFeed from
 * public/{endpoint}.
 */
package com.norvario.core.manifest.kmodels

import com.norvario.core.base.coordinators.APICoordinator
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface API {
    @GET("public/{endpoint}")
    fun getManifest(@Path("endpoint") endpoint:String): Observable<APICoordinator.Internal<ManifestFeed>>
}
