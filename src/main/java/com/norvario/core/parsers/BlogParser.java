/*
 * Downloads a feed and turns it into a Vector of OCVItem records off the main thread, as an
 * AsyncTask subclass run on the shared thread pool. The static parse entry points build a parser
 * with the caller's delegates and start it, and the work happens in the instance parse(String),
 * which takes one of two paths. The sentinel value "push" fetches the push history with org.json
 * and keeps only entries whose channel is registered. Any other value is treated as a feed URL
 * whose JSON array is streamed token by token with Jackson. Most parse failures are logged through
 * OCVLog and yield an empty or partial vector.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;
import android.util.Pair;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.BaseParser;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.base.coordinators.TransactionCoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.push_2.PushChannelItem;
import com.norvario.core.models.ButtonObject;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.fasterxml.jackson.core.JsonToken.END_ARRAY;
import static com.fasterxml.jackson.core.JsonToken.END_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_ARRAY;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NUMBER_INT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_STRING;

/**
 * Holds no fields of its own: the delegates and feed URL go to BaseParser through the constructor,
 * and each run builds its result vector locally inside parse(String).
 */
public class BlogParser extends BaseParser<OCVItem> {

    /**
     * Private, so instances come only from the static parse methods, which start each one at once;
     * an AsyncTask instance can be executed only once, so every request needs a new parser.
     */
    private BlogParser(Delegate preDelegate, Delegate postDelegate, ReturnDelegate<Vector<OCVItem>> errorDelegate, String feedURL) {
        super(preDelegate, postDelegate, errorDelegate, feedURL);
    }

