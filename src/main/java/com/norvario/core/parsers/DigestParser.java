/*
 * Fetches one page of a digest feed over HTTP on a background thread and turns its JSON into a
 * vector of OCVItem objects, using Jackson's streaming token parser. The static parse entry point
 * creates a parser that holds only a return delegate and a page token, then starts it on
 * AsyncTask's thread-pool executor. The overridden parse(String) builds a signed request URL from
 * the APICoordinator's app ID, hash and time, and reads the response through getSourceString. It
 * then skips to the first JSON array and reads each object in that array into a fresh OCVItem,
 * mapping known keys to setters. A list is returned only when that array's closing token is
 * reached; every other ending returns null.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;
import android.util.Pair;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.BaseParser;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.HashMap;
import java.util.Vector;

/**
 * Reads the digest response into OCVItem objects. Each call to parse(String) makes its own
 * JsonFactory, parser and result vector, so no parse state is kept between calls.
 */
public class DigestParser extends BaseParser<OCVItem> {

    /**
     * The constructor is private, so instances come only from the static parse method, which
     * passes null for both Delegate arguments.
     */
    private DigestParser(Delegate firstDelegate, Delegate secondDelegate, ReturnDelegate<Vector<OCVItem>> returnDelegate, String pageToken) {
        super(firstDelegate, secondDelegate, returnDelegate, pageToken);
    }

