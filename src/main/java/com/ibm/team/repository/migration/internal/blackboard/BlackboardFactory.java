package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The factory of the blackboard model: the records that a migration keeps of what it could not
 * import as it is.
 * 
 * @see BlackboardPackage
 */
public interface BlackboardFactory extends EFactory {

	/**
	 * The singleton instance of the factory.
	 */
	BlackboardFactory eINSTANCE = BlackboardFactoryImpl.init();

	DynamicElement createDynamicElement();

	DynamicItemHandle createDynamicItemHandle();

	/**
	 * @param itemId
	 *            the item's UUID, as text
	 * @param stateId
	 *            the state's UUID, as text, or <code>null</code>
	 */
	DynamicItemHandle createDynamicItemHandle(String nsURI, String typeName, String itemId, String stateId);

	DynamicItem createDynamicItem();

	ReferenceCollection createReferenceCollection();

	UnknownProperties createUnknownProperties();

	WrappedElement createWrappedElement();

	ArbitraryProperties createArbitraryProperties();

	BlackboardPackage getBlackboardPackage();
}
