/*
 * Turns sex-offender registry JSON into a Vector of SexOffender records, using one of four field
 * layouts picked by the SexOffenderType given to the static parse method. The static entry point
 * builds a parser, stores the type and starts the task on AsyncTask's thread pool. The instance
 * parse reads getSourceString(source) into one JSONParser and walks it with nested anonymous
 * ParseDelegate callbacks, one per level of JSON nesting, all advancing that same rootParser. Each
 * record is filled field by field as names are met, and a Delegate handed to the JSONParser adds
 * it to the shared items vector. An IOException, or a type with no case here, gives null instead
 * of a list.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.BaseParser;
import com.norvario.core.models.SexOffender;
import com.norvario.core.models.enums.SexOffenderType;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ParseDelegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * The callbacks and source go to BaseParser as received; the only state of its own is
 * sexOffenderType, which picks the JSON layout read in parse(String).
 */
public class SexOffenderParser extends BaseParser<SexOffender> {
    // Member Variables
    private SexOffenderType sexOffenderType;


    // Constructor
    private SexOffenderParser(Delegate onStart, Delegate onFinish, ReturnDelegate<Vector<SexOffender>> onReturn, String source) {
        // Instances come only through the static parse, since this constructor is private; that
        // method also sets sexOffenderType, which stays null here.
        super(onStart, onFinish, onReturn, source);
    }


