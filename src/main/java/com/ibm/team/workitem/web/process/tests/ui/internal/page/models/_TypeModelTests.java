/*
 * Checks that _TypeModel removes duplicate custom attribute definitions from its posted type data.
 * Each test builds a model with Defect and Task types, adds one custom attribute to each, and
 * parses the JSON from getTypesPostData to count the entries in attributeDefinitions. The same id
 * and type id added to both types must give one definition; different attributes must give two.
 */
package com.ibm.team.workitem.web.process.tests.ui.internal.page.models;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.junit.JDojoTestCase;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.team.workitem.web.process.dto.WorkItemAttribute;
import com.ibm.team.workitem.web.process.dto.WorkItemType;
import com.ibm.team.workitem.web.process.ui.internal.page.models._TypeModel;

public class _TypeModelTests extends JDojoTestCase {

	private static final String EMPTY_STRING = "";
	private static final String DEFECT = "Defect";
	private static final String TASK = "Task";
	private static final String FOO = "foo";
	private static final String BAR = "bar";
	
	public void testSameCustomAttributeIsNotAddedMoreOnceToTypeModelAttributeDefinitions() throws Exception {
		_TypeModel testObj = aTypeModel();
		testObj.addCustomAttribute(DEFECT, aWorkItemAttribute(FOO,BAR));
		testObj.addCustomAttribute(TASK, aWorkItemAttribute(FOO,BAR));
		
		// getTypesPostData yields JSON text, so it is parsed before attributeDefinitions is read
		// from it.
		Object[] attributeDefinitions = (Object[])Properties.getProperty(dojo.fromJson(testObj.getTypesPostData()), "attributeDefinitions");
		
		assertEquals(1, attributeDefinitions.length);
	}
	
	public void testDifferentCustomAttributesAreAddedToTypeModelAttributeDefinitions() throws Exception	{
		_TypeModel testObj = aTypeModel();
		testObj.addCustomAttribute(DEFECT, aWorkItemAttribute(FOO,BAR));
		// Id and type id are swapped, giving an attribute with id bar instead of foo, so it counts
		// as distinct.
		testObj.addCustomAttribute(TASK, aWorkItemAttribute(BAR,FOO));
		
		Object[] attributeDefinitions = (Object[])Properties.getProperty(dojo.fromJson(testObj.getTypesPostData()), "attributeDefinitions");
		
		assertEquals(2, attributeDefinitions.length);
	
	}

	private _TypeModel aTypeModel() {
		_TypeModel aTypeModel = new _TypeModel();
		// Set reflectively to a bare object before any type is added.
		Properties.setProperty(aTypeModel, "workItemConfig", new Object());
		
		aTypeModel.addType(aWorkItemType(DEFECT, DEFECT, DEFECT));
		aTypeModel.addType(aWorkItemType(TASK, TASK, TASK));
		
		return aTypeModel;
	}

	private WorkItemType aWorkItemType(String category, String name, String id) {
		// Category, name and id come from the arguments; the four string parameters after them are
		// empty and the last is null.
		WorkItemType aType = new WorkItemType(category, name, id, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, null);
		return aType;
	}
	
	private WorkItemAttribute aWorkItemAttribute(String id, String typeId){
		// The id fills the first three constructor arguments and the type id the next two; the
		// flag is false.
		return new WorkItemAttribute(id, id, id, typeId, typeId, false);
	}
}
