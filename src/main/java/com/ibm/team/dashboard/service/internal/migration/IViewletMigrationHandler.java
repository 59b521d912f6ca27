package com.ibm.team.dashboard.service.internal.migration;

import com.ibm.team.dashboard.common.IMemento;
import com.ibm.team.dashboard.common.IViewlet;

/**
 * This interface is to be implemented by viewlet migrators that plug into the Dashboard service migration handler.
 */
public interface IViewletMigrationHandler {

    /**
     * Returns the name of this migration handler. This name should be something human-readable
     * to enable better reporting.
     * 
     * @return  The name of this handler. Never <code>null</code>.
     */
    public String getName();

    /**
     * Invoked to provide the last chance for this viewlet migration handler to perform any necessary
     * initialization.
     */
    public void start();

    /**
     * Invoked to provide the handler an opportunity to migrate the viewlet prior to being saved
     * during repository import.
     * 
     * @param viewlet  The viewlet being migrated. Never <code>null</code>.
     * 
     * @return  The migrated viewlet or null if this migrator wants this viewlet to be removed from the dashboard
     */
    public IViewlet preSave(IViewlet viewlet);

    /**
     * Invoked to provide the handler an opportunity to migrate the viewlet memento
     * prior to being saved during repository import. Note that a viewlet migration
     * handler cannot perform any other operations on the viewlet besides changing
     * the memento.
     * 
     * @param memento  The memento to migrate if necessary. May be <code>null</code>.
     * @param viewletId  The viewlet ID for the viewlet associated with the memento.
     *                   Never <code>null</code>.
     * 
     * @return  The memento to save for this viewlet. May be <code>null</code>.
     */
    public IMemento preSave(IMemento memento, String viewletId);

    /**
     * Invoked to provide the handler an opportunity to migrate the viewlet memento
     * prior to being saved during repository import. Note that a viewlet migration
     * handler cannot perform any other operations on the viewlet besides changing
     * the memento.
     * 
     * @param memento  The memento to migrate if necessary. May be <code>null</code>.
     * @param viewlet  The viewlet associated with the memento. May be <code>null</code>
     *                 if no associated viewlet could be found.
     * 
     * @return  The memento to save for this viewlet. May be <code>null</code>.
     */
    public IMemento preSave(IMemento memento, IViewlet viewlet);

    /**
     * Sets the name of this migration handler.
     * 
     * @param name  The name of the handler. Must not be <code>null</code>.
     */
    public void setName(String name);

}
