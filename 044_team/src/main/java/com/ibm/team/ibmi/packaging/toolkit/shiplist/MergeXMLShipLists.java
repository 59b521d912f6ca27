/*
 * Supplies the IBM i system container and resource type names that the base merge class asks for;
 * both constructors pass their arguments through unchanged.
 */
package com.ibm.team.ibmi.packaging.toolkit.shiplist;

import com.ibm.team.enterprise.packaging.toolkit.shiplist.AbstractMergeXMLShipLists;

public class MergeXMLShipLists extends AbstractMergeXMLShipLists {
	public MergeXMLShipLists(String tempShipListPath, String existingShipListPath, boolean isZOS) throws Exception {
		super(tempShipListPath, existingShipListPath, isZOS);
	}

	public MergeXMLShipLists(String tempShipListPath, String existingShipListPath,
			String outputShipListPath, boolean isZOS) throws Exception {
		super(tempShipListPath, existingShipListPath, outputShipListPath, isZOS);
	}

	@Override
	protected String getSystemContainerType() {
		return "IBMiLibrary";
	}

	@Override
	protected String getSystemResourceType() {
		return "IBMiObject";
	}
}
