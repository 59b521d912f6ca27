/*
 * Renames a public URI in the warehouse's work item tables, once for each project area listed
 * under the work item XDC configuration, and reports which XDC ids and resource categories it
 * covers. For each project area, updatePublicURI calls DataWarehouseFunctions.renamePublicURI on
 * four tables in a fixed order. The first three sit in the ODS schema and the history table sits
 * in the CALM schema. Within one project area, each call runs only if the one before it returned
 * true.
 */
package com.ibm.team.datawarehouse.service.workitem.internal;

import com.ibm.team.datawarehouse.service.etl.AbstractRemoteServerRenameService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkItemsRemoteServerRenameService extends AbstractRemoteServerRenameService {

	private static String XDC_CONFIGURATION_PROPERTY_ID = "com.ibm.team.workitem.xdc"; //$NON-NLS-1$

	private static String RESOURCE_CATEGORY = "RTCWorkitem"; //$NON-NLS-1$
	
	protected boolean updatePublicURI(IContext context, String oldURI, String newURI) throws TeamRepositoryException {
		
		Log logger = LogFactory.getLog(getClass());

		boolean success = true;

		// The success flag is overwritten by the first call of each project area, so the method
		// returns the result for the last area only. If there are no resource groups, no call is
		// made and the method returns true.
		for (String projectAreaId : context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).keySet()) {

			try {

				success = DataWarehouseFunctions.renamePublicURI(context, oldURI, newURI, context.getODSSchemaName(), "REQUEST_CATEGORY", "REQUEST_CATEGORY_ID", "URL", "EXTERNAL_ID", "SOURCE_ID", projectAreaId, logger); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$
				
				if (success) {
					success = DataWarehouseFunctions.renamePublicURI(context, oldURI, newURI, context.getODSSchemaName(), "REQUEST", "REQUEST_ID", "URL", "EXTERNAL_ID", "SOURCE_ID", projectAreaId, logger); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$					
				}
				
				if (success) {
				    success = DataWarehouseFunctions.renamePublicURI(context, oldURI, newURI, context.getCALMSchemaName(), "REQUEST_HISTORY", "REQUEST_HISTORY_ID", "URL", "EXTERNAL_ID", "SOURCE_ID", projectAreaId, logger); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$					
				}
				
				if (success) {
                    success = DataWarehouseFunctions.renamePublicURI(context, oldURI, newURI, context.getODSSchemaName(), "REQUEST_RELATIONAL_LINK", "REQUEST_RELATION_ID", "URL", "EXTERNAL_ID", "SOURCE_ID", projectAreaId, logger); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$                  
				}
				
			} catch (Exception ex) {
				success = false;
				// Any exception is wrapped and thrown, which stops the loop. Project areas that
				// were not yet reached are left unprocessed.
				throw new TeamRepositoryException(ex);
			}
			
		}

		return success;
	}

	/**
	 * Returns a new one-element array on each call, so a caller that changes it does not change
	 * later results.
	 */
	protected String[] getXDCIds() {
		return new String[] { XDC_CONFIGURATION_PROPERTY_ID };
	}

	protected String[] getResourceCategories() {
		return new String[] { RESOURCE_CATEGORY };
	}

}
