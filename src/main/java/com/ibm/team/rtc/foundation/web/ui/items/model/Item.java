/*
 * Holds an item's attribute values in a map keyed by attribute id and identifies the item by its
 * Handle. Writes go through setAttributeValue or mixinServerResponse, which fire change events
 * through the EventBus builder, while define stores a value without any event. When a value is
 * another Item, the ItemDirector first initializes this item for its defined attributes. The
 * change event fires only after that future succeeds, and any backlink held by the replaced item
 * is removed first.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;

public class Item extends DojoObject implements IMappable, IReadOnlyItem {
	
	/**
	 * Presence of a key marks the attribute as defined, even when the stored value is null.
	 */
	private final JSMap<Object> fValues;
	private final Handle fHandle;
	private final ItemDirector fItemDirector;
	private final EventBus fEventBus;
	
	public Item(EventBus eventBus, ItemDirector itemDirector, Handle handle) {
		this.fEventBus = eventBus;
		this.fItemDirector = itemDirector;
		this.fHandle = handle;
		this.fValues = new JSMap<Object>();
	}
	
	public String getIdentifier() {
		return this.fHandle.getHandleValue();
	}
	
	/**
	 * Returns the $handle property of an object value. It returns null for null, non-object
	 * values, or objects without that property.
	 */
	private static String findHandle(Object oValue) {
		if (oValue == null || !dojo.isObject(oValue)) {
			return null;
		}
		
		Object value = Properties.getProperty(oValue, "$handle");
		if (value == Undefined.VALUE()) {
			return null;
		} else {
			return (String)value;
		}
	}

	/**
	 * The first pass sets plain attribute values inside one event builder. The second pass
	 * resolves values that carry a $handle into Items through the director and defers their change
	 * events until initialization succeeds.
	 */
	public void mixinServerResponse(Object rawData) {
		final JSMap<Object> data = (JSMap<Object>)rawData;
		this.fEventBus.withEventBuilder(new EventBus.IEventBuilderRunnable() {
			public void run(EventBuilder eventBuilder) {
				String[] keys = data.keys();
				for (String attrId : keys) {
					// The item's own identity fields arrive with the data but are not stored as
					// attributes.
					if (attrId == Item.HANDLE_ITEMID ||
							attrId == Item.HANDLE_ITEMTYPE ||
							attrId == Item.HANDLE_STATEID)
					{
						continue;
					}
					
					Object value = data.get(attrId);
					if (Item.findHandle(value) != null) {
						// Don't mixin handles from the server
						continue;
					}
					
					Item.this.setAttributeValue(attrId, value);
				} // keys
			} // run
		});

		// Parallel arrays record each resolved reference so that index i pairs attrIds[i] with
		// newValues[i] and oldValues[i] when events fire later.
		final Object[] oldValues = new Object[0];
		final Object[] newValues = new Object[0];
		final String[] attrIds = new String[0];
		boolean needsInitializeCheck = false;
		String[] keys = data.keys();
		for (String attrId : keys) {
			if (attrId == Item.HANDLE_ITEMID || attrId == Item.HANDLE_ITEMTYPE || attrId == Item.HANDLE_STATEID) {
				continue;
			}
			
			Object value = data.get(attrId);
			String handleValue = Item.findHandle(value);
			if (handleValue != null) {
				needsInitializeCheck = true;
				Handle handle = Handle.parseHandle(handleValue);
				Item instValue = this.fItemDirector.getItem(handle);
				// Stored without an event here, because the event must wait for initialization.
				Object oldValue = this.define(attrId, instValue);

				// Both checks are needed because reading a missing key yields undefined rather
				// than null.
				if (oldValue != null && oldValue != Undefined.VALUE()) {
					this.fEventBus.removeBacklinkIfPresent(this, attrId, (Item)oldValue, instValue);
				}

				JSArrays.push(oldValues, oldValue);
				JSArrays.push(newValues, instValue);
				JSArrays.push(attrIds, attrId);
			}
		} // end keys

		if (needsInitializeCheck) {
			final Item self = this;
			// The profile covers every key defined at this point, including the references just
			// stored.
			this.fItemDirector.initialize(this, new Profile().attrs(this.fValues.keys()), false)
				.onSuccess(new Future.ICallback<Item>() {
					public void call(Item item) {
						Item.this.fEventBus.withEventBuilder(new EventBus.IEventBuilderRunnable() {
							public void run(EventBuilder eventBuilder) {
								for (int i = 0; i < attrIds.length; i++) {
									eventBuilder.fireChangeEvent(self, attrIds[i], newValues[i], oldValues[i]);
								}
							}
						});
					}
				});
		}
	}
	
	@SuppressWarnings("unused")
	public boolean isDefined(String attrId) {
		return this.fValues.contains(attrId);
	}
	
	@SuppressWarnings({ "unused", "unchecked" })
	public <V> V getAttributeValue(String attrId) {
		assert this.isDefined(attrId) : attrId + " is not defined for item " + this.getIdentifier();
		return (V)this.fValues.get(attrId);
	}
	
	@SuppressWarnings("unused")
	public Object define(String attrId, Object value) {
		Object oldValue = this.fValues.get(attrId);
		this.fValues.put(attrId, value);
		return oldValue;
	}
	
	@SuppressWarnings("unused")
	public void setAttributeValue(final String attrId, Object value) {
		final Item self = this;
		if (value != null && value instanceof Item) {
			// Keys are captured before define, so a newly added attribute is left out of the
			// profile. For example, with only "a" defined, setting "b" to an Item initializes for
			// ["a"] alone.
			final String[] attrIds = this.fValues.keys();
			final Object oldValue = this.define(attrId, value);
			if (oldValue != null && oldValue != Undefined.VALUE()) {
				this.fEventBus.removeBacklinkIfPresent(this, attrId, (Item)oldValue, (Item)value);
			}
			this.fItemDirector.initialize(this, new Profile().attrs(attrIds), false)
				.onSuccess(new Future.ICallback<Item>() {
					public void call(Item item) {
						self.fEventBus.withEventBuilder(new EventBus.IEventBuilderRunnable() {
							public void run(EventBuilder eventBuilder) {
								eventBuilder.fireChangeEvent(self, attrId, value, oldValue);
							}
						});
					}
				});
		} else {
			// Non-Item values fire their change event immediately, without waiting for
			// initialization.
			final Object oldValue = this.define(attrId, value);
			this.fEventBus.withEventBuilder(new EventBus.IEventBuilderRunnable() {
				public void run(EventBuilder eventBuilder) {
					eventBuilder.fireChangeEvent(self, attrId, value, oldValue);
				}
			});
		}
	}
	
    // == Event Handling
	//  ====================================================

	public void addListener(Profile profile, IItemListener listener) {	
		// The event bus keeps the registration and matches later changes against the profile.
		this.fEventBus.connectExternal(this, profile, listener);
	}
	
	/**
	 * These are the keys the server data uses for the item's own handle parts.
	 */
	@SuppressWarnings("nls")
	private final static String 
			HANDLE_ITEMID = "itemId",
			HANDLE_ITEMTYPE = "itemType",
			HANDLE_STATEID = "stateId";
	

	@Inline("#{expression}.fHandle")
	public final native Handle getHandle();
	
	/**
	 * Reads the type through the handle's field, not a copy held on the item.
	 */
	@Inline("#{expression}.fHandle.fItemType")
	public final native String getItemType();
	
	@Inline("#{expression}.fHandle.fItemId")
	public final native String getItemId();
	
	@Inline("#{expression}.fEventBus")
	public final native EventBus getEventBus();
	
	@Inline("#{expression}.fItemDirector")
	public final native ItemDirector getItemDirector();
}
