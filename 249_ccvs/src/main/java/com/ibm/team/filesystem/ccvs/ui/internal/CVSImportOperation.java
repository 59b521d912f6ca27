/*
 * Builds a CVS import operation from selected remote CVS resources and the wizard's import
 * configuration. createOperation builds a resource map, with none for archive imports and
 * otherwise the resources moved onto the chosen version tag. It wraps the map in import data with
 * the logged-in user as initial-state author and a start/end date window. It then passes that data
 * to the superclass along with a CVS migration factory.
 */
package com.ibm.team.filesystem.ccvs.ui.internal;

import com.ibm.team.filesystem.ccvs.internal.CVSImportData;
import com.ibm.team.filesystem.ccvs.internal.CVSImportMessages;
import com.ibm.team.filesystem.ccvs.internal.CVSMigrationFactory;
import com.ibm.team.filesystem.ccvs.internal.CVSResourceMap;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.internal.ui.ImportOperation;

import java.util.Date;

import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteResource;

public class CVSImportOperation extends ImportOperation {

    public static ImportOperation createOperation(ICVSRemoteResource[] cvsResources, ImportConfiguration importCfg) {
        CVSImportData importData = new CVSImportData(createResourceMap(cvsResources, importCfg));
        importData.setInitialStateAuthor(importCfg.getRepository().loggedInContributor().getUserId());
        // Both dates are read by string key and cast, so a property of another type fails here
        // with a ClassCastException; the start date is applied as is, even when null.
        Date start = (Date) importCfg.getProperty("com.team.ibm.scm.client.importz.startDate");
        Date end = (Date) importCfg.getProperty("com.team.ibm.scm.client.importz.endDate");
        importData.setStartDate(start);
        if(end != null && end.compareTo(new Date()) < 0) {
            // only an end date in the past is applied
            importData.setEndDate(end);
        }
        return new CVSImportOperation(importData, importCfg);
    }

	public CVSImportOperation(IImportData importData, ImportConfiguration importCfg) {
		super(CVSImportMessages.ImportFromCVSWizard_1, new CVSMigrationFactory(), importData, importCfg);
	}

    private static CVSResourceMap createResourceMap(ICVSRemoteResource[] cvsResources, ImportConfiguration importCfg) {
        CVSTag selectedTag = (CVSTag) importCfg.getProperty("com.team.ibm.scm.client.importz.versionTag");
        // For an archive import this stays null, and createOperation then builds CVSImportData
        // around a null map.
        CVSResourceMap rootMap = null;
        if(importCfg.isImportFromArchive()) {
            // archive imports have no resource map
        } else {
            cvsResources = associateResourcesWithVersion(cvsResources, selectedTag);
            rootMap = CVSResourceMap.createFor(cvsResources, importCfg.isMapFolderToComponent());
        }
        return rootMap;
    }
    
    /**
     * With no tag the caller's array comes back unchanged; otherwise a new array keeps the same
     * order, and index i holds forTag(tag) of input i.
     */
    private static ICVSRemoteResource[] associateResourcesWithVersion(ICVSRemoteResource[] cvsResources, CVSTag tag) {
        if(tag == null) {
            return cvsResources;
        }
        ICVSRemoteResource[] tagged = new ICVSRemoteResource[cvsResources.length];
        for (int i = 0; i < cvsResources.length; i++) {
            ICVSRemoteResource remoteResource = cvsResources[i];
            tagged[i] = remoteResource.forTag(tag);
        }
        return tagged;
    }
}
