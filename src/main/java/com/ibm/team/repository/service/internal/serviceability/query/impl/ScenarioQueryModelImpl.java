/*
 * Builds the query model for items typed "Scenario" in the "com.ibm.team.serviceability"
 * namespace, with three queryable string properties: componentName, productName and name. The
 * constructor tags the inherited _implementation object with that item type. initProperties then
 * creates each StringField on that same object and appends it to the caller's name list and field
 * map, after anything the superclass adds. The accessors return what initProperties stored, so
 * they give null before that call.
 */
package com.ibm.team.repository.service.internal.serviceability.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.service.internal.serviceability.query.BaseScenarioQueryModel;
import com.ibm.team.repository.service.internal.serviceability.query.IBaseScenarioQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Default implementation of an ItemQueryModel for Scenario
 */
public class ScenarioQueryModelImpl 
    extends 
        SimpleItemQueryModelImpl
    implements 
        BaseScenarioQueryModel.ManyScenarioQueryModel, 
        BaseScenarioQueryModel.ScenarioQueryModel,
        IBaseScenarioQueryModel.IManyScenarioQueryModel, 
        IBaseScenarioQueryModel.IScenarioQueryModel
 {

 	/*
	 * Fields
	 */
	private StringField componentName;
	private StringField productName;
	private StringField name;

	/**
	 * Constructor
	 */
	public ScenarioQueryModelImpl(IQueryPath anExtent, String aField) {
 		super(anExtent, aField);
 		// our implementation object
 		_implementation.setItemType("Scenario", "com.ibm.team.serviceability");
	}

	@Override
	public StringField componentName() { return componentName; }
	@Override
	public StringField productName() { return productName; }
	@Override
	public StringField name() { return name; }

 	
	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// Each property below follows the same three steps: create the field, add its name to the
		// list, then put it in the map under that name.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		
		componentName = new StringField(_implementation, "componentName");
		allFieldNames.add("componentName");
		allFields.put("componentName", componentName);
		productName = new StringField(_implementation, "productName");
		allFieldNames.add("productName");
		allFields.put("productName", productName);
		// If the superclass already put a "name" key in allFields, this put replaces it, while
		// allFieldNames would then list "name" twice.
		name = new StringField(_implementation, "name");
		allFieldNames.add("name");
		allFields.put("name", name);
		
	}
	
	
	
}
