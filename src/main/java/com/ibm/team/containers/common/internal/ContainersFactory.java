/*
 * Model factory that creates container items and their handles.
 */
package com.ibm.team.containers.common.internal;

import com.ibm.team.containers.common.internal.impl.ContainersFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ContainersFactory extends EFactory {
	
	/**
	 * Shared factory instance, obtained once from ContainersFactoryImpl.init() when this interface
	 * is first used.
	 */
	ContainersFactory eINSTANCE = ContainersFactoryImpl.init();
	
	ItemContainer createItemContainer();
	ItemContainerHandle createItemContainerHandle();
	
	ContainersPackage getContainersPackage();

}
