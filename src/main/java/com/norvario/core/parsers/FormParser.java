/*
 * Downloads one form definition as JSON and turns it into Form model objects, walking the token
 * stream with the Jackson streaming parser rather than binding to classes. The public static parse
 * builds a FormParser that holds only a return delegate and the form id, then runs it on the
 * AsyncTask thread pool. The overriding parse(String) fetches the text, decodes it and returns the
 * forms. Decoding descends through nested loops from Form to Section to Field to Element. Each
 * loop consumes tokens up to its own closing token, so the enclosing loop resumes after it. A
 * value is stored only when its JSON token type matches what the setter expects; any other value
 * is passed over without error.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;
import android.util.Pair;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.BaseParser;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.Element;
import com.norvario.core.models.Field;
import com.norvario.core.models.Form;
import com.norvario.core.models.Section;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.IOException;
import java.util.Vector;

/**
 * Parser for a single form document; its result is a vector of Form, which is also the type the
 * return delegate is declared to receive.
 */
public class FormParser extends BaseParser<Form> {

    /**
     * Private, so callers must go through the static parse method, which passes null for both
     * plain delegates. All four arguments go to the base constructor unchanged, and idIn carries
     * the id of the form to load.
     */
    private FormParser(Delegate delegateIn, Delegate onErrorIn, ReturnDelegate<Vector<Form>> returnDelegate, String idIn) {
        super(delegateIn, onErrorIn, returnDelegate, idIn);
    }

