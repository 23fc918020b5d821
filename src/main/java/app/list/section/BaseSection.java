/*
 * Keeps the items of one list section: itemsById maps ids to items, and itemIds holds the ids
 * shown, in order. insertSorted keeps itemIds in compareItems order and limit caps its length.
 * flatten wraps the items in ListEntry rows: an optional header (headerItem or placeholderItem)
 * first, the trailer right after it, then the items, then the footer. getItemCount, getItemAt,
 * getIdAt and indexOf map row positions back to these parts using the same header and trailer
 * offsets. limit is -1 for no cap, 0 for collapsed (items hidden) and positive for a cap. Flags
 * with their data filter items through matchesFlags on insert and in rebuild.
 */
package app.list.section;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.listing.Adapter;
import app.util.AppUtils;

/**
 * In the UI, this section is represented as a contiguous subset of the entire list of elements.
 * A section can be collapsed, enabled or disabled.
 */

public abstract class BaseSection extends Competition implements Section {
    /**
     * Guards the item collections and flags; CompositeSection uses its own childrenLock instead.
     */
    Adapter adapter = null;

    /**
     * Reused list that flatten clears and refills on each call; getEntries hands out a copy of it.
     */
    private volatile ArrayList entries = new ArrayList();
    protected Object lock = new Object();
    /**
     * Header row item; when null, a header row falls back to placeholderItem. headerPosition
     * becomes the header's second ListEntry value.
     */
    volatile Competition headerItem;
    volatile int headerPosition;
    /**
     * Ids of the visible items in display order. The list can be shorter than itemsById, because
     * limit trims it and flags filter it, while the map keeps every inserted item.
     */
    public volatile ArrayList itemIds = new ArrayList();
    public volatile HashMap itemsById = new HashMap();
    public volatile PlaceholderItem placeholderItem = null;
    /**
     * setTrailer only creates trailerItem; this flag is what makes the trailer row count and
     * appear.
     */
    public volatile boolean hasTrailer;
    protected volatile boolean hasHeader = false;
    volatile PlaceholderItem footerItem = null;
    protected volatile boolean hasFooter = false;
    protected volatile boolean enabled = true;
    volatile Competition trailerItem;
    /**
     * Bitmask of active filters; flagData stores the extra data for each flag bit, keyed by that
     * bit.
     */
    private volatile int flags = 0;
    private volatile HashMap flagData = new HashMap();
    public volatile int limit = -1;


    // Test to see if an item even belongs in this section
    @Override
    public boolean accepts(Competition item) {
        // The default accepts every item; CompositeSection asks this to decide whether to insert
        // an item into a child or remove it.
        return true;
    }

    @Override
    public int getType() {
        return 5;
    }

    // Setting Section properties
    public void setFooter(String text, int dataCount) {
        this.hasFooter = true;
        if (this.footerItem == null) {
            this.footerItem = new PlaceholderItem(-101, text, dataCount);
        } else {
            this.footerItem.text = text;
            this.footerItem.count = dataCount;
        }
    }

    public void setFooterWithAdapter(String text, int dataCount, Adapter adapter) {
        setFooter(text, dataCount);
        this.adapter = adapter;
    }

    /**
     * The id argument is used only when the placeholder is first created; later calls keep the
     * original id and replace only the styled text and count.
     */
    public void setPlaceholder(int id, SpannableStringBuilder text, int count) {
        hasHeader = true;
        if (placeholderItem == null) {
            placeholderItem = new PlaceholderItem(id, text, count);
        } else {
            placeholderItem.spannedText = text;
            placeholderItem.count = count;
        }
    }

    /**
     * Replaces only the plain text, so a spannedText set earlier stays and still wins in bindText.
     */
    public void setPlaceholder(int id, String text, int count) {
        hasHeader = true;
        if (placeholderItem == null) {
            placeholderItem = new PlaceholderItem(id, text, count);
        } else {
            placeholderItem.text = text;
            placeholderItem.count = count;
        }
    }

    /**
     * A non-null headerItem takes precedence over placeholderItem in flatten, getItemAt and
     * getIdAt.
     */
    public void setHeader(Competition item) {
        this.hasHeader = true;
        this.headerItem = item;
        this.headerPosition = 0;
    }

