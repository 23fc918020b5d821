/*
 * Keeps items in a map keyed by Competition id and reports progress, errors and per-item changes
 * to a DataListener. upsert picks each item's status, asking the parent factory's resolveStatus
 * when one is set, and stores the item only when that status is ADDED. The process and apply
 * methods wrap their per-item onItemChanged calls between DATA_PROCESSING and DATA_READY statuses.
 * As a ResponseListener it turns each PendingRequest outcome into a Message2 stamped with
 * dataType. A null listener drops every notification, and a null dataType also drops item
 * notifications in upsertAndNotify and applySingle.
 */
package app.list.section;

import com.torravio.f24.R;
import com.torravio.f24.data.model.DATA_TYPES;

import app.util.AppUtils;
import app.messaging.DataListener;
import app.messaging.Message2;
import app.messaging.MessageStatus;
import rest.PendingRequest;
import rest.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class MessageFactory implements ResponseListener {

	protected String tag = null;
	/**
	 * Guards itemsById in upsert and size; getItem reads the map without it.
	 */
	protected Object lock = new Object();
	protected final HashMap<Integer, Object> itemsById = new HashMap<Integer, Object>();
	protected DATA_TYPES dataType = null;
	protected DataListener listener = null;
	protected MessageFactory parent = null;

	public static enum UpdateStatus {
		NOTMODIFIED, ADDED, UPDATED, REMOVED, NOTMINE
	};

	/**
	 * Mutable holder that lets upsert hand back the chosen status while returning the item.
	 */
	private class UpdateResult {
		UpdateStatus status;

		public UpdateResult(UpdateStatus value) {
			status = value;
		}

		public UpdateStatus getStatus() {
			return status;
		}

		public void setStatus(UpdateStatus status) {
			this.status = status;
		}

	}

	public static final Message2 emptyResult(final int req_t, DATA_TYPES data_type) {
		return new Message2(req_t, data_type, null);
	}

	public static final Message2 intResult(final int req_t, final Integer id,
										  DATA_TYPES data_type) {
		// id must be non-null and is carried as its decimal string, so 7 becomes "7".
		return new Message2(req_t, data_type, id.toString());
	}

	public static final Message2 stringResult(final int req_t, final String string,
											 DATA_TYPES data_type) {
		return new Message2(req_t, data_type, string);
	}

	public void setParent(MessageFactory parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess(PendingRequest r, Object jo) {
		final Message2 result = new Message2(r.requestCode, dataType, r.tag);
		notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS, result);
	}

	@Override
	public void onError(PendingRequest r, int errorCode, String errorText) {

		// Missing text becomes the localized loading error, and the code is then appended on its
		// own line, so code 500 adds a line reading (500).
		if (errorText == null)
			errorText = AppUtils.getString(R.string.error_loading);

		errorText += "\n(" + Integer.valueOf(errorCode).toString() + ")";

		final Message2 result = new Message2(r.requestCode, dataType, r.tag);
		notifyError(MessageStatus.NTFY_MSG_STATUS_API_ERROR, result, errorCode, errorText);
	}

	public Competition upsert(Competition match, final Object data, UpdateResult result) {
		synchronized (lock) {
			UpdateStatus status = UpdateStatus.NOTMODIFIED;
			final Competition current = (Competition) itemsById.get(match.id);
			// With no parent, an unknown id means ADDED and a known one NOTMODIFIED.
			if (current == null) {
				status = UpdateStatus.ADDED;
			}
			// The parent's answer replaces the presence check entirely, so a new id is stored only
			// if the parent also returns ADDED.
			if (parent != null) {
				status = parent.resolveStatus(current, match, data);
			}

			if (result != null) {
				result.setStatus(status);
			}
			// Only ADDED writes to the map, replacing any stored item; every other status leaves
			// the map unchanged and returns the stored item, which is null for an id never stored.
			switch (status) {
			case ADDED:
				itemsById.put(match.id, match);
				return match;
			case REMOVED:
			case UPDATED:
			case NOTMODIFIED:
			case NOTMINE:
				return current;
			}

			return match;
		}
	}

	/**
	 * Stores items without notifying anyone; each upsert overwrites the shared result, so it ends
	 * up holding only the last item's status.
	 */
	public void upsertAll(ArrayList<? extends Competition> responseMatches, final Object data) {

		final UpdateResult combinedResult = new UpdateResult(UpdateStatus.NOTMODIFIED);
		for (Competition item : responseMatches) {
			upsert(item, data, combinedResult);
		}

	}

	/**
	 * Passes the message day to resolveStatus as data. With allAddded true every item is reported
	 * as ADDED, so a parent verdict of UPDATED still reaches the listener as ADDED.
	 */
	public void upsertAndNotify(final Message2 msgData, Competition match, boolean allAddded) {

		final UpdateResult result = new UpdateResult(UpdateStatus.NOTMODIFIED);
		match = upsert(match, msgData.getDay(), result);

		if (result.getStatus() == UpdateStatus.NOTMODIFIED && !allAddded) {
			return;
		}

		if (dataType == null) {
			return;
		}
		if (listener == null) {
			return;
		}
		listener.onItemChanged(match, allAddded ? UpdateStatus.ADDED : result.getStatus(), msgData);
	}

	public void processList(Message2 msgData, ArrayList<? extends Competition> list) {

		processListWithFlags(msgData, list, true, true);

	}

	/**
	 * DATA_PROCESSING and DATA_READY are sent only when sendNotifications is true; processList
	 * turns both flags on.
	 */
	public void processListWithFlags(Message2 msgData, ArrayList<? extends Competition> list, boolean allAdded,
									 boolean sendNotifications) {

		if (sendNotifications) {
			if (listener != null) {
				listener.onStatus(MessageStatus.NTFY_MSG_STATUS_DATA_PROCESSING,
						msgData);
			}
		}

		for (Object m : list) {
			upsertAndNotify(msgData, (Competition) m, allAdded);
		}
		if (sendNotifications) {
			if (listener != null) {
				listener.onStatus(MessageStatus.NTFY_MSG_STATUS_DATA_READY,
						msgData);
			}
		}
	}

	public int size() {
		synchronized (lock) {
			return itemsById == null ? 0 : itemsById.size();
		}
	}

	/**
	 * The argument is used as a map key, that is an item id, not a position; returns null when
	 * absent.
	 */
	public Object getItem(int index) {
		if (itemsById.containsKey(index)) {
			return itemsById.get(index);
		} else {
			return null;
		}
	}

	public void applyList(Message2 msgData, UpdateStatus newItems,
						  ArrayList<? extends Competition> list) {
		applyListAndNotify(msgData, newItems, list, false);
	}

	/**
	 * Reports items without touching the map, each with the given status, and skips null entries.
	 * An empty list still produces PROCESSING and READY, and API_SUCCESS follows only when
	 * shouldNotify is true.
	 */
	public void applyListAndNotify(Message2 msgData, UpdateStatus newItems,
								   ArrayList<? extends Competition> list, boolean shouldNotify) {

		Integer requestType = list.size();
		if (listener != null) {
			listener.onStatus(MessageStatus.NTFY_MSG_STATUS_DATA_PROCESSING,
					msgData);
		}
		if (requestType > 0) {

			for (int i = 0; i < list.size(); i++) {
				Competition item = list.get(i);
				if (item != null && listener != null) {
					listener.onItemChanged(item, newItems, msgData);
				}
			}
		}

		if (listener != null) {
			listener.onStatus(MessageStatus.NTFY_MSG_STATUS_DATA_READY,
					msgData);
		}
		if (shouldNotify && listener != null)
			notifyStatus(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS,
					msgData);
	}

	public void applySingle(Message2 msgData, Competition item, UpdateStatus newItems) {
		// upsert overwrites this seed status, so the listener gets upsert's verdict; with no
		// parent, passing ADDED for an id already stored reports NOTMODIFIED.
		UpdateResult result = new UpdateResult(newItems);

		item = upsert(item, msgData.getDay(), result);

		if (dataType == null || listener == null) {
			return;
		}

		listener.onItemChanged(item, result.getStatus(), msgData);

	}

	/**
	 * upsert calls this on the parent factory; data is the message day when reached through
	 * upsertAndNotify or applySingle.
	 */
	public UpdateStatus resolveStatus(Competition oldItem, Competition newItem, final Object data) {
		// Должно переписываться в дочерних классах. Тут - "заглушка"
		return UpdateStatus.NOTMODIFIED;
	}

	public void notifyStatus(MessageStatus status, Message2 msgData) {
		if (listener != null) {
			listener.onStatus(status, msgData);
		}
	}

	public void notifyError(MessageStatus status, Message2 msgData, int statusCode,
							String message) {
		if (listener != null) {
			listener.onError(status, msgData, statusCode, message);
		}
	}

	public void notifyItem(Object item, UpdateStatus t, Message2 msgData) {
		if (listener != null) {
			listener.onItemChanged(item, t, msgData);
		}
	}

	public void setDataType(DATA_TYPES type) {
		this.dataType = type;
	}

	public void setListener(DataListener listener) {
		this.listener = listener;
	}

	public Message2 emptyResultForType(final int req_t) {
		return new Message2(req_t, dataType, null);
	}

	public Message2 intResultWithType(final int req_t, final Integer id) {
		return intResult(req_t, id, dataType);
	}

	public Message2 stringResultWithType(final int req_t, final String string) {
		return stringResult(req_t, string, dataType);
	}

	public Message2 resultFromRequest(PendingRequest r) {
		return new Message2(r.requestCode, dataType, r.tag);
	}

	public Message2 resultFromRequestWithType(PendingRequest r, DATA_TYPES type) {
		return new Message2(r.requestCode, type, r.tag);
	}

}
