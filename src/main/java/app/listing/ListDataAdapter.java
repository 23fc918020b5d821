/*
 * Keeps one list Section per integer type id, shows the entries of the currently selected Section,
 * and turns asynchronous load status into messages for its MessageHandler. Status callbacks arrive
 * through AdapterMessageListener, which routes each status to onDataReady, onError, onLoading,
 * onSuccess or onProcessing. Item changes go through the subclass's applyChange and then into
 * every registered Section. The callbacks post MSG_STATUS, MSG_ERROR, MSG_LOADING or
 * MSG_DATA_READY, and the handler later calls refreshItems and the tab listener. Section and items
 * access is guarded by the single lock monitor, and the loading flag marks that sections must be
 * flattened before the next refresh.
 */
package app.listing;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.list.section.Competition;
import app.list.section.MessageFactory.UpdateStatus;
import app.list.section.ListEntry;
import app.list.section.Section;
import app.messaging.Message2;
import app.messaging.MessageListener;
import app.messaging.MessageStatus;
import app.tabs.SelectableTab;
import app.util.AppUtils;

import com.torravio.f24.data.model.DATA_TYPES;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * ROOT CLASS ITEMS DYNAMIC ADAPTER
 */
public abstract class ListDataAdapter extends ContextAdapter implements View.OnClickListener
{
    /**
     * Monitor shared by every synchronized block here and in AdapterMessageListener; Java monitors
     * are reentrant, so nested calls such as getCount into getItems into resetSources take it
     * again without blocking.
     */
    public Object lock = new Object();
    /**
     * Cleared by MatchesActionCodes.onClick just before it calls retry when the error panel's
     * retry button is tapped.
     */
    public boolean pending = false;
    // Set once a page's first load has been requested.
    public boolean populated = false;

    /**
     * Cached entry list of the current Section; built lazily by getItems and replaced only by
     * refreshItems(true), so it can lag behind a newly selected or changed Section until then.
     */
    public ArrayList items;

    // items list by section
    public volatile HashMap sections = new HashMap();

    // current section
    public volatile Section section = null;

    // messages handler
    public MessageHandler handler;

    /**
     * Read only by the debug log line in AdapterMessageListener.onStatus; set through setTag.
     */
    public String _tag;

    public ListDataAdapter(Context ctx, SelectableTab listener)
    {
        super(ctx);
        // The handler is created here, so its Android Handler is bound to the Looper of the thread
        // that constructs this adapter.
        handler = new MessageHandler(this, listener);
    }

    /**
     * Set by an ADDED or REMOVED item change and cleared by the next data-ready, success or error
     * callback, which flattens all sections first while it is set.
     */
    private boolean _loading;

    /**
     * Inserts the change into every registered Section, not only the current one; keys are unboxed
     * to int, and the change must be a Competition or the cast throws.
     */
    public void dispatchUpdate(Object change)
    {
        synchronized (lock)
        {
            Iterator it = sections.keySet().iterator();

            while (it.hasNext())
            {
                int id = (int) it.next();
                Section sec = (Section) sections.get(id);
                sec.insertItem((Competition) change);
            }
        }
    }

    /**
     * A repeated typeId replaces the earlier Section for that id; only the first Section ever
     * added becomes current on its own, later ones need selectSource.
     */
    public void addSource(int typeId, Section section, Activity activity)
    {
        sections.put(typeId, section);

        // update current section to make sure it is not null
        if (this.section == null)
            this.section = section;
    }

    /**
     * Flattens all Sections list
     */
    public void resetSources()
    {
        synchronized (lock)
        {
            Iterator it = sections.keySet().iterator();

            while (it.hasNext())
            {
                int id = (int) it.next();
                Section sec = (Section) sections.get(id);
                sec.flatten();
            }
        }
    }

    /**
     * Empty hook; MatchesActionCodes.destroy calls it.
     */
    public void onDataChanged()
    {
    }

    public boolean isLoading()
    {
        synchronized (lock)
        {
            return _loading;
        }
    }

    /**
     * Clears every Section but leaves the items field as it is; the list re-reads the Section's
     * entries only on the next refreshItems(true).
     */
    public void clearSources()
    {
        synchronized (lock)
        {
            Iterator it = sections.keySet().iterator();

            while (it.hasNext())
            {
                int id = (int) it.next();
                Section sec = (Section) sections.get(id);
                sec.clear();
            }
        }
    }

