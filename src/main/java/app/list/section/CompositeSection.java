/*
 * Builds a section from child sections whose rows follow this section's own optional header in
 * child order, with an optional footer appended last. locatePosition maps a row to a child by
 * subtracting the row counts of the enabled children before it. findSectionAt, getAdapterAt and
 * indexOf use it to reach the child, and through composite children the nested section, that owns
 * a row. Inserts, removals, clear and collapse are passed to the children; insertItem sends an
 * item to the children that accept it and removes it from the others. childrenLock guards the
 * child list, and a positive limit caps the rows taken from children.
 */
package app.list.section;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

import app.listing.Adapter;

public abstract class CompositeSection extends BaseSection {

    /**
     * setAdapter stores here instead of in the inherited adapter. This adapter serves the header
     * and footer rows and is the fallback for child rows.
     */
    Adapter ownAdapter;

    /**
     * Rebuilt by each flatten call; getFooterIndex, locatePosition and getAdapterAt rely on its
     * size from the last flatten.
     */
    private volatile ArrayList flatItems = new ArrayList();
    private volatile ArrayList childSnapshot;
    public Object childrenLock = new Object();

    /**
     * Child order is row order.
     */
    private volatile ArrayList children = new ArrayList();

    Activity activity = null;

    @Override
    public void setAdapter(Adapter adapter) {
        this.ownAdapter = adapter;
    }

    /**
     * position is an index into the child list, not a row.
     */
    public void insertChild(int position, Section child) {
        synchronized (childrenLock) {
            this.children.add(position, child);
        }
    }

    public void addChild(Section child) {
        synchronized (childrenLock) {
            children.add(child);
        }
    }

    /**
     * Checks direct children only and returns the first match.
     */
    public Section findChildById(int sectionId) {
        synchronized (childrenLock) {
            for (Object aChildren : this.children) {
                Section child = (Section) aChildren;
                if (child.getMyId() == sectionId) {
                    return child;
                }
            }
            return null;
        }
    }

    /**
     * After the header is subtracted, the child owning the row is found and searched in turn when
     * it is composite. For a leaf child the cast throws and the child itself is returned. When
     * locatePosition finds nothing, the resulting exception is caught too and null is returned.
     */
    public Section findSectionAt(int position) {
        synchronized (childrenLock) {
            if (hasHeader) {
                position -= 1;
            }

            Position2 pos = this.locatePosition(position);

            try {
                return ((CompositeSection) pos.source).findSectionAt(pos.position);
            } catch (Exception ignored) {
                return pos != null ? pos.source : null;
            }
        }
    }

    // Recursive search through nested sections by id
    public Section findById(int sectionId) {
        synchronized (childrenLock) {
            // Depth first: a child's descendants are searched before the child's own id is
            // checked. Leaf children fail the cast and go straight to the id check.
            for (Object aChildren : this.children) {
                Section child = (Section) aChildren;
                try {
                    CompositeSection c = (CompositeSection) child;
                    Section found = c.findById(sectionId);
                    if (found != null) {
                        return found;
                    }
                } catch (Exception e) {
                }
                if (child.getMyId() == sectionId) {
                    return child;
                }
            }
            return null;
        }
    }

    public int indexOfChild(Section c) {
        synchronized (childrenLock) {
            int index = 0;
            for (Object aChildren : this.children) {
                Section child = (Section) aChildren;
                if (child == c) {
                    return index;
                }
                index++;
            }
            return -1;
        }
    }

    /**
     * Position of a child's first row among this section's rows: after the header and the rows of
     * the enabled children before it, as locatePosition counts them. -1 if it is not a child.
     */
    public int getPosition(Section c) {
        synchronized (childrenLock) {
            int position = hasHeader ? 1 : 0;
            for (Object aChildren : this.children) {
                Section child = (Section) aChildren;
                if (child == c) {
                    return position;
                }
                if (((BaseSection) child).enabled) {
                    position += child.getItemCount();
                }
            }
            return -1;
        }
    }

    /**
     * The live list is returned, so callers that change or iterate it outside childrenLock bypass the
     * guard.
     */
    public synchronized ArrayList getChildren() {
        synchronized (this.childrenLock) {
            return this.children;
        }
    }

    /**
     * position must already exclude this section's header. A position equal to the size of the
     * last flattened list counts as the footer and returns this section. Example: enabled children
     * with 3 and 2 rows and position 4 gives row 1 of the second child. Returns null past the end.
     */
    public Position2 locatePosition(int position) {
        synchronized (childrenLock) {
            if (this.hasFooter) {
                if (position == flatItems.size()) {
                    return new Position2(position, this);
                }
            }

            int count = 0;
            for (Object aChildren : this.children) {
                Section c = (Section) aChildren;
                if (((BaseSection) c).enabled) {
                    int tempCount = c.getItemCount();
                    count += tempCount;
                    if (position < count) {
                        return new Position2(position - (count - tempCount), c);
                    }
                }
            }
            return null;
        }
    }

    public void clearChildren() {
        // Drops the children themselves; clear only empties their items.
        synchronized (childrenLock) {
            if (this.children != null) {
                this.children.clear();
            }
        }
    }

