/*
 * Lists the user's saved notes in a RecyclerView of preview rows, loading them from the activity's
 * transaction cache under the "Notes"/"MyNotes" key. Tapping a row or the Add menu item opens
 * NotesItemFragment, either filled with that note's fields or empty. Before it opens, a pop
 * listener is registered that reloads the cached list and hands it to the adapter, so saves and
 * deletes made in the editor show on return. Each row shows the title, the time and a shortened
 * description.
 */
package com.norvario.core.features.notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.Vector;

public class NotesFragment extends OCVFragment {

    Vector<NotesItem> items;

    BaseAdapter adapter;
    RecyclerView recyclerView;


    @Override
    public void onViewInflated() {
        setHasOptionsMenu(true);

        // Loading starts here and stops at the top of bind, which runs right after the load.
        mAct.startLoading();
        recyclerView = findViewById(R.id.notes_recycler);
        // The cache returns an untyped object, and the cast expects the Vector of NotesItem that
        // NotesItemFragment stores there.
        items = (Vector<NotesItem>) mAct.transactionCoordinator.load("Notes","MyNotes");

        bind();
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.notes_frag;
    }


    private void bind() {

        mAct.stopLoading();
        LinearLayoutManager manager = new LinearLayoutManager(mAct);
        manager.setSmoothScrollbarEnabled(true);
        // The layout manager is set before the adapter is attached to the recycler.
        recyclerView.setLayoutManager(manager);

        adapter = new BaseAdapter<NotesViewHolder, NotesItem> (mAct, recyclerView, items, -69420) {

            @Override
            protected NotesViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                int rid = R.layout.notes_preview;
                NotesViewHolder holder = new NotesViewHolder(LayoutInflater.from(mAct).inflate(rid, parent, false));
                // Rows are not recycled, so each holder keeps the click listener and text set for
                // its own item.
                holder.setIsRecyclable(false);

                return holder;
            }

            @Override
            public void onBind(NotesViewHolder holder, NotesItem item, int position) {
                // Hides the list when there are no notes and shows it otherwise.
                if (items == null || items.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                }else {
                    recyclerView.setVisibility(View.VISIBLE);

                }

                String notes = item.getDesc();
                // A description over 40 characters is cut to its first 39, trimmed and given
                // "...", so a 60-character text shows at most 42 characters, while one of exactly
                // 40 shows in full.
                if (item.getDesc().length() > 40) {
                    notes = item.getDesc().substring(0, 39).trim();
                    notes += "...";
                }

                holder.description.setText(notes);
                holder.title.setText(item.getTitle());
                holder.time.setText(item.getTime());
                // The adapter position at bind time is passed as "place", which the editor uses as
                // an index into its own freshly loaded list, so both rely on the same ordering.
                final int place = holder.getAdapterPosition();


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The presence of "title" and "description" in these args is what puts the
                        // editor into edit mode.
                        BaseFragment f = NotesItemFragment.newInstance(mAct, new OCVArgs(new SerialPair<>("title", item.getTitle()), new SerialPair<>("description", item.getDesc()),
                                new SerialPair<>("time", item.getTime()), new SerialPair<>("place",place), new SerialPair<>("item",item)));
                        // Registered before newFragment, so the reload runs when this particular
                        // editor is popped.
                        mAct.fragmentCoordinator.addOnFragmentPoppedListener(new Delegate() {
                            @Override
                            public void execute() {
                                items = (Vector<NotesItem>) mAct.transactionCoordinator.load("Notes","MyNotes");
                                adapter.setItems(items);
                            }
                        }, f);
                        mAct.fragmentCoordinator.newFragment(f);


                    }
                });

            }



        };



    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add, menu);
        MenuItem edit = menu.findItem(R.id.menu_add);
        // Overrides the title of the inflated menu item.
        edit.setTitle("Add");

        edit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Empty args open the editor in create mode.
                BaseFragment f = NotesItemFragment.newInstance(mAct, new OCVArgs());
                mAct.fragmentCoordinator.addOnFragmentPoppedListener(new Delegate() {
                    @Override
                    public void execute() {
                        items = (Vector<NotesItem>) mAct.transactionCoordinator.load("Notes","MyNotes");
                        adapter.setItems(items);
                    }
                }, f);
                mAct.fragmentCoordinator.newFragment(f);
                return true;
            }
        });
    }



    /**
     * Attaches the activity and stores the args as a Serializable under "args" before the fragment
     * is shown.
     */
    public static BaseFragment newInstance(CoordinatorActivity a, OCVArgs args) {
        BaseFragment fragment = new NotesFragment();
        fragment.setCoordinatorAct(a);
        Bundle b = new Bundle();
        b.putSerializable("args", args);
        fragment.setArguments(b);
        return fragment;
    }

    public static void preCache() {}



    @Override
    public void onClick(View v) {

    }


    class NotesViewHolder extends BaseViewHolder {

        LinearLayout notes;

        TextView title;
        TextView description;
        TextView time;

        int place;

        public NotesViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            // Looks up the title, description and time views that onBind fills.
            title = findViewById(R.id.notes_title);
            description = findViewById(R.id.notes_desc);
            time = findViewById(R.id.notes_time);
        }
    }

}
