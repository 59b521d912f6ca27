package com.ibm.es.nuvo.crawler.adapter;

/**
 * A configuration element whose value is a list of items, each of which can be selected. The
 * style says whether one item or several can be selected at once.
 */
public interface ListConfiguration {

	/**
	 * How many items of a list can be selected: SINGLE one at most, MULTI any number.
	 */
	public enum Style {
		SINGLE,
		MULTI
	}

	/**
	 * An item of a list: its value and whether it is selected.
	 */
	public interface Item {

		public String getValue();

		public void setSelected(boolean selected);

		public boolean isSelected();
	}

	/**
	 * Adds an item of the value, unselected, or returns the item the list has for it.
	 */
	public Item add(String value);

	public Item[] getItems();
}
