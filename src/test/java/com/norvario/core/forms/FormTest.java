/*
 * Exercises the form feature (code 5) under Robolectric: a form definition is served as
 * form_7.json, the feature is opened with "7" as its argument, fields are filled through their
 * views, and results are read back either as numbered JSON files under the submissions path or
 * from the share Intent. Most tests go through openForm, which serves FORM and waits until the
 * Kind label is laid out; EVERY_TYPE uses its own definition holding each field type from 1 to 11
 * once. Date and time pickers are reached as framework DialogFragments by tag, and the image
 * picker through the Intent the activity starts for a result.
 */
package com.norvario.core.forms;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Form (5): the definition from its path, each field type, images, required check, submit, local export, saved-info fill. */
public class FormTest extends FeatureTest {

    /**
     * Images are enabled (shown as a 0/3 counter), the name answer is kept across launches through
     * saveUserInfo, and one section holds a required text field, a required spinner with Noise and
     * Litter, and an optional checkbox; optional 0 is what puts the trailing star on a label.
     */
    private static final String FORM = "{\"title\":\"Tip\",\"active\":1,\"leaderText\":\"Tell us\",\"images\":1,"
            + "\"saveUserInfo\":[\"name\"],\"sections\":[{\"title\":\"You\",\"fields\":["
            + "{\"fieldID\":\"name\",\"type\":0,\"subtype\":0,\"optional\":0,\"title\":\"Name\"},"
            + "{\"fieldID\":\"kind\",\"type\":5,\"optional\":0,\"title\":\"Kind\",\"elements\":[\"Noise\",\"Litter\"]},"
            + "{\"fieldID\":\"ok\",\"type\":8,\"optional\":1,\"title\":\"Contact me\"}]}]}";

    /**
     * Submissions for form 7 of demoapp land here as 1.json, 2.json and so on, one file per
     * successful submit in order.
     */
    private Path submissions() {
        return content.resolve("api.forms.example/submissions/demoapp/7");
    }

    /**
     * The activity goes out through a one-slot array because the method already returns the
     * fragment and callers' lambdas need a reference they can read.
     */
    private FormFragment openForm(ManifestActivity[] act) throws Exception {
        serve("cdn.appdata.example/apps/demoapp/public/form_7.json", FORM);
        // The "7" passed here matches both the served form_7.json and the submissions folder.
        act[0] = open("5", "7", null);
        FormFragment f = shown(act[0], FormFragment.class);
        waitFor("the form", () -> {
            // Lists inside the form are laid out on every poll, since field rows hold no texts
            // until they are bound.
            layOutLists(laidOut(f.getView()));
            return texts(f.getView()).contains("Kind*");
        });
        return f;
    }

