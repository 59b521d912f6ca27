package com.ibm.team.repository.internal.tests.twohelperinstances;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.Auditable;

/**
 * An auditable that holds two contents of the same helper type, <em>contents</em> and
 * <em>moreContents</em>, each contained and unsettable.
 *
 * @see com.ibm.team.repository.internal.tests.twohelperinstances.TwohelperinstancesPackage#getTwoHelperInstances()
 */
public interface TwoHelperInstances extends Auditable, TwoHelperInstancesHandle {

	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(TwohelperinstancesPackage.eINSTANCE.getTwoHelperInstances().getName(), "com.ibm.team.repository.tests.twohelperinstances"); //$NON-NLS-1$

	IContent getContents();

	void setContents(IContent value);

	void unsetContents();

	boolean isSetContents();

	IContent getMoreContents();

	void setMoreContents(IContent value);

	void unsetMoreContents();

	boolean isSetMoreContents();

} // TwoHelperInstances