    public void setHeaderAt(Competition item, int index) {
        setHeader(item);
        this.headerPosition = index;
    }

    /**
     * Does nothing until a placeholder exists, so call it after setPlaceholder.
     */
    public void setPlaceholderData(Object data) {
        if (placeholderItem != null) {
            placeholderItem.setTag(data);
        }
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public void setTrailer(int trailerId) {
        synchronized (lock) {
            trailerItem = new Competition();
            trailerItem.id = trailerId;
        }
    }

    public void setEnabled(boolean enabled) {
        synchronized (lock) {
            this.enabled = enabled;
        }
    }

    public void showFooter() {
        synchronized (lock) {
            this.hasFooter = true;
        }
    }

    /**
     * Removes the cap and rebuilds itemIds from itemsById, because insertSorted dropped ids past
     * the cap and skipped every insert while collapsed.
     */
    public void resetLimit() {
        synchronized (lock) {
            limit = -1;
            rebuild();
        }
    }

    /**
     * Any cap counts as limited, so a limit of 3 toggles to -1 (uncapped), and -1 toggles to 0
     * (collapsed).
     */
    public void toggleLimit() {
        synchronized (lock) {
            if (limit == -1) {
                collapse();
            } else {
                resetLimit();
            }
        }
    }

    /**
     * A result above 0 places item1 after item2. The default of 1 means insertSorted never finds a
     * slot and appends, giving insertion order.
     */
    public int compareItems(Competition item1, Competition item2) {
        return 1;
    }

    /**
     * As a side effect, refreshes dataCount on the placeholder and footer. Example: 3 items with a
     * header and a footer gives 5. No items gives 0 even with a header, unless limit is 0; then
     * only the extras are counted, for example 2.
     */
    @Override
    public int getItemCount() {
        synchronized (lock) {
            if (this.enabled == false) {
                return 0;
            }
            int count = itemIds.size();
            if (placeholderItem != null) {
                placeholderItem.dataCount = count;
            }
            if (footerItem != null) {
                footerItem.dataCount = count;
            }
            int numOfExtras = 0;

            if (hasHeader) numOfExtras++;
            if (hasFooter) numOfExtras++;
            if (hasTrailer) numOfExtras++;

            if (limit == 0 && numOfExtras > 0) {
                return numOfExtras;
            }

            if (count != 0) {
                count += numOfExtras;
            }
            return count;
        }
    }

    @Override
    public void removeItem(Competition item) {
        synchronized (lock) {
            if (itemIds.contains(item.id)) {
                // Removes by index, since itemIds.remove called with an int id would treat the id
                // as a position.
                itemIds.remove(itemIds.indexOf(item.id));
            }
            itemsById.remove(item.id);
        }
    }

    @Override
    public ArrayList flatten() {
        synchronized (lock) {
            entries.clear();
            // A collapsed section still flattens its header, footer and trailer rows even with no
            // items.
            if (enabled == false || (limit != 0 && itemIds.size() == 0 && !this.hasTrailer)) {
                return entries;
            }

            if (hasHeader) {
                Competition tempHeader = null;
                int pos = 0;
                if (headerItem != null) {
                    tempHeader = headerItem;
                    pos = headerPosition;
                } else if (placeholderItem != null) {
                    tempHeader = placeholderItem;
                }
                if (tempHeader != null) {
                    ListEntry entry = new ListEntry(tempHeader, pos);
                    entry.source = adapter;
                    entries.add(entry);
                }
            }

            // Add items unless collapsed, up to the limit
            if (limit != 0) {
                int count = 0;
                Iterator it = itemIds.iterator();
                while (it.hasNext()) {
                    // A second cap on top of the one insertSorted keeps on itemIds.
                    if (limit != -1 && count == limit)
                        break;
                    count ++;

                    Competition item = (Competition) itemsById.get(it.next());
                    // Item rows carry 2 as their second ListEntry value, the footer 1 and the
                    // trailer 3.
                    ListEntry entry = new ListEntry(item, 2);
                    entry.source = adapter;
                    entries.add(entry);
                }
            }

            if (hasFooter) {
                ListEntry entry = new ListEntry(footerItem, 1);
                // The footer is appended at the end before the trailer is added; once the trailer
                // goes in, the footer stays last.
                entries.add(entry);
            }

            if (hasTrailer) {
                ListEntry entry = new ListEntry(trailerItem, 3);
                // Inserted at index 0 or 1, right after the header. Example: header, A, B, footer
                // becomes header, trailer, A, B, footer.
                entries.add(getHeaderCount(), entry);
            }
            return entries;
        }
    }

    @Override
    public void clear() {
        // Only the items are dropped; flags, limit and header, footer and trailer settings stay.
        synchronized (lock) {
            itemIds.clear();
            itemsById.clear();
        }
    }

    @Override
    public Adapter getAdapterAt(int position) {
        // One adapter serves every row of a leaf section, whatever the position.
        return adapter;
    }

    /**
     * Items stay in itemsById and itemIds and are only hidden; inserts are skipped while
     * collapsed, so resetLimit has to rebuild.
     */
    @Override
    public void collapse() {
        synchronized (lock) {
            this.limit = 0;
            this.hasFooter = false;
        }
    }

    /**
     * Returns the id of the row's item: the footer's id; the headerItem's id, or -100 when the
     * header row is a placeholder; -101 for the trailer. Other rows index itemIds after the header
     * and trailer are subtracted. Example: with a header and a trailer, row 3 maps to itemIds
     * index 1.
     */
    @Override
    public long indexOf(int position) {
        synchronized (lock) {
            if (hasFooter && position == getFooterIndex()) {
                return footerItem.id;
            } else if (hasHeader && position == 0) {
                return (headerItem != null) ? headerItem.id : -100;
            } else if (hasTrailer && position == getHeaderCount()) {
                return -101;
            }

            if (hasHeader && position > 0) {
                position -= 1;
            }

            if (hasTrailer && position > 0) {
                position -= 1;
            }

            if (position == itemIds.size() || position == itemsById.size()) {
                AppUtils.logDebug("???????????????????");
            }

            int id = (Integer) itemIds.get(position);
            return id;
        }
    }

    @Override
    public void insertItem(Competition item) {
        // The map is updated first. A repeated id returns here, with the new object replacing the
        // old in the map while its place in itemIds stays unchanged.
        synchronized (lock) {
            // Filter duplicates
            if (itemsById.put(item.id, item) != null) {
                return;
            }

            // Items rejected by the flags stay in itemsById, so a rebuild after the flags change
            // can show them.
            if (hasFlags()) {
                if (!matchesFlags(item, flagData))
                    return;
            }

            insertSorted(item);
        }
    }

    @Override
    public ArrayList getEntries() {
        // Copies the list built by the last flatten call; it does not flatten again.
        synchronized (lock) {
            ArrayList tList = new ArrayList();
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                ListEntry item = (ListEntry) it.next();
                tList.add(item);
            }
            return tList;
        }
    }

