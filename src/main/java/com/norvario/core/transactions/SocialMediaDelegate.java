/*
 * Delegate whose execute opens a social profile or post, starts a message or call, or opens a
 * link, depending on the type string. Every branch first registers and opens an analytics feature
 * key built from the title with its spaces removed plus a service suffix. App-backed services
 * first try an app-specific intent and fall back to a web URL if that fails. Text, phone, share
 * and the default link go through the activity's transactionCoordinator, and contacts pushes a
 * fragment through its fragmentCoordinator.
 */
package com.norvario.core.transactions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.utility.AnalyticsManager;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;
import java.util.Collections;

public class SocialMediaDelegate implements Delegate {
    /**
     * Selects the branch in execute; must not be null, since a Java switch on a null String throws
     * NullPointerException. Unknown values fall to the default, which opens id as a link.
     */
    String type;
    String title;
    /**
     * Its meaning depends on type: a user handle, post id, full URL, phone number, email address
     * or contacts feed.
     */
    String id;
    CoordinatorActivity context;
    /**
     * Read only by the "text" branch, as the message body; the four-argument constructor sets it
     * to an empty string.
     */
    String message;

    public SocialMediaDelegate(CoordinatorActivity context, String type, String title, String id) {
        this.type = type;
        this.title = title;
        this.id = id;
        this.context = context;
        this.message = "";
    }

