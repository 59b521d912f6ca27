/*
 * Narrows a migration export to chosen item types in each package. exportRepositoryPartial passes
 * its arguments unchanged to the inherited doExportRepositoryPartial and returns its result. The
 * exportItemsForPackage override looks up the package's namespace URI in the map of item-type
 * names and exports only those types. It falls back to exporting the whole package when the map is
 * empty or has no entry for the package. Deferred-item import and contributor-schema stats updates
 * are switched off by empty overrides.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EPackage;

public class CompatibilityMigrationService extends MigrationService implements ICompatibilityMigrationService {

    @Override
    public boolean exportRepositoryPartial(String exportRepositoryPath, String[] packagesToExport, Map<String, List<String>> itemTypesToExportInPackages,
            boolean shouldExportData, boolean forceOverwrite) throws TeamRepositoryException {
      boolean success = doExportRepositoryPartial(exportRepositoryPath, packagesToExport, itemTypesToExportInPackages, shouldExportData, forceOverwrite);     
      return success;
    }
    
    @Override
    protected void exportItemsForPackage(OutputStream archiveOutputStream, EPackage ePackage, Map<String, List<String>> itemTypesToExportInPackage) {
        // A null or empty map means there is no type filter, so the whole package goes through the
        // two-argument export.
        if (itemTypesToExportInPackage == null || itemTypesToExportInPackage.size() == 0) {
            exportItemsForPackage(archiveOutputStream, ePackage);
        }
        else {
            // Null here means the map has no key for this package's namespace URI, or holds null
            // for it. In both cases the whole package is exported rather than nothing.
            List<String> itemTypesToExport = getItemTypesToExportInPackage(ePackage, itemTypesToExportInPackage);
            if (itemTypesToExport == null) {
                exportItemsForPackage(archiveOutputStream, ePackage);
                return;
            }
            // Package stats are initialised once, before the per-type loop, not once per type.
            initializeDBPackageStat(ePackage);
            for (String itemTypeName : itemTypesToExport) {
                ItemType itemTypeToExport = getItemType(ePackage, itemTypeName);
                // A null type from the lookup is skipped with no error or log, so that name
                // exports nothing.
                if (itemTypeToExport != null) {
                    exportItemsForType(itemTypeToExport, archiveOutputStream);
                }
            }
        }
    }

    /**
     * The map's keys are package namespace URIs. For example, {uriA -> ["TypeX"]} yields ["TypeX"]
     * for the package whose getNsURI() is uriA, and null for any other package.
     */
    private List<String> getItemTypesToExportInPackage(EPackage ePackage, Map<String, List<String>> itemTypesToExportInPackage) {
        if (itemTypesToExportInPackage == null) {
            return null;
        }
        String nsURI = ePackage.getNsURI();
        boolean packagePresent = itemTypesToExportInPackage.containsKey(nsURI);
        if (!packagePresent) {
            return null;
        }
        List<String> itemTypesToExport = itemTypesToExportInPackage.get(nsURI);
        return itemTypesToExport;
    }    
            
    /**
     * The name is resolved only within this package's namespace URI.
     */
    private ItemType getItemType(EPackage ePackage, String itemTypeName) {       
        String nsURI = ePackage.getNsURI();
        return ItemUtil.itemTypeFor(itemTypeName, nsURI);
    }
        
    @Override
    protected void importDeferredItems(boolean preserveRootId, Map<String, String> migrationParameters) {
        // For compatibility migrations we do not import deferred items
    }

    @Override
    protected boolean shouldUpdateStatsForContributorSchema() {
        // For compatibility migrations we do not update contributor stats
        return false;
    }

}
