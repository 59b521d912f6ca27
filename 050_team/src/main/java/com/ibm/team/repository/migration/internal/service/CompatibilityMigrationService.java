/*
 * Exports repository data while limiting each package to a chosen list of item types, keyed by the
 * package namespace URI. exportRepositoryPartial passes the per-package type map into the
 * inherited export. The overridden exportItemsForPackage then either falls back to the
 * two-argument whole-package export or exports only the listed types. For the listed types, it
 * resolves each name within the package's namespace and exports items one type at a time. It also
 * turns off contributor schema statistics updates and makes deferred-item import do nothing.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EPackage;

@ServiceName("Compatibility Migration Service")
@Comment("Migration service for compatibility")
@ServiceDescription("Migration service for compatiblity with the generic migration. "+
 "Extends MigrationService which is Service annotated "+
 "This class implements IMigrationService - IInternalMigrationService "+
 "This class extends AbstractMigrationService - MigrationService")
@ServiceMotivation(" To provide a specific migration to allow the app data to be moved.")
@ArchitecturalComment("")
@Visibility("public")
public class CompatibilityMigrationService extends MigrationService implements ICompatibilityMigrationService {
	
	@Comment("Exports the repository information, allowing for partial export, package URI " +
			"selection, allowing data exportation, online migration and forcing overwrite of existing " +
			"data. Extends MigrationService capability to allow for item type specfication")	
	public boolean exportRepositoryPartial(
			String exportRepositoryPath, 
			String[] packagesToExport, 
			Map<String, List<String>> itemTypesToExportInPackages, 
			boolean shouldExportData, 
			boolean forceOverwrite)  throws TeamRepositoryException	{		
		// Hands every argument, including the type map, to the inherited doExportRepositoryPartial
		// unchanged; whatever boolean that returns is the result.
		boolean success = doExportRepositoryPartial(exportRepositoryPath, packagesToExport, itemTypesToExportInPackages, shouldExportData, forceOverwrite);		
		return success;		
	}

	@Override
	protected void exportItemsForPackage(OutputStream archiveOutputStream, EPackage ePackage, Map<String, List<String>> itemTypesToExportInPackage) {
		// A null or empty map means no filtering, so the whole package goes through the
		// two-argument overload.
		if(itemTypesToExportInPackage == null || itemTypesToExportInPackage.size() == 0) {
			// if the itemTypesToExportInPackage is null or empty, then we will let the default implementation run, and will export all the items in the package
			exportItemsForPackage(archiveOutputStream, ePackage);
			return;
		}
		// Null here means the map has no key for this package's URI, or its key maps to null. For
		// example, keys {"nsA"} and a package with URI "nsB" give null, so package nsB is exported
		// in full.
		List<String> itemTypesToExport = getItemTypesToExportInPackage(ePackage,itemTypesToExportInPackage);
		if(itemTypesToExport==null){
			exportItemsForPackage(archiveOutputStream, ePackage);
			return;
		}
		// Package statistics are initialized here only on the filtered path. A key mapped to an
		// empty list reaches this line, initializes statistics and then exports no types.
		initializeDBPackageStat(ePackage);
		operateExportItemsForPackage(archiveOutputStream, ePackage, itemTypesToExport);
	}
	
	private void operateExportItemsForPackage(
			OutputStream archiveOutputStream,
			EPackage ePackage,
			List<String> itemTypesToExport) {	
		
		// Names that do not resolve to an ItemType are skipped silently. A name listed twice
		// causes exportItemsForType to run twice for that type.
		for(String itemTypeName: itemTypesToExport) {
			ItemType itemTypeToExport = getItemType(ePackage, itemTypeName);
			if(itemTypeToExport != null) {
				exportItemsForType(itemTypeToExport, archiveOutputStream);
			}
		}
		
	}

	private List<String> getItemTypesToExportInPackage(EPackage ePackage,
			Map<String, List<String>> itemTypesToExportInPackage) {
		if(itemTypesToExportInPackage == null){
			return null;
		}
		String nsURI = ePackage.getNsURI();
		boolean packagePresent = itemTypesToExportInPackage.containsKey(nsURI);
		if(packagePresent == false) {
			return null;
		}
		// For a map {"nsA" -> ["A","B"]} and a package whose URI is "nsA", this returns ["A","B"].
		List<String> itemTypesToExport = itemTypesToExportInPackage.get(nsURI);
		return itemTypesToExport;
	}
	
	private ItemType getItemType(EPackage ePackage, String itemTypeName) {
		String nsURI = ePackage.getNsURI();		
		// The type is looked up by its bare name within the package namespace, so the same name
		// under another URI is a different type.
		return ItemUtil.itemTypeFor(itemTypeName, nsURI);
	}

	@Override
	protected boolean shouldUpdateStatsForContributorSchema() {
		// Returning false tells the base export not to update statistics for the contributor
		// schema.
		return false;
	}

	@Override
	protected void importDeferredItems(boolean preserveRootId,
			Map<String, String> migrationParameters) {
		// no-op for compatibility migrations
	
	}
	

}
