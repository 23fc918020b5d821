/*
 * Holder pairing a Competition with an index; the constructor leaves source unset, so getSource
 * returns null until it is assigned.
 */
package app.list.section;

import app.listing.Adapter;

public class ListEntry {
	 Adapter source;
	 Competition item;
	 int index;

	public ListEntry(Competition item, int index) {
		this.item = item;
		this.index = index;
	}

	public Competition getItem() {
		return item;
	}

	public Adapter getSource() {
		return source;
	}

	public int getIndex() {
		return index;
	}
}