    @Test
    public void answersAreSubmittedAndStored() throws Exception {
        ManifestActivity[] act = new ManifestActivity[1];
        FormFragment f = openForm(act);
        // Labels of required fields end in a star, the optional checkbox does not, and the images
        // counter starts at 0 of 3.
        assertTrue(texts(f.getView()).containsAll(java.util.Arrays.asList("Tell us", "You", "Name*", "Contact me", "Images Uploaded: 0/3")));
        type((EditText) f.getView().findViewById(R.id.section_text_field), "Ann");
        Spinner kind = f.getView().findViewById(R.id.section_spinner);
        // Index 1 of the spinner's elements is Litter, the value expected in the stored answers.
        kind.setSelection(1);
        layOutLists(laidOut(f.getView()));

        click(f.getView().findViewById(R.id.form_submit));
        waitFor("the submission", () -> "Form Submitted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The first submission of the run is read back from 1.json as UTF-8 JSON.
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(submissions().resolve("1.json")), "UTF-8"));
        assertEquals("Ann", stored.getJSONObject("answers").getString("name"));
        assertEquals("Litter", stored.getJSONObject("answers").getString("kind"));
        // The checkbox was never clicked, so its field ID is absent from the answers rather than
        // stored with a negative value.
        assertFalse(stored.getJSONObject("answers").has("ok"));
    }

    @Test
    public void anEmptyRequiredFieldStopsTheSubmit() throws Exception {
        ManifestActivity[] act = new ManifestActivity[1];
        FormFragment f = openForm(act);
        click(f.getView().findViewById(R.id.form_submit));
        // With the name empty, the form's error text appears instead of the success toast.
        waitForText(act[0].getWindow().getDecorView(), act[0].getString(R.string.form_error));
        // The submit button stays visible after a failed check, and no submissions folder is
        // created at all.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.form_submit).getVisibility());
        assertFalse(Files.exists(submissions()));
    }

    @Test
    public void imagesAreAttachedRemovedAndSent() throws Exception {
        ManifestActivity[] act = new ManifestActivity[1];
        FormFragment f = openForm(act);
        type((EditText) f.getView().findViewById(R.id.section_text_field), "Ann");
        attach(act[0], f, "one.png");
        attach(act[0], f, "two.png");
        waitForText(f.getView(), "Images Uploaded: 2/3");
        RecyclerView images = f.getView().findViewById(R.id.image_list);
        // Removing one of the two images takes the counter from 2/3 to 1/3 and leaves one row.
        click(row(images, "Remove").findViewById(R.id.image_remove));
        waitForText(f.getView(), "Images Uploaded: 1/3");
        assertEquals(1, laidOut(images).getChildCount());

        click(f.getView().findViewById(R.id.form_submit));
        waitFor("the submission", () -> "Form Submitted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(submissions().resolve("1.json")), "UTF-8"));
        // Only the image still attached is sent: the stored images array has length 1 and holds a
        // non-blank string.
        assertEquals(1, stored.getJSONArray("images").length());
        assertFalse(stored.getJSONArray("images").getString(0).trim().isEmpty());
    }

    /** Adds an image through the form's picker dialog: the gallery answers with a file of the test. */
    private void attach(ManifestActivity act, FormFragment f, String name) throws Exception {
        // A fresh temp directory per call keeps the two attached files apart.
        java.io.File file = Files.createTempDirectory("images").resolve(name).toFile();
        // A 4 by 4 RGB image written as PNG gives the gallery result a real image file to read.
        javax.imageio.ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        click(f.getView().findViewById(R.id.upload_image_form));
        tap(dialog(), "Choose from Gallery");
        // The gallery choice starts an activity for result; its Intent is taken back here and must
        // be ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The result is delivered as RESULT_OK with the file's URI as data, the way a gallery app
        // answers.
        shadowOf(act).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The condition is true at once; the call is kept for the wait itself, not for a check.
        waitFor("the image", () -> true);
    }

    @Test
    public void localExportSharesTheAnswers() throws Exception {
        serve("cdn.appdata.example/apps/demoapp/public/form_7.json", FORM);
        // The third argument localExport turns the submit button into Export and sends the answers
        // to a share Intent instead of the submissions folder.
        ManifestActivity act = open("5", "7", "\"localExport\"");
        FormFragment f = shown(act, FormFragment.class);
        waitFor("the form", () -> texts(laidOut(f.getView())).contains("Kind*"));
        assertEquals("Export", ((android.widget.Button) f.getView().findViewById(R.id.form_submit)).getText().toString());
        type((EditText) f.getView().findViewById(R.id.section_text_field), "Ann");
        ((Spinner) f.getView().findViewById(R.id.section_spinner)).setSelection(1);
        layOutLists(laidOut(f.getView()));

        click(f.getView().findViewById(R.id.form_submit));
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Tip", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The export text begins with the section title, then one "label: value" line per answered
        // field with the star kept on required labels; spinner index 1 again shows as Litter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("You\nName*: Ann\nKind*: Litter\n"));
        // No submission file is written in export mode.
        assertFalse(Files.exists(submissions()));
    }

    @Test
    public void savedUserInfoFillsTheFormNextTime() throws Exception {
        ManifestActivity[] act = new ManifestActivity[1];
        FormFragment f = openForm(act);
        type((EditText) f.getView().findViewById(R.id.section_text_field), "Ann");
        ((Spinner) f.getView().findViewById(R.id.section_spinner)).setSelection(1);
        layOutLists(laidOut(f.getView()));
        click(f.getView().findViewById(R.id.form_submit));
        waitFor("the submission", () -> "Form Submitted Successfully".equals(ShadowToast.getTextOfLatestToast()));

        // launch starts the feature again in a new activity, which rebuilds the form from the same
        // served definition.
        FormFragment again = shown(launch(), FormFragment.class);
        waitFor("the form", () -> texts(laidOut(again.getView())).contains("Kind*"));
        layOutLists(again.getView());
        // The name comes back because FORM lists name under saveUserInfo.
        assertEquals("Ann", ((EditText) again.getView().findViewById(R.id.section_text_field)).getText().toString());
        // Kind is not listed there, so it shows its first entry, Noise, rather than the Litter
        // picked before.
        assertEquals("Noise", ((Spinner) again.getView().findViewById(R.id.section_spinner)).getSelectedItem());
        click(again.getView().findViewById(R.id.form_submit));
        // The test waits for 2.json itself, since the latest toast already reads success from the
        // first submit.
        waitFor("the second submission", () -> Files.exists(submissions().resolve("2.json")));
        JSONObject answers = new JSONObject(new String(Files.readAllBytes(submissions().resolve("2.json")), "UTF-8")).getJSONObject("answers");
        assertEquals("Ann", answers.getString("name"));
        assertEquals("Noise", answers.getString("kind"));
    }

    /** Saved answers holding the cache's separators, then a form that gained a field since: both fill in. */
    @Test
    public void savedInfoWithSeparatorsFillsAFormThatGainedAField() throws Exception {
        ManifestActivity[] act = new ManifestActivity[1];
        FormFragment f = openForm(act);
        // The value holds & and =, which the saved-info cache uses as separators; Kind stays at
        // Noise and the submit still succeeds.
        type((EditText) f.getView().findViewById(R.id.section_text_field), "Smith & Co=1");
        click(f.getView().findViewById(R.id.form_submit));
        waitFor("the submission", () -> "Form Submitted Successfully".equals(ShadowToast.getTextOfLatestToast()));

        // The definition is served again with a Phone field after Contact me, so the saved info
        // must fill a form whose fields have changed.
        serve("cdn.appdata.example/apps/demoapp/public/form_7.json", FORM.replace("\"title\":\"Contact me\"}",
                "\"title\":\"Contact me\"},{\"fieldID\":\"phone\",\"type\":0,\"optional\":1,\"title\":\"Phone\"}"));
        FormFragment again = shown(launch(), FormFragment.class);
        waitFor("the form", () -> texts(laidOut(again.getView())).contains("Phone"));
        // The whole value, separators included, comes back into the name field.
        assertEquals("Smith & Co=1", ((EditText) again.getView().findViewById(R.id.section_text_field)).getText().toString());
    }

    /**
     * No field carries an optional key, so each is required and its label ends in a star; the
     * level slider is integer only with a range of 1 to 5.
     */
    private static final String EVERY_TYPE = "{\"title\":\"Report\",\"active\":1,\"sections\":[{\"title\":\"What\",\"fields\":["
            + "{\"fieldID\":\"what\",\"type\":1,\"title\":\"What happened\"},"
            + "{\"fieldID\":\"hour\",\"type\":2,\"title\":\"Time\"},"
            + "{\"fieldID\":\"day\",\"type\":3,\"title\":\"Day\"},"
            + "{\"fieldID\":\"seen\",\"type\":4,\"multi\":1,\"title\":\"Seen\",\"elements\":[\"Car\",\"Bike\",\"Truck\"]},"
            + "{\"fieldID\":\"kind\",\"type\":5,\"title\":\"Kind\",\"elements\":[\"Noise\",\"Litter\"]},"
            + "{\"fieldID\":\"size\",\"type\":6,\"title\":\"Size\",\"elements\":[\"Small\",\"Large\"]},"
            + "{\"fieldID\":\"at\",\"type\":7,\"title\":\"At\"},"
            + "{\"fieldID\":\"ok\",\"type\":8,\"title\":\"Contact me\"},"
            + "{\"fieldID\":\"where\",\"type\":9,\"title\":\"Where\"},"
            + "{\"fieldID\":\"level\",\"type\":10,\"intOnly\":1,\"min\":1,\"max\":5,\"title\":\"Level\"},"
            + "{\"fieldID\":\"zone\",\"type\":11,\"title\":\"Zone\",\"elements\":[\"North\",\"South\"]}]}]}";

    @Test
    public void everyFieldTypeIsAnsweredAndStored() throws Exception {
        // Location permissions and the GPS provider are set up before the form opens, for the type
        // 9 Where field.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        serve("cdn.appdata.example/apps/demoapp/public/form_7.json", EVERY_TYPE);
        ManifestActivity act = open("5", "7", null);
        FormFragment f = shown(act, FormFragment.class);
        waitFor("the form", () -> texts(laidOut(f.getView())).contains("Zone*"));
        // Rows are reached by adapter position, which follows the order of the fields in
        // EVERY_TYPE.
        RecyclerView fields = laidOut((RecyclerView) f.getView().findViewById(R.id.section_items));

        type((EditText) field(fields, 0).findViewById(R.id.section_text_field), "A loud party");
        // Tapping the time field opens the picker tagged time; 14:05 is shown and stored as 2:05
        // PM.
        click(field(fields, 1).findViewById(R.id.section_text_view));
        ((TimePickerDialog) picker(act, "time")).updateTime(14, 5);
        confirm(picker(act, "time"));
        // The date picker counts months from zero, so month 2 with day 9 comes out as 3/9 in the
        // shown and stored text.
        click(field(fields, 2).findViewById(R.id.section_text_view));
        ((DatePickerDialog) picker(act, "date")).updateDate(2026, 2, 9);
        confirm(picker(act, "date"));
        Spinner seen = field(fields, 3).findViewById(R.id.section_spinner);
        // Drop-down positions run one ahead of the elements, so positions 1 and 3 are Car and
        // Truck, stored joined by a newline.
        for (int i : new int[]{1, 3}) {
            ((CheckBox) seen.getAdapter().getDropDownView(i, null, seen).findViewById(R.id.spinner_checkbox)).performClick();
        }
        ((Spinner) field(fields, 4).findViewById(R.id.section_spinner)).setSelection(1);
        // The type 6 field is answered by tapping the text of its Large option.
        tap(field(fields, 5), "Large");
        // The type 7 field opens a date picker and then a time picker, tagged date2 and time2, and
        // joins both into one date-then-time value.
        click(field(fields, 6).findViewById(R.id.section_text_view));
        ((DatePickerDialog) picker(act, "date2")).updateDate(2026, 11, 24);
        confirm(picker(act, "date2"));
        ((TimePickerDialog) picker(act, "time2")).updateTime(9, 30);
        confirm(picker(act, "time2"));
        // Ticking the type 8 checkbox stores Yes.
        click(field(fields, 7).findViewById(R.id.section_checkbox));
        click(field(fields, 8).findViewById(R.id.section_gps));
        // The main looper runs 300 ms after the GPS button so the location request is in place
        // before the simulated location arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.04);
        fix.setLongitude(-85.31);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // The location is shown as latitude and longitude joined by a comma and a space, and that
        // same text is stored.
        waitForText(field(fields, 8), "35.04, -85.31");
        ((SeekBar) field(fields, 9).findViewById(R.id.section_slider)).setProgress(4);
        ((Spinner) field(fields, 10).findViewById(R.id.section_spinner)).setSelection(1);
        // The texts are passed as the message so a failing check shows what the rows hold.
        assertTrue(texts(fields).toString(), texts(fields).containsAll(java.util.Arrays.asList("2:05 PM", "3/9/2026", "12/24/2026 9:30 AM")));

        click(f.getView().findViewById(R.id.form_submit));
        waitFor("the submission", () -> "Form Submitted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject answers = new JSONObject(new String(Files.readAllBytes(submissions().resolve("1.json")), "UTF-8")).getJSONObject("answers");
        assertEquals("A loud party", answers.getString("what"));
        assertEquals("2:05 PM", answers.getString("hour"));
        assertEquals("3/9/2026", answers.getString("day"));
        assertEquals("Car\nTruck", answers.getString("seen"));
        assertEquals("Litter", answers.getString("kind"));
        assertEquals("Large", answers.getString("size"));
        assertEquals("12/24/2026 9:30 AM", answers.getString("at"));
        assertEquals("Yes", answers.getString("ok"));
        assertEquals("35.04, -85.31", answers.getString("where"));
        // Level was set with setProgress(4) and is stored as 4, so the progress is stored as it
        // is, with no offset for the minimum of 1.
        assertEquals("4", answers.getString("level"));
        assertEquals("South", answers.getString("zone"));
    }

    /** The row of the field at the position, bound. */
    private static View field(RecyclerView fields, int position) {
        // Laying out first makes sure the row at that position is bound, so the view holder lookup
        // can find it.
        laidOut(fields);
        return fields.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shown dialog of the picker the form opened under the tag. */
    private static Dialog picker(ManifestActivity act, String tag) {
        // The picker is a framework DialogFragment found by tag, and its dialog exists only once
        // it is shown, so both conditions are polled.
        waitFor("the " + tag + " picker", () -> act.getFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
                && ((DialogFragment) act.getFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) act.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void confirm(Dialog picker) {
        // TimePickerDialog and DatePickerDialog are both AlertDialogs, so their positive button is
        // the one that sets the value.
        click(((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