    // Public Parser
    public static void parse(Delegate onStart, Delegate onFinish, ReturnDelegate<Vector<SexOffender>> onReturn, String jsonUrl, SexOffenderType type) {
        // The URL passed in becomes the parser's source; how it becomes JSON text is left to
        // BaseParser's getSourceString.
        SexOffenderParser parser = new SexOffenderParser(onStart, onFinish, onReturn, jsonUrl);
        // This must be set before the task starts, because parse(String) switches on it; a null
        // type makes that switch throw a NullPointerException, which the IOException handler does
        // not catch.
        parser.sexOffenderType = type;

        // THREAD_POOL_EXECUTOR lets several parsers run at once instead of queueing on AsyncTask's
        // serial default executor. This method returns without waiting and without a result; the
        // parsed vector is left to the task and its delegates.
        parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    // Instance Parser
    @Override
    public Vector<SexOffender> parse(String source) {
        // Only IOException is caught below; runtime errors, such as a NullPointerException from a
        // null type or name, pass to the caller.
        try {
            // The whole source text goes into one JSONParser, and every nested callback below
            // advances this same rootParser with nextToken(), so all levels share one position in
            // the input and the order of those calls matters.
            final JSONParser rootParser = new JSONParser(getSourceString(source));
            // Both locals are final so the anonymous classes can capture them. Every layout adds
            // its finished offenders to this one vector, which is handed to parseRootArray or
            // parseRootObject; the case returns whatever that call returns.
            final Vector<SexOffender> items = new Vector<SexOffender>();

            // Every case returns, so none falls into the next; a type with no case here leaves the
            // switch and the method ends by returning null.
            switch (sexOffenderType) {
                // ALABAMA layout: parseRootArray drives the outer callback, and each field name
                // whose value starts an object begins one offender; any other token is ignored.
                case ALABAMA:
                    return rootParser.parseRootArray(items, new ParseDelegate() {
                        @Override
                        public void parse(JsonParser childParser, JsonToken childToken) throws IOException {
                            // The nextToken() call in this test consumes the token after the field
                            // name, so the check both tests and moves past it; for a field whose
                            // value is not an object, no offender is created.
                            if (JsonToken.FIELD_NAME.equals(childToken) && JsonToken.START_OBJECT.equals(rootParser.nextToken())) {
                                // A fresh SexOffender per object keeps one record's fields out of
                                // the next; any field that no case below matches stays at whatever
                                // this constructor sets.
                                final SexOffender offender = new SexOffender(null, 0.0D, 0.0D);

                                // parseObject gets two callbacks: the Delegate adds this offender
                                // to items, and the ParseDelegate fills it from the object's
                                // tokens. The inner childParser and childToken parameters shadow
                                // the outer ones, so names inside refer to the inner values.
                                rootParser.parseObject(new Delegate() {
                                    @Override
                                    public void execute() {
                                        // The offender is added here, not right after creation, so
                                        // it reaches items only when parseObject runs this
                                        // Delegate.
                                        items.add(offender);
                                    }
                                }, new ParseDelegate() {
                                    @Override
                                    public void parse(JsonParser childParser, JsonToken childToken) throws IOException {
                                        // Only FIELD_NAME tokens lead to work; for each, the value
                                        // token is pulled at once so the case can check its type.
                                        if (JsonToken.FIELD_NAME.equals(childToken)) {
                                            // Pulling the value token before the switch lets every
                                            // case test its type in dataToken. A case stores the
                                            // value only when that type is the one it expects, so,
                                            // for example, a number under "gender" is dropped and
                                            // the field keeps its earlier value.
                                            JsonToken dataToken = rootParser.nextToken();

                                            // A Java string switch matches names exactly and
                                            // case-sensitively, and throws a NullPointerException
                                            // on a null name; unknown names fall to default and
                                            // are skipped.
                                            switch (childParser.getCurrentName()) {
                                                // The name is kept whole as both first name and
                                                // title; unlike the COLORADO layout, it is not split
                                                // into last, first and middle.
                                                case "name": {
                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                        offender.setFirstName(childParser.getText());
                                                        offender.setTitle(childParser.getText());
                                                    }
                                                    break;
                                                }
                                                // Gender text is stored exactly as sent, with no
                                                // mapping to fixed values.
                                                case "gender": {
                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                        offender.setSex(childParser.getText());
                                                    }
                                                    break;
                                                }
                                                // The charges text is stored as the crime.
                                                case "charges": {
                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                        offender.setCrime(childParser.getText());
                                                    }
                                                    break;
                                                }
                                                // hairColor and eyeColor below map to the hair and
                                                // eye color fields; only string tokens are taken.
                                                case "hairColor": {
                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                        offender.setHair(childParser.getText());
                                                    }
                                                    break;
                                                }
                                                case "eyeColor": {
                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                        offender.setEyeColor(childParser.getText());
                                                    }
                                                    break;
                                                }
                                                // Race is stored as the raw text.
                                                case "race": {
                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                        offender.setRace(childParser.getText());
                                                    }
                                                    break;
                                                }
                                                // The address arrives as one string in this layout
                                                // and is stored as given.
                                                case "address": {
                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                        offender.setAddress(childParser.getText());
                                                    }
                                                    break;
                                                }
                                                // Coordinates come as strings in this layout and are
                                                // stored with no numeric check; a numeric token
                                                // under these keys is dropped by the type test.
                                                case "longitude": {
                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                        offender.setLongitude(childParser.getText());
                                                    }
                                                    break;
                                                }
                                                case "latitude": {
                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                        offender.setLatitude(childParser.getText());
                                                    }
                                                    break;
                                                }
                                                // offenseDate is stored as the conviction date; date
                                                // text is kept as given, not parsed.
                                                case "offenseDate": {
                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                        offender.setConvictionDate(childParser.getText());
                                                    }
                                                    break;
                                                }
                                                // The registration date is kept as the raw string.
                                                case "registrationDate": {
                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                        offender.setRegistrationDate(childParser.getText());
                                                    }
                                                    break;
                                                }
                                                // Unknown keys are skipped here; only the value
                                                // token pulled above has been consumed for them.
                                                default: {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });

                // COLORADO layout: the root object's fields are visited in turn, and each one
                // whose value is an array is read as a list of offender objects. The array's own
                // Delegate does nothing, since each offender is added by its own object's
                // Delegate.
                case COLORADO: {
                    return rootParser.parseRootObject(items, new ParseDelegate() {
                        @Override
                        public void parse(JsonParser childParser, JsonToken childToken) throws IOException {
                            if (JsonToken.FIELD_NAME.equals(childToken)) {
                                // The nextToken() here consumes the first token of the field's
                                // value; a field whose value is not an array gets no more handling
                                // here.
                                if (JsonToken.START_ARRAY.equals(rootParser.nextToken())) {
                                    // parseArray is given an empty Delegate and a ParseDelegate
                                    // that is called for the array's element tokens.
                                    rootParser.parseArray(new Delegate() {
                                        @Override
                                        public void execute() {
                                        }
                                    }, new ParseDelegate() {
                                        @Override
                                        public void parse(JsonParser childParser, JsonToken childToken) throws IOException {
                                            // Only elements that start an object become offenders;
                                            // other element tokens are ignored.
                                            if (JsonToken.START_OBJECT.equals(childToken)) {
                                                // One new offender per array element, filled by the
                                                // callback below and added to items by the Delegate.
                                                final SexOffender offender = new SexOffender(null, 0.0D, 0.0D);

                                                rootParser.parseObject(new Delegate() {
                                                    @Override
                                                    public void execute() {
                                                        items.add(offender);
                                                    }
                                                }, new ParseDelegate() {
                                                    @Override
                                                    public void parse(JsonParser childParser, JsonToken childToken) throws IOException {
                                                        if (JsonToken.FIELD_NAME.equals(childToken)) {
                                                            // As in the other layouts, the value token is pulled
                                                            // first so each case can check its type before
                                                            // reading the text.
                                                            JsonToken dataToken = rootParser.nextToken();

                                                            switch (childParser.getCurrentName()) {
                                                                case "name": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        String name = childParser.getText();

                                                                        // The name is expected as "Last, First Middle", for
                                                                        // example "Doe, John Q" gives last name "Doe", first
                                                                        // name "John" and middle name "Q"; a name without ",
                                                                        // " sets only the last name.
                                                                        String[] nameSplit = name.split(", ");

                                                                        // With ", " more than once, only the first two parts
                                                                        // are used: "Roe, Mary, Jr" splits to ["Roe",
                                                                        // "Mary", "Jr"], giving last name "Roe" and first
                                                                        // name "Mary", while "Jr" appears only in the title.
                                                                        offender.setLastName(nameSplit[0]);
                                                                        // split(" ")[0] takes the first word after the
                                                                        // comma: "Roe, Mary Ann Lee" gives "Mary Ann Lee",
                                                                        // which splits to ["Mary", "Ann", "Lee"], so the
                                                                        // first name is "Mary", the middle name is "Ann",
                                                                        // and "Lee" is not stored on its own.
                                                                        if (nameSplit.length > 1) offender.setFirstName(nameSplit[1].split(" ")[0]);
                                                                        if (nameSplit.length > 1 && nameSplit[1].split(" ").length > 1) {
                                                                            offender.setMiddleName(nameSplit[1].split(" ")[1]);
                                                                        }

                                                                        // The title keeps the raw, unsplit name, for example
                                                                        // "Roe, Mary Ann Lee".
                                                                        offender.setTitle(name);
                                                                    }
                                                                    break;
                                                                }
                                                                // Eye and hair color are stored as the text given;
                                                                // only string tokens are taken.
                                                                case "eyes": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setEyeColor(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                case "hair": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setHair(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                // Weight and height are stored as text, in whatever
                                                                // units and format the source sends; numeric tokens
                                                                // under these keys are dropped.
                                                                case "weight": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setWeight(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                case "height": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setHeight(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                // Race and gender are copied as sent, with no
                                                                // mapping.
                                                                case "race": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setRace(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                case "gender": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setSex(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                // The image URL is stored as text, without checking
                                                                // its form.
                                                                case "image": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setImageUrl(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                case "longitude": {
                                                                    // Only float tokens are taken here, so a
                                                                    // whole-number coordinate such as 39 is skipped. The
                                                                    // value passes through a 32-bit float, which keeps
                                                                    // about seven significant digits, so an input like
                                                                    // 39.7392358 comes back with fewer digits once
                                                                    // turned into a string.
                                                                    if (JsonToken.VALUE_NUMBER_FLOAT.equals(dataToken)) {
                                                                        offender.setLongitude(String.valueOf(childParser.getFloatValue()));
                                                                    }
                                                                    break;
                                                                }
                                                                case "latitude": {
                                                                    if (JsonToken.VALUE_NUMBER_FLOAT.equals(dataToken)) {
                                                                        offender.setLatitude(String.valueOf(childParser.getFloatValue()));
                                                                    }
                                                                    break;
                                                                }
                                                                // Jurisdiction text is stored unchanged.
                                                                case "jurisdiction": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setJurisdiction(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                // lastReportedAddress is stored as the offender's
                                                                // address.
                                                                case "lastReportedAddress": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setAddress(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                // Age is taken only as a string; a numeric age token
                                                                // is dropped by the type test.
                                                                case "age": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setAge(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                // Keys not listed above are ignored.
                                                                default: {
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                // FLORIDA layout: the same root-object, array-of-objects shape as COLORADO, but
                // with upper-case field names plus several extra identifiers and dates.
                case FLORIDA: {
                    return rootParser.parseRootObject(items, new ParseDelegate() {
                        @Override
                        public void parse(JsonParser childParser, JsonToken childToken) throws IOException {
                            if (JsonToken.FIELD_NAME.equals(childToken)) {
                                if (JsonToken.START_ARRAY.equals(rootParser.nextToken())) {
                                    rootParser.parseArray(new Delegate() {
                                        @Override
                                        public void execute() {
                                        }
                                    }, new ParseDelegate() {
                                        @Override
                                        public void parse(JsonParser childParser, JsonToken childToken) throws IOException {
                                            if (JsonToken.START_OBJECT.equals(childToken)) {
                                                // A fresh offender per array element, as in
                                                // COLORADO, added to items by the Delegate below.
                                                final SexOffender offender = new SexOffender(null, 0.0D, 0.0D);

                                                rootParser.parseObject(new Delegate() {
                                                    @Override
                                                    public void execute() {
                                                        items.add(offender);
                                                    }
                                                }, new ParseDelegate() {
                                                    @Override
                                                    public void parse(JsonParser childParser, JsonToken childToken) throws IOException {
                                                        if (JsonToken.FIELD_NAME.equals(childToken)) {
                                                            // The value token is pulled before the switch so
                                                            // each case can test its type.
                                                            JsonToken dataToken = rootParser.nextToken();

                                                            switch (childParser.getCurrentName()) {
                                                                case "FIRST_NAME": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken) && !childParser.getText().isEmpty()) {
                                                                        // The first letter is kept as given and the rest is
                                                                        // lower-cased with the English locale so casing does
                                                                        // not change with the device language, for example
                                                                        // "JOHN" becomes "John"; an empty string is
                                                                        // skipped.
                                                                        offender.setFirstName(childParser.getText().charAt(0) + childParser.getText().substring(1).toLowerCase(Locale.ENGLISH));
                                                                        // The title is set to the first name for now; a
                                                                        // LAST_NAME field read later replaces it with "Last,
                                                                        // First".
                                                                        offender.setTitle(childParser.getText().charAt(0) + childParser.getText().substring(1).toLowerCase(Locale.ENGLISH));
                                                                    }
                                                                    break;
                                                                }
                                                                case "LAST_NAME": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken) && !childParser.getText().isEmpty()) {
                                                                        // The same casing rule as the first name: "DOE"
                                                                        // becomes "Doe"; the empty-string check above keeps
                                                                        // charAt(0) from being called on an empty name.
                                                                        offender.setLastName(childParser.getText().charAt(0) + childParser.getText().substring(1).toLowerCase(Locale.ENGLISH));
                                                                        // The title is built from the names stored so far:
                                                                        // with FIRST_NAME "JOHN" read earlier this gives
                                                                        // "Doe, John". If LAST_NAME comes first, the title
                                                                        // uses whatever first name is set at that moment,
                                                                        // and a later FIRST_NAME then replaces the title
                                                                        // with the first name alone.
                                                                        offender.setTitle(offender.getLastName() + ", " + offender.getFirstName());
                                                                    }
                                                                    break;
                                                                }
                                                                // Unlike the names, these descriptive fields are
                                                                // stored without any case change, for example
                                                                // "BROWN" stays "BROWN".
                                                                case "EYE_COLOR": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setEyeColor(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                case "HAIR": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setHair(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                // Weight and height are text here too; numeric
                                                                // tokens are dropped.
                                                                case "WEIGHT": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setWeight(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                case "HEIGHT": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setHeight(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                case "RACE": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setRace(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                // The SEX key fills the same field that "gender"
                                                                // fills in the other layouts.
                                                                case "SEX": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setSex(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                // The image URL is kept as a string.
                                                                case "IMAGE_URL": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setImageUrl(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                case "longitude": {
                                                                    // These two keys are lower-case, unlike the rest of
                                                                    // this layout. Only float tokens are taken, so a
                                                                    // whole-number coordinate is skipped, and the float
                                                                    // conversion keeps about seven significant digits.
                                                                    if (JsonToken.VALUE_NUMBER_FLOAT.equals(dataToken)) {
                                                                        offender.setLongitude(String.valueOf(childParser.getFloatValue()));
                                                                    }
                                                                    break;
                                                                }
                                                                case "latitude": {
                                                                    if (JsonToken.VALUE_NUMBER_FLOAT.equals(dataToken)) {
                                                                        offender.setLatitude(String.valueOf(childParser.getFloatValue()));
                                                                    }
                                                                    break;
                                                                }
                                                                // PERSON_NBR and DC_NUMBER are kept as strings;
                                                                // numeric tokens under these keys are dropped by the
                                                                // type test.
                                                                case "PERSON_NBR": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setPersonNumber(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                case "DC_NUMBER": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setDcNumber(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                // The birth date is stored as the raw text, not
                                                                // parsed.
                                                                case "BIRTH_DATE": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setBirthDate(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                // PERM_ADDRESS_ADDED and registrationDate both write
                                                                // the registration date, so whichever appears later
                                                                // in the object wins.
                                                                case "PERM_ADDRESS_ADDED": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setRegistrationDate(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                // resVerificationDate maps to the re-verification
                                                                // date.
                                                                case "resVerificationDate": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setReVerificationDate(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                case "registrationDate": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setRegistrationDate(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                // The address comes whole as one string in this
                                                                // layout.
                                                                case "address": {
                                                                    if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                                        offender.setAddress(childParser.getText());
                                                                    }
                                                                    break;
                                                                }
                                                                // Unknown keys are skipped after their value token
                                                                // has been pulled.
                                                                default: {
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }

                // GEORGIA layout: the root object's array values are walked, but unlike COLORADO
                // the field names are read directly inside the array, and they all fill one
                // offender.
                case GEORGIA: {
                    return rootParser.parseRootObject(items, new ParseDelegate() {
                        @Override
                        public void parse(JsonParser childParser, JsonToken childToken) throws IOException {
                            if (JsonToken.FIELD_NAME.equals(childToken)) {
                                if (JsonToken.START_ARRAY.equals(rootParser.nextToken())) {
                                    // One offender per array, created before the array is walked.
                                    // Every matched field in that array writes into it, and the
                                    // Delegate adds this same object to items.
                                    final SexOffender offender = new SexOffender(null, 0.0D, 0.0D);

                                    rootParser.parseArray(new Delegate() {
                                        @Override
                                        public void execute() {
                                            items.add(offender);
                                        }
                                    }, new ParseDelegate() {
                                        @Override
                                        public void parse(JsonParser childParser, JsonToken childToken) throws IOException {
                                            if (JsonToken.FIELD_NAME.equals(childToken)) {
                                                // The value token is pulled first so each case can
                                                // check its type.
                                                JsonToken dataToken = rootParser.nextToken();

                                                switch (childParser.getCurrentName()) {
                                                    // The name is kept whole as both first name and
                                                    // title, as in ALABAMA.
                                                    case "name": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setFirstName(childParser.getText());
                                                            offender.setTitle(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    // Sex, race, eye color and hair color are copied as
                                                    // sent, when they are strings.
                                                    case "sex": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setSex(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    case "race": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setRace(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    case "eyeColor": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setEyeColor(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    case "hairColor": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setHair(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    // Height and weight are strings here; numeric tokens
                                                    // are dropped.
                                                    case "height": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setHeight(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    case "weight": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setWeight(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    // Coordinates are strings in this layout, as in
                                                    // ALABAMA, stored without a numeric check.
                                                    case "longitude": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setLongitude(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    case "latitude": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setLatitude(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    // Conviction, registration, re-verification and
                                                    // birth dates are all kept as raw text.
                                                    case "convictionDate": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setConvictionDate(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    // The crime text is stored as given.
                                                    case "crime": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setCrime(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    case "resVerificationDate": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setReVerificationDate(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    case "registrationDate": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setRegistrationDate(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    case "birthDate": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setBirthDate(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    // A whole address field replaces whatever is stored;
                                                    // part fields read after it then append to it.
                                                    case "address": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setAddress(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    // The address is built from parts in the order the
                                                    // fields arrive: streetNumber starts it, street adds
                                                    // a space and the street, city and state each add a
                                                    // comma and a space, and zipCode adds a space and
                                                    // the code. For example "12", "Main St", "Town",
                                                    // "ST" and "00000" give "12 Main St, Town, ST
                                                    // 00000".
                                                    case "street": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setAddress(offender.getAddress() + " " + childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    // streetNumber replaces the whole address, so it has
                                                    // to come before street, city, state and zipCode; if
                                                    // it arrives after them, it discards what they
                                                    // added.
                                                    case "streetNumber": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setAddress(childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    // The city and state cases each prefix a comma and a
                                                    // space to the stored address.
                                                    case "city": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setAddress(offender.getAddress() + ", " + childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    case "state": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setAddress(offender.getAddress() + ", " + childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    // The zip code is appended after a single space,
                                                    // with no comma.
                                                    case "zipCode": {
                                                        if (JsonToken.VALUE_STRING.equals(dataToken)) {
                                                            offender.setAddress(offender.getAddress() + " " + childParser.getText());
                                                        }
                                                        break;
                                                    }
                                                    // Unknown keys are ignored.
                                                    default: {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }

        } catch (IOException e) {
            // The stack trace is the only record of the failure; the method then falls through to
            // return null.
            e.printStackTrace();
        }

        // A null result, not an empty vector, marks a failed read or an unhandled type; callers
        // must tell this apart from a parse that found no offenders.
        return null;
    }
}
