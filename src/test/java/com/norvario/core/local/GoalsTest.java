/*
 * Tests the goals feature, opened as type 39. It covers status labels derived from due dates,
 * adding, editing, archiving and unarchiving in AddGoalFragment, swipe-deleting with undo, and
 * keeping goals across a restart and a crash. Goals are either put straight into the transaction
 * cache under "mygoals"/"active" or saved through the editor. toggle switches between the active
 * and archived lists through the OCVToggleSwitch, and swipe calls the ItemTouchHelper's callback
 * directly.
 */
package com.norvario.core.local;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.goals.AddGoalFragment;
import com.norvario.core.features.goals.Goal;
import com.norvario.core.features.goals.GoalsFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.widget.OCVToggleSwitch;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GoalsTest extends LocalTest {

    /** A spinner reports its selection with its view once laid out, as on a device (the shadow's passes no view). */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinners() {
        // Cleared after each test, so later tests get the shadow's spinners again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static Goal goal(String task, int days) {
        Goal g = new Goal();
        g.setTask(task);
        // Due at the start of the day that many days from today, so -5 is five days overdue and 0
        // is today.
        g.setDate(LocalDate.now().plusDays(days).toDateTimeAtStartOfDay().getMillis());
        return g;
    }

    private static RecyclerView toggle(GoalsFragment f, int position) {
        OCVToggleSwitch s = f.getView().findViewById(R.id.goals_options);
        // Clicks the button at position directly; the test reads 0 as the active list and 1 as the
        // archive.
        s.onToggleSwitchClicked(s.getButtons().get(position));
        waitFor("the toggle", () -> true);
        return list(f.getView(), R.id.goals);
    }

    /** Saves the open editor with the title, after a tap on the button (if not 0). */
    private static GoalsFragment save(ManifestActivity act, String title, int button) {
        AddGoalFragment add = shown(act, AddGoalFragment.class);
        ((EditText) add.getView().findViewById(R.id.goalTitle)).setText(title);
        if (button != 0) click(add.getView().findViewById(button));
        click(add.getView().findViewById(R.id.goalSave));
        return shown(act, GoalsFragment.class);
    }

    private static void swipe(RecyclerView rv, int position) throws Exception {
        // The callback is private to ItemTouchHelper and read by reflection. The helper is taken
        // to be the list's first item decoration, and onSwiped is called as for a left swipe.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ((ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(0))).onSwiped(rv.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        waitFor("the swipe", () -> true);
    }

    @Test
    public void goalsAreAddedEditedArchivedDeletedWithUndoAndShowTheirStatus() throws Exception {
        ManifestActivity act = open("39", null);
        GoalsFragment goals = shown(act, GoalsFragment.class);
        // Four goals are cached directly; toggling away and back reloads the list so they appear.
        act.transactionCoordinator.cache("mygoals", "active", new Vector<>(Arrays.asList(
                goal("Run", -5), goal("Read", 0), goal("Swim", 1), goal("Bake", 5))));
        toggle(goals, 1);
        RecyclerView rv = toggle(goals, 0);
        // The second text in each row is its status: five days past is Overdue, today is Today,
        // one day ahead is Tomorrow, and five days ahead is 5 days away.
        assertEquals(Arrays.asList("Overdue", "Today", "Tomorrow", "5 days away"), Arrays.asList(
                texts(row(rv, 0)).get(1), texts(row(rv, 1)).get(1), texts(row(rv, 2)).get(1), texts(row(rv, 3)).get(1)));

        menu(act, R.id.menu_add);
        goals = save(act, "Write", 0);
        assertTrue(texts(list(goals.getView(), R.id.goals)).contains("Write"));

        // Edits the first row, Run: sets progress to index 2, renames it Sprint and archives it,
        // so neither name stays in the active list.
        click(row(list(goals.getView(), R.id.goals), 0));
        ((Spinner) shown(act, AddGoalFragment.class).getView().findViewById(R.id.goalProgress)).setSelection(2);
        settle("the progress", () -> true);
        goals = save(act, "Sprint", R.id.goalArchive);
        rv = list(goals.getView(), R.id.goals);
        assertFalse(texts(rv).toString(), texts(rv).contains("Run") || texts(rv).contains("Sprint"));
        rv = toggle(goals, 1);
        // The archived goal keeps its Overdue status and shows its progress as Finished.
        assertEquals(Arrays.asList("Sprint", "Overdue", "Progress: Finished"), texts(rv).subList(0, 3));
        click(row(rv, 0));
        goals = save(act, "Sprint", R.id.goalUnarchive);
        rv = toggle(goals, 0);
        assertTrue(texts(rv).toString(), texts(rv).contains("Sprint"));

        // Swiping the first row removes Read; the snackbar's undo action brings it back.
        swipe(rv, 0);
        assertFalse(texts(list(goals.getView(), R.id.goals)).contains("Read"));
        ManifestActivity shown = act;
        settle("the undo", () -> shown.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        click(act.findViewById(com.google.android.material.R.id.snackbar_action));
        assertTrue(texts(list(goals.getView(), R.id.goals)).contains("Read"));

        // After the restart, the restored Read and the unarchived Sprint are still listed.
        act = restart(act);
        rv = list(shown(act, GoalsFragment.class).getView(), R.id.goals);
        assertTrue(texts(rv).toString(), texts(rv).containsAll(Arrays.asList("Read", "Swim", "Bake", "Write", "Sprint")));
    }

    @Test
    public void aGoalOpenedForEditingIsKeptWhenTheAppDiesThere() throws Exception {
        ManifestActivity act = open("39", null);
        menu(act, R.id.menu_add);
        GoalsFragment goals = save(act, "Paint", 0);
        click(row(list(goals.getView(), R.id.goals), 0));
        shown(act, AddGoalFragment.class);

        // The crash happens while the editor is open, and Paint must still be listed afterward.
        act = crash(act);
        RecyclerView rv = list(shown(act, GoalsFragment.class).getView(), R.id.goals);
        assertTrue(texts(rv).toString(), texts(rv).contains("Paint"));
    }
}