    /**
     * Builds the form URL from the app id and the given form id, downloads the document as text
     * and decodes it token by token. Returns null when the text holds no tokens or reading throws
     * an IOException. Otherwise it returns a vector that holds the form once the root's closing
     * brace is reached, or an empty vector when the document does not start with an object, for
     * example a top-level array.
     */
    @Override
    public Vector<Form> parse(String id) {
        // Shared coordinator singleton; the app id it supplies is spliced into the URL below.
        APICoordinator apiCoordinator = APICoordinator.getInstance();
        Pair<String, Long> entry = apiCoordinator.getHashAndTime();
        String hash = entry.first;
        long time = entry.second;

        // Result container; it stays empty unless the END_OBJECT check in the main loop fires.
        Vector<Form> forms = new Vector<>();

        // A new factory is made on each call; its only use is to create the single parser for this
        // document.
        JsonFactory jsonFactory = new JsonFactory();
        // The path is fixed except for the app id and the form id, so a form id of 7 selects the
        // file named form_7.json under that app.
        String s = "https://cdn.appdata.example/apps/" + apiCoordinator.getAppID() + "/public/form_" + id + ".json";
        try {
            // getSourceString returns the whole body as one string before parsing starts, so the
            // parser reads in-memory text rather than a live connection; the catch below handles
            // any IOException raised while tokens are read.
            JsonParser jsonParser = jsonFactory.createJsonParser(getSourceString(s));
            JsonToken jsonToken = jsonParser.nextToken();
            // No first token means the source held no JSON at all. The method then returns null
            // instead of an empty vector, so callers see the same value as for a read failure.
            if (jsonToken == null) {
                return null;
            }
            // Only an object root is decoded; any other first token skips the loop and the empty
            // vector is returned.
            if (jsonToken.equals(JsonToken.START_OBJECT)) {
                // Section and Field are declared once here and reassigned for each nested object,
                // so each reference only has meaning inside the loop that created it.
                Form form = new Form();
                Section section;
                Field field;
                // Main loop over the root object's tokens. Arrays and objects handled in the
                // switch are consumed by their own inner loops, so when a case returns, this loop
                // picks up at the next root key.
                while ((jsonToken = jsonParser.nextToken()) != null) {
                    // The known nested objects all close inside their own inner loops, so an
                    // END_OBJECT seen here marks the close of the root. The form is added then,
                    // after all its keys have been applied.
                    if (jsonToken.equals(JsonToken.END_OBJECT)) {
                        forms.add(form);
                    }
                    if (jsonToken.equals(JsonToken.FIELD_NAME)) {
                        // The id passed to parse is written every time a root key is seen, so the
                        // form carries it whenever the root has at least one key; an empty root
                        // object {} yields a form whose id is never set.
                        form.setId(id);
                        // Each case advances to the value token and stores the value only when its
                        // type matches. A key with no case reads nothing further, and a plain
                        // scalar value left unread is then passed over by the main loop, since it
                        // is neither a key nor END_OBJECT.
                        switch (jsonParser.getCurrentName()) {
                            case "title":
                                // A null token means input ended right after the key. Break leaves
                                // the title unset, and the main loop then ends on its next read,
                                // which is also null.
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                    // getText returns the string content. An explicit JSON null is
                                    // a VALUE_NULL token, so it leaves the title unchanged.
                                    form.setTitle(jsonParser.getText());
                                }
                                break;
                            case "version":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                // Only integer tokens are stored. A version written as "3" or 3.0
                                // is ignored, and the Form keeps whatever version it had.
                                if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                    // getIntValue throws a parse exception, which is an
                                    // IOException, when the number does not fit in an int. That
                                    // ends the whole parse with null through the catch below.
                                    form.setVersion(jsonParser.getIntValue());
                                }
                                break;
                            case "active":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                    // active is stored as a number, not a JSON boolean, so true or
                                    // false here are skipped.
                                    form.setActive(jsonParser.getIntValue());
                                }
                                break;
                            case "_id":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                // The nested _id object is skipped
                                if (jsonToken.equals(JsonToken.START_OBJECT)) {
                                    // Tokens are read up to the first END_OBJECT, which closes the
                                    // _id object as long as its members are scalars; none of the
                                    // values are stored.
                                    while ((jsonToken = jsonParser.nextToken()) != null) {
                                        if (jsonToken.equals(JsonToken.END_OBJECT)) {
                                            break;
                                        }
                                    }
                                }
                                break;
                            case "images":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                    // images is numeric like the other flags, so only integer
                                    // tokens are stored.
                                    form.setImages(jsonParser.getIntValue());
                                }
                                break;
                            case "leaderText":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                    // Leader, footer and alert texts follow the same string-only
                                    // rule: any non-string value, including null, is skipped.
                                    form.setLeaderText(jsonParser.getText());
                                }
                                break;
                            case "footerText":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                    form.setFooterText(jsonParser.getText());
                                }
                                break;
                            case "alertText":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                    form.setAlertText(jsonParser.getText());
                                }
                                break;
                            case "alert911":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                    // alert911 is read as an integer; a boolean value is ignored.
                                    form.setAlert911(jsonParser.getIntValue());
                                }
                                break;
                            case "autoLocation":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                    form.setAutoLocation(jsonParser.getIntValue());
                                }
                                break;
                            case "sendServer":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                    form.setSendServer(jsonParser.getIntValue());
                                }
                                break;
                            case "saveToGallery":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                    form.setSaveToGallery(jsonParser.getIntValue());
                                }
                                break;
                            case "saveUserInfo":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                // The list is created before the type check, but it reaches the
                                // form only when a closing END_ARRAY is read. A non-array value,
                                // or input that ends mid-array, adds nothing.
                                Vector<String> values = new Vector<>();
                                if (jsonToken.equals(JsonToken.START_ARRAY)) {
                                    // Only string items are collected and other values in the
                                    // array are passed over, so ["a", 5, "b"] yields two entries.
                                    while ((jsonToken = jsonParser.nextToken()) != null) {
                                        if (jsonToken.equals(JsonToken.END_ARRAY)) {
                                            // The list is passed as a whole. A repeated
                                            // saveUserInfo key in the same form calls
                                            // addSaveUserInfo again with a new list.
                                            form.addSaveUserInfo(values);
                                            break;
                                        } else if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                            values.add(jsonParser.getText());
                                        }
                                    }
                                }
                                break;
                            // Sections are decoded in document order into one vector, which is
                            // given to the form in a single addSections call at the array's end.
                            case "sections":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                // A sections value that is not an array stores nothing for this
                                // key.
                                if (jsonToken.equals(JsonToken.START_ARRAY)) {
                                    Vector<Section> sections = new Vector<>();
                                    // Loop over the array items; each object becomes a Section,
                                    // and items that are not objects are skipped.
                                    while ((jsonToken = jsonParser.nextToken()) != null) {
                                        if (jsonToken.equals(JsonToken.END_ARRAY)) {
                                            form.addSections(sections);
                                            break;
                                        }
                                        if (jsonToken.equals(JsonToken.START_OBJECT)) {
                                            // A new Section is made for each object, but it is
                                            // added to the list only when its closing brace is
                                            // read, so a section cut off by the end of input is
                                            // dropped.
                                            section = new Section();
                                            // The section key loop runs to the section's own
                                            // END_OBJECT. The nested fields array is fully
                                            // consumed inside the fields case, so the closing
                                            // braces of its field objects never reach this check.
                                            while ((jsonToken = jsonParser.nextToken()) != null) {
                                                if (jsonToken.equals(JsonToken.END_OBJECT)) {
                                                    sections.add(section);
                                                    break;
                                                }
                                                // Section keys other than title and fields read
                                                // nothing, in the same way as unknown root keys.
                                                if (jsonToken.equals(JsonToken.FIELD_NAME)) {
                                                    switch (jsonParser.getCurrentName()) {
                                                        case "title":
                                                            if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                break;
                                                            }
                                                            if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                                                section.setTitle(jsonParser.getText());
                                                            }
                                                            break;
                                                        // Example: "fields":[{"fieldID":"f1","type":2}]
                                                        // creates one Field, sets its id to f1 and its type
                                                        // to 2, runs setUp and adds it to the current
                                                        // section.
                                                        case "fields":
                                                            if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                break;
                                                            }
                                                            // Only an array is read here; any other value leaves
                                                            // the section with no fields from this key.
                                                            if (jsonToken.equals(JsonToken.START_ARRAY)) {
                                                                // Field array loop. Unlike sections and elements,
                                                                // fields are added to the section one at a time
                                                                // rather than as a batch.
                                                                while ((jsonToken = jsonParser.nextToken()) != null) {
                                                                    if (jsonToken.equals(JsonToken.END_ARRAY)) {
                                                                        break;
                                                                    }
                                                                    // Each object in the fields array becomes a new
                                                                    // Field; scalar items in the array are passed over.
                                                                    if (jsonToken.equals(JsonToken.START_OBJECT)) {
                                                                        field = new Field();
                                                                        // The field key loop stops at the field's own
                                                                        // END_OBJECT. The elements case consumes any nested
                                                                        // element objects first, so their closing braces are
                                                                        // not taken for this one.
                                                                        while ((jsonToken = jsonParser.nextToken()) != null) {
                                                                            if (jsonToken.equals(JsonToken.END_OBJECT)) {
                                                                                // setUp is called only after every key of this field
                                                                                // object has been applied, just before the field
                                                                                // joins the section. Calling it any earlier would
                                                                                // run it on a partly filled field.
                                                                                field.setUp();
                                                                                section.addField(field);
                                                                                break;
                                                                            }
                                                                            if (jsonToken.equals(JsonToken.FIELD_NAME)) {
                                                                                switch (jsonParser.getCurrentName()) {
                                                                                    case "fieldID":
                                                                                        if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                            break;
                                                                                        }
                                                                                        if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                                                                            field.setFieldID(jsonParser.getText());
                                                                                        }
                                                                                        break;
                                                                                    // type, optional and multi accept only integer
                                                                                    // tokens, like the other numeric flags.
                                                                                    case "type":
                                                                                        if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                            break;
                                                                                        }
                                                                                        if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                                                                            field.setType(jsonParser.getIntValue());
                                                                                        }
                                                                                        break;
                                                                                    case "optional":
                                                                                        if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                            break;
                                                                                        }
                                                                                        if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                                                                            field.setOptional(jsonParser.getIntValue());
                                                                                        }
                                                                                        break;
                                                                                    case "multi":
                                                                                        if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                            break;
                                                                                        }
                                                                                        if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                                                                            field.setMulti(jsonParser.getIntValue());
                                                                                        }
                                                                                        break;
                                                                                    // elements accepts two shapes: an object of objects
                                                                                    // fills the spec elements, and an array of strings
                                                                                    // fills the plain element list. The two checks below
                                                                                    // run one after the other on the same token.
                                                                                    case "elements":
                                                                                        if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                            break;
                                                                                        }
                                                                                        // Object shape: each member's key is read as a
                                                                                        // FIELD_NAME and ignored, and its object value
                                                                                        // becomes an Element. So
                                                                                        // {"x":{"title":"T","order":2}} yields one Element
                                                                                        // titled T with order 2, and elements keep document
                                                                                        // order.
                                                                                        if (jsonToken.equals(JsonToken.START_OBJECT)) {
                                                                                            Vector<Element> specElements = new Vector<>();
                                                                                            while ((jsonToken = jsonParser.nextToken()) != null) {
                                                                                                if (jsonToken.equals(JsonToken.END_OBJECT)) {
                                                                                                    // The whole list is set once, at the closing brace
                                                                                                    // of the elements object; if input ends first, no
                                                                                                    // spec elements are set.
                                                                                                    field.setSpecElements(specElements);
                                                                                                    break;
                                                                                                }
                                                                                                // Inside the elements object, only object values
                                                                                                // start an Element; scalar member values are skipped
                                                                                                // along with their keys.
                                                                                                if (jsonToken.equals(JsonToken.START_OBJECT)) {
                                                                                                    Element element = new Element();
                                                                                                    // Element keys are read until the element's own
                                                                                                    // END_OBJECT, and keys without a case are skipped as
                                                                                                    // elsewhere.
                                                                                                    while ((jsonToken = jsonParser.nextToken()) != null) {
                                                                                                        if (jsonToken.equals(JsonToken.END_OBJECT)) {
                                                                                                            // An element is kept only once its closing brace is
                                                                                                            // read, so one cut off by the end of input is lost.
                                                                                                            specElements.add(element);
                                                                                                            break;
                                                                                                        }
                                                                                                        if (jsonToken.equals(JsonToken.FIELD_NAME)) {
                                                                                                            switch (jsonParser.getCurrentName()) {
                                                                                                                case "title":
                                                                                                                    if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                                                        break;
                                                                                                                    }
                                                                                                                    if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                                                                                                        element.setTitle(jsonParser.getText());
                                                                                                                    }
                                                                                                                    break;
                                                                                                                case "arn":
                                                                                                                    if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                                                        break;
                                                                                                                    }
                                                                                                                    if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                                                                                                        element.setArn(jsonParser.getText());
                                                                                                                    }
                                                                                                                    break;
                                                                                                                case "order":
                                                                                                                    if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                                                        break;
                                                                                                                    }
                                                                                                                    if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                                                                                                        element.setOrder(jsonParser.getIntValue());
                                                                                                                    }
                                                                                                                    break;
                                                                                                                case "section":
                                                                                                                    if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                                                        break;
                                                                                                                    }
                                                                                                                    if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                                                                                                        element.setSection(jsonParser.getText());
                                                                                                                    }
                                                                                                                    break;
                                                                                                                case "hidden":
                                                                                                                    if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                                                        break;
                                                                                                                    }
                                                                                                                    // Only JSON booleans change hidden; a numeric 0 or 1
                                                                                                                    // leaves the Element's default in place. register
                                                                                                                    // below follows the same rule.
                                                                                                                    if (jsonToken.equals(JsonToken.VALUE_FALSE)) {
                                                                                                                        element.setHidden(false);
                                                                                                                    } else if (jsonToken.equals(JsonToken.VALUE_TRUE)) {
                                                                                                                        element.setHidden(true);
                                                                                                                    }
                                                                                                                    break;
                                                                                                                case "register":
                                                                                                                    if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                                                        break;
                                                                                                                    }
                                                                                                                    if (jsonToken.equals(JsonToken.VALUE_TRUE)) {
                                                                                                                        element.setRegister(true);
                                                                                                                    } else if (jsonToken.equals(JsonToken.VALUE_FALSE)) {
                                                                                                                        element.setRegister(false);
                                                                                                                    }
                                                                                                                    break;
                                                                                                                case "protection":
                                                                                                                    if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                                                        break;
                                                                                                                    }
                                                                                                                    if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                                                                                                        element.setProtection(jsonParser.getText());
                                                                                                                    }
                                                                                                                    break;
                                                                                                                case "sound":
                                                                                                                    if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                                                        break;
                                                                                                                    }
                                                                                                                    if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                                                                                                        element.setSound(jsonParser.getText());
                                                                                                                    }
                                                                                                                    break;
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        // After the object branch the token is END_OBJECT or
                                                                                        // null, so this array branch runs only when the
                                                                                        // value itself was an array. The null check covers
                                                                                        // input that ended inside the object branch.
                                                                                        if (jsonToken != null && jsonToken.equals(JsonToken.START_ARRAY)) {
                                                                                            Vector<String> elements = new Vector<>();
                                                                                            // String items are collected and handed over once,
                                                                                            // at the closing bracket; ["a","b"] gives a two-item
                                                                                            // list through addElements.
                                                                                            while ((jsonToken = jsonParser.nextToken()) != null) {
                                                                                                if (jsonToken.equals(JsonToken.END_ARRAY)) {
                                                                                                    field.addElements(elements);
                                                                                                    break;
                                                                                                } else if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                                                                                    elements.add(jsonParser.getText());
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        break;
                                                                                    // subtype, max, min and length are stored as ints. A
                                                                                    // value like 10.5 is a VALUE_NUMBER_FLOAT token and
                                                                                    // is ignored.
                                                                                    case "subtype":
                                                                                        if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                            break;
                                                                                        }
                                                                                        if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                                                                            field.setSubtype(jsonParser.getIntValue());
                                                                                        }
                                                                                        break;
                                                                                    case "max":
                                                                                        if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                            break;
                                                                                        }
                                                                                        if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                                                                            field.setMax(jsonParser.getIntValue());
                                                                                        }
                                                                                        break;
                                                                                    case "min":
                                                                                        if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                            break;
                                                                                        }
                                                                                        if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                                                                            field.setMin(jsonParser.getIntValue());
                                                                                        }
                                                                                        break;
                                                                                    case "length":
                                                                                        if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                            break;
                                                                                        }
                                                                                        if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                                                                            field.setLength(jsonParser.getIntValue());
                                                                                        }
                                                                                        break;
                                                                                    case "intOnly":
                                                                                        if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                            break;
                                                                                        }
                                                                                        if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                                                                            // intOnly is an integer flag, not a boolean, so true
                                                                                            // or false here are skipped.
                                                                                            field.setIntOnly(jsonParser.getIntValue());
                                                                                        }
                                                                                        break;
                                                                                    // A field title shares its key name with section and
                                                                                    // element titles, but each switch only sees keys at
                                                                                    // its own nesting level, so they do not clash.
                                                                                    case "title":
                                                                                        if ((jsonToken = jsonParser.nextToken()) == null) {
                                                                                            break;
                                                                                        }
                                                                                        if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                                                                            field.setTitle(jsonParser.getText());
                                                                                        }
                                                                                        break;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            // inactiveMessage is read at the root level, so it may come before or
                            // after sections; each root key writes only its own setter, so the
                            // order of root keys does not matter.
                            case "inactiveMessage":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                if (jsonToken.equals(JsonToken.VALUE_STRING)) {
                                    form.setInactiveMessage(jsonParser.getText());
                                }
                                break;
                            // formManager is integer-only like the other root flags.
                            case "formManager":
                                if ((jsonToken = jsonParser.nextToken()) == null) {
                                    break;
                                }
                                if (jsonToken.equals(JsonToken.VALUE_NUMBER_INT)) {
                                    form.setFormManager(jsonParser.getIntValue());
                                }
                                break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException while reading is logged with the form id and the exception message.
            // The method then returns null, discarding any forms gathered so far.
            OCVLog.e("Acme - Parse Error", "Error parsing form: " + id + ", " + e.getMessage());
            return null;
        }
        // Reached once the token stream is used up; the vector holds the form if the root closed,
        // and is empty otherwise.
        return forms;
    }

    /**
     * Entry point for callers, who supply only the delegate that receives the forms and the id of
     * the form to load; both plain delegates are set to null.
     */
    public static void parse(ReturnDelegate<Vector<Form>> returnDelegate, String id) {
        FormParser formParser = new FormParser(null, null, returnDelegate, id);
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
        // AsyncTasks instead of waiting in the default serial queue, so several forms can load at
        // once. The call returns immediately, so the forms are not available to the caller at this
        // point.
        formParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