    @Override
    public Vector<OCVItem> parse(String pageToken) {
        String stringURL;
        OCVItem tmpItem;
        Vector<OCVItem> itemsReturned;
        // The coordinator singleton supplies the app ID and the hash-and-time pair used to sign
        // the request.
        APICoordinator apiCoordinator = APICoordinator.getInstance();

        long seconds;
        String hashToken;
        {
            // The hash and the time come from one pair, so the token and the timestamp sent
            // together in the URL always belong to the same call. The seconds value is used again
            // later to compute elapsed time.
            Pair<String, Long> hashAndTime = apiCoordinator.getHashAndTime();
            hashToken = hashAndTime.first;
            seconds = hashAndTime.second;
        }

        // The app ID appears twice, once as a path segment and once as the appID query parameter.
        // The page token is added as an extra path segment only when it is neither null nor empty.
        // For example, the token "abc" adds "/abc", while null or "" adds nothing. The hash and
        // the time always go in the query string.
        stringURL = "https://api.feedhost.example/dynamic/digest/"+apiCoordinator.getAppID()+(StringUtil.isNullOrEmpty(pageToken)?"":"/"+pageToken)+"?appID="+apiCoordinator.getAppID()+"&hash="+hashToken+"&time="+seconds;
        // Logs the complete request URL, including the hash and the time, at debug level.
        OCVLog.d("OCV - Feed", stringURL);

        JsonFactory f = new JsonFactory();
        JsonParser jp;
        JsonToken current;
        JsonToken subCurrent;
        try {
            // The text that getSourceString returns for the URL goes straight to Jackson. If
            // fetching or creating the parser throws, control jumps to the outer catch and the
            // method returns null.
            jp = f.createJsonParser(getSourceString(stringURL));
            // The result vector is created only after the parser exists. Items are added to it as
            // each object closes.
            itemsReturned = new Vector<OCVItem>();

            //Skip ahead until the array of items starts
            while ((current = jp.nextToken()) != null) {
                // Every token before the first START_ARRAY is ignored, including the keys and
                // scalars of any enclosing object. Only the first array reached matters, because
                // the method returns when that array's END_ARRAY is read.
                if (!current.equals(JsonToken.START_ARRAY)) {
                    continue;
                }

                //Check if there is a next item in the JSON
                while ((current = jp.nextToken()) != null) {
                    //Create a new OCV Item
                    tmpItem = new OCVItem();

                    //If it's an object, we have found an OCV Item
                    if (!current.equals(JsonToken.START_OBJECT)) {
                        // Tokens in the array that are neither an object start nor the array end,
                        // such as bare strings or numbers, are passed over without creating an
                        // item.
                        if (current.equals(JsonToken.END_ARRAY)) {
                            //End reached.  Init end wrap up.
                            long elaps = System.currentTimeMillis()-(seconds*1000);
                            // Prints the elapsed milliseconds since the coordinator's time,
                            // computed by scaling seconds by 1000. For example, a current time of
                            // 5,000,250 ms and seconds of 5000 prints 250.
                            System.out.println(elaps);
                            // This is the only path that returns a non-null vector. It can be
                            // empty if the array held no objects, as with [].
                            return itemsReturned;
                        }
                        // The OCVItem made for this token is discarded, and the loop reads the
                        // next array element.
                        continue;
                    }

                    //Looping through OCVItem key value pairs
                    while ((current = jp.nextToken()) != null) {
                        // An item is added only when its closing brace is read, so an object cut
                        // off by the end of input is never added.
                        if (current.equals(JsonToken.END_OBJECT)) {
                            itemsReturned.add(tmpItem);
                            break;
                        }
                        // Only field names trigger handling, and each case consumes its own value
                        // token. For a key not listed in the switch, the value token is read on
                        // the next pass of this loop and ignored.
                        if(current.equals(JsonToken.FIELD_NAME)){
                            // Each field is handled in its own try, so an exception while reading
                            // one value is logged and parsing continues with the next token. The
                            // item is still added when its object closes. Jackson's getIntValue,
                            // for instance, throws when a number does not fit in an int.
                            try {
                                switch (jp.getCurrentName()) {
                                    // For _id and date, an object value is consumed through its
                                    // END_OBJECT. Without that step, its closing brace would be
                                    // taken by the loop above as the end of the item. A scalar
                                    // value is simply consumed.
                                    case "_id":
                                    case "date":
                                        subCurrent = jp.nextToken();
                                        if (subCurrent != null && subCurrent.equals(JsonToken.START_OBJECT)) {
                                            while ((subCurrent = jp.nextToken()) != null && !subCurrent.equals(JsonToken.END_OBJECT)) {}
                                        }
                                        break;
                                    case "origin":
                                        //Integer
                                        subCurrent = jp.nextToken();
                                        // The origin is set only for an integer token. A float,
                                        // string or null value is consumed and ignored.
                                        if (subCurrent != null && subCurrent.equals(JsonToken.VALUE_NUMBER_INT)) {
                                            tmpItem.setOrigin(jp.getIntValue());
                                        }
                                        break;
                                    case "epoch":
                                        //Long
                                        subCurrent = jp.nextToken();
                                        // The epoch is read as a long, so values beyond int range
                                        // are accepted here, unlike the int fields.
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_NUMBER_INT)) {
                                            break;
                                        }
                                        // The second argument, false, is passed as is to
                                        // setTimebyEpoch.
                                        tmpItem.setTimebyEpoch(jp.getLongValue(), false);
                                        break;
                                    case "creator":
                                        //Value is skipped
                                        subCurrent = jp.nextToken();
                                        // Exactly one token is consumed for creator, and nothing
                                        // is stored.
                                        break;
                                    case "images":
                                        subCurrent = jp.nextToken();
                                        // A null token means the input has ended, so nothing more
                                        // is read for this field.
                                        if (subCurrent == null) {break;}

                                        // Images may be a single object or an array of objects. In
                                        // both forms, "small" values go to thumb URLs and "large"
                                        // values go to image URLs, in document order, and other
                                        // keys are ignored.
                                        if (subCurrent.equals(JsonToken.START_OBJECT)) {
                                            do {subCurrent = jp.nextToken();
                                                if (subCurrent != null && subCurrent.equals(JsonToken.FIELD_NAME)) {
                                                    // This advances to the value token. Jackson's
                                                    // getCurrentName still returns the field's name
                                                    // while positioned on a scalar value, which is why
                                                    // the switch below sees "small" or "large".
                                                    subCurrent = jp.nextToken();
                                                    switch (jp.getCurrentName()) {
                                                        case "small":
                                                            // getText returns the textual form of whatever value
                                                            // token is current, so a number here would be stored
                                                            // as its digits.
                                                            tmpItem.addThumbUrl(jp.getText());
                                                            break;
                                                        case "large":
                                                            tmpItem.addImageUrl(jp.getText());
                                                            break;
                                                    }
                                                }
                                            } while (subCurrent == null || !subCurrent.equals(JsonToken.END_OBJECT));
                                        } else if(subCurrent.equals(JsonToken.START_ARRAY)){
                                            // The array branch keeps reading while each element
                                            // starts an object, and stops at the first other
                                            // token, normally the array's END_ARRAY.
                                            while((subCurrent = jp.nextToken()) !=null && subCurrent.equals(JsonToken.START_OBJECT)){
                                                do {subCurrent = jp.nextToken();
                                                    if (subCurrent != null && subCurrent.equals(JsonToken.FIELD_NAME)) {
                                                        subCurrent = jp.nextToken();
                                                        switch (jp.getCurrentName()) {
                                                            case "small":
                                                                tmpItem.addThumbUrl(jp.getText());
                                                                break;
                                                            case "large":
                                                                tmpItem.addImageUrl(jp.getText());
                                                                break;
                                                        }
                                                    }
                                                } while (subCurrent == null || !subCurrent.equals(JsonToken.END_OBJECT));
                                            }
                                        }
                                        break;
                                    case "type":
                                        //Integer
                                        subCurrent = jp.nextToken();
                                        // The type is stored only for an integer token. Other
                                        // value kinds leave the item's type unset by this key.
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_NUMBER_INT)) {
                                            break;
                                        }
                                        tmpItem.setType(jp.getIntValue());
                                        break;
                                    case "feedId":
                                        subCurrent = jp.nextToken();
                                        // The feed id follows the same rule: only an integer token
                                        // is stored, through getIntValue.
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_NUMBER_INT)) {
                                            break;
                                        }
                                        tmpItem.setFeedId(jp.getIntValue());
                                        break;
                                    // The id_str text is stored as the Facebook post id, the
                                    // Twitter id and the blog id at once. A later, more specific
                                    // key in the same object overwrites it. For example, id_str
                                    // "42" followed by twitterPostID "99" leaves the Twitter id as
                                    // 99 and the other two as 42. With the keys in the opposite
                                    // order, all three end up as 42.
                                    case "id_str":
                                        subCurrent = jp.nextToken();
                                        if(subCurrent == null) {
                                            break;
                                        }
                                        // Numeric ids are read as their text. The text branch below is
                                        // separate, so exactly one of the two applies to a given
                                        // token.
                                        if(subCurrent.equals(JsonToken.VALUE_NUMBER_INT)){
                                            tmpItem.setFacebookPostId(jp.getText());
                                            tmpItem.setTwitID(jp.getText());
                                            tmpItem.setBlogId(jp.getText());
                                        }
                                        if (subCurrent.equals(JsonToken.VALUE_STRING)) {
                                            tmpItem.setFacebookPostId(jp.getText());
                                            tmpItem.setTwitID(jp.getText());
                                            tmpItem.setBlogId(jp.getText());
                                        }
                                        break;
                                    case "facebookPostID":
                                        subCurrent = jp.nextToken();
                                        // Only a string value is taken. A numeric facebookPostID
                                        // is consumed and ignored, unlike id_str, which accepts
                                        // numbers.
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                            break;
                                        }
                                        tmpItem.setFacebookPostId(jp.getText());
                                        break;
                                    case "twitterPostID":
                                        subCurrent = jp.nextToken();
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                            break;
                                        }
                                        tmpItem.setTwitID(jp.getText());
                                        break;
                                    case "calendarTitle":
                                    // Both title keys fill the same field through setJobTitle.
                                    // When both are present, the one appearing later in the object
                                    // wins.
                                    case "blogTitle":
                                        subCurrent = jp.nextToken();
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                            break;
                                        }
                                        tmpItem.setJobTitle(jp.getText());
                                        break;
                                    case "blogIdentifier":
                                    // These three keys all set the blog id, so the last one
                                    // present in the object, or a later id_str, decides the value.
                                    case "blogID":
                                    case "feedURL":
                                        subCurrent = jp.nextToken();
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                            break;
                                        }
                                        tmpItem.setBlogId(jp.getText());
                                        break;
                                    case "calendarID":
                                        subCurrent = jp.nextToken();
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                            break;
                                        }
                                        // The calendar id is stored as the site id.
                                        tmpItem.setSiteID(jp.getText());
                                        break;
                                    case "title":
                                        subCurrent = jp.nextToken();
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                            break;
                                        }
                                        // Only a string title is stored. A null or non-string
                                        // title is consumed and leaves any earlier value in place.
                                        tmpItem.setTitle(jp.getText());
                                        break;
                                    case "story":
                                        subCurrent = jp.nextToken();
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                            break;
                                        }
                                        tmpItem.setStory(jp.getText());
                                        break;
                                    case "content":
                                        subCurrent = jp.nextToken();
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                            break;
                                        }
                                        // The "content" key fills the item's description, not a
                                        // field named content.
                                        tmpItem.setDescription(jp.getText());
                                        break;
                                    case "summary":
                                        subCurrent = jp.nextToken();
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                            break;
                                        }
                                        // The summary is kept separate from the description, which
                                        // comes from "content".
                                        tmpItem.setSummary(jp.getText());
                                        break;
                                    case "link":
                                        subCurrent = jp.nextToken();
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                            break;
                                        }
                                        // The link text is stored as the item's URL without any
                                        // checks.
                                        tmpItem.setUrl(jp.getText());
                                        break;
                                    case "status_type":
                                        subCurrent = jp.nextToken();
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                            break;
                                        }
                                        // The status type is stored as raw text.
                                        tmpItem.setStatusType(jp.getText());
                                        break;

                                    // A translation value that is not an object is consumed and
                                    // ignored. The two maps are built fresh for each translation
                                    // object.
                                    case "translation":
                                        subCurrent = jp.nextToken();
                                        if (subCurrent == null || !subCurrent.equals(JsonToken.START_OBJECT)) {
                                            break;
                                        }
                                        // The title and content maps are given to the item only
                                        // when the translation object's END_OBJECT is read. If
                                        // input ends first, neither map is set. For
                                        // {"fr":{"title":"T"},"es":{"content":"C"}}, the title map
                                        // becomes {FRE=T} and the content map becomes {SPA=C}.
                                        HashMap<String, String> title = new HashMap<String, String>();
                                        HashMap<String, String> content = new HashMap<String, String>();

                                        // This loop walks the language keys of the translation
                                        // object until its closing brace.
                                        while ((subCurrent = jp.nextToken()) != null) {
                                            if (subCurrent.equals(JsonToken.END_OBJECT)) {
                                                tmpItem.setLang_title(title);
                                                tmpItem.setLang_content(content);
                                                break;
                                            }

                                            if (subCurrent.equals(JsonToken.FIELD_NAME)) {
                                                // Language keys in the response are two-letter
                                                // codes; they are stored under the three-letter keys
                                                // used below. Any other language key has its value
                                                // skipped whole.
                                                switch (jp.getCurrentName()) {
                                                    case "fr":
                                                        subCurrent = jp.nextToken();
                                                        // A language value that is not an object is
                                                        // consumed, and nothing is stored for that language.
                                                        if (subCurrent == null || !subCurrent.equals(JsonToken.START_OBJECT)) {
                                                            break;
                                                        }
                                                        // The loop stops at the language object's own
                                                        // END_OBJECT. Keys other than title and content have
                                                        // their value token read here and ignored.
                                                        while ((subCurrent = jp.nextToken()) != null && !subCurrent.equals(JsonToken.END_OBJECT)) {
                                                            if (subCurrent.equals(JsonToken.FIELD_NAME)) {
                                                                switch (jp.getCurrentName()) {
                                                                    case "title":
                                                                        subCurrent = jp.nextToken();
                                                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                                                            break;
                                                                        }
                                                                        // If the title key repeats within one language
                                                                        // object, the later text replaces the earlier one in
                                                                        // the map.
                                                                        title.put("FRE", jp.getText());
                                                                        break;
                                                                    case "content":
                                                                        subCurrent = jp.nextToken();
                                                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                                                            break;
                                                                        }
                                                                        // Content goes into a map separate from titles,
                                                                        // under the same language key.
                                                                        content.put("FRE", jp.getText());
                                                                        break;
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    case "it":
                                                        // The Italian block follows the same steps as the
                                                        // French one, storing under "ITA".
                                                        subCurrent = jp.nextToken();
                                                        if (subCurrent == null || !subCurrent.equals(JsonToken.START_OBJECT)) {
                                                            break;
                                                        }
                                                        while ((subCurrent = jp.nextToken()) != null && !subCurrent.equals(JsonToken.END_OBJECT)) {
                                                            if (subCurrent.equals(JsonToken.FIELD_NAME)) {
                                                                switch (jp.getCurrentName()) {
                                                                    case "title":
                                                                        subCurrent = jp.nextToken();
                                                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                                                            break;
                                                                        }
                                                                        // Stores the Italian title under the "ITA" key.
                                                                        title.put("ITA", jp.getText());
                                                                        break;
                                                                    case "content":
                                                                        subCurrent = jp.nextToken();
                                                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                                                            break;
                                                                        }
                                                                        content.put("ITA", jp.getText());
                                                                        break;
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    case "es":
                                                        // The Spanish block follows the same steps, storing
                                                        // under "SPA".
                                                        subCurrent = jp.nextToken();
                                                        if (subCurrent == null || !subCurrent.equals(JsonToken.START_OBJECT)) {
                                                            break;
                                                        }
                                                        while ((subCurrent = jp.nextToken()) != null && !subCurrent.equals(JsonToken.END_OBJECT)) {
                                                            if (subCurrent.equals(JsonToken.FIELD_NAME)) {
                                                                switch (jp.getCurrentName()) {
                                                                    case "title":
                                                                        subCurrent = jp.nextToken();
                                                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                                                            break;
                                                                        }
                                                                        title.put("SPA", jp.getText());
                                                                        break;
                                                                    case "content":
                                                                        subCurrent = jp.nextToken();
                                                                        if (subCurrent == null || !subCurrent.equals(JsonToken.VALUE_STRING)) {
                                                                            break;
                                                                        }
                                                                        // Stores the Spanish content under the "SPA" key.
                                                                        content.put("SPA", jp.getText());
                                                                        break;
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    default:
                                                        // This moves onto the value. Jackson's skipChildren
                                                        // then jumps past a whole object or array, and does
                                                        // nothing when the value is a scalar.
                                                        jp.nextToken();
                                                        jp.skipChildren();
                                                        break;

                                                }
                                            }
                                        }
                                        // Ends the translation case. The maps were attached inside
                                        // the loop, if its end was reached.
                                        break;
                                }
                            } catch (Exception e){
                                // Only the exception message is logged. The key that failed is not
                                // recorded.
                                OCVLog.d("OCV - Key not found", e.getMessage());
                            }
                        }
                    }
                }
            }
            // Reached when input ends before the items array closes, or when no array is found.
            // Any items read so far are dropped, and null is returned.
            return null;
        } catch (Exception e) {
            // Failures outside the per-field try, such as fetching the source, creating the parser
            // or reading structural tokens, end here. The method then falls through to return
            // null.
            OCVLog.e("OCV - Critical Error", "Couldn't parse the digest feed");
        }
        return null;
    }

    /**
     * Returns nothing directly, since results go through the ReturnDelegate held by the new
     * instance. Using AsyncTask's THREAD_POOL_EXECUTOR lets several parsers run in parallel
     * instead of queuing on the serial default executor.
     */
    public static void parse(ReturnDelegate<Vector<OCVItem>> returnDelegate, String pageToken){
        new DigestParser(null, null, returnDelegate, pageToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
