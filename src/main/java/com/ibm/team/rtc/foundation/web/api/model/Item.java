/*
 * Adds a label, icon URL, location and new/null flags to an item handle. Builders create the item
 * in their constructor through _create, and their setters write straight into it. build runs
 * _check and then hands back that same instance. Equality treats new items by identity and all
 * others by item id and state id.
 */
package com.ibm.team.rtc.foundation.web.api.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojox.util.IllegalArgumentException;
import com.ibm.team.rtc.foundation.api.common.model.IItem;
import com.ibm.team.rtc.foundation.api.common.model.Location;

/**
 * Client item implementation.
 * 
 */
public class Item extends ItemHandle implements IItem {

	static public abstract class AbstractItemBuilder<T extends Item> extends DojoObject {
		@Overload
		public AbstractItemBuilder(String itemId) {
			this(itemId, (String) JSConstants.VOID);
		}

		public AbstractItemBuilder(String itemId, String stateId) {
			// _create runs from this constructor, before a subclass builder's own constructor
			// body, so it must not rely on that builder's fields.
			_item = _create(itemId, stateId);
		}

		public AbstractItemBuilder<T> label(String label) {
			_item._label = label;
			return this;
		}

		public AbstractItemBuilder<T> iconUrl(String iconUrl) {
			_item._iconUrl = iconUrl;
			return this;
		}

		public AbstractItemBuilder<T> location(Location location) {
			_item._location = location;
			return this;
		}
		
		public AbstractItemBuilder<T> isNull(boolean isNull) {
			_item._isNull = isNull;
			return this;
		}

		public T build() {
			_check();
			return _item;
		}

		protected void _check() {
			// A null or empty label fails for any item not flagged as new.
			if (!_item.isNew() && _isNullOrEmpty(_item.getLabel())) { // New items might not have a label
				throw new IllegalArgumentException("Label is mandatory while building an Item");
			}
		}
		
		protected boolean _isNullOrEmpty(String value) {
			return (value == null || value == "");
		}

		protected abstract T _create(String itemId, String stateId);

		protected final T _item;
	}

	static public class ItemBuilder extends AbstractItemBuilder<Item> {

		@Overload
		public ItemBuilder(String itemId) {
			this(itemId, (String) JSConstants.VOID);
		}

		public ItemBuilder(String itemId, String stateId) {
			super(itemId, stateId);
		}

		@Override
		protected Item _create(String itemId, String stateId) {
			return new Item(itemId, stateId);
		}
	}

	protected boolean _isNew = false;
	protected boolean _isNull = false;

	protected String _label = null;
	protected Location _location = null;
	protected String _iconUrl = null;

	@Overload
	protected Item(String itemId) {
		this(itemId, (String) JSConstants.VOID);
	}

	protected Item(String itemId, String stateId) {
		super(itemId, stateId);
	}

	public String getLabel() {
		return _label;
	}

	public String getIconUrl() {
		return _iconUrl;
	}

	public Location getLocation() {
		return _location;
	}

	public String getUrl() {
		// Prefers namedUri over locationUri: a location with no namedUri yields locationUri. A new
		// item, or one with no location, yields null.
		return (isNew() || _location == null) ? null : ((_location.namedUri != null) ? _location.namedUri : _location.locationUri);
	}

	public boolean isNew() {
		return _isNew;
	}

	public boolean isNull() {
		return _isNull;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Item))
			return false;
		// A new item equals only itself, even when another item shares its ids.
		if (isNew())
			return (this == o) ? true : false;
		return super.equals(o);
	}

}
