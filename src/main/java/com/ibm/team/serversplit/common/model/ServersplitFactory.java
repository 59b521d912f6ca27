/*
 * Declares the EMF factory that creates each server split model item together with its handle
 * type, and exposes the package metadata.
 */
package com.ibm.team.serversplit.common.model;

import com.ibm.team.serversplit.common.model.impl.ServersplitFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ServersplitFactory extends EFactory {
    /**
     * Assigned once, when the interface is initialized, from ServersplitFactoryImpl.init(); all
     * callers share this instance.
     */
    ServersplitFactory eINSTANCE = ServersplitFactoryImpl.init();
    
    ServerSplitTask createServerSplitTask();
    ServerSplitTaskHandle createServerSplitTaskHandle();

    ServerSplitActivity createServerSplitActivity();
    ServerSplitActivityHandle createServerSplitActivityHandle();

    RoutedItem createRoutedItem();
    RoutedItemHandle createRoutedItemHandle();

    RoutedProjectArea createRoutedProjectArea();
    RoutedProjectAreaHandle createRoutedProjectAreaHandle();
    
    ServersplitPackage getServersplitPackage();
}
