/*
 * Reads a checklist JSON feed with a streaming token parser and turns it into a flat list of
 * ChecklistItem objects. The root object is walked one token at a time, and each nested level has
 * its own do-while loop that runs until that level's closing token. Under "data", each section
 * object adds one item holding only its "sectionTitle", and each object in its "items" array adds
 * one item with title, description, units and type. The static parse entry point starts the work
 * on the AsyncTask thread pool, and the result goes to the return delegate.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.ChecklistItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.Vector;

public class ChecklistParser extends BaseParser<ChecklistItem> {

    /**
     * Private, so instances come only from the static parse method, which passes the return
     * delegate and the source through to BaseParser.
     */
    private ChecklistParser(Delegate delegateStart, Delegate delegateFinish, ReturnDelegate<Vector<ChecklistItem>> delegateReturn, String source) {
        super(delegateStart, delegateFinish, delegateReturn, source);
    }

    /**
     * Gives three kinds of result: the collected items when the root object closes normally, an
     * empty vector when the source can't be fetched or the token stream ends early at any level,
     * and null when the root isn't an object or any exception is thrown while parsing. A stream
     * that ends early discards every item already collected.
     */
    @Override
    public Vector<ChecklistItem> parse(String source) {
        Vector<ChecklistItem> checklistItems = new Vector<>();

        String jsonString;
        try {
            // A failure to fetch the feed is turned into an empty vector, not null, so callers can
            // tell a fetch failure from a parse failure.
            jsonString = this.getSourceString(source);
        } catch (Exception e) {
            OCVLog.e("OCV - Parse Error", "Could not parse checklist, there was an error getting the feed");
            return new Vector<>();
        }

        try {
            JsonParser jp = new JsonFactory().createJsonParser(jsonString);
            JsonToken current = jp.nextToken();
            // Empty input gives no first token, so an empty list is returned.
            if(current == null){ return new Vector<>(); }

            // Only a root object is handled; any other first token skips this block and reaches
            // the final return of null.
            if(current.equals(JsonToken.START_OBJECT)){
                while ((current = jp.nextToken())!= null){
                    // The nested loops below use up every inner closing brace they reach, so the
                    // END_OBJECT seen at this level is the root's own and ends the document.
                    if(current.equals(JsonToken.END_OBJECT)){ return checklistItems;}

                    if (current.equals(JsonToken.FIELD_NAME)) {
                        switch (jp.getCurrentName()) {
                            case "appID":
                                // Steps onto the value so it is never read as a field name; the
                                // value itself is ignored.
                                jp.nextToken();
                                break;
                            case "_id":
                                current = jp.nextToken();
                                if(current == null){ return new Vector<>();}
                                // A scalar _id has already been consumed by the call above; an
                                // object is skipped up to its first END_OBJECT.
                                if(current.equals(JsonToken.START_OBJECT)){
                                    // Skip over the id object
                                    do{
                                        current = jp.nextToken();
                                    }while(current != null && !current.equals(JsonToken.END_OBJECT));
                                }
                                break;
                            case "data":
                                current = jp.nextToken();
                                if(current == null){ return new Vector<>();}
                                // Each element of the data array is a section object; a data value
                                // that isn't an array is ignored.
                                if(current.equals(JsonToken.START_ARRAY)){
                                    do{
                                        current = jp.nextToken();
                                        if(current == null){ return new Vector<>();}

                                        if(current.equals(JsonToken.START_OBJECT)){
                                            do{
                                                current = jp.nextToken();
                                                if(current == null){ return new Vector<>();}

                                                if(current.equals(JsonToken.FIELD_NAME)){
                                                    switch (jp.getCurrentName()){
                                                        case "sectionCamelCase":
                                                            // The section's camel-case key is consumed and not
                                                            // stored.
                                                            current = jp.nextToken();
                                                            if (current == null) {
                                                                return new Vector<>();
                                                            }
                                                            break;

                                                        case "sectionTitle":
                                                            current = jp.nextToken();
                                                            if (current == null) {
                                                                return new Vector<>();
                                                            }
                                                            // Each sectionTitle gives an item carrying only a
                                                            // title, added where it is met, so with sectionTitle
                                                            // before items the list reads [section, its item,
                                                            // its item, next section, ...].
                                                            ChecklistItem item = new ChecklistItem();
                                                            // A non-string title still adds the item, with its
                                                            // title left unset.
                                                            if (current.equals(JsonToken.VALUE_STRING)) {
                                                                item.setTitle(jp.getText());
                                                            }
                                                            checklistItems.add(item);
                                                            break;

                                                        case "items":
                                                            current = jp.nextToken();
                                                            if(current == null){ return new Vector<>();}
                                                            // Each object in the items array becomes one
                                                            // ChecklistItem; the loop ends on the array's
                                                            // END_ARRAY, after which the section loop goes on
                                                            // looking for the section's END_OBJECT.
                                                            if(current.equals(JsonToken.START_ARRAY)){
                                                                do{
                                                                    current = jp.nextToken();
                                                                    if(current == null){ return new Vector<>();}

                                                                    if(current.equals(JsonToken.START_OBJECT)){
                                                                        // A fresh item for each object, reusing the variable
                                                                        // declared for the section title.
                                                                        item = new ChecklistItem();
                                                                        do{
                                                                            current = jp.nextToken();
                                                                            if(current == null){ return new Vector<>();}

                                                                            // Field names not listed are passed over: their
                                                                            // scalar value token isn't a FIELD_NAME, so the next
                                                                            // pass just moves on.
                                                                            if(current.equals(JsonToken.FIELD_NAME)){
                                                                                switch (jp.getCurrentName()){
                                                                                    case "title":
                                                                                        current = jp.nextToken();
                                                                                        if (current == null) {
                                                                                            return new Vector<>();
                                                                                        }
                                                                                        if (current.equals(JsonToken.VALUE_STRING)) {
                                                                                            item.setTitle(jp.getText());
                                                                                        }
                                                                                        break;

                                                                                    case "description":
                                                                                        current = jp.nextToken();
                                                                                        if (current == null) {
                                                                                            return new Vector<>();
                                                                                        }
                                                                                        if (current.equals(JsonToken.VALUE_STRING)) {
                                                                                            item.setDescription(jp.getText());
                                                                                        }
                                                                                        break;

                                                                                    case "units":
                                                                                        current = jp.nextToken();
                                                                                        if (current == null) {
                                                                                            return new Vector<>();
                                                                                        }
                                                                                        if (current.equals(JsonToken.VALUE_STRING)) {
                                                                                            item.setUnits(jp.getText());
                                                                                        }
                                                                                        break;

                                                                                    case "type":
                                                                                        current = jp.nextToken();
                                                                                        if (current == null) {
                                                                                            return new Vector<>();
                                                                                        }
                                                                                        if (current.equals(JsonToken.VALUE_STRING)) {
                                                                                            // The type comes as a numeric string, for example
                                                                                            // "2" becomes 2; a non-numeric string throws
                                                                                            // NumberFormatException, which the outer catch turns
                                                                                            // into a null result for the whole feed.
                                                                                            item.setType(Integer.parseInt(jp.getText()));
                                                                                        }
                                                                                        break;
                                                                                }
                                                                            }
                                                                        }while(!current.equals(JsonToken.END_OBJECT));
                                                                        // Added once the object closes, even if it had none
                                                                        // of the known fields, in which case every property
                                                                        // keeps its default.
                                                                        checklistItems.add(item);
                                                                    }
                                                                }while(!current.equals(JsonToken.END_ARRAY));
                                                            }
                                                            break;
                                                    }
                                                }
                                            }while(!current.equals(JsonToken.END_OBJECT));
                                        }
                                    }while(!current.equals(JsonToken.END_ARRAY));
                                }
                                break;
                        }
                    }
                }
                // The tokens ran out before the root object closed, so the input is treated as
                // truncated and nothing is returned.
                return new Vector<>();
            }
        } catch(Exception ex) {
            // Any parser or number-format exception is logged here and then falls through to the
            // null return.
            OCVLog.e("OCV - Parse Error", "Emergency Plan could not be parsed for following reason\n" + ex.getMessage());
        }
        return null;
    }

    /**
     * Starts the parser as an AsyncTask on the shared thread pool, so parsing runs in the
     * background and the delegate receives the result; no start or finish delegates are passed.
     */
    public static void parse(ReturnDelegate<Vector<ChecklistItem>> delegate, String source) {
        ChecklistParser parser = new ChecklistParser(null, null, delegate, source);
        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
