/*
 * Builds a registration form for one inmate's custody notices and posts it to a registration
 * service. onViewInflated reads the inmate and the SMS switch from the arguments, binds the
 * fields, and asks InmateLanguageParser for the agency's languages, which fill the spinner if any
 * arrive. A tap on register normalizes the entries, check rejects the first bad one with a toast,
 * and register posts a signed form through OkHttp. The sending flag blocks a second post until
 * answer clears it on the UI thread and either leaves the screen or shows the failure.
 */
package com.norvario.core.features.inmate_search;

import android.os.Bundle;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.ApprissInmateItem;
import com.norvario.core.models.InmateSearchNotification;
import com.norvario.core.parsers.InmateLanguageParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * "Notify Me" for one inmate: registers the user for notices of the inmate's custody changes by
 * email, voice call and (unless the feature turns it off) text message, in a language of the
 * agency's, protected by a 4-digit PIN entered twice.
 */
public class InmateNotificationsFragment extends OCVFragment {

    private static final String LANGUAGES_URL = "https://feed-api.example/dev/apprissLanguages/";
    private static final String REGISTER_URL = "https://feed-api.example/dev/apprissRegister/";

    /**
     * Set from the "inmate" argument in onViewInflated; its title and IDs feed the language query,
     * the form and the success toast.
     */
    private ApprissInmateItem inmate;
    /**
     * (name, term_refid) of the agency's languages; empty until they are loaded.
     */
    private Vector<Pair<String, String>> languages = new Vector<>();

    private Spinner languageSelect;
    private EditText email, phoneVoice, phoneSMS, pin, pinVerify;
    /**
     * Defaults to true when the arguments hold no "useSMS"; when false, the SMS field is hidden
     * and an empty SMS number is sent.
     */
    private boolean useSMS;
    /**
     * True from just before enqueue until answer runs, so taps while a call is queued or running
     * send nothing more.
     */
    private boolean sending = false;

    @Override
    public void setLayoutID() {
        layoutID = R.layout.inmate_notifications_frag;
    }

    @Override
    public void onViewInflated() {
        inmate = (ApprissInmateItem) arguments.get("inmate");
        useSMS = arguments.get("useSMS") == null || (boolean) arguments.get("useSMS");

        ((TextView) findViewById(R.id.inmate_notify_name)).setText(inmate.getTitle());
        languageSelect = findViewById(R.id.inmate_notify_language);
        email = findViewById(R.id.inmate_notify_email);
        phoneVoice = findViewById(R.id.inmate_notify_voice);
        phoneSMS = findViewById(R.id.inmate_notify_sms);
        pin = findViewById(R.id.inmate_notify_pin);
        pinVerify = findViewById(R.id.inmate_notify_pin_verify);

        findViewById(R.id.inmate_notify_sms_container).setVisibility(useSMS ? View.VISIBLE : View.GONE);
        // Hidden until languages arrive; if they never load, it stays hidden and the form sends an
        // empty language.
        findViewById(R.id.inmate_notify_language_container).setVisibility(View.GONE);

        View register = findViewById(R.id.inmate_notify_register);
        mAct.updateBGToAppColor(register);
        register.setOnClickListener(this);

        loadLanguages();
    }

    private void loadLanguages() {
        String url = LANGUAGES_URL + "?siteId=" + inmate.getSiteID() + "&agencyId=" + inmate.getAgencyID()
                + "&stage=" + arguments.get("apprissStage");
        InmateLanguageParser.parse(new ReturnDelegate<Vector<Pair<String, String>>>() {
            @Override
            public void receive(Vector<Pair<String, String>> value) {
                // A null or empty list keeps the form without a language choice; a null view means
                // the fragment has no view any more, so no widget is touched.
                if (value == null || value.isEmpty() || view == null) return;
                languages = value;
                ArrayList<String> names = new ArrayList<>();
                // Spinner positions follow the indices of languages, which register relies on to
                // pick the term_refid.
                for (Pair<String, String> language : languages) names.add(language.first);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mAct, android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                languageSelect.setAdapter(adapter);
                findViewById(R.id.inmate_notify_language_container).setVisibility(View.VISIBLE);
            }

            @Override
            public void error(String message) {
                // Without the list the notices come in the agency's default language.
                OCVLog.d("OCV - Inmate", "No notification languages: " + message);
            }
        }, url);
    }

    @Override
    public void onClick(View v) {
        // Clicks from other views and taps during a post are dropped.
        if (v.getId() != R.id.inmate_notify_register || sending) return;

        InmateSearchNotification notification = new InmateSearchNotification();
        notification.setEmail(email.getText().toString().trim());
        // Only digits are kept, so "(555) 123-4567" becomes 5551234567, ten digits, which check
        // accepts.
        notification.setPhoneVoice(digits(phoneVoice.getText().toString()));
        notification.setPhoneSMS(useSMS ? digits(phoneSMS.getText().toString()) : "");
        // pinDigits gives null for anything but four digits, so check can report a bad PIN without
        // parsing again.
        notification.setPin(pinDigits(pin.getText().toString()));
        notification.setPinVerify(pinDigits(pinVerify.getText().toString()));

        String problem = check(notification);
        if (problem != null) {
            mAct.displayToast(problem);
            return;
        }
        register(notification);
    }

