/*
 * Shows the user's goals in a RecyclerView and switches between active and archived goals with a
 * two-position toggle, storing both lists through the activity's transaction coordinator under
 * "mygoals". The adapter is bound to the shared current vector, which is cleared and refilled from
 * active or archived whenever the toggle changes or the fragment resumes. Swiping a row left
 * removes the goal from current and from its source list, writes both lists back and offers an
 * undo snackbar. Tapping a row or the add menu item opens AddGoalFragment with arguments, and
 * onPause writes both lists again.
 */
package com.norvario.core.features.goals;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.OCVToggleSwitch;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class GoalsFragment extends OCVFragment{

    RecyclerView recyclerView;
    Vector<Goal> active = new Vector<>();
    Vector<Goal> archived = new Vector<>();
    /**
     * The adapter is built with this vector, and every refresh clears and refills it in place
     * before notifying the adapter, so this instance is never replaced.
     */
    Vector<Goal> current = new Vector<>();
    OCVToggleSwitch toggleSwitch;

    int adapterPosition;

    /**
     * Writes both lists under the "mygoals" group. Each write has its own try, so a failure on
     * active still lets archived be written, and any exception is dropped without notice.
     */
    public void cache(){
        try {
            mAct.transactionCoordinator.cache("mygoals", "active", active);
        }catch(Exception e){}
        try {
            mAct.transactionCoordinator.cache("mygoals", "archived", archived);
        }catch (Exception e){}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Without this flag onCreateOptionsMenu is not called and the add item never appears.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewInflated(){
        recyclerView = (RecyclerView) findViewById(R.id.goals);
        toggleSwitch = (OCVToggleSwitch) findViewById(R.id.goals_options);

        try {
            // If nothing is stored and load returns null, addAll throws and the catch skips the
            // empty-message update. The null active is then handled by the visibility checks near
            // the end of this method.
            active = (Vector<Goal>) mAct.transactionCoordinator.load("mygoals", "active");
            current.addAll(active);
            findViewById(R.id.no_cur_goals).setVisibility(current == null || current.size() == 0 ? View.VISIBLE : View.GONE);
        }catch(Exception w){}

        BaseAdapter adapter = new BaseAdapter<GoalViewHolder, Goal>(mAct, recyclerView, current, R.layout.goal) {
            @Override
            protected GoalViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new GoalViewHolder(getView(parent));
            }

            @Override
            public void onBind(GoalViewHolder holder, final Goal item, int position) {

                // Formats the goal date as month/day/year with English month handling, whatever
                // the device locale.
                SimpleDateFormat sf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The edit screen gets the goal, whether the active tab (position 0) is
                        // showing, and that tab's list. adFeed is taken from this fragment's
                        // arguments only when extend is set, otherwise null is sent.
                        BaseFragment bf = AddGoalFragment.newInstance(mAct, new OCVArgs(
                                new SerialPair("title", "Edit Goal"),
                                new SerialPair("goal", item),
                                new SerialPair("active", toggleSwitch.checkedPosition == 0),
                                new SerialPair("list", toggleSwitch.checkedPosition == 0 ? active : archived),
                                new SerialPair("adFeed", GoalsFragment.this.extend ? (Serializable) arguments.get("adFeed") : null),
                                new SerialPair("extend", GoalsFragment.this.extend)
                        ));

                        mAct.fragmentCoordinator.newFragment(bf);
                    }
                });

                holder.title.setText(item.getTask());
                holder.progress.setText("Progress: " + item.getProgress());
                holder.date.setText("Date: " + sf.format(new Date(item.getDate())));

                // Both instants become DateTimes in the default zone and then LocalDates, so time
                // of day is ignored. A goal due at 23:59 today counts as 0 ("Today") even when
                // checked at 00:01.
                Date date = new Date();
                Date date2 = new Date(item.getDate());
                final DateTime start = new DateTime(date);
                final DateTime end = new DateTime(date2);

                int daysBetween = Days.daysBetween(start.toLocalDate(), end.toLocalDate()).getDays();

                // Days.daysBetween counts calendar days from today to the goal date; for example a
                // date on the next calendar day gives 1 (Tomorrow) and one on the previous gives -1
                // (Yesterday).
                if(daysBetween < -1) {
                    holder.status.setText("Overdue");
                    updateBG(holder.status, Color.parseColor("#F12023"));
                }
                else if(daysBetween == -1) {
                    holder.status.setText("Yesterday");
                    updateBG(holder.status, Color.parseColor("#F12023"));
                }
                else if(daysBetween == 0) {
                    holder.status.setText("Today");
                    updateBG(holder.status, Color.parseColor("#F12023"));
                }
                else if(daysBetween == 1) {
                    holder.status.setText("Tomorrow");
                    updateBG(holder.status, Color.parseColor("#F12023"));
                }
                else if(daysBetween <= 10) {
                    // Any gap from 2 to 10 days keeps the same red as the near cases, for example
                    // 7 gives "7 days away" in red.
                    holder.status.setText(daysBetween + " days away");
                    updateBG(holder.status, Color.parseColor("#F12023"));
                }
                else if(daysBetween <= 100) {
                    // From 11 to 100 days the badge turns gold, for example 50 gives "50 days
                    // away".
                    holder.status.setText(daysBetween + " days away");
                    updateBG(holder.status, Color.parseColor("#FFD700"));
                }
                else {
                    // More than 100 days ahead, for example 150, gives a green badge.
                    holder.status.setText(daysBetween + " days away");
                    updateBG(holder.status, Color.parseColor("#8bc34a"));
                }

            }

            public void updateBG(View v, int color){
                // mutate() gives this row its own drawable state, so the tint does not spread to
                // other rows built from the same background resource. SRC_ATOP colours only the
                // background's opaque pixels, which keeps its shape.
                Drawable background = v.getBackground().mutate();
                background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                v.setBackground(background);

            }


        };

        // Allows only left swipes and no drag directions; onMove returns false, so rows can't be
        // reordered.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position and tab are captured now so the undo can put the goal back at the
                // same row and in the same list, even if the user has switched tabs meanwhile.
                final int position = viewHolder.getAdapterPosition();
                final int tab = toggleSwitch.checkedPosition;

                final Goal goal = current.get(viewHolder.getAdapterPosition());

                // Vector.remove(Object) drops the first element equal to goal. The source list is
                // chosen by the tab that is showing.
                current.remove(goal);
                adapterPosition--;
                if(toggleSwitch.checkedPosition == 1)
                    archived.remove(goal);
                else
                    active.remove(goal);

                recyclerView.getAdapter().notifyItemRemoved(position);
                // Rebinds the rows from the removed position onward, so views below the gap show
                // their shifted items.
                recyclerView.getAdapter().notifyItemRangeChanged(position, current.size());

                // Saves right away so the removal sticks even if the undo is never used.
                cache();

                if(toggleSwitch.checkedPosition == 0)
                    findViewById(R.id.no_cur_goals).setVisibility(active == null || active.size() == 0 ? View.VISIBLE : View.GONE);
                else
                    findViewById(R.id.no_arc_goals).setVisibility(archived == null || archived.size() == 0 ? View.VISIBLE : View.GONE);

                // The closure keeps goal, tab and position. Undo appends the goal to the end of
                // its list but puts it back in current at its old index. A goal restored at index
                // 2 of 5 shows at index 2 now, but last after the list is next reloaded from
                // storage.
                mAct.displaySnackbar("Removed " + goal.getTask() + " from the list.", new OCVSnackbarPackage("Undo", new Delegate() {
                    @Override
                    public void execute() {
                        if(tab == 0)
                            active.add(goal);
                        else
                            archived.add(goal);
                        // When the other tab is showing, only the stored list is updated here.
                        // Toggling back reloads it from storage, which already holds the goal
                        // because cache() runs below.
                        if(toggleSwitch.checkedPosition == tab) {
                            current.add(position, goal);
                            recyclerView.getAdapter().notifyItemInserted(position);
                        }
                        cache();
                    }
                }));
            }


        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        toggleSwitch.setOnChangeListener(new ToggleSwitch.OnChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position) {

                try{
                    // The adapter sees current, so it must be emptied before the newly selected
                    // list is copied in.
                    current.clear();
                }catch(Exception e){
                    System.out.println(e);
                }

                if(position == 0){
                    findViewById(R.id.no_arc_goals).setVisibility(View.GONE);
                    // Each toggle reloads from storage, so the tab shows what cache() last wrote.
                    // A null result leaves current empty and shows the empty message.
                    active = (Vector<Goal>) mAct.transactionCoordinator.load("mygoals", "active");
                    findViewById(R.id.no_cur_goals).setVisibility(active == null || active.size() == 0 ? View.VISIBLE : View.GONE);
                    if(active != null)
                        current.addAll(active);

                }else{
                    findViewById(R.id.no_cur_goals).setVisibility(View.GONE);
                    archived = (Vector<Goal>) mAct.transactionCoordinator.load("mygoals", "archived");
                    findViewById(R.id.no_arc_goals).setVisibility(archived == null || archived.size() == 0 ? View.VISIBLE : View.GONE);
                    if(archived != null)
                        current.addAll(archived);
                }

                adapter.notifyDataSetChanged();

            }
        });

        // Sets the starting state: the archived message is hidden, the first tab is selected, and
        // the active-list message is then recomputed from the current contents.
        findViewById(R.id.no_arc_goals).setVisibility(View.GONE);
        findViewById(R.id.no_cur_goals).setVisibility(active == null || active.size() == 0 ? View.VISIBLE : View.GONE);
        toggleSwitch.setCheckedPosition(0);
        findViewById(R.id.no_cur_goals).setVisibility(current == null || current.size() == 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void setLayoutID(){
        layoutID = R.layout.my_goals;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Reloads only the tab that is showing, and a missing stored list becomes an empty vector
        // so later swipes and undo never touch null.
        if(toggleSwitch.checkedPosition == 0){
            active = (Vector<Goal>) mAct.transactionCoordinator.load("mygoals", "active");
            if(active == null)
                active = new Vector<>();
            current.clear();
            current.addAll(active);
            findViewById(R.id.no_cur_goals).setVisibility(active == null || active.size() == 0 ? View.VISIBLE : View.GONE);
        }
        else{
            archived = (Vector<Goal>) mAct.transactionCoordinator.load("mygoals", "archived");
            if(archived == null)
                archived = new Vector<>();
            current.clear();
            current.addAll(archived);
            findViewById(R.id.no_arc_goals).setVisibility(archived == null || archived.size() == 0 ? View.VISIBLE : View.GONE);
        }

        recyclerView.getAdapter().notifyDataSetChanged();

    }

    @Override
    public void onPause(){
        super.onPause();
        // Saves both lists whenever the fragment leaves the foreground.
        cache();
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        TypedValue tv = new TypedValue();
        // With resolveRefs true, tv.data holds the resolved theme foreground colour, which is used
        // to tint the menu icons.
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, tv, true);
        int color = tv.data;

        MaterialMenuInflater.with(getContext())
                .setDefaultColor(color)
                .inflate(R.menu.menu_add, menu);

        menu.findItem(R.id.menu_add).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The archived flag is true when the second tab is showing, so the add screen
                // knows which list the new goal is meant for.
                mAct.fragmentCoordinator.newFragment(AddGoalFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", "Add Goal"),
                        new SerialPair("archived", toggleSwitch.checkedPosition != 0)
                )));

                // Returning false leaves the click unconsumed, so normal menu-item handling still
                // runs after this listener.
                return false;
            }
        });

    }

    /**
     * Holds the four text views of one goal row; bindViews looks them up by id within the row
     * view.
     */
    public class GoalViewHolder extends BaseViewHolder{

        public TextView title;
        public TextView date;
        public TextView progress;
        public TextView status;

        public GoalViewHolder(View v){
            super(v);
        }

        @Override
        public void bindViews() {
            title = (TextView) findViewById(R.id.goal_title);
            date = (TextView) findViewById(R.id.goal_date);
            progress = (TextView) findViewById(R.id.goal_progress);
            status = (TextView) findViewById(R.id.goal_status);
        }
    }

    /**
     * Wraps the OCVArgs in a Bundle under "args" and attaches the coordinator activity before
     * returning the fragment.
     */
    public static BaseFragment newInstance(CoordinatorActivity activity, OCVArgs arguments){
        BaseFragment basefragment = new GoalsFragment();
        basefragment.setCoordinatorAct(activity);
        Bundle b = new Bundle();
        b.putSerializable("args", arguments);
        basefragment.setArguments(b);
        return basefragment;
    }
}
