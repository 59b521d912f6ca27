/*
 * Answers reference lookups on a property bag by property id, reading the reference collection
 * stored for that id and unwrapping its WrappedElement entries. Each lookup comes in a single
 * form, which reads only the first entry, and a list form, which converts every entry in
 * collection order. Variants return the element as an item handle or helper through
 * WrappedElement's checked getters, as the raw dynamic element, or as the wrapper itself. List
 * forms first check the plain string property: an empty string yields an empty list, while a
 * missing collection yields null, so callers must tell these two results apart.
 */
package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.migration.blackboard.IDynamicElement;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IWrappedElement;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.ReferenceCollection;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.WrappedElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

public class UnknownPropertiesImpl extends ArbitraryPropertiesImpl implements UnknownProperties {
	
	protected UnknownPropertiesImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BlackboardPackage.Literals.UNKNOWN_PROPERTIES;
	}
	
	/**
	 * Returns null when no collection exists for the id; otherwise the first entry must be a
	 * WrappedElement holding an IItemHandle, or getReferencedItem throws a RuntimeException.
	 */
	public IItemHandle getReferencedItem(String propertyId) {
		ReferenceCollection references = getReferenceCollection(propertyId);
		if (references == null) return null;
		
		// Only index 0 is read, so the collection is expected to hold at least one entry, and any
		// further entries are ignored.
		Object referencedElement = references.getItems().get(0);
		WrappedElement referencedWrapped = (WrappedElement)referencedElement;
		IItemHandle referencedItem = referencedWrapped.getReferencedItem();
		return referencedItem;
	}

	public List<IItemHandle> getReferencedItems(String propertyId) {
		String value = getProperty(propertyId);
		// Checked before the collection lookup so that a property stored as an empty string yields
		// an empty list even when no collection is present; a null property falls through to the
		// lookup.
		if (value != null && value.length() == 0) {
			// the unknown properties were flattened out, but the referenced item list was written out as empty
			return new ArrayList<IItemHandle>(0);
		}
		ReferenceCollection references = getReferenceCollection(propertyId);
		if (references == null) return null;
		
		// Presized to the collection size; if any entry's element is not an IItemHandle,
		// getReferencedItem throws partway through the loop and no list is returned.
		List<IItemHandle> result = new ArrayList<IItemHandle>(references.getItems().size());
		for (Object o : references.getItems()) {
			WrappedElement wrappedElement = (WrappedElement)o;
			result.add(wrappedElement.getReferencedItem());
		}
		return result;
	}

	public IDynamicItemHandle getDynamicReferencedItem(String propertyId) {
		ReferenceCollection references = getReferenceCollection(propertyId);
		if (references == null) return null;
		
		WrappedElement referencedElement = (WrappedElement)references.getItems().get(0);
		// Unlike getReferencedItem, no type check is made: the raw element is cast directly, so a
		// null element returns null and a non-dynamic element throws ClassCastException.
		IDynamicItemHandle handle = (IDynamicItemHandle)referencedElement.getElement();
		return handle;
	}

	public List<IDynamicItemHandle> getDynamicReferencedItems(String propertyId) {
		String value = getProperty(propertyId);
		if (value != null && value.length() == 0) {
			// the unknown properties were flattened out, but the referenced item list was written out as empty
			return new ArrayList<IDynamicItemHandle>(0);
		}
		ReferenceCollection references = getReferenceCollection(propertyId);
		if (references == null) return null;
		
		List<IDynamicItemHandle> result = new ArrayList<IDynamicItemHandle>(references.getItems().size());
		for (Object o : references.getItems()) {
			WrappedElement wrappedElement = (WrappedElement)o;
			// Same unchecked cast per entry as the single form, so a null element becomes a null
			// entry in the list.
			result.add((IDynamicItemHandle)wrappedElement.getElement());
		}
		return result;
	}

	public IHelper getReferencedHelper(String propertyId) {
		ReferenceCollection references = getReferenceCollection(propertyId);
		if (references == null) return null;
		
		Object referencedElement = references.getItems().get(0);
		WrappedElement referencedWrapped = (WrappedElement)referencedElement;
		// getHelper throws a RuntimeException when the wrapped element is not an IHelper,
		// including when it is null.
		return referencedWrapped.getHelper();
	}

	public List<IHelper> getReferencedHelpers(String propertyId) {
		String value = getProperty(propertyId);
		if (value != null && value.length() == 0) {
			// the unknown properties were flattened out, but the referenced item list was written out as empty
			return new ArrayList<IHelper>(0);
		}
		ReferenceCollection references = getReferenceCollection(propertyId);
		if (references == null) return null;
		
		List<IHelper> result = new ArrayList<IHelper>(references.getItems().size());
		for (Object o : references.getItems()) {
			WrappedElement wrappedElement = (WrappedElement)o;
			result.add(wrappedElement.getHelper());
		}
		return result;
	}

	public IDynamicElement getDynamicReferencedHelper(String propertyId) {
		ReferenceCollection references = getReferenceCollection(propertyId);
		if (references == null) return null;
		
		WrappedElement referencedElement = (WrappedElement)references.getItems().get(0);
		// Delegates so that the single and list forms share the fallback to the wrapper's unknown
		// properties.
		return getDynamicElement(referencedElement);
	}

	public List<IDynamicElement> getDynamicReferencedHelpers(String propertyId) {
		String value = getProperty(propertyId);
		if (value != null && value.length() == 0) {
			// the unknown properties were flattened out, but the referenced item list was written out as empty
			return new ArrayList<IDynamicElement>(0);
		}
		ReferenceCollection references = getReferenceCollection(propertyId);
		if (references == null) return null;
		
		List<IDynamicElement> result = new ArrayList<IDynamicElement>(references.getItems().size());
		for (Object o : references.getItems()) {
			WrappedElement wrappedElement = (WrappedElement)o;
			result.add(getDynamicElement(wrappedElement));
		}
		return result;
	}
	
	/**
	 * Prefers the wrapped element; when it is null, the wrapper's own unknown properties are
	 * returned instead, so the result is null only when both are unset.
	 */
	private IDynamicElement getDynamicElement(WrappedElement wrappedElement) {
		IDynamicElement dynamicElement = (IDynamicElement)wrappedElement.getElement();
		if (dynamicElement == null) {
			// for missing helpers, the helper field will be flattened out into its unknown properties
			dynamicElement = (IDynamicElement)wrappedElement.getUnknownProperties();
		}
		return dynamicElement;
	}

	public IWrappedElement getWrappedElement(String propertyId) {
		String value = getProperty(propertyId);
		// Differs from the list forms: an empty string property maps to null, the same result as a
		// missing collection.
		if (value != null && value.length() == 0) {
			// the unknown properties were flattened out, but the referenced item list was written out as empty
			return null;
		}
		ReferenceCollection references = getReferenceCollection(propertyId);
		if (references == null) return null;
		
		return (IWrappedElement)references.getItems().get(0);
	}

	public List<IWrappedElement> getWrappedElements(String propertyId) {
		String value = getProperty(propertyId);
		if (value != null && value.length() == 0) {
			// the unknown properties were flattened out, but the referenced item list was written out as empty
			return new ArrayList<IWrappedElement>(0);
		}
		ReferenceCollection references = getReferenceCollection(propertyId);
		if (references == null) return null;
		
		List<IWrappedElement> result = new ArrayList<IWrappedElement>(references.getItems().size());
		for (Object o : references.getItems()) {
			// Entries are cast but not unwrapped, so callers receive the wrappers themselves and
			// can read both element and unknown properties.
			result.add((IWrappedElement)o);
		}
		return result;
	}

}
