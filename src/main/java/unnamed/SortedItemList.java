/*
 * A labelled list of NameEntry objects ordered by lowercased display name. insertSorted keeps that
 * order on each insert, and find matches entries by the same case-insensitive display name. The
 * backing Vector is created lazily, so size, remove and find all treat a null vector as empty.
 */
package unnamed;

import java.util.Vector;

/*
 SortedItemList.java:
 list of entries kept in order of their display names
 */
public class SortedItemList extends Labeled {

    public SortedItemList(String s) {
        super(s);
    }

    /*
     * item vector
     */
    private Vector items;

    public Vector getItems() {
        return items;
    }

    /**
     * Does nothing while the list has never been filled.
     */
    public void remove(Object item) {
        if (items != null) {
            items.removeElement(item);
        }
    }

    /*
     * number of items, 0 while the list is empty
     */
    public int size() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Linear scan that returns the first entry whose display name equals the given one ignoring
     * case, or null.
     */
    public NameEntry find(NameEntry item) {
        NameEntry result;
        if (items != null) {
            for (int i = 0, j = items.size(); i < j; i++) {
                result = (NameEntry) items.elementAt(i);
                if (result.matches(item)) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Appends in the given order with no sorting or duplicate check, so the list stays ordered
     * only if toAdd already is and follows the current entries.
     */
    public void addAll(Vector toAdd) {
        if (items == null) {
            items = new Vector(50);
        }

        for (int k = 0; k < toAdd.size(); k++) {
            items.addElement(toAdd.elementAt(k));
        }
    }

    /**
     * insertSorted inserts a NameEntry before the first item whose display
     * name is not smaller, ignoring case; other objects are ignored.
     */
    public void insertSorted(Object item) {
        // Example: with "amy" and "bob" stored, "Bea" compares after "amy" and before "bob", so it
        // lands at index 1. An equal name goes before the existing one, and a name larger than all
        // goes at the end.
        String next;
        if ((item instanceof NameEntry)) {
            if (items == null) {
                items = new Vector(50);
            }
            boolean added = false;
            final NameEntry val = (NameEntry) item;
            final int c = items.size();
            if (c == 0) {
                items.addElement(item);
            } else {
                for (int i = 0; i < c; i++) {
                    next = ((NameEntry) items.elementAt(i))
                            .getDisplayName().toLowerCase();
                    if (val.getDisplayName().toLowerCase().compareTo(next) <= 0) {
                        items.insertElementAt(item, i);
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    items.addElement(item);
                }
            }
        }
    }
}