    /**
     * The first thing wrong with the entries, or null when they can be sent.
     */
    private String check(InmateSearchNotification n) {
        // At least one channel is needed; the SMS number counts only when useSMS is on, because
        // onClick blanks it otherwise.
        if (n.getEmail().isEmpty() && n.getPhoneVoice().isEmpty() && n.getPhoneSMS().isEmpty()) {
            return "Enter an email address or a phone number to be notified at.";
        }
        if (!n.getEmail().isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(n.getEmail()).matches()) {
            return "Enter a valid email address.";
        }
        // Length is counted after separators are stripped, so "+1 555 123 4567" gives 11 digits
        // and is rejected.
        if (!n.getPhoneVoice().isEmpty() && n.getPhoneVoice().length() != 10) {
            return "Enter a 10-digit phone number for calls.";
        }
        if (!n.getPhoneSMS().isEmpty() && n.getPhoneSMS().length() != 10) {
            return "Enter a 10-digit phone number for text messages.";
        }
        if (n.getPin() == null || n.getPin().length != 4) {
            return "Enter a 4-digit PIN.";
        }
        // A null pinVerify never equals the four-digit pin array, so input that is not four digits
        // there reports a mismatch.
        if (!java.util.Arrays.equals(n.getPin(), n.getPinVerify())) {
            return "The PINs do not match.";
        }
        return null;
    }

    private void register(InmateSearchNotification n) {
        StringBuilder pinText = new StringBuilder();
        // Rebuilds the PIN text from its digits and keeps leading zeros, e.g. {0,4,1,7} becomes
        // "0417".
        for (int d : n.getPin()) pinText.append(d);

        String language = "";
        // With nothing selected the position is -1; then, or with no languages loaded, the
        // language field stays empty.
        if (!languages.isEmpty() && languageSelect.getSelectedItemPosition() >= 0) {
            language = languages.get(languageSelect.getSelectedItemPosition()).second;
        }

        APICoordinator api = mAct.apiCoordinator;
        // The API coordinator gives the hash and the time as one pair, and both go in the form.
        Pair<String, Long> signature = api.getHashAndTime();
        // Null IDs, stage and appID are sent as empty strings, since FormBody.Builder.add does not
        // accept null values.
        FormBody body = new FormBody.Builder()
                .add("appID", api.getAppID() == null ? "" : api.getAppID())
                .add("hash", signature.first)
                .add("time", String.valueOf(signature.second))
                .add("id", inmate.getEntryID() == null || inmate.getEntryID().getId() == null ? "" : inmate.getEntryID().getId())
                .add("inmateID", text(inmate.getInmateID()))
                .add("siteID", text(inmate.getSiteID()))
                .add("agencyID", text(inmate.getAgencyID()))
                .add("stage", text((String) arguments.get("apprissStage")))
                .add("language", language)
                .add("email", n.getEmail())
                .add("phoneVoice", n.getPhoneVoice())
                .add("phoneSMS", n.getPhoneSMS())
                .add("pin", pinText.toString())
                .build();
        Request.Builder request = new Request.Builder().url(REGISTER_URL).post(body);
        String apiKey = (String) arguments.get("apiKey");
        // The x-api-key header is added only when an "apiKey" argument is present and non-empty.
        if (!mAct.isNullOrEmpty(apiKey)) request.header("x-api-key", apiKey);

        sending = true;
        mAct.startLoading();
        // OkHttp runs these callbacks on a background thread, which is why both paths end in
        // answer instead of touching views.
        new OkHttpClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(false, "There seems to be a problem with your internet connection.");
            }

            @Override
            public void onResponse(Call call, Response response) {
                String message = null;
                boolean success = false;
                // try-with-resources closes the body on every path; a missing body parses as {}
                // and counts as a failure.
                try (ResponseBody responseBody = response.body()) {
                    JSONObject reply = new JSONObject(responseBody == null ? "{}" : responseBody.string());
                    // Success needs both an HTTP 2xx status and "success": true in the reply; an
                    // unreadable reply leaves success false and message null.
                    success = response.isSuccessful() && reply.optBoolean("success", false);
                    message = reply.optString("message", null);
                } catch (Exception e) {
                    OCVLog.e("OCV - Inmate", "Unreadable registration reply: " + e.getMessage());
                }
                answer(success, message);
            }
        });
    }

    private void answer(final boolean success, final String message) {
        // Posted to the UI thread because it changes the flag, the loading indicator and the
        // screen.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sending = false;
                mAct.stopLoading();
                if (success) {
                    mAct.displayToast("You will be notified when " + inmate.getTitle() + "'s custody status changes.");
                    mAct.fragmentCoordinator.popBackStack(InmateNotificationsFragment.this);
                } else {
                    // The service's own message is shown when there is one; otherwise a generic
                    // retry text is shown.
                    mAct.displayToast(mAct.isNullOrEmpty(message) ? "Registration failed. Please try again." : message);
                }
            }
        });
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /**
     * The PIN as its digits, null unless it is exactly 4 digits.
     */
    private static int[] pinDigits(String s) {
        String p = s.trim();
        // Trims first and then requires exactly four digits: " 0417 " passes, while "417" or
        // "04a7" gives null.
        if (!p.matches("[0-9]{4}")) return null;
        int[] out = new int[4];
        for (int i = 0; i < 4; i++) out[i] = p.charAt(i) - '0';
        return out;
    }

    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment fragment = new InmateNotificationsFragment();
        fragment.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }
}
