/*
 * Deletes the stored permissions of a data source's resource group when that data source is
 * removed. Additions and updates trigger no action. A failing delete is logged as a warning and
 * not rethrown, so the removal notification itself never fails here.
 */
package com.ibm.team.jis.lqe.resourcegroups;

import com.ibm.team.integration.lqe.lib.indexer.IDataSourcesListener;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupPermissionsStore;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataSourceRGPListener implements IDataSourcesListener {
	private final ResourceGroupPermissionsStore rgpStore;
	private static final Log log = LogFactory.getLog(DataSourceRGPListener.class);

	public DataSourceRGPListener(ResourceGroupPermissionsStore rgpStore) {
		this.rgpStore = rgpStore;
	}

	public void addedDataSource(ITrsDescription added) {
	}

	public void updatedDataSource(ITrsDescription updated) {
	}

	public void removedDataSource(String removed) {
		try {
			// The removed string is passed unchanged as the id whose permissions are deleted.
			rgpStore.deletePermissions(removed, null);
		}
		catch (Exception e) {
			log.warn(MessageFormat.format("Could not delete permissions associated with the resource group {0}", removed), e); //$NON-NLS-1$
		}
	}

}
