/*
 * A login gate that must be passed before the rest of the app is used, choosing between Amplify
 * Cognito sign-in and a server PIN check according to the manifest. newInstance stores the args
 * and success delegate, and on inflation setupViews reads the manifest from the hosting
 * ManifestActivity, styles the screen, wires optional register and forgot-password buttons to
 * manifest features, and installs the login click handler. Each tap sets the shared cognito flag
 * before sign-in starts, and the asynchronous result handlers later read it in loginSuccess or
 * loginFailure. Success shows a toast, optionally records analytics and runs onSuccess; failure
 * shows a toast and re-enables the login button.
 */
package com.norvario.core.features.app_pin_protection

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.amplifyframework.analytics.AnalyticsEvent
import com.amplifyframework.core.Amplify
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.features.push_3.Push3Handler
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.runners.ManifestActionRunner
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import kotlin.jvm.JvmStatic

class PinProtectionFragment: OCVFragment() {
    /**
     * Assigned by newInstance; it is lateinit, so it must be set before a sign-in succeeds, and it
     * is executed only from loginSuccess.
     */
    lateinit var onSuccess: Delegate
    /**
     * newInstance points this at the same instance being built.
     */
    lateinit var myFragment: BaseFragment
    private lateinit var buttonText: TextView
    private lateinit var buttonLoad: ProgressBar
    /**
     * Recomputed from manifest.authType on every login tap; loginSuccess and loginFailure read it
     * to decide whether to record Amplify analytics events.
     */
    private var cognito = false
    /**
     * Filled in setupViews from the "pinID" argument and appended to the PIN-check request body.
     */
    private var pinID = ""
    private var successText = "Sign in successful."
    private var failureText = "Sign in unsuccessful, please check your credentials."

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, mAct: CoordinatorActivity, onSuccess: Delegate): BaseFragment {
            val fragment = PinProtectionFragment()
            fragment.setCoordinatorAct(mAct)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            fragment.usesToolbar = false
            fragment.onSuccess = onSuccess
            fragment.myFragment = fragment
            return fragment
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.whole_app_pin_protection
    }

    override fun onViewInflated() {
        setupViews()
    }

    /**
     * Finishes the whole hosting activity rather than returning to an earlier screen, then reports
     * the press as unhandled.
     */
    override fun onBackPressed(): Boolean {
        mAct.finish()
        return false
    }

    override fun onClick(v: View) {

    }

    //Attempts to log in by checking the PIN with the control panel
    private fun controlPanelSignIn(username: String?, password: String){
        // An empty username fails without a request and counts as a credential failure (error =
        // false), so analytics and push deregistration still run.
        if(username == null || username == ""){
            loginFailure(failureText, username, false)
        }else {
            // The body is "password/pinID", so password 1234 with pinID abc posts "1234/abc"; the
            // username itself is never sent.
            mAct.apiCoordinator.POST(
                "https://api.appvendor.example/apps/pin/check/",
                "$password/$pinID",
                object : ReturnDelegate<String> {
                    override fun receive(value: String) {
                        // Success is a case-sensitive substring match on the response, and only
                        // then is the entered PIN cached under "login"/"pin".
                        if (value.contains("PIN verified", false)) {
                            mAct.transactionCoordinator.cache("login", "pin", password)
                            loginSuccess(successText, username)
                        } else {
                            loginFailure(failureText, username, false)
                        }
                    }

                    // Transport errors pass error = true, which makes loginFailure skip analytics
                    // and push deregistration.
                    override fun error(error: String) {
                        loginFailure(failureText, username, true)
                    }
                })
        }
    }

    //Attempts to log in using Cognito
    private fun authenticateSignIn(username: String?, password: String?){
        // Coming from setupViews, both values are non-null Strings, so empty input passes this
        // check and goes to Amplify.
        if(username == null || password == null){
            loginFailure(failureText, username, false)
        }else {
            try {
                Amplify.Auth.signIn(
                    username,
                    password,
                    { result ->
                        Log.i("Amplify.Auth", if (result.isSignInComplete) "Sign in succeeded" else "Sign in not complete")
                        // A sign-in that needs a further step reports isSignInComplete false and
                        // is treated as an ordinary credential failure.
                        if (result.isSignInComplete) {
                            loginSuccess(successText, username)
                        } else {
                            loginFailure(failureText, username, false)
                        }
                    },
                    { error ->
                        Log.e("Amplify.Auth", "Sign in Error: $error")
                        loginFailure(failureText, username, true)
                    }
                )
            } catch (e: Exception) {
                // Exceptions thrown synchronously while starting sign-in are reported as errors,
                // so no failure analytics are recorded.
                loginFailure(
                    "There was an issue setting up authentication, please try again later.",
                    username,
                    true
                )
                Log.e("Amplify.Auth", e.message!!)
            }
        }
    }

    //If a login is successful, delegate is fired and Analytics is logged
    private fun loginSuccess(message: String, username: String?){
        // Unlike loginFailure, this leaves the spinner showing; the screen is expected to be
        // replaced once onSuccess runs.
        mAct.displayToast(message)

        if(cognito) {
            val fixedUserID = username ?: "No User ID Provided"
            val loginSuccess = AnalyticsEvent.builder()
                .name("LoginSuccessful")
                .addProperty("username", fixedUserID)
                .build()

            Amplify.Analytics.recordEvent(loginSuccess)
        }
        // Runs after the toast and the analytics event, once per successful attempt.
        onSuccess.execute()
    }

    //If a login is not successful, the delegate is not fired and Analytics is logged with failure
    private fun loginFailure(message: String, username: String?, error: Boolean){
        mAct.displayToast(message)
        // Restoring the label and hiding the spinner undoes the swap made in the click handler, so
        // the user can try again.
        buttonText.visibility = View.VISIBLE
        buttonLoad.visibility = View.INVISIBLE
        // Only rejected credentials or empty input reach this block; network or setup errors skip
        // both analytics and deregistration.
        if(!error) {
            if(cognito) {
                val fixedUserID = username ?: "No User ID Provided"
                val loginSuccess = AnalyticsEvent.builder()
                    .name("LoginFailure")
                    .addProperty("username", fixedUserID)
                    .build()

                Amplify.Analytics.recordEvent(loginSuccess)
            }
            // A failure to deregister is only printed, so it cannot stop the failure handling.
            try {
                Push3Handler.deregisterAllChannels(mAct)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setupViews(){
        val loginTitle = findViewById<TextView>(R.id.login_text)
        val editName = findViewById<EditText>(R.id.edit_username)
        val editPass = findViewById<EditText>(R.id.edit_password)
        val colorLayout = findViewById<ConstraintLayout>(R.id.button_login_color)
        val logo = findViewById<ImageView>(R.id.pin_logo)
        val buttonLogin = findViewById<CardView>(R.id.button_login_card)
        buttonText = buttonLogin.findViewById(R.id.button_login_text)
        buttonLoad = buttonLogin.findViewById(R.id.button_login_spinner)

        // Assumes the host activity is a ManifestActivity; any other host throws a
        // ClassCastException here.
        val manifest = (mAct as ManifestActivity).getManifest()

        // The "pinID" argument must be present as a String; a missing key makes this cast throw.
        pinID = arguments?.get("pinID") as String


        // Falls back to the bundled splash image when the manifest has no logo or an empty one.
        if(manifest.loginLogo != null && manifest.loginLogo != ""){
            Glide.with(mAct).load(manifest.loginLogo)
                .into(logo)
        }else {
            Glide.with(mAct).load(resources.getDrawable(R.drawable.splashImage))
                .into(logo)
        }

        //Apply styling
        loginTitle.setBackgroundColor(Color.parseColor(manifest.primaryHex))
        // primaryHex must be a colour string such as "#1A2B3C"; Color.parseColor throws on
        // anything it cannot parse.
        colorLayout.setBackgroundColor(Color.parseColor(manifest.primaryHex))

        // Hints are overridden only by non-empty manifest text.
        if(manifest.usernameText != null && manifest.usernameText != "") {
            editName.hint = manifest.usernameText
        }
        if(manifest.passwordText != null && manifest.passwordText != ""){
            editPass.hint = manifest.passwordText
        }

        //Set the register button from the manifest if exists/active
        if(manifest.registerButton != null){
            // Custom text can be applied without a linked feature, but only the linked-feature
            // branch below makes the button visible.
            val buttonRegister = findViewById<CardView>(R.id.button_register_card)

            //If button has overriding text
            if(manifest.registerButton.buttonText != null && manifest.registerButton.buttonText != "") {
                val buttonReg = buttonRegister.findViewById<View>(R.id.button_register_text)
                (buttonReg as TextView).text = manifest.registerButton.buttonText
            }

            //If button has feature linked
            if(manifest.registerButton.featureID != null && manifest.registerButton.featureID != ""){
                // The click looks up the feature by featureID in manifest.features and hands it to
                // ManifestActionRunner with no extra data.
                buttonRegister.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(p0: View?) {
                        ManifestActionRunner.getInstance(mAct).runFeature(
                            manifest,
                            manifest.features[manifest.registerButton.featureID],
                            null
                        )
                    }
                })

                buttonRegister.visibility = View.VISIBLE
            }
        }

        if(manifest.forgotPasswordButton != null){
            val forgotButton = findViewById<TextView>(R.id.forgot_password)

            //If button has overriding text
            if(manifest.forgotPasswordButton.buttonText != null && manifest.forgotPasswordButton.buttonText != "") {
                forgotButton.text = manifest.forgotPasswordButton.buttonText
            }

            //If button has feature linked
            if(manifest.forgotPasswordButton.featureID != null && manifest.forgotPasswordButton.featureID != ""){
                // Same pattern as the register button: it is made visible only when a feature is
                // linked.
                forgotButton.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(p0: View?) {
                        ManifestActionRunner.getInstance(mAct).runFeature(
                            manifest,
                            manifest.features[manifest.forgotPasswordButton.featureID],
                            null
                        )
                    }
                })

                forgotButton.visibility = View.VISIBLE
            }
        }


        //Setup login button and click listener
        buttonLogin.setOnClickListener {
            mAct.hideKeyboard()
            // The label is swapped for the spinner while the request runs; loginFailure swaps them
            // back.
            buttonText.visibility = View.INVISIBLE
            buttonLoad.visibility = View.VISIBLE

            // Appending "" leaves the text unchanged; both values are plain non-null Strings.
            val password = editPass.text.toString() + ""
            val username = editName.text.toString() + ""

            //Set Cognito
            cognito = manifest.authType != null && manifest.authType == "cognito"

            // Analytics is enabled before Cognito sign-in, so the later success or failure event
            // can be recorded.
            if (cognito) {
                Amplify.Analytics.enable()
                authenticateSignIn(username, password)
            } else {
                controlPanelSignIn(username, password)
            }
        }
    }
}
