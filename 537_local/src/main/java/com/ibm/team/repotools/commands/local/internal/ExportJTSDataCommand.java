/*
 * Exports a partial repository from a server running in transition mode into the file named by the
 * inherited destination parameter. exportData first refuses to run on the Jazz Team Server. It
 * then refuses if the application is not in transition mode. Otherwise it asks
 * getItemTypesToExport for a map from package namespace URI to item type names. It hands that map
 * and its keys to the hybrid application migration service, whose result becomes the command's
 * result.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.internal.friends.model.FriendsPackage;
import com.ibm.team.repository.migration.internal.service.IHybridApplicationMigrationService;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportJTSDataCommand extends ExportCommand {

	@Override
	protected boolean exportData() throws TeamRepositoryException {

		// The server check comes first, so nothing is read from the parameters or services when
		// the command is refused.
		if (isThisJazzTeamServer()) {
			logNewLine();
			logCommandCannotBeExecutedOnJTS();
			return false;
		}

		String filename = getToFile();
		boolean overwrite = overwrite();
		boolean isHybridApplication = AppModeUtil.isTransitionModeApplication();
		// Only a transition-mode application may run this export; otherwise an error is logged and
		// false is returned.
		if (!isHybridApplication) {
			String message = Messages.getString("ExportJTSData.NotAHybridApplication"); //$NON-NLS-1$
			logError(message);
			return false;
		}

		Map<String, List<String>> itemTypesToExportInPackages = getItemTypesToExport();
		// The packages array is built from the map's own keys, so every package passed has a
		// matching type list; its order follows HashMap iteration, not insertion order.
		String[] packagesToExport = itemTypesToExportInPackages.keySet().toArray(new String[itemTypesToExportInPackages.keySet().size()]);
		boolean shouldExportData = false;
		IHybridApplicationMigrationService hybridApplicationMigrationService = getService(IHybridApplicationMigrationService.class);
		boolean success = hybridApplicationMigrationService.exportRepositoryPartial(filename, packagesToExport, itemTypesToExportInPackages, shouldExportData, overwrite);
		return success;
	}

	/**
	 * Get the item types we are exporting using the export/import facility.
	 * 
	 * @return The types of items we're exporting.
	 */
	private Map<String, List<String>> getItemTypesToExport() {
		// Six repository item types are added, each by its model class name; the capacity of 5
		// means the list grows once.
		List<String> repositoryItemTypesToExport = new ArrayList<String>(5);
		repositoryItemTypesToExport.add(RepositoryPackage.eINSTANCE.getLicenseKey().getName());
		repositoryItemTypesToExport.add(RepositoryPackage.eINSTANCE.getLicenseType().getName());
		repositoryItemTypesToExport.add(RepositoryPackage.eINSTANCE.getContributorRecord().getName());
		repositoryItemTypesToExport.add(RepositoryPackage.eINSTANCE.getContributorDetails().getName());
		repositoryItemTypesToExport.add(RepositoryPackage.eINSTANCE.getLicenseAssignment().getName());
		repositoryItemTypesToExport.add(RepositoryPackage.eINSTANCE.getOAuthConsumerRegistration().getName());
		String nsURI = "com.ibm.team.repository"; //$NON-NLS-1$

		// Two package entries are stored, keyed by namespace URI string; putting a key a second
		// time would replace its list.
		Map<String, List<String>> itemTypesToExportInPackages = new HashMap<String, List<String>>(3);
		itemTypesToExportInPackages.put(nsURI, repositoryItemTypesToExport);

		String friendsNSURI = "com.ibm.team.repository.friends"; //$NON-NLS-1$
		List<String> friendItemTypesToExport = new ArrayList<String>(1);
		friendItemTypesToExport.add(FriendsPackage.eINSTANCE.getFriend().getName());
		itemTypesToExportInPackages.put(friendsNSURI, friendItemTypesToExport);

		return itemTypesToExportInPackages;
	}

}
