/*
 * A RecyclerView adapter base that keeps a full item list alongside a filtered list, leaving row
 * creation and binding to subclasses. Until filter is first called, rows come from
 * unfilteredItems; after that, they come from items, which filter rebuilds with inFilter (by
 * default every item passes). add, remove and clearItems update both lists and send per-row
 * notifications. filter and setItems refresh the whole list. getItemCount also reports through
 * hooks whether the list is empty or not.
 */
package com.norvario.core.base.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Vector;

public abstract class BaseAdapter<ViewHolder extends BaseViewHolder, ItemType> extends RecyclerView.Adapter<ViewHolder> {

    public Vector<ItemType> items = new Vector<>();
    protected Vector<ItemType> unfilteredItems;
    private boolean filtered = false;
    private String filter;
    private Context context;
    private int layoutId;

    public BaseAdapter(Context context, RecyclerView recyclerView, Vector<ItemType> unfilteredItems, int layoutId) {
        // The adapter registers itself with the view, so callers need not call setAdapter. items
        // starts as a separate copy of the given vector, so the two lists stay in step only
        // through this class's methods.
        recyclerView.setAdapter(this);
        this.unfilteredItems = unfilteredItems;
        if(unfilteredItems != null)
            items.addAll(unfilteredItems);
        this.layoutId = layoutId;
        this.context = context;
    }

    protected View inflate(int layoutId, ViewGroup parent){
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return instantiateViewHolder(parent, i);
    }

    /**
     * Unlike inflate(int, ViewGroup), this uses the layout id given to the constructor. Neither
     * attaches the view to its parent, because RecyclerView attaches rows itself.
     */
    protected View getView(ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The filtered flag decides which list position i refers to. The same choice is made in
        // remove and getItemCount, so positions stay consistent.
        ItemType item = (filtered ? items : unfilteredItems).get(i);
        onBind(viewHolder, item, i);
    }

    public abstract void onBind(ViewHolder viewHolder, ItemType item, int position);


    protected abstract ViewHolder instantiateViewHolder(ViewGroup viewGroup, int type);


    protected void onEmpty() {}

    protected void onNonEmpty() {}


    /**
     * Once called, filtered stays true for good. items is replaced by a new vector rather than
     * cleared, so a vector obtained earlier from getItems no longer reflects what is shown.
     */
    public void filter(String contains) {
        filtered = true;
        this.items = new Vector<>();
        this.filter = contains;
        for(ItemType item : unfilteredItems)
            if(inFilter(item, contains))
                items.add(item);
        notifyDataSetChanged();
    }


    protected boolean inFilter(ItemType itemType, String filter) {
        return true;
    }

    public void remove(ItemType item) {
        // The index is taken from the shown list before removal so the notification points at the row that
        // disappeared; an item that is not shown is not notified.
        int index = (filtered ? items : unfilteredItems).indexOf(item);
        items.remove(item);
        unfilteredItems.remove(item);
        if(index >= 0)
            notifyItemRemoved(index);
    }

    /**
     * The new item is tested against the last filter string, which is null if filter was never
     * called. Subclasses that override inFilter must therefore accept null.
     */
    public void add(ItemType newItem) {
        unfilteredItems.add(newItem);
        if(inFilter(newItem, filter)) {
            // after setItems both lists are the same vector
            if(items != unfilteredItems)
                items.add(newItem);
            notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Iterates over a copy because remove changes items during the loop. Each removal sends its
     * own notification.
     */
    public void clearItems() {

        for(ItemType item : new Vector<>(items))
            remove(item);
    }

    public Vector<ItemType> getItems() {
        return items;
    }

    /**
     * Both fields now refer to the given vector, but the filtered flag keeps its value.
     */
    public void setItems(Vector<ItemType> items) {

        this.items    = items;
        unfilteredItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows. The hooks run on every count query, which RecyclerView
        // makes often, so they should stay cheap.
        int itemCount = ((filtered ? items : unfilteredItems) != null ? (filtered ? items : unfilteredItems).size() : 0);
        if(itemCount == 0)
            onEmpty();
        else
            onNonEmpty();
        return itemCount;
    }
}