    /**
     * Compares by identity. The method returns right after the removal, so the iterator is never
     * advanced over the changed list.
     */
    public void removeChild(Competition item) {
        if (item == null) {
            return;
        }
        synchronized (childrenLock) {
            Iterator it = this.children.iterator();
            while (it.hasNext()) {
                Section section = (Section) it.next();
                if (section == item) {
                    this.children.remove(item);
                    return;
                }
            }
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    // Calculates item count taking limiting into account
    @Override
    public int getItemCount() {
        synchronized (childrenLock) {
            int count = 0;
            Iterator it = children.iterator();
            while (it.hasNext()) {
                Section section = (Section) it.next();
                if (((BaseSection) section).enabled) {
                    if (limit > 0) {
                        count = Math.min(limit, count + section.getItemCount());
                    } else {
                        count += section.getItemCount();
                    }
                }
            }

            int numOfExtras = 0;
            if (hasHeader) {
                numOfExtras++;
            }
            if (hasFooter) {
                numOfExtras++;
            }

            if (count != 0) {
                count += numOfExtras;
            }
            return count;
        }
    }

    @Override
    public void removeItem(Competition item) {
        synchronized (this.childrenLock) {
            for (Object aChildren : this.children) {
                Section section = (Section) aChildren;
                // Only children that accept the item are asked to remove it.
                if (section.accepts(item)) {
                    section.removeItem(item);
                }
            }
        }
    }

    @Override
    public ArrayList flatten() {
        synchronized (childrenLock) {
            flatItems.clear();
            this.childSnapshot = this.children;
            if (enabled && this.getItemCount() != 0) {
                Competition item = null;
                int index = 0;

                if (hasHeader) {
                    if (headerItem != null) {
                        item = headerItem;
                        index = headerPosition;
                    } else if (placeholderItem != null) {
                        item = placeholderItem;
                    }
                    if (item != null) {
                        ListEntry entry = new ListEntry(item, index);
                        entry.source = ownAdapter;
                        flatItems.add(entry);
                    }
                }

                int localLimit = limit;
                Iterator it = children.iterator();
                while (it.hasNext()) {
                    Section section = (Section) it.next();

                    ArrayList chunk = section.flatten();
                    if (limit <= 0) {
                        if (chunk != null) {
                            flatItems.addAll(chunk);
                        }
                    } else {
                        // Example: limit 5 and chunks of 3 and 4 rows: all 3 are taken, leaving 2,
                        // then 2 of the 4. The whole chunk size is subtracted, so the remainder
                        // drops to 0 or below and the loop stops. A child's header and footer rows
                        // count against the cap.
                        flatItems.addAll(chunk.subList(0, Math.min(localLimit, chunk.size())));
                        localLimit -= chunk.size();
                        if (localLimit <= 0) {
                            break;
                        }
                    }
                }

                if (hasFooter) {
                    item = footerItem;
                    // getFooterIndex is the current size of flatItems, so this appends the footer.
                    flatItems.add(getFooterIndex(), new ListEntry(item, 1));
                }
            }
            return flatItems;
        }
    }

    @Override
    public void clear() {
        // Children stay attached; only their items are emptied.
        synchronized (childrenLock) {
            if (children != null) {
                Iterator it = children.iterator();
                while (it.hasNext()) {
                    ((Section) it.next()).clear();
                }
            }
        }
    }

    @Override
    public Adapter getAdapterAt(int position) {
        Adapter adapter = null;
        synchronized (childrenLock) {
            if (this.hasHeader && position == 0) {
                if (ownAdapter != null) {
                    return ownAdapter;
                }
            } else if (hasFooter && position == (flatItems.size() - 1)) {
                if (ownAdapter != null) {
                    return ownAdapter;
                }
            } else {
                if (hasHeader) {
                    position -= 1;
                }

                Section section;
                Position2 p = locatePosition(position);
                if (p != null) {
                    section = p.source;
                    adapter = section.getAdapterAt(p.position);
                    if (adapter != null) {
                        return adapter;
                    }
                }
            }

            if (ownAdapter != null)
                adapter = ownAdapter;
        }
        return adapter;
    }

    @Override
    public void collapse() {
        // Only the children collapse; this section's own limit and footer are left as they are.
        synchronized (childrenLock) {
            Iterator it = children.iterator();
            while (it.hasNext()) {
                ((Section) it.next()).collapse();
            }
        }
    }

    @Override
    public long indexOf(int position) {
        synchronized (childrenLock) {
            if (hasHeader && position == 0) {
                return -100;
            }

            if (hasHeader) {
                position -= 1;
            }

            Position2 p = locatePosition(position);
            if (p != null) {
                Section section = p.source;
                return section.indexOf(p.position);
            }
            return -1;
        }
    }

    @Override
    public void insertItem(Competition item) {
        synchronized (childrenLock) {
            Iterator it = children.iterator();
            while (it.hasNext()) {
                Section section = (Section) it.next();
                if (section.accepts(item)) {
                    section.insertItem(item);
                } else {
                    section.removeItem(item);
                }
            }
        }
    }

    @Override
    public ArrayList getEntries() {
        // Copies the last flatten result without flattening again.
        synchronized (childrenLock) {
            ArrayList entries = new ArrayList();
            Iterator it = flatItems.iterator();
            while (it.hasNext()) {
                ListEntry item = (ListEntry) it.next();
                entries.add(item);
            }
            return entries;
        }
    }

    @Override
    public int getFooterIndex() {
        return flatItems.size();
    }
}