    /**
     * Scans itemIds and inserts before the first item for which compareItems returns 0 or less.
     * When the cap is full, the last id is dropped first. Example: limit 3, [a,b,c], and a new
     * item that fits at index 1 gives [a,new,b]. An item sorting after all others is dropped when
     * the list is full. Dropped ids remain in itemsById.
     */
    public void insertSorted(Competition item) {
        synchronized (lock) {
            if (limit == 0) {
                return;
            }
            if (itemIds.size() == 0) {
                itemIds.add(item.id);
            } else {
                boolean inserted = false;
                for (int i = 0; i < itemIds.size(); i++) {
                    int x = compareItems(item, (Competition) itemsById.get(itemIds.get(i)));
                    if ( x > 0) {
                        continue;
                    } else {
                        if (limit != -1) {
                            if (itemIds.size() == limit) {
                                itemIds.remove((limit - 1));
                            }
                        }

                        itemIds.add(i, item.id);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    if (limit == -1
                            || itemIds.size() < limit) {
                        itemIds.add(item.id);
                    }
                }
            }
        }
    }

    public void rebuild() {
        synchronized (lock) {
            itemIds.clear();
            // HashMap order is unspecified, so with the default compareItems the rebuilt order
            // follows map iteration, not the original insertion order.
            Iterator it = itemsById.entrySet().iterator();
            Map.Entry<Integer, Competition> pairs = null;
            while (it.hasNext()) {
                pairs = (Map.Entry<Integer, Competition>) it.next();
                Competition item = pairs.getValue();
                if (matchesFlags(item, flagData)) {
                    insertSorted(item);
                }
            }
        }
    }

    /**
     * The default accepts everything; subclasses read their filter data from the options map.
     */
    public boolean matchesFlags(Competition item, HashMap options) {
        return true;
    }

    /**
     * Row layout example with a header, a trailer, a footer and 2 items: header 0, trailer 1,
     * items 2 and 3, footer 4. The header and footer rows get dataCount refreshed before they are
     * returned.
     */
    public Competition getItemAt(int position) {
        synchronized (lock) {
            int offset = 0;
            if (hasHeader) {
                offset++;
            }

            if (hasTrailer) {
                offset++;
            }

            if (hasFooter) {
                offset++;
            }

            if (position < 0 || position > (itemIds.size() + offset)) {
                return null;
            }

            if (hasHeader && position == 0) {
                if (headerItem != null) {
                    return headerItem;
                } else if (placeholderItem != null) {
                    placeholderItem.dataCount = itemIds.size();
                    return placeholderItem;
                }
            } else if (hasFooter && position == getFooterIndex()) {
                footerItem.dataCount = itemIds.size();
                return footerItem;
            } else if (hasTrailer && position == getHeaderCount()) {
                return trailerItem;
            }

            offset = 0;
            if (hasHeader)
                offset++;
            if (hasTrailer)
                offset++;

            position -= offset;

            int id = (Integer) itemIds.get(position);
            return (Competition) itemsById.get(id);
        }
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Row just after the items, counting the header and trailer but not the footer itself. It
     * takes no lock; the callers shown call it while holding lock.
     */
    public int getFooterIndex() {
        int pos = 0;
        if (hasHeader)
            pos++;
        if (hasTrailer)
            pos++;
        return pos + itemIds.size();
    }

    public int getIdAt(int position) {
        synchronized (lock) {
            int offset = 0;
            if (hasHeader) {
                offset++;
            }
            if (hasTrailer) {
                offset++;
            }
            if (hasFooter) {
                offset++;
            }

            if (position < 0 || position > (itemIds.size() + offset)) {
                return -1;
            }

            if (hasHeader && position == 0) {
                if (headerItem != null) {
                    return headerItem.id;
                }
                return placeholderItem.id;
            } else if (hasTrailer && position == getHeaderCount()) {
                return trailerItem.id;
            }
            // As in getItemAt, the header and trailer offset is subtracted here before
            // indexing itemIds.
            position -= getHeaderCount();
            if (hasTrailer) {
                position--;
            }
            return ((Integer) itemIds.get(position));
        }
    }

    public int indexOfItem(Competition item) {
        // An index into itemIds, not a row position: there is no header or trailer offset. Returns
        // -1 when the item is hidden or absent.
        return this.itemIds.indexOf(item.id);
    }

    public int getHeaderCount() {
        // Counts only the header; the trailer is placed after this many rows.
        return hasHeader ? 1 : 0;
    }

    public void hideFooter() {
        synchronized (lock) {
            hasFooter = false;
        }
    }

    public boolean hasFlags() {
        // When non-zero, insertItem passes each new item through matchesFlags.
        return this.flags != 0;
    }

    public boolean hasFlag(int flag) {
        synchronized (lock) {
            // True only when every bit of flag is set, so a flag of 0 is always true.
            if ((getFlags() & flag) == flag) {
                return true;
            }
            return false;
        }
    }

    /**
     * Clears the bits and the data stored under this exact key. It does not rebuild, so items
     * already shown stay until rebuild runs.
     */
    public void clearFlag(int flag) {
        synchronized (lock) {
            this.flags &= ~flag;
            if (flagData.containsKey(flag)) {
                flagData.remove(flag);
            }
        }
    }

    /**
     * Affects only later inserts until rebuild reapplies the filter.
     */
    public void addFlags(int flags) {
        synchronized (lock) {
            this.flags = (this.flags | flags);
        }
    }

    public void addFlagData(int flag, Object data) {
        synchronized (lock) {
            flags |= flag;
            flagData.put(flag, data);
        }
    }
}
