package com.ibm.team.workitem.rcp.core;

import com.ibm.team.workitem.rcp.core.impl.CoreFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Factory interface for Core Package. 
 * @see CorePackage 
 */
public interface CoreFactory extends EFactory {
	/**
	 * Singleton instance
	 */
	CoreFactory eINSTANCE = CoreFactoryImpl.init();	

	/**
	 * @return an instance of ClientModelRoot interface
	 */
	ClientModelRoot createClientModelRoot();

	/**
	 * @return an instance of WorkItemEditorHistory interface
	 */
	WorkItemEditorHistory createWorkItemEditorHistory();

	/**
	 * @return an instance of WorkItemEditorHistoryEntry interface
	 */
	WorkItemEditorHistoryEntry createWorkItemEditorHistoryEntry();

    /**
     * @return an instance of Queries interface
     */
    Queries createQueries();

    /**
     * @return an instance of Query interface
     */
    Query createQuery();

    /**
     * @return an instance of QueryViewColumn interface
     */
    QueryViewColumn createQueryViewColumn();

    /**
     * @return an instance of QueryView interface
     */
    QueryView createQueryView();
    
    /**
     * @return an instance of Query Views interface
     */
    QueryViews createQueryViews();

	/**
	 * @return an instance of Adaptable on the package
	 */
	Adaptable createAdaptable();
	
	/**
	 * @return the package supported by this factory
	 */
	CorePackage getCorePackage();

}