    /**
     * Needs a non-null section, which every caller here checks first; the first call flattens all
     * sections and then caches the current Section's entries.
     */
    public ArrayList getItems()
    {
        synchronized (lock)
        {
            if (items == null)
            {
                resetSources();
                items = section.getEntries();
            }

            return items;
        }
    }

    /**
     * Stays 0 until addSource has supplied a Section, so the list is empty before that.
     */
    public int getCount()
    {
        synchronized (lock)
        {
            if(section != null)
            {
                return getItems().size();
            }

            return 0;
        }
    }

    /**
     * Position -1 gives null without touching the list; any other position goes to ArrayList.get,
     * which throws IndexOutOfBoundsException when out of range.
     */
    public Object getItem(int position)
    {
        synchronized (lock)
        {
            if ((position != -1) && (section != null))
            {
                return ((ListEntry) getItems().get(position)).getItem();
            }

            return null;
        }
    }

    /**
     * Returns the Competition's id for in-range positions and -1 otherwise, so each entry of the
     * current Section must wrap a Competition.
     */
    public long getItemId(int position)
    {
        synchronized (lock)
        {
            if (section != null)
            {
                if (position < items.size())
                {
                    ListEntry item = null;

                    item = (ListEntry) getItems().get(position);
                    Competition dynamicItem = (Competition) item.getItem();
                    return dynamicItem.id;
                }
                else
                {
                    return -1;
                }
            }

            return -1;
        }
    }

    /**
     * The entry's index is its view type; BaseAdapter requires it to lie from 0 to
     * getViewTypeCount() - 1, so Section.getType must count every index its entries use.
     */
    public int getItemViewType(int position)
    {
        synchronized (lock)
        {
            if (section != null)
            {
                ListEntry item = (ListEntry) getItems().get(position);

                return item.getIndex();
            }

            return -1;
        }
    }

    /**
     * The entry's own source adapter draws the row; without one, the Section's adapter for that
     * position is used, and when neither exists the method returns null.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;

        if (section != null)
        {
            Adapter entry;
            entry = ((ListEntry) getItems().get(position)).getSource();

            // find source by position
            if (entry == null)
            {
                entry = section.getAdapterAt(position);
            }

            Competition item = null;

            if (entry != null)
            {
                // read dynamic list item by position
                item = (Competition) ((ListEntry) getItems().get(position)).getItem();
                view = entry.createView(this, inflater, position, convertView, parent, item);
            }
        }

        return view;
    }

    /**
     * With no Section yet, a single view type is reported.
     */
    public int getViewTypeCount()
    {
        synchronized (lock)
        {
            if (section != null)
            {
                return section.getType();
            }

            return 1;
        }
    }

    public Section getCurrentSource()
    {
        return section;
    }

    /**
     * Empty hook for the processing status.
     */
    public void onProcessing(Message2 msg)
    {
    }

    /**
     * isLoading is read before it is cleared, so after an ADDED or REMOVED change arg1 is 1 and
     * the handler recomputes the items pointer; otherwise it only notifies the list. The payload
     * is the message's data type, which the handler hands to setTabType.
     */
    public void onDataReady(Message2 msg)
    {
        synchronized (lock)
        {
            if (isLoading())
            {
                resetSources();
            }

            handler.sendMessage(handler.MSG_STATUS, msg.getDataType(), isLoading() ? 1 : 0, 0, 0);
            setLoading(false);
        }
    }

    /**
     * The error text becomes the payload that the handler shows through the tab listener's
     * setTitle; the loading flag is cleared just as on success.
     */
    public void onError(Message2 msg, int code, String error)
    {
        synchronized (lock)
        {
            if (isLoading())
            {
                resetSources();
            }

            handler.sendMessage(handler.MSG_ERROR, error, 0, 0, 0);
            setLoading(false);
        }
    }

    /**
     * Takes no lock; the handler asks the tab listener to show its progress view.
     */
    public void onLoading(Message2 msg)
    {
        handler.sendMessage(handler.MSG_LOADING, msg, 0, 0, 0);
    }

    /**
     * Same steps as onDataReady, but posts MSG_DATA_READY carrying the message itself, so the
     * handler also calls the listener's onHide to show the list.
     */
    public void onSuccess(Message2 msg)
    {
        synchronized (lock)
        {
            if (isLoading())
            {
                resetSources();
            }

            handler.sendMessage(handler.MSG_DATA_READY, msg, isLoading() ? 1 : 0, 0, 0);
            setLoading(false);
        }
    }

