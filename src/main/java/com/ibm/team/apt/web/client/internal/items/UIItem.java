package com.ibm.team.apt.web.client.internal.items;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.web.client.internal.dto.UIItemDTO;

/**
 * Implementation class for {@link IUIItem} that uses a DTO as the data source.
 * 
 * @param <T>
 *            DTO type for the item's representation in the model
 */
public class UIItem<T extends UIItemDTO> extends DojoObject implements IUIItem {

	public static final String WRAPPER = "__dto_wrapper_"; //$NON-NLS-1$
	/**
	 * isNew is true when itemId starts with this prefix, as in "__new_1".
	 */
	public static final String PREFIX_NEW = "__new_"; //$NON-NLS-1$

	protected final T fSource;

	/**
	 * Constructor
	 * 
	 * @param source
	 *            JSON representation of the item's data
	 */
	public UIItem(final T source) {
		fSource = source;
	}

	public T getSource() {
		return fSource;
	}

	public String getIconUri() {
		return fSource.iconURL;
	}

	@Override
	public String getLabel() {
		return fSource.label;
	}

	public boolean isNew() {
		// itemId must be set. indexOf returning 0 means the id begins with PREFIX_NEW.
		return fSource.itemId.indexOf(PREFIX_NEW) == 0;
	}

	public boolean isArchived() {
		// Always false at this level.
		return false;
	}

	public String getStateId() {
		return fSource.stateId;
	}

	@Override
	public String getItemId() {
		return fSource.itemId;
	}

	public ItemType getItemType() {
		return ItemType.fromString(fSource.itemType);
	}

	/**
	 * dojo.mixin copies the source's properties onto a new object, and WRAPPER is then removed
	 * from that copy only, so fSource is not changed.
	 */
	Object __json__(final UIItem<T> uiItem) {
		final Object result = new Object();

		Functions.callDirect(dojo.class, "mixin", new Object[] { result, fSource }); //$NON-NLS-1$

		Properties.deleteProperty(result, WRAPPER);

		return result;
	}

}
