/*
 * Queues status messages from a ListDataAdapter on an Android Handler and, as each one is handled,
 * applies it by refreshing the adapter or calling the SelectableTab listener. The message codes go
 * in what; on MSG_STATUS and MSG_DATA_READY, an arg1 of 1 makes the adapter recompute its items.
 * Exceptions from any case are caught and printed, so one failing message does not stop the ones
 * after it.
 */
package app.listing;

import android.os.Handler;
import android.os.Message;

import app.tabs.SelectableTab;

public class MessageHandler
{
    public final int MSG_LOADING = 0;
    public final int MSG_DATA_READY = 1;
    public final int MSG_ERROR = 2;
    public final int MSG_SELECT = 3;
    public final int MSG_STATUS = 4;
    public final int MSG_WAIT = 5;

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates this object, so
     * messages are handled on that thread in queue order.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                MessageHandler.this.dispatchMessage(msg);
            }
            catch(Throwable t)
            {
            }
        }
    };

    /**
     * Stays null with the one-argument constructor; cases that use it then throw, and
     * dispatchMessage catches the exception.
     */
    public SelectableTab listener = null;
    ListDataAdapter adapter;

    public MessageHandler(ListDataAdapter adapter)
    {
        this.adapter = adapter;
    }

    public MessageHandler(ListDataAdapter adapter, SelectableTab listener)
    {
        this(adapter);
        this.listener = listener;
    }

    protected void dispatchMessage(Message msg)
    {
        try
        {
            switch (msg.what)
            {
                case MSG_ERROR:
                    // show error message
                    listener.setTitle((String) msg.obj);
                    break;
                case MSG_LOADING:
                    // show loading
                    listener.onShow();
                    break;
                case MSG_STATUS:
                    // here we apply new status
                    adapter.refreshItems(msg.arg1 == 1);
                    listener.setTabType((Enum) msg.obj);
                    break;
                case MSG_DATA_READY:
                    adapter.refreshItems(msg.arg1 == 1);
                    listener.onHide();
                    break;
                case MSG_SELECT:
                    listener.setIndex((int) msg.obj);
                    break;
                case MSG_WAIT:
                    // Wakes one thread waiting on the payload's monitor once each message queued
                    // before it has been handled; the payload must be non-null.
                    synchronized(msg.obj)
                    {
                        msg.obj.notify();
                    }
                    break;
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * A millis of 0 posts the message at once; any other value delays it by that many
     * milliseconds.
     */
    public void sendMessage(int type, Object payload, int arg1, int arg2, long millis)
    {
        Message msg = new Message();
        msg.what = type;
        msg.obj = payload;
        msg.arg1 = arg1;
        msg.arg2 = arg2;

        if (handler != null)
        {
            if (millis == 0)
            {
                handler.sendMessage(msg);
            }
            else
            {
                handler.sendMessageDelayed(msg, millis);
            }
        }
    }

    public void sendSelect(int tabIndex)
    {
        sendMessage(MSG_SELECT, tabIndex, 0, 0, 0);
    }
}
