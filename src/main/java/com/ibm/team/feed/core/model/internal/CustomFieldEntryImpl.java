package com.ibm.team.feed.core.model.internal;

import com.ibm.team.feed.core.model.FeedPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EStringToStringMapEntryImpl;

/**
 * An implementation of the model object '<em><b>Custom Field Entry</b></em>': one key and value
 * of the custom fields map of a channel or news item. Its key (feature 0) and value (feature 1)
 * are those of EMF's string-to-string map entry.
 */
public class CustomFieldEntryImpl extends EStringToStringMapEntryImpl {

	protected CustomFieldEntryImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return FeedPackage.Literals.CUSTOM_FIELD_ENTRY;
	}

} //CustomFieldEntryImpl
