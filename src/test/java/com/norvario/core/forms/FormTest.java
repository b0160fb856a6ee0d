package com.norvario.core.forms;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvario.core.R;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Form (5): the definition from its path, answers, required check, submit to the forms server. */
public class FormTest extends FeatureTest {

    private static final String FORM = "{\"title\":\"Tip\",\"active\":1,\"leaderText\":\"Tell us\",\"images\":1,"
            + "\"saveUserInfo\":[\"name\"],\"sections\":[{\"title\":\"You\",\"fields\":["
            + "{\"fieldID\":\"name\",\"type\":0,\"subtype\":0,\"optional\":0,\"title\":\"Name\"},"
            + "{\"fieldID\":\"kind\",\"type\":5,\"optional\":0,\"title\":\"Kind\",\"elements\":[\"Noise\",\"Litter\"]},"
            + "{\"fieldID\":\"ok\",\"type\":8,\"optional\":1,\"title\":\"Contact me\"}]}]}";

    private Path submissions() {
        return content.resolve("api.forms.example/submissions/demoapp/7");
    }

    private FormFragment openForm(ManifestActivity[] act) throws Exception {
        serve("cdn.appdata.example/apps/demoapp/public/form_7.json", FORM);
        act[0] = open("5", "7", null);
        FormFragment f = shown(act[0], FormFragment.class);
        waitFor("the form", () -> {
            layOutLists(laidOut(f.getView()));
            return texts(f.getView()).contains("Kind*");
        });
        return f;
    }

    @Test
    public void answersAreSubmittedAndStored() throws Exception {
        ManifestActivity[] act = new ManifestActivity[1];
        FormFragment f = openForm(act);
        assertTrue(texts(f.getView()).containsAll(java.util.Arrays.asList("Tell us", "You", "Name*", "Contact me", "Images Uploaded: 0/3")));
        type((EditText) f.getView().findViewById(R.id.section_text_field), "Ann");
        Spinner kind = f.getView().findViewById(R.id.section_spinner);
        kind.setSelection(1);
        layOutLists(laidOut(f.getView()));

        click(f.getView().findViewById(R.id.form_submit));
        waitFor("the submission", () -> "Form Submitted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(submissions().resolve("1.json")), "UTF-8"));
        assertEquals("Ann", stored.getJSONObject("answers").getString("name"));
        assertEquals("Litter", stored.getJSONObject("answers").getString("kind"));
        assertFalse(stored.getJSONObject("answers").has("ok"));
    }

    @Test
    public void anEmptyRequiredFieldStopsTheSubmit() throws Exception {
        ManifestActivity[] act = new ManifestActivity[1];
        FormFragment f = openForm(act);
        click(f.getView().findViewById(R.id.form_submit));
        waitForText(act[0].getWindow().getDecorView(), act[0].getString(R.string.form_error));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.form_submit).getVisibility());
        assertFalse(Files.exists(submissions()));
    }
}
