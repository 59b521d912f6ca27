package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.migration.internal.impl.IMigrationStatusChangeListener;

/**
 * A migration status change listener extension element descriptor.
 * 
 */
public interface IMigrationStatusChangeListenerDescriptor {
	/**
	 * Applying the observer to all applications registered in the system.
	 */
	String ALL_APPLICATIONS = "*"; //$NON-NLS-1$
	
	/**
	 * Extension element name; name, id and applicationId are its attributes.
	 */
	String ELEMENT = "migrationStatusChangeListener"; //$NON-NLS-1$
	String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	/**
	 * The identifier of the application whose migration status change you are
	 * interested in.
	 */
	String APPLICATION_ID_ATTRIBUTE = "applicationId"; //$NON-NLS-1$

	String getNameAttribute();

	/**
	 * Identifies the instance of the listener.
	 */
	String getIdAttribute();

	/**
	 * Either one application id or ALL_APPLICATIONS ("*") to observe every registered application.
	 */
	String getApplicationIdAttribute();

	IExtensionServiceElementDescriptor<IMigrationStatusChangeListener> getExtensionServiceElementDescriptor();
}
