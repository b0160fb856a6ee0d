/*
 * Orders OCVItems by String.compareTo on their titles, which is case-sensitive and compares UTF-16
 * code units.
 */
package com.norvario.core.features.contacts;

import com.norvario.core.models.OCVItem;

import java.util.Comparator;

public class ContactsComparator implements Comparator<OCVItem> {
    @Override
    public int compare(OCVItem contact1, OCVItem contact2) {
        // Sort by title
        return contact1.getTitle().compareTo(contact2.getTitle());
    }
}
