/*
 * Creates the container model's objects for EMF. init returns the factory already registered under
 * the "com.ibm.team.containers" namespace, or builds a new one when none is registered or the
 * lookup fails. create maps an EClass's classifier ID to a new concrete object. Only IDs 0 and 1
 * can be created, because the package's other two classes are abstract interfaces, so create
 * rejects them.
 */
package com.ibm.team.containers.common.internal.impl;

import com.ibm.team.containers.common.internal.ContainersFactory;
import com.ibm.team.containers.common.internal.ContainersPackage;
import com.ibm.team.containers.common.internal.ItemContainer;
import com.ibm.team.containers.common.internal.ItemContainerHandle;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ContainersFactoryImpl extends EFactoryImpl implements
		ContainersFactory {

	/**
	 * Creates the default factory implementation.
	 */
	public static ContainersFactory init() {
		try {
			ContainersFactory theContainersFactory = (ContainersFactory) EPackage.Registry.INSTANCE
					.getEFactory("com.ibm.team.containers");
			if (theContainersFactory != null) {
				return theContainersFactory;
			}
		} catch (Exception exception) {
			// A failed lookup, such as a registered factory of another type failing the cast, is
			// logged rather than thrown, and a new factory is built below.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ContainersFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 */
	public ContainersFactoryImpl() {
	}

	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case 0:
			return (EObject) createItemContainer();
		case 1:
			return (EObject) createItemContainerHandle();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName()
					+ "' is not a valid classifier");
		}
	}

	@Override
	public ItemContainer createItemContainer() {
		ItemContainerImpl itemContainer = new ItemContainerImpl();
		return itemContainer;
	}

	@Override
	public ItemContainerHandle createItemContainerHandle() {
		ItemContainerHandleImpl itemContainerHandle = new ItemContainerHandleImpl();
		return itemContainerHandle;
	}

	@Override
	public ContainersPackage getContainersPackage() {
		return (ContainersPackage) getEPackage();
	}

	public static ContainersPackage getPackage() {
		return ContainersPackage.eINSTANCE;
	}

} // ContainersFactoryImpl
