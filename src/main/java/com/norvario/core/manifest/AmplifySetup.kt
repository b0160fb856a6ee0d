/*
 * Sets up Amplify with Cognito auth and Pinpoint analytics. It builds each category configuration
 * from inline JSON, registers both plugins, and then calls Amplify.configure. The analytics JSON
 * is fixed text. The Cognito user-pool section is filled from the app's string resources through
 * the Context when the method runs. Nothing here catches exceptions, so JSON parsing or
 * configuration failures propagate to the caller.
 */
package com.norvario.core.manifest

import android.app.Application
import android.content.Context
import com.amplifyframework.analytics.AnalyticsCategoryConfiguration
import com.amplifyframework.analytics.pinpoint.AWSPinpointAnalyticsPlugin
import com.amplifyframework.auth.AuthCategoryConfiguration
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.AmplifyConfiguration
import com.amplifyframework.core.category.CategoryConfiguration
import com.amplifyframework.core.category.CategoryType
import com.norvario.core.R
import org.json.JSONObject

/**
 * Holds no state, so each call to configurePlugins repeats the whole setup from scratch.
 */
class AmplifySetup() {

    /**
     * context supplies the string resources and is passed to configure, while app is what the
     * Pinpoint plugin is constructed with.
     */
    fun configurePlugins(context: Context, app: Application) {
        val analyticsCategoryConfiguration = AnalyticsCategoryConfiguration()
        analyticsCategoryConfiguration.populateFromJSON(JSONObject("""
    {
        "plugins": {
            "awsPinpointAnalyticsPlugin": {
                "pinpointAnalytics": {
                    "appId": "YOUR_PINPOINT_APP_ID",
                    "region": "us-east-1"
                },
                "pinpointTargeting": {
                    "region": "us-east-1"
                }
            }
        }
    }
"""))

        val authCategoryConfiguration = AuthCategoryConfiguration()
        // Resource values are inserted into the JSON text without escaping, so a value containing
        // a quote or backslash makes JSONObject throw.
        authCategoryConfiguration.populateFromJSON(JSONObject("""
    {
        "plugins": {
            "awsCognitoAuthPlugin": {
                "IdentityManager": {},
                "Default": {
                    "Region": "us-east-1"
                },
                "CredentialsProvider": {
                    "CognitoIdentity": {
                        "Default": {
                            "PoolId": "YOUR_IDENTITY_POOL_ID",
                            "Region": "us-east-1"
                        }
                    }
                },
                "CognitoUserPool": {
                    "Default": {
                        "PoolId": "${context.getString(R.string.userPoolId)}",
                        "AppClientId": "${context.getString(R.string.appClientId)}",
                        "AppClientSecret": "${context.getString(R.string.appClientSecret)}",
                        "Region": "${context.getString(R.string.aws_region)}",
                        "PinpointAppId": "${context.getString(R.string.aws_id)}"
                    }
                }
            }
        }
    }
"""))

        val configMap =
            mutableMapOf<String, CategoryConfiguration>()

        // Set analytics and auth category configurations
        configMap[CategoryType.ANALYTICS.configurationKey] = analyticsCategoryConfiguration
        // Each category is stored under its own configuration key, which is how
        // AmplifyConfiguration finds each category's plugin section.
        configMap[CategoryType.AUTH.configurationKey] = authCategoryConfiguration

        // Add new plugins
        Amplify.addPlugin(AWSCognitoAuthPlugin())
        // Both plugins are added before configure, so configuration can reach them through their
        // category sections.
        Amplify.addPlugin(AWSPinpointAnalyticsPlugin(app))

        // Configure Amplify
        Amplify.configure(AmplifyConfiguration(configMap), context)
    }
}