    public void onClick(View v)
    {
    }

    /**
     * Empty hook that MatchesActionCodes calls when the retry button is tapped.
     */
    public void retry()
    {

    }

    /**
     * Flattens the sections and posts arg1 1, so the handler recomputes items and passes the given
     * type to setTabType, which casts it to Enum.
     */
    public void requestData(DATA_TYPES url)
    {
        synchronized (lock)
        {
            resetSources();
            handler.sendMessage(handler.MSG_STATUS, url, 1, 0, 0);
        }
    }

    /**
     * notifyDataSetChanged drives the ListView and belongs on the UI thread, which is why
     * selectSource posts this call there. With reset false the cached items list is kept, so only
     * changes made inside that same list object show up.
     */
    public void refreshItems(boolean reset)
    {
        synchronized (lock)
        {
            // update items pointer only if forced
            if (reset)
            {
                // recalculate items pointer
                items = section.getEntries();
            }

            this.notifyDataSetChanged();
        }
    }

    /**
     * Inner listener tied to this adapter instance; it uses the adapter's lock and tag.
     */
    public class AdapterMessageListener extends MessageListener
    {
        @Override
        public void onStatus(MessageStatus status, Message2 msg, int code, String error)
        {
            int type = msg.getCode();
            AppUtils.logDebug("MESSAGE_RECEIVED '" + _tag + "' ==> [" + type + "] " + status + " -> " + System.currentTimeMillis());

            // Statuses other than these five are ignored.
            switch (status)
            {
                case NTFY_MSG_STATUS_DATA_READY:
                    onDataReady(msg);
                    break;
                case NTFY_MSG_STATUS_DATA_PROCESSING:
                    onProcessing(msg);
                    break;
                case NTFY_MSG_STATUS_API_ERROR:
                    onError(msg, code, error);
                    break;
                case NTFY_MSG_STATUS_API_LOADING:
                    onLoading(msg);
                    break;
                case NTFY_MSG_STATUS_API_SUCCESS:
                    onSuccess(msg);
                    break;
            }
        }

        /**
         * The subclass's applyChange picks the outcome. ADDED and REMOVED also set the loading
         * flag, so the next ready or success callback flattens every Section and forces the items
         * pointer to be recomputed; any other outcome leaves the sections untouched.
         */
        @Override
        public void onItemChanged(Object item, UpdateStatus status, Message2 msg)
        {
            synchronized (lock)
            {
                // apply change and retrieve its status
                UpdateStatus result = applyChange(item, status, msg);

                switch (result)
                {
                    case REMOVED:
                        setLoading(true);

                        // dispatch change to attached sections
                        dispatchRemove(item);
                        break;
                    case UPDATED:
                        // dispatch change to attached sections
                        dispatchUpdate(item);
                        break;
                    case ADDED:
                        setLoading(true);

                        // dispatch change to attached sections
                        dispatchUpdate(item);
                        break;
                    case NOTMODIFIED:
                        // dispatch change to attached sections
                        dispatchUpdate(item);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Counterpart of dispatchUpdate: removes the item from every registered Section, with the same
     * Integer-key and Competition casts.
     */
    public void dispatchRemove(Object change)
    {
        synchronized (lock)
        {
            Iterator it = sections.keySet().iterator();

            while (it.hasNext())
            {
                int id = (int) it.next();
                Section sec = (Section) sections.get(id);
                sec.removeItem((Competition) change);
            }
        }
    }

    /**
     * Implemented by subclasses; the returned status chooses which dispatch onItemChanged
     * performs.
     */
    public abstract UpdateStatus applyChange(Object item, UpdateStatus status, Message2 msg);

    /**
     * An unknown id leaves the current Section unchanged. The items recomputation is posted to the
     * Activity's UI thread and takes the lock again only when it runs there.
     */
    public void selectSource(int sectionId)
    {
        synchronized (lock)
        {
            Section sec = (Section) sections.get(sectionId);

            if(sec != null)
            {
                this.section = sec;

                ((Activity) _ctx).runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        refreshItems(true);
                    }
                });
            }
        }
    }

    public void setLoading(boolean loading)
    {
        synchronized (lock)
        {
            if (loading)
            {
                this._loading = true;
            }
            else
            {
                this._loading = false;
            }
        }
    }

    public void setTag(String tag)
    {
        _tag = tag;
    }
}
