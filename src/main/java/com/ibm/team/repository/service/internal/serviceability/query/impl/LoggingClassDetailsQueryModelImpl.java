/*
 * Builds the query model for items typed "LoggingClassDetails" in the
 * "com.ibm.team.serviceability" namespace, adding one queryable string property, className, to
 * those the superclass provides. The constructor tags the inherited _implementation object with
 * that item type. initProperties then creates the StringField on that same object and registers it
 * by name in the caller's name list and field map. className() returns whatever initProperties
 * stored, so it is null before that call.
 */
package com.ibm.team.repository.service.internal.serviceability.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.service.internal.serviceability.query.BaseLoggingClassDetailsQueryModel;
import com.ibm.team.repository.service.internal.serviceability.query.IBaseLoggingClassDetailsQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Default implementation of an ItemQueryModel for LoggingClassDetails
 */
public class LoggingClassDetailsQueryModelImpl 
    extends 
        SimpleItemQueryModelImpl
    implements 
        BaseLoggingClassDetailsQueryModel.ManyLoggingClassDetailsQueryModel, 
        BaseLoggingClassDetailsQueryModel.LoggingClassDetailsQueryModel,
        IBaseLoggingClassDetailsQueryModel.IManyLoggingClassDetailsQueryModel, 
        IBaseLoggingClassDetailsQueryModel.ILoggingClassDetailsQueryModel
 {

 	/*
	 * Fields
	 */
	private StringField className;

	/**
	 * Constructor
	 */
	public LoggingClassDetailsQueryModelImpl(IQueryPath anExtent, String aField) {
 		super(anExtent, aField);
 		// our implementation object
 		_implementation.setItemType("LoggingClassDetails", "com.ibm.team.serviceability");
	}

	@Override
	public StringField className() { return className; }

 	
	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// The superclass registers its properties first, so any names it adds come before
		// className in allFieldNames.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		
		// The literal "className" is used three times here, and all three must stay identical so
		// that a lookup in allFields finds this same StringField.
		className = new StringField(_implementation, "className");
		allFieldNames.add("className");
		allFields.put("className", className);
		
	}
	
	
	
}
