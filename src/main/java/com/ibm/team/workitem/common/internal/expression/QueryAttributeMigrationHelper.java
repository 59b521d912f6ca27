package com.ibm.team.workitem.common.internal.expression;

import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;

/**
 * Brings the attribute names stored with older queries up to date: they named a built-in
 * attribute by its identifier ("com.ibm.team.workitem.attribute.state"), where queries now name it
 * by its attribute id ("internalState").
 */
public class QueryAttributeMigrationHelper {

	private QueryAttributeMigrationHelper() {
	}

	/**
	 * @param attribute an attribute name as stored with a query
	 * @return the attribute id of a built-in attribute's identifier, else the name itself
	 */
	public static String migrateAttribute(String attribute) {
		return WorkItemAttributes.getAttributeId(Identifier.create(IAttribute.class, attribute));
	}
}
