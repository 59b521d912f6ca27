/*
 * Holds a component's delivery details as a value object: who delivered it, when, the baseline it
 * is based on, and whether the component or its hierarchy has diverged from that basis. It is
 * built either from separate values or from a ComponentInfo DTO. All fields are final and there
 * are no setters, so each instance keeps the values it was given.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentInfo;
import com.ibm.team.scm.common.internal.dto.ComponentInfo;

import java.util.Date;

public class ClientComponentInfo implements IComponentInfo {

	private final IContributorHandle deliveredBy;

	private final Date deliveryDate;

	private final IBaselineHandle basis;

	private final boolean divergedFromBasis;

	private final boolean hierarchyDivergedFromBasis;
	
	public ClientComponentInfo(IContributorHandle deliveredBy, Date deliveryDate, IBaselineHandle basis, boolean divergedFromBasis, boolean hierachyIsDiverged) {
		this.deliveredBy= deliveredBy;
		this.deliveryDate= deliveryDate;
		this.basis= basis;
		this.divergedFromBasis= divergedFromBasis;
		this.hierarchyDivergedFromBasis= hierachyIsDiverged;
	}

    /**
     * Reads each value from info once, at construction; a null info throws NullPointerException.
     */
    protected ClientComponentInfo(ComponentInfo info) {
    	this.deliveredBy= info.getDeliveredBy();
    	this.deliveryDate= info.getDeliveryDate();
    	this.basis= info.getBasis();
    	this.divergedFromBasis= info.isDivergedFromBasis();
    	this.hierarchyDivergedFromBasis= info.isHierarchyDivergedFromBasis();
    }

	public IContributorHandle deliveredBy() {
		return deliveredBy;
	}

	public Date deliveryDate() {
		return deliveryDate;
	}

	public IBaselineHandle basis() {
		return basis;
	}

	/**
	 * Describes the component itself, while isHierarchyDivergedFromBasis covers the hierarchy, and
	 * each is stored separately.
	 */
	public boolean isDivergedFromBasis() {
		return divergedFromBasis;
	}

	public boolean isHierarchyDivergedFromBasis() {
		return hierarchyDivergedFromBasis;
	}
	
}
