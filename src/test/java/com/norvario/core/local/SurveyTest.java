/*
 * Drives the survey and quiz feature from a served feed of four questions: a multiple choice that
 * branches by answer, a multiple selection, and short and long text answers. Helpers pick an
 * answer by its title, type text and tap next, checking first that next is visible. The tests take
 * the full path to the scored result and show branching. They show the answer needed before next
 * appears, and an unknown question type ending the feature with a message.
 */
package com.norvario.core.local;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.survey_quiz.SurveyQuizFragment;
import com.norvario.core.features.survey_quiz.SurveyQuizResultFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Survey/quiz (44): the question types, branching by answer, an answer required to go on, the scored result. */
public class SurveyTest extends LocalTest {

    /**
     * Choosing 4 on q1 leads to q2 and 5 skips to q3; q2, q3 and q4 go on through
     * defaultResultQuestion, and q4's empty value ends the quiz.
     */
    private static final String FEED = "{\"data\":{\"firstQuestionKey\":\"q1\",\"randomizeQuestions\":false,"
            + "\"startText\":\"\",\"completionText\":\"Thanks!\",\"questions\":{"
            + "\"q1\":{\"question\":\"2+2?\",\"type\":\"multichoice\",\"answers\":["
            + "{\"answerTitle\":\"4\",\"resultQuestion\":\"q2\"},{\"answerTitle\":\"5\",\"resultQuestion\":\"q3\"}],\"correctIndex\":[0]},"
            + "\"q2\":{\"question\":\"Primes?\",\"type\":\"multiselection\",\"answers\":["
            + "{\"answerTitle\":\"2\"},{\"answerTitle\":\"3\"},{\"answerTitle\":\"4\"}],\"correctIndex\":[0,1],\"defaultResultQuestion\":\"q3\"},"
            + "\"q3\":{\"question\":\"Your name?\",\"type\":\"shortanswer\",\"defaultResultQuestion\":\"q4\"},"
            + "\"q4\":{\"question\":\"Comments?\",\"type\":\"longanswer\",\"defaultResultQuestion\":\"\"}}}}";

    private ManifestActivity act;

    private View open() throws Exception {
        serve("cdn.content.example/feeds/survey.json", FEED);
        act = open("44", "https://cdn.content.example/feeds/survey.json");
        View v = shown(act, SurveyQuizFragment.class).getView();
        waitForText(v, "2+2?");
        return v;
    }

    @Test
    public void everyQuestionTypeToTheScoredResult() throws Exception {
        View v = open();
        answer(v, "4");
        next(v);
        waitForText(v, "Primes?");
        assertEquals(View.VISIBLE, v.findViewById(R.id.multiSelectMessage).getVisibility());
        answer(v, "2");
        next(v);
        waitForText(v, "Your name?");
        type(v.findViewById(R.id.section_text_field_small), "Ann");
        next(v);
        waitForText(v, "Comments?");
        type(v.findViewById(R.id.section_text_field_large), "Fine");
        next(v);

        View result = shown(act, SurveyQuizResultFragment.class).getView();
        // Four questions are answered and three are scored correct, so the result reads 3/4 and
        // the progress bar's description holds the percent, 75.
        assertEquals("3/4", ((TextView) result.findViewById(R.id.result_text)).getText().toString());
        assertEquals("75", result.findViewById(R.id.result_progress_bar).getContentDescription());
        waitForText(result, "Thanks!");
    }

    @Test
    public void anAnswerBranchesAndARequiredAnswerHoldsTheNext() throws Exception {
        View v = open();
        // Next stays hidden until the first question is answered.
        assertEquals(View.GONE, v.findViewById(R.id.next).getVisibility());
        answer(v, "5");
        next(v);
        waitForText(v, "Your name?");
        // Answering 5 skips q2, so the name question is the second shown out of four.
        assertEquals("2 of 4", ((TextView) v.findViewById(R.id.questionCounter)).getText().toString());

        EditText name = v.findViewById(R.id.section_text_field_small);
        assertEquals(View.GONE, v.findViewById(R.id.next).getVisibility());
        type(name, "Ann");
        assertEquals(View.VISIBLE, v.findViewById(R.id.next).getVisibility());
        // Clearing the text hides next again, so a short answer is required to go on.
        type(name, "");
        assertEquals(View.GONE, v.findViewById(R.id.next).getVisibility());
    }

    /** Taps the answer row with the title (rows come in a random order). */
    private static void answer(View v, String title) {
        RecyclerView rv = list(v, R.id.button_box);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView option = row(rv, i).findViewById(R.id.option);
            // getText gives a CharSequence, hence contentEquals rather than equals.
            if (title.contentEquals(option.getText())) {
                click(option);
                return;
            }
        }
        throw new AssertionError("no answer " + title + " in " + texts(rv));
    }

    @Test
    public void aQuestionOfAnUnknownTypeLeavesWithAMessage() throws Exception {
        // q4's type becomes rating, unknown to the feature, so reaching it after the name question
        // must show the feedback message.
        serve("cdn.content.example/feeds/survey.json", FEED.replace("\"longanswer\"", "\"rating\""));
        act = open("44", "https://cdn.content.example/feeds/survey.json");
        View v = shown(act, SurveyQuizFragment.class).getView();
        waitForText(v, "2+2?");
        answer(v, "5");
        next(v);
        waitForText(v, "Your name?");
        type(v.findViewById(R.id.section_text_field_small), "Ann");
        next(v);
        waitFor("the message", () -> "This feature had an issue, please leave a developer feedback!"
                .equals(ShadowToast.getTextOfLatestToast()));
        // The manifest opens straight to this feature, so leaving it finishes the activity.
        assertTrue("the feature, opened alone, closes", act.isFinishing());
    }

    private static void next(View v) {
        // performClick fires on a hidden view too, so this check keeps the test to what a user
        // could tap.
        assertEquals(View.VISIBLE, v.findViewById(R.id.next).getVisibility());
        click(v.findViewById(R.id.next));
    }

    private static void type(EditText field, String text) {
        field.setText(text);
        // The always-true wait runs what the text change posts, such as showing or hiding next.
        waitFor("the text", () -> true);
    }
}
