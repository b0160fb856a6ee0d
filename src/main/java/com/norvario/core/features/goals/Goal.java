package com.norvario.core.features.goals;

import java.io.Serializable;
import java.util.Objects;

/**
 * One goal of the "mygoals" cache. The fragments find a stored goal again by equality against a
 * copy or a deserialized instance, so equals compares the values, not the identity.
 */
public class Goal implements Serializable {

    /**
     * Fixed so goals serialized into the cache still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String task = "";
    /**
     * One of the progress spinner's labels: "Not Started", "Still Improving" or "Finished".
     */
    private String progress = "Not Started";
    /**
     * Due date in epoch milliseconds; -1 means not set yet.
     */
    private long date = -1;
    private String notes = "";

    /**
     * Field-by-field copy; it equals the original until either is changed, and since Strings are
     * immutable a change to one never reaches the other.
     */
    public Goal copy() {
        Goal goal = new Goal();
        goal.task = task;
        goal.progress = progress;
        goal.date = date;
        goal.notes = notes;
        return goal;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Goal)) return false;
        Goal goal = (Goal) o;
        return date == goal.date && Objects.equals(task, goal.task)
                && Objects.equals(progress, goal.progress) && Objects.equals(notes, goal.notes);
    }

    /**
     * Uses the same four fields as equals, so equal goals hash alike; changing a field of a goal
     * held in a hash set changes its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(task, progress, date, notes);
    }
}
