package com.ibm.team.repository.internal.applicationmanagedtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.applicationmanagedtest.query.BaseApplicationManagedTestStructQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Auto-generated implementation of a query model for:
 * <ul>
 *   <li>singular and type-safe query-path-based queries and enhanced model query APIs of type {@link ApplicationManagedTestStruct}</li>
 *   <li>type-safe query-path calculations of return type {@link ApplicationManagedTestStruct}</li>
 * </ul>
 */
@SuppressWarnings("unchecked")
public class ApplicationManagedTestStructQueryModelImpl extends SimpleItemQueryModelImpl implements BaseApplicationManagedTestStructQueryModel.ManyApplicationManagedTestStructQueryModel, BaseApplicationManagedTestStructQueryModel.ApplicationManagedTestStructQueryModel{

	/**
	 * Assigned only in initProperties, so text() returns null until that method has run.
	 */
	private StringField text;

	public ApplicationManagedTestStructQueryModelImpl(final IQueryPath anExtent, final String aField) {
		super(anExtent, aField);
		// Binds this model to the ApplicationManagedTestStruct item type in the given namespace.
		_implementation.setItemType("ApplicationManagedTestStruct", "com.ibm.team.repository.tests.applicationmanaged");
	}

	@Override
	public StringField text() {
		return this.text;
	}
	
	@Override
	protected void initProperties(final List fieldNames, final List referenceNames,
			final Map fields) {
		// Superclass properties are added first, so "text" follows them in fieldNames.
		super.initProperties(fieldNames, referenceNames, fields);
		// text property
		this.text = new StringField(_implementation, "text"); //$NON-NLS-1$
		fieldNames.add("text"); //$NON-NLS-1$
		// This key, the fieldNames entry and the StringField name must all stay "text".
		fields.put("text", this.text); //$NON-NLS-1$
	}

}