    public SocialMediaDelegate(CoordinatorActivity context, String type, String title, String id, String message) {
        this.type = type;
        this.title = title;
        this.id = id;
        this.context = context;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void execute() {
        Intent sendIntent;
        switch (type) {
            case "snapchat":
                // Example key: title "City Hall" becomes "CityHallSnapchat"; only space characters
                // are removed, not tabs or other whitespace.
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Snapchat", title.replaceAll(" ", "") + "Snapchat");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Snapchat");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://snapchat.com/add/" + id));
                    // Restricting the intent to the Snapchat app makes startActivity throw
                    // ActivityNotFoundException when that app is absent, which routes to the
                    // unrestricted URL below.
                    intent.setPackage("com.snapchat.android");
                    // Start the activity in a new task
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://snapchat.com/add/" + id));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;
            // Both twitter types share this branch and open a user profile by screen name.
            case "twitterSp":
            case "twitter":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Twitter", title.replaceAll(" ", "") + "Twitter");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Twitter");
                try {
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + id));
                    context.startActivity(sendIntent);
                } catch (Exception e) {
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + id));
                    context.startActivity(sendIntent);
                }
                break;
            case "facebookPost":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Facebook", title.replaceAll(" ", "") + "Facebook");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Facebook");
                try {
                    // getPackageInfo throws when the Facebook app is not installed, which skips
                    // straight to the web fallback.
                    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    // Keeps the text before the first underscore, e.g. "12345_678" becomes
                    // "12345". The result is stored back in the field, so a later execute sees the
                    // trimmed id. With no underscore, indexOf returns -1 and substring throws,
                    // which lands in the catch.
                    id = id.substring(0, id.indexOf('_'));
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id));
                    context.startActivity(sendIntent);
                } catch (Exception e) {
                    // Uses id as it stands at this point: untrimmed if the app check or the trim
                    // failed.
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id));
                    context.startActivity(sendIntent);
                }
                break;
            case "facebook":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Facebook", title.replaceAll(" ", "") + "Facebook");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Facebook");
                try {
                    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    // Unlike facebookPost, the page id is used unchanged.
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id));
                    context.startActivity(sendIntent);
                } catch (Exception e) {
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id));
                    context.startActivity(sendIntent);
                }

                break;
            case "youtube":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Youtube", title.replaceAll(" ", "") + "Youtube");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Youtube");
                try {
                    // Here id must already be a full URL; the package limits the first attempt to
                    // the YouTube app.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                    intent.setPackage("com.google.android.youtube");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                break;
            case "instagram":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Instagram", title.replaceAll(" ", "") + "Instagram");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Instagram");
                try {
                    // The /_u/ path is used only with the Instagram app package; the fallback
                    // drops it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + id));
                    intent.setPackage("com.instagram.android");
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + id));
                    context.startActivity(intent);
                }

                break;
            case "twitterPost":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Twitter", title.replaceAll(" ", "") + "Twitter");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Twitter");
                try {
                    // Here id is a status id; the fallback below also needs the account name.
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://status?id=" + id));
                    context.startActivity(sendIntent);
                } catch (Exception e) {
                    // The account name is the title minus its first character, e.g. "@city"
                    // becomes "city". An empty title makes substring throw inside this catch, and
                    // that exception leaves execute.
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + title.substring(1) + "/status/" + id));
                    context.startActivity(sendIntent);
                }

                break;
            case "linkedIn":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "LinkedIn", title.replaceAll(" ", "") + "LinkedIn");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "LinkedIn");
                // No app-specific attempt is made; id must be a complete URL.
                Intent linkedInIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                linkedInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(linkedInIntent);

                break;
            case "googlePlus":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "GooglePlus", title.replaceAll(" ", "") + "GooglePlus");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "GooglePlus");
                // Same as LinkedIn: id is opened directly as a URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case "vimeo":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Vimeo", title.replaceAll(" ", "") + "Vimeo");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Vimeo");
                try {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("vimeo://app.vimeo.com/" + id));
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vimeo.com/" + id));
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
                break;
            case "pinterest":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Pinterest", title.replaceAll(" ", "") + "Pinterest");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Pinterest");
                try {
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("pinterest://www.pinterest.com/" + id));
                    context.startActivity(sendIntent);
                } catch (Exception e) {
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pinterest.com/" + id));
                    context.startActivity(sendIntent);
                }
                break;
            case "periscope":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Periscope", title.replaceAll(" ", "") + "Periscope");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Periscope");
                try {
                    // Limited to the Periscope app; when it is absent, ActivityNotFoundException
                    // selects the periscope.tv page.
                    Intent periscopeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("pscp://add/" + id));
                    periscopeIntent.setPackage("tv.periscope.android");
                    context.startActivity(periscopeIntent);
                } catch (ActivityNotFoundException anf) {
                    Intent periscopeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://periscope.tv/" + id));
                    periscopeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(periscopeIntent);
                }
                break;
            case "text":
                // Unlike the other branches, the analytics key comes from id, e.g. "555 0100"
                // becomes "5550100Text".
                AnalyticsManager.addFeatureKey(id.replaceAll(" ", "") + "Text", id.replaceAll(" ", "") + "Text");
                AnalyticsManager.openFeature(context, id.replaceAll(" ", "") + "Text");

                try {
                    // Sends message to a single recipient, id, wrapped in a mutable ArrayList;
                    // failures are only logged.
                    context.transactionCoordinator.sendTextMessage(message, new ArrayList<>(Collections.singletonList(id)));
                } catch (Exception ex) {
                    OCVLog.e("OCV - Social Media Error", ex.getMessage());
                }
                break;
            case "email":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Email", title.replaceAll(" ", "") + "Email");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Email");
                try {
                    sendIntent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type steers the chooser toward email apps, and
                    // EXTRA_EMAIL takes an array of addresses, here just id.
                    sendIntent.setType("message/rfc822");
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{id});
                    context.startActivity(Intent.createChooser(sendIntent, "Send mail in:"));
                } catch (Exception ex) {
                    // Any exception while starting the chooser shows this toast and is also
                    // logged.
                    context.displayToast("There are no email clients installed.");
                    OCVLog.e("OCV - Social Media Error", ex.getMessage());
                }
                break;
            case "phone":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Phone", title.replaceAll(" ", "") + "Phone");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Phone");

                try {
                    // id is the phone number; failures are logged and not shown to the user.
                    context.transactionCoordinator.call(id);

                } catch (Exception ex) {
                    OCVLog.e("OCV - Social Media Error", ex.getMessage());
                }
                break;
            case "contacts":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Contacts", title.replaceAll(" ", "") + "Contacts");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Contacts");

                // Load Contacts fragment
                context.fragmentCoordinator.newFragment(ContactsFragment.newInstance(context, new OCVArgs(
                        new SerialPair<>("name", title),
                        new SerialPair<>("feed", id))));
                break;
            case "share":
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Share", title.replaceAll(" ", "") + "Share");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Share");

                try {
                    // Sharing the app ignores id and title, apart from the analytics key above.
                    context.transactionCoordinator.shareApp();
                } catch (Exception ex) {
                    OCVLog.e("OCV - Social Media Error", ex.getMessage());
                }
                break;

            default:
                // Every unmatched type, including misspelled ones, is tracked as "Website" and
                // opens id as a link.
                AnalyticsManager.addFeatureKey(title.replaceAll(" ", "") + "Website", title.replaceAll(" ", "") + "Website");
                AnalyticsManager.openFeature(context, title.replaceAll(" ", "") + "Website");
                try {
                    context.transactionCoordinator.openLink(id);
                } catch (Exception ex) {
                    OCVLog.e("OCV - Social Media Error", ex.getMessage());
                }
        }
    }
}
