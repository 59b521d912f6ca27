/*
 * Creates two registry readers in activate and starts each one lazily on first use, tracking
 * started readers as bits in fStarted. Each getter starts only the readers it needs, so activate
 * must run before any getter. reloadAttributeInfo clears the attribute bit and starts that reader
 * again.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import com.ibm.team.repository.service.AbstractService;

import java.util.Collection;
import java.util.Collections;

/**
 * Implements the IItemService service.
 *
 */
public class ItemService extends AbstractService implements IItemService {

	private ItemTypeRegistryReader fItemTypeRegistryReader;
	private AttributeRegistryReader fAttributeRegistryReader;

	private static final int TYPES = 1 << 0;
	private static final int ATTRS = 1 << 1;
  private int fStarted;

	protected void activate() {
		fItemTypeRegistryReader = new ItemTypeRegistryReader();
		fAttributeRegistryReader = new AttributeRegistryReader(this);
	}

	/**
	 * Masking with ~fStarted drops readers already started; ensureStarted(TYPES | ATTRS) with
	 * fStarted equal to TYPES starts only the attribute reader.
	 */
	private void ensureStarted(int flag) {
		flag &= ~fStarted;
		if ((flag & TYPES) == TYPES) {
	    fItemTypeRegistryReader.start();
	    fStarted |= TYPES;
    }
		if ((flag & ATTRS) == ATTRS) {
			fAttributeRegistryReader.start();
			fStarted |= ATTRS;
		}
	}

	public void reloadAttributeInfo() {
		fStarted &= ~ATTRS;
		ensureStarted(ATTRS);
	}

	public Collection<ItemType> getAllItemTypes() {
	  ensureStarted(TYPES);
		return Collections.unmodifiableCollection(fItemTypeRegistryReader.getItemTypes());
	}

	public ItemType getItemType(String identifier) {
	  ensureStarted(TYPES);
  	return fItemTypeRegistryReader.getItemType(identifier);
	}

	public AttributeInfo getAttribute(String identifier) {
    ensureStarted(ATTRS);
    return fAttributeRegistryReader.getAttribute(identifier);
	}

	public Collection<AttributeInfo> getAttributes(ItemType itemType) {
	  ensureStarted(TYPES | ATTRS);
		return fAttributeRegistryReader.getAttributes(itemType);
	}
}