    /**
     * Starts a background parse of feedURL with all three delegates and returns at once; running
     * on AsyncTask.THREAD_POOL_EXECUTOR lets several feeds be parsed in parallel instead of
     * waiting in line on the default serial executor.
     */
    @SuppressWarnings("unchecked")
    public static void parse(Delegate preDelegate, Delegate postDelegate, ReturnDelegate<Vector<OCVItem>> errorDelegate, String feedURL) {
        new BlogParser(preDelegate, postDelegate, errorDelegate, feedURL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same as the four-argument form but passes null for the pre and post delegates, leaving only
     * errorDelegate set.
     */
    @SuppressWarnings("unchecked")
    public static void parse(ReturnDelegate<Vector<OCVItem>> errorDelegate, String feedURL) {
        new BlogParser(null, null, errorDelegate, feedURL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the vector for one run, choosing the path by an exact, case-sensitive match of url
     * against "push"; url must not be null here. The push path skips a broken entry and returns
     * the rest. The feed path returns an empty vector when input ends inside the array, but keeps
     * the items already added when an exception stops the parse.
     */
    @Override
    public Vector<OCVItem> parse(String url) {
        Vector<OCVItem> blogItemVector = new Vector<>();
        if(url.equals("push")) {
            // The hash and time pair from APICoordinator goes into the query string next to the
            // app ID, which appears both in the path and as the appID parameter; the
            // wildcard-typed second value is only used through string concatenation.
            Pair<String, ?> hashAndTime = APICoordinator.getInstance().getHashAndTime();
            String feedUrl = "https://api.pushhistory.example/apps/push/2/history/" + APICoordinator.getInstance().getAppID() + "?appID=" + APICoordinator.getInstance().getAppID() + "&hash=" + hashAndTime.first + "&time=" + hashAndTime.second;
            // Starts empty so that, if the saved channels can't be loaded, no entry below finds a
            // matching channel and the result stays empty.
            ArrayList<PushChannelItem> pushChannelItems = new ArrayList<>();
            try {
                // A stored object that is not an ArrayList fails this unchecked cast with
                // ClassCastException, which the catch handles like any load failure, leaving the
                // list empty.
                pushChannelItems = (ArrayList<PushChannelItem>) TransactionCoordinator.getInstance().load("push", "channels");
            } catch (Exception e) {
                OCVLog.d("Acme - Push", "Couldn't get the push channels");
            }
            // The body must be a JSON object holding a "data" array; a body that isn't valid JSON
            // or lacks that array is logged below and the empty vector is returned.
            String response = getSourceString(feedUrl);
            JSONArray data;
            try {
                data = new JSONObject(response).getJSONArray("data");
            } catch (Exception e) {
                OCVLog.d("Acme - Parse Error", e.getMessage());
                return blogItemVector;
            }
            // Each entry is handled inside its own try, so one broken entry is logged and skipped
            // without losing the entries before or after it.
            for( int i=0; i < data.length(); i++ ) {
                try {
                    // One item per entry, created before any channel is compared, so an entry that
                    // matches no registered channel is simply dropped.
                    OCVItem blogItem = new OCVItem();
                    JSONObject json = data.getJSONObject(i);
                    // An entry is kept only when a channel with isRegistered() true has the
                    // entry's channelTitle as its name, compared ignoring case; for example,
                    // channelTitle "Alerts" matches a registered channel named "alerts" but not an
                    // unregistered one. When a registered channel is compared against an entry
                    // lacking channelTitle, getString throws and the outer catch skips that entry.
                    for(PushChannelItem pci : pushChannelItems) {
                        if(pci.isRegistered() && pci.getChannelName().equalsIgnoreCase(json.getString("channelTitle"))) {
                            // Each field below sits in its own try, so a missing field only leaves
                            // that property unset and the item is still added at the end.
                            try {
                                // The title is the channel name in brackets followed by the push
                                // text, e.g. channelTitle "Alerts" and push "Road closed" give
                                // "[Alerts] Road closed".
                                blogItem.setTitle("[" + json.getString("channelTitle") + "] " + json.getString("push"));
                            } catch ( Exception e) {
                                OCVLog.d("Acme - Parse Error", e.getMessage());
                            }
                            try {
                                blogItem.setDescription(json.getString("description"));
                            } catch ( Exception e) {
                                OCVLog.d("Acme - Parse Error", e.getMessage());
                            }
                            try {
                                // The maps are set on the item whenever "translation" is an
                                // object, even if every language inside it failed. A language that
                                // fails partway keeps what was put before the failure: an es block
                                // with "push" but no "description" adds the SPA title and no SPA
                                // content.
                                HashMap<String, String> lang_title = new HashMap<>();
                                HashMap<String, String> lang_content = new HashMap<>();
                                try {
                                    JSONObject translations = json.getJSONObject("translation");
                                    try {
                                        JSONObject es = translations.getJSONObject("es");
                                        // Only the es entry gets the bracketed channel prefix and
                                        // reads "push" and "description"; the fr and it entries
                                        // read "title" and "content" and store them unchanged.
                                        lang_title.put("SPA", "[" + json.getString("channelTitle") + "] " + es.getString("push"));
                                        lang_content.put("SPA", es.getString("description"));
                                    } catch ( Exception e) {
                                        OCVLog.d("Acme - Parse Error", e.getMessage());
                                    }
                                    try {
                                        JSONObject fr = translations.getJSONObject("fr");
                                        lang_title.put("FRE", fr.getString("title"));
                                        lang_content.put("FRE", fr.getString("content"));
                                    } catch ( Exception e) {
                                        OCVLog.d("Acme - Parse Error", e.getMessage());
                                    }
                                    try {
                                        JSONObject it = translations.getJSONObject("it");
                                        lang_title.put("ITA", it.getString("title"));
                                        lang_content.put("ITA", it.getString("content"));
                                    } catch ( Exception e) {
                                        OCVLog.d("Acme - Parse Error", e.getMessage());
                                    }
                                    blogItem.setLang_title(lang_title);
                                    blogItem.setLang_content(lang_content);
                                } catch ( Exception e) {
                                    OCVLog.d("Acme - Parse Error", e.getMessage());
                                }
                            } catch ( Exception e) {
                                OCVLog.d("Acme - Parse Error", e.getMessage());
                            }

                            try {
                                // The epoch is read as a long and passed with false, the same
                                // value the feed path passes through useLocalTime.
                                blogItem.setTimebyEpoch(json.getLong("epoch"), false);
                            } catch ( Exception e) {
                                OCVLog.d("Acme - Parse Error", e.getMessage());
                            }

                            try {
                                // The ID comes from the "$id" member of the "_id" object, not from
                                // a plain string field.
                                JSONObject _id = json.getJSONObject("_id");
                                blogItem.setTwitID(_id.getString("$id"));
                            } catch ( Exception e) {
                                OCVLog.d("Acme - Parse Error", e.getMessage());
                            }
                            try {
                                // Image and thumbnail URLs are added in array order. If one image
                                // object has "large" but no "small", its large URL is already
                                // added when getString throws, and the catch ends the loop, so
                                // later images are dropped.
                                JSONArray images = json.getJSONArray("images");
                                for( int x=0; x < images.length(); x++ ) {
                                    JSONObject jo = images.getJSONObject(x);
                                    blogItem.addImageUrl(jo.getString("large"));
                                    blogItem.addThumbUrl(jo.getString("small"));
                                }
                            } catch ( Exception e) {
                                OCVLog.d("Acme - Parse Error", e.getMessage());
                            }
                            try {
                                // Adding happens inside the channel loop, so the entry is added
                                // once for each registered channel whose name matches its
                                // channelTitle.
                                blogItemVector.add(blogItem);
                            } catch ( Exception e) {
                                OCVLog.d("Acme - Parse Error", e.getMessage());
                            }
                        }
                    }
                } catch ( Exception e) {
                    OCVLog.d("Acme - Parse Error", e.getMessage());
                }
            }
            // The push path always returns here or at the early return above; the return at the
            // end of the method is reached only by the feed path.
            return blogItemVector;
        } else {
            String feedString;
            try {
                // A failed fetch logs at error level and returns a fresh empty vector before any
                // token is read.
                feedString = getSourceString(url);
            } catch ( Exception e ) {
                OCVLog.e("Acme - Parse Error", "Could not parse blog, there was an error getting the feed");
                return new Vector<>();
            }
            // Jackson's streaming parser hands out one token at a time, so each field case below
            // must consume exactly the tokens of its value; a case that reads too few or too many
            // makes later field names be misread.
            JsonFactory f = new JsonFactory();
            JsonParser jp;
            String tempString;
            try {
                jp = f.createJsonParser(feedString);
                // The first token decides the whole feed: it must open an array of item objects.
                JsonToken token = jp.nextToken();
                // each item gets its own feature object, created when the item starts
                FeatureObject feature = new FeatureObject(); ButtonObject btn;
                // useLocalTime is never changed in this method, so every date below sets its time
                // with false.
                Boolean useLocalTime = false;
                OCVItem thisItem;
                // An empty body has no first token and yields an empty result. A top-level value
                // that isn't an array also yields an empty result, since blogItemVector is still
                // empty at this point.
                if (token == null) {return new Vector<>(); }

                if ( !token.equals( START_ARRAY ) ) {return blogItemVector;}
                // Walks the elements of the top-level array until its END_ARRAY.
                while (true) {
                    token = jp.nextToken();
                    // Input that ends before the closing bracket returns a new empty vector and
                    // drops the items already parsed, whereas an exception goes to the catch at
                    // the end and the items parsed so far are returned.
                    if (token == null) {return new Vector<>(); }
                    if ( token.equals( END_ARRAY ) ) {break;}
                    // Scalars between items are passed over; only an object starts a new item.
                    if ( !token.equals( START_OBJECT ) ) { continue; }

                    // A fresh item and feature for each element, so values set on one element
                    // never leak into the next.
                    thisItem = new OCVItem();
                    feature = new FeatureObject();
                    // Reads one item's tokens until its END_OBJECT, dispatching each field name
                    // through the switch below.
                    while (true) {
                        token = jp.nextToken();
                        // skip a nested object that appears in place of a field name
                        if ( (token != null) && (token.equals( START_OBJECT )) ) {
                            // Objects and arrays nested inside this one are skipped whole, so the
                            // skip stops at this object's own END_OBJECT.
                            do {
                                token = jp.nextToken();
                                if ( (token != null) && (token.equals(START_OBJECT) || token.equals(START_ARRAY)) ) { jp.skipChildren(); }
                            } while( (token != null) && (!token.equals(END_OBJECT)) );
                            // The token after the skipped object is then handled by the checks
                            // below, and it may be this item's own END_OBJECT.
                            token = jp.nextToken();
                        }
                        // A stream that ends inside an item leaves that item unadded; the outer
                        // loop then meets the end of input and returns an empty vector.
                        if (token == null) {break; }
                        if ( token.equals( END_OBJECT ) ) {
                            // Every item receives its own FeatureObject instance, filled from
                            // the action of its button.
                            thisItem.setFeature(feature);
                            blogItemVector.add(thisItem);
                            break;
                        }
                        // A field with no case below leaves its value unread, so the next pass
                        // meets that value: a scalar is dropped here, and an object is skipped by
                        // the block at the top of this loop.
                        if ( !token.equals( FIELD_NAME ) ) { continue; }
                        tempString = jp.getCurrentName();
                        switch (tempString) {
                            case "_id":
                                // Every string inside the "_id" object goes to setTwitID in turn,
                                // so the last string value wins; an "_id" that is not an object
                                // has its value token read and ignored.
                                token = jp.nextToken();
                                if ( (token != null) && (token.equals(START_OBJECT)) ) {
                                    do {
                                        token = jp.nextToken();
                                        if (token == null) {break;}
                                        if (token.equals(VALUE_STRING)) {
                                            thisItem.setTwitID(jp.getText());
                                        }
                                    } while ( (token != null) && !token.equals(END_OBJECT) );
                                }
                                break;
                            case "extra":
                                // The loop reads extra's members until an END_OBJECT, so each
                                // handled member must consume its whole value for that END_OBJECT
                                // to be extra's own.
                                token = jp.nextToken();
                                if ( (token == null) || (!token.equals(START_OBJECT)) ) { break; }
                                while (true) {
                                    token = jp.nextToken();
                                    if ( (token == null) || token.equals(END_OBJECT) ) {break;}
                                    if (token.equals(FIELD_NAME)) {
                                        switch (jp.getCurrentName()) {
                                            case "bgColor":
                                                token = jp.nextToken();
                                                // Only string colors are stored; a value of another
                                                // type is read and dropped.
                                                if ( (token != null) && (token.equals(VALUE_STRING)) ) {
                                                    thisItem.setExtraBGColor(jp.getText());
                                                }
                                                break;
                                            case "textColor":
                                                token = jp.nextToken();
                                                if ( (token != null) && (token.equals(VALUE_STRING)) ) {
                                                    thisItem.setExtraTextColor(jp.getText());
                                                }
                                                break;
                                            case "buttons":
                                                token = jp.nextToken();
                                                // Any token after "buttons" turns the button on,
                                                // even an empty list: "buttons": [] reads
                                                // START_ARRAY and then END_ARRAY, leaves showButton
                                                // true and adds no button. Only end of input sets
                                                // showButton false.
                                                if (token==null) {
                                                    thisItem.setShowButton(false);
                                                } else {
                                                    thisItem.setShowButton(true);
                                                    if (token.equals(END_ARRAY)) {
                                                        break;
                                                    }
                                                    // A value that is not an array, such as a string,
                                                    // still leaves showButton true but adds no button.
                                                    if (token.equals(START_ARRAY)) {
                                                        token = jp.nextToken();
                                                        if (token == null || token.equals(END_ARRAY)) {
                                                            break;
                                                        }
                                                        // only the first button object is read
                                                        if (token.equals(START_OBJECT)) {
                                                            // A new ButtonObject for this item, while its action
                                                            // points at the item's feature.
                                                            btn = new ButtonObject();
                                                            // The field loop stops at the first token that is
                                                            // not a field name. That is normally the button's
                                                            // END_OBJECT, and the rest of the buttons array is
                                                            // then passed over.
                                                            buttonFields: while (true) {
                                                                token = jp.nextToken();
                                                                if (token == null || !token.equals(FIELD_NAME)) {break;}
                                                                switch (jp.getCurrentName()) {
                                                                    case "buttonTitle":
                                                                        // The three text fields take the next token's text
                                                                        // without checking its type, so a numeric color
                                                                        // value is stored in its text form.
                                                                        thisItem.setShowButton(true);
                                                                        jp.nextToken();
                                                                        btn.title = jp.getText();
                                                                        break;
                                                                    case "buttonTextColor":
                                                                        jp.nextToken();
                                                                        btn.textColor = jp.getText();
                                                                        break;
                                                                    case "buttonBackgroundColor":
                                                                        jp.nextToken();
                                                                        btn.backgroundColor = jp.getText();
                                                                        break;
                                                                    case "action":
                                                                        token = jp.nextToken();
                                                                        // An action that is not an object has only its value
                                                                        // token consumed, and btn.action is not set by it.
                                                                        if (token==null || !token.equals(JsonToken.START_OBJECT)) {break;}
                                                                        // The action fields are written into the item's
                                                                        // feature, and that same instance is attached to the
                                                                        // button.
                                                                        while (true) {
                                                                            token = jp.nextToken();
                                                                            // On the action's END_OBJECT, reading resumes with
                                                                            // the next button field rather than only leaving
                                                                            // this switch. For example, an empty "action": {}
                                                                            // reaches this at once, so btn.action is not set by
                                                                            // it and the feature stays empty.
                                                                            if (token == null || token.equals(END_OBJECT)) {continue buttonFields;}
                                                                            if (token.equals(FIELD_NAME)) {
                                                                                switch (jp.getCurrentName()) {
                                                                                    case "title":
                                                                                        token = jp.nextToken();
                                                                                        if (token==null) {break;}
                                                                                        if (token.equals(VALUE_STRING)) {
                                                                                            feature.setTitle(jp.getText());
                                                                                        }
                                                                                        break;
                                                                                    case "type":
                                                                                        token = jp.nextToken();
                                                                                        if (token==null) {break;}
                                                                                        if (token.equals(VALUE_STRING)) {
                                                                                            feature.setType(jp.getText());
                                                                                        }
                                                                                        break;
                                                                                    case "url":
                                                                                        token = jp.nextToken();
                                                                                        if (token==null) {break;}
                                                                                        if (token.equals(VALUE_STRING)) {
                                                                                            feature.setUrl(jp.getText());
                                                                                        }
                                                                                        break;
                                                                                    case "analyticsID":
                                                                                        token = jp.nextToken();
                                                                                        if (token==null) {break;}
                                                                                        if (token.equals(VALUE_STRING)) {
                                                                                            feature.setAnalyticsName(jp.getText());
                                                                                        }
                                                                                        break;
                                                                                }
                                                                            }
                                                                            // Assigned on each pass that reads something other
                                                                            // than END_OBJECT, so any non-empty action object
                                                                            // links the button to the item's feature.
                                                                            btn.action = feature;
                                                                        }
                                                                }
                                                            }
                                                            // The button is added even if none of its fields
                                                            // were recognised.
                                                            thisItem.addButton(btn);
                                                            // Objects and arrays in later buttons are skipped
                                                            // whole, so only the buttons array's own END_ARRAY
                                                            // ends this scan, and extra's loop then resumes at
                                                            // its next member.
                                                            while (token != null && !token.equals(END_ARRAY)) {
                                                                token = jp.nextToken();
                                                                if (token != null && (token.equals(START_OBJECT) || token.equals(START_ARRAY))) { jp.skipChildren(); }
                                                            }
                                                        }
                                                    }
                                                }
                                                // Every path through the buttons case ends here or
                                                // at an early break, and extra's loop then reads its
                                                // next member.
                                                break;
                                        }
                                    }
                                }
                                break;
                            case "siteID":
                                // siteID and agencyID are stored only when their value is a
                                // string.
                                token = jp.nextToken();
                                if (token == null || !token.equals(VALUE_STRING)) {break;}
                                thisItem.setSiteID(jp.getText());
                                break;
                            case "agencyID":
                                token = jp.nextToken();
                                if (token == null || !token.equals(VALUE_STRING)) {break;}
                                thisItem.setAgencyID(jp.getText());
                                break;
                            case "images":
                                // A missing token after "images" or inside it makes nextToken
                                // return null and this equals call throw, which ends the whole
                                // parse in the outer catch with the earlier items kept. The loop
                                // over images stops at the first element that is not an object,
                                // normally the array's END_ARRAY.
                                if (jp.nextToken().equals(START_ARRAY)) {
                                    while (jp.nextToken().equals(START_OBJECT)) {
                                        while (true) {
                                            token = jp.nextToken();
                                            // The field loop stops at the image's END_OBJECT.
                                            // Unknown fields have their values skipped whole.
                                            if (token == null || !token.equals(FIELD_NAME)) {break;}
                                            switch (jp.getCurrentName()) {
                                                case "large":
                                                    token = jp.nextToken();
                                                    if (token == null || !token.equals(VALUE_STRING)) {break;}
                                                    // "large" and "small" are added independently, so an
                                                    // image with only "large" adds an image URL and no
                                                    // thumbnail, and the two lists can differ in length.
                                                    thisItem.addImageUrl(jp.getText());
                                                    break;
                                                case "small":
                                                    token = jp.nextToken();
                                                    if (token == null || !token.equals(VALUE_STRING)) {break;}
                                                    thisItem.addThumbUrl(jp.getText());
                                                    break;
                                                default:
                                                    // skipChildren after reading the value passes over
                                                    // an object or array value whole; for a scalar value
                                                    // it does nothing more.
                                                    jp.nextToken();
                                                    jp.skipChildren();
                                                    break;
                                            }
                                        }
                                    }
                                }
                                break;
                            case "date":
                                // Only an integer "sec" sets the time; e.g. {"sec": 60, "usec": 5}
                                // passes 60 to setTimebyEpoch, and a "sec" given as a string is
                                // ignored.
                                token = jp.nextToken();
                                if ( token == null || !token.equals(START_OBJECT) ) {
                                    break;
                                }
                                do {
                                    token = jp.nextToken();
                                    if (token == null) {break;}
                                    if (token.equals(FIELD_NAME)) {
                                        String field = jp.getCurrentName();
                                        switch (field) {
                                            case "sec":
                                                token = jp.nextToken();
                                                if (token != null && token.equals(VALUE_NUMBER_INT)) {
                                                    thisItem.setTimebyEpoch(jp.getLongValue(), useLocalTime);
                                                }
                                                break;
                                            case "usec":
                                                // usec has no action, and its value is not consumed
                                                // here, so the next pass reads it as a non-field
                                                // token and moves on.
                                                break;
                                        }
                                    }
                                } while ( (token != null) && !token.equals(END_OBJECT) );
                                break;
                            case "title":
                                // The title is stored only when it is a string.
                                token = jp.nextToken();
                                if (token == null || !token.equals(VALUE_STRING) ) {break;}
                                thisItem.setTitle(jp.getText());
                                break;
                            case "description":
                                token = jp.nextToken();
                                if (token == null || !token.equals(VALUE_STRING) ) {break;}
                                thisItem.setDescription(jp.getText());
                                break;
                            case "status":
                                // The values of status and creator are read past and not stored.
                                jp.nextToken();
                                break;
                            case "creator":
                                jp.nextToken();
                                break;
                            case "link":
                                token = jp.nextToken();
                                if (token == null || !token.equals(VALUE_STRING) ) {break;}
                                // The "link" field becomes the item's URL.
                                thisItem.setUrl(jp.getText());
                                break;
                            case "translation":
                                token = jp.nextToken();
                                if ( (token == null) || (!token.equals(START_OBJECT)) ) { break; }

                                // Fresh maps for each translation object. They reach the item only
                                // on the object's END_OBJECT, so a translation cut off by the end
                                // of input sets nothing on the item.
                                HashMap<String, String> lang_title = new HashMap<>();
                                HashMap<String, String> lang_content = new HashMap<>();
                                while (true) {
                                    token = jp.nextToken();
                                    if (token == null) {break;}
                                    if (token.equals(END_OBJECT)) {
                                        thisItem.setLang_title(lang_title);
                                        thisItem.setLang_content(lang_content);
                                        break;
                                    }
                                    if (token.equals(FIELD_NAME)) {
                                        switch ( jp.getCurrentName() ) {
                                            // Each language object is read until its END_OBJECT.
                                            // Keys other than title and content are passed over
                                            // token by token, and languages other than es, fr and
                                            // it have their value skipped whole.
                                            case "es":
                                                // es fills the SPA keys, fr the FRE keys and it the
                                                // ITA keys; a language object that appears twice
                                                // overwrites the earlier value under the same key.
                                                token = jp.nextToken();
                                                if ( (token == null) || (!token.equals(START_OBJECT)) ) { break; }
                                                do {
                                                    token = jp.nextToken();
                                                    if (token == null) {break;}
                                                    if (token.equals(FIELD_NAME)) {
                                                        switch (jp.getCurrentName()) {
                                                            case "title":
                                                                token = jp.nextToken();
                                                                if ( (token != null) && (token.equals(VALUE_STRING)) ) {
                                                                    // Only string values are put; a title of another
                                                                    // type is read and ignored.
                                                                    lang_title.put("SPA", jp.getText());
                                                                }
                                                                break;
                                                            case "content":
                                                                token = jp.nextToken();
                                                                if ( (token != null) && (token.equals(VALUE_STRING)) ) {
                                                                    lang_content.put("SPA", jp.getText());
                                                                }
                                                                break;
                                                        }
                                                    }
                                                } while ( (token != null) && !token.equals(END_OBJECT) );
                                                break;
                                            case "fr":
                                                token = jp.nextToken();
                                                if ( (token == null) || (!token.equals(START_OBJECT)) ) { break; }
                                                do {
                                                    token = jp.nextToken();
                                                    if (token == null) {break;}
                                                    if (token.equals(FIELD_NAME)) {
                                                        switch (jp.getCurrentName()) {
                                                            case "title":
                                                                token = jp.nextToken();
                                                                if ( (token != null) && (token.equals(VALUE_STRING)) ) {
                                                                    lang_title.put("FRE", jp.getText());
                                                                }
                                                                break;
                                                            case "content":
                                                                token = jp.nextToken();
                                                                if ( (token != null) && (token.equals(VALUE_STRING)) ) {
                                                                    lang_content.put("FRE", jp.getText());
                                                                }
                                                                break;
                                                        }
                                                    }
                                                } while ( (token != null) && !token.equals(END_OBJECT) );
                                                break;
                                            case "it":
                                                token = jp.nextToken();
                                                if ( (token == null) || (!token.equals(START_OBJECT)) ) { break; }
                                                do {
                                                    token = jp.nextToken();
                                                    if (token == null) {break;}
                                                    if (token.equals(FIELD_NAME)) {
                                                        switch (jp.getCurrentName()) {
                                                            case "title":
                                                                token = jp.nextToken();
                                                                if ( (token != null) && (token.equals(VALUE_STRING)) ) {
                                                                    lang_title.put("ITA", jp.getText());
                                                                }
                                                                break;
                                                            case "content":
                                                                token = jp.nextToken();
                                                                if ( (token != null) && (token.equals(VALUE_STRING)) ) {
                                                                    lang_content.put("ITA", jp.getText());
                                                                }
                                                                break;
                                                        }
                                                    }
                                                } while ( (token != null) && !token.equals(END_OBJECT) );
                                                break;
                                            default:
                                                // Skips the whole value of an unrecognised language,
                                                // so its inner fields are never mistaken for members
                                                // of the translation object.
                                                jp.nextToken();
                                                jp.skipChildren();
                                                break;
                                        }
                                    }
                                }
                                break;
                            // blogID, inmateID and custody_status_cd each store their value only
                            // when it is a string.
                            case "blogID":
                                token = jp.nextToken();
                                if (token == null || !token.equals(VALUE_STRING) ) {break;}
                                thisItem.setBlogId(jp.getText());
                                break;
                            case "inmateID":
                                token = jp.nextToken();
                                if (token == null || !token.equals(VALUE_STRING) ) {break;}
                                thisItem.setInmateID(jp.getText());
                                break;
                            case "custody_status_cd":
                                token = jp.nextToken();
                                if (token == null || !token.equals(VALUE_STRING) ) {break;}
                                thisItem.setCustodyStatus(jp.getText());
                                break;
                            // Both "description" and "content" write the description, so whichever
                            // appears later in the item wins.
                            case "content":
                                token = jp.nextToken();
                                if (token == null || !token.equals(VALUE_STRING) ) {break;}
                                thisItem.setDescription(jp.getText());
                                break;
                        } //switch tempString
                    } // end item while(true)
                } // end while();

            } catch (Exception e) {
                // Any exception ends every loop at once. The items added before it still reach the
                // return below, but the item being read at that moment is lost.
                OCVLog.e("Acme - Parse Error", "Blog could not be parsed for following reason" + "\n" + e.getMessage());
            }
        }
        // Feed path result: the items completed before the closing bracket or before an exception.
        return blogItemVector;
    }
}
