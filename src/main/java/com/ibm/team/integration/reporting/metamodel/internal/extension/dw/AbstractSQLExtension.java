/*
 * Supplies default answers for a metamodel extension definition, so SQL-based subclasses override
 * only what they need. Every getter here returns null and both hooks do nothing. A static list
 * shared by all subclasses backs a class-level lookup of hidden metamodel URIs.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.dw;

import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.metamodel.internal.extension.IMetamodelExtensionDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractSQLExtension implements IMetamodelExtensionDefinition {
	
	/**
	 * Static, so one list is shared by every subclass and instance; the capacity of 5 is only a
	 * sizing hint.
	 */
	private static List<String> hiddenMetamodels = new ArrayList<String>(5);
	@Override
	public String getOntologyURI()  {
		return null;
	}
	@Override
	public String getMetaTypes() {
		return null;
	}
	@Override
	public String getMetaProperties() {
		return null;
	}
	@Override
	public String getOntologyName() {
		return null;
	}
	@Override
	public List<EnumerationValue> getListOfPossibleValues() {
		return null;
	}
	/**
	 * Does nothing, so the given metamodels stay unchanged unless a subclass overrides this.
	 */
	@Override
	public void updateProgrammatically(Map<String, IMetaModel> metaModels, BaseRestService restService) {
		
	}
	@Override
	public List<String> getHiddenTypes() {
		return null;
	}
	@Override
	public List<String> getHiddenProperties(IMetaType mt) {
		return null;
	}

	@Override
	public void setUpPrefix(Map<String, String> resourceURLToPrefix, Map<String, String> prefixToResourceURL) {
		
	}
	/**
	 * Exact string match through List.contains, callable without an instance.
	 */
	public static boolean isMetamodelHidden(String metamodelURI) {
		return hiddenMetamodels.contains(metamodelURI);
	}

}
