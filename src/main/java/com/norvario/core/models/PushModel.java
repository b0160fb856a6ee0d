/*
 * Push history entry built on OCVItem so it can sit in the same lists. The record constructor
 * copies the push text into both title and push, plus description, summary, channel title, active
 * flag, id, large image links and Spanish, French and Italian translations. The date, imageUrls
 * and summary fields declared here are separate from OCVItem's private fields of those names, so
 * the inherited getters return OCVItem's values, not these.
 */
package com.norvario.core.models;

import com.norvario.model.PushHistoryGetDataPushHistoryItem;
import com.norvario.model.PushHistoryGetDataPushHistoryItemImagesItem;

import java.io.Serializable;
import java.util.ArrayList;

public class PushModel extends OCVItem implements Serializable {
    public String push;

    /**
     * A plain number taken from the record's epoch through intValue, not a Calendar.
     */
    public long date;
    public String channel;
    public ArrayList<String> imageUrls = new ArrayList<>();
    public String summary;
    public String id;
    public int active;

    public PushModel () {
        super();
    }

    public PushModel(PushHistoryGetDataPushHistoryItem item){
        super();
        this.title = item.getPush();
        this.push = this.title;
        this.description = item.getDescription();
        this.date = item.getEpoch().intValue();
        this.channel = item.getChannelTitle();
        this.summary = item.getSummary();
        this.active = item.getActive();
        this.id = item.getId();
        for (PushHistoryGetDataPushHistoryItemImagesItem i : item.getImages()) {
            imageUrls.add(i.getLarge());
        }

        // Fills the inherited maps, taking each title from the translated push text and each body
        // from the translated description.
        if (item.getTranslation() != null) {
            if (item.getTranslation().getEs() != null) {
                lang_content.put(OCVItem.SPANISH, item.getTranslation().getEs().getDescription());
                lang_title.put(OCVItem.SPANISH, item.getTranslation().getEs().getPush());
            }
            if (item.getTranslation().getFr() != null) {
                lang_content.put(OCVItem.FRENCH, item.getTranslation().getFr().getDescription());
                lang_title.put(OCVItem.FRENCH, item.getTranslation().getFr().getPush());
            }
            if (item.getTranslation().getIt() != null) {
                lang_content.put(OCVItem.ITALIAN, item.getTranslation().getIt().getDescription());
                lang_title.put(OCVItem.ITALIAN, item.getTranslation().getIt().getPush());
            }
        }
    }

}
