package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.internal.common.model.customization.TeamCustomizationModel;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;
import java.util.SortedSet;

/**
 * An abstract implementation of the <code>IProcessMigrationHelper</code> interface.<br>
 * <br>
 * Migration helpers are reponsible for providing the information about the various version model changes as well as
 * migrating the specifications and customizations from the previous versions to the current model version.<br>
 * <br>
 * This class can be extended to require a smaller number of methods to be implemented when an extension point is used
 * to contribute to the registry
 */
public abstract class AbstractProcessMigrationHelper implements IProcessMigrationHelper {
    
    /**
     * Stays null until initialize is called. Every version getter below goes through getContext,
     * so calling one before initialize throws a NullPointerException.
     */
    private IProcessMigrationHelperContext fContext;

    
    /**
     * Returns an empty array since no changes in this version
     * 
     * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper#getTeamOperationsToRemove()
     */
    public String[] getTeamOperationsToRemove() {
        // The default for the id lists is a new empty array, never null, so callers can iterate
        // the result without a null check.
        return new String[0];
    }

    /**
     * Returns an empty array since no changes in this version
     * 
     * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper#getTeamOperationsToAdd()
     */
    public String[] getTeamOperationsToAdd() {
        return new String[0];
    }

    /**
     * Returns an empty array since no changes in this version
     * 
     * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper#getProjectOperationsToRemove()
     */
    public String[] getProjectOperationsToRemove() {
        return new String[0];
    }

    /**
     * Returns an empty array since no changes in this version
     * 
     * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper#getProjectOperationIdsMoveToTeamConfiguration()
     */
    public String[] getProjectOperationIdsMoveToTeamConfiguration() {
        return new String[0];
    }


    /**
     * Returns an empty array since no changes in this version
     * 
     * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper#getProjectOperationsToAdd()
     */
    public String[] getProjectOperationsToAdd() {
        return new String[0];
    }

    
    /**
     * Returns <code>null</code> since no changes in this version
     * 
     * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper#getProjectOperationsToSplit()
     */
    public Map getProjectOperationsToSplit() {
        // The default for every Map getter here is null, not an empty map. Code that reads these
        // mappings has to test for null before looking up keys.
        return null;
    }

    /**
     * Returns <code>null</code> since no changes in this version
     * 
     * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper#getOperationActionMapping()
     */
    public Map getOperationActionMapping() {
        return null;
    }


    /**
     * Returns <code>null</code> since no changes in this version
     * 
     * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper#getTeamOperationsToSplit()
     */
    public Map getTeamOperationsToSplit() {
        return null;
    }


    /**
     * Returns <code>null</code> since no changes in this version
     * 
     * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper#getProjectOperationsToSplitIntoTeamOperations()
     */
    public Map getProjectOperationsToSplitIntoTeamOperations() {
        return null;
    }


    /**
     * Returns an empty array since no changes in this version
     * 
     * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper#getIdsToRename()
     */
    public String[][] getIdsToRename() {
        // A zero-length outer array means there are no rename pairs. When an override adds pairs,
        // each inner array holds the old id followed by the new id.
        return new String[0][];
    }
    
    /**
     * Returns the passed <code>specificationXml</code> since no changes is needed to the specification
     * 
     * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper#migrateSpecification(java.lang.String, java.lang.String)
     */
    public String migrateSpecification(String specificationXml, String originalXml) throws TeamRepositoryException {
        // The input comes back unchanged and originalXml is not read, so this step is an identity
        // step in a chain of migrations.
        return specificationXml;
    }

    /**
     * Returns the passed <code>customizationXml</code> since no changes is needed to the customization
     * 
     * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper#migrateCustomization(java.lang.String, java.lang.String)
     */
    public String migrateCustomization(String customizationXml, String originalXml) throws TeamRepositoryException {
        return customizationXml;
    }

    /**
     * Static, so subclasses can parse without an instance. Parse failures surface as
     * TeamRepositoryException from the utility.
     */
    protected static ProcessSpecificationModel createSpecificationModel(String specification) throws TeamRepositoryException {
        return ProcessSettingsMigrationUtil.createSpecificationModel(specification);
    }
    
    protected static TeamCustomizationModel createCustomizationModel(String customization) throws TeamRepositoryException {
        return ProcessSettingsMigrationUtil.createCustomizationModel(customization);
    }

    
    /**
     * Works only after initialize has supplied a context, because this is a pure delegation to it.
     */
    public String getExportedVersion(String namespaceURI) {
        return getContext().getExportedVersion(namespaceURI);
    }


    public String getCurrentVersion(String namespaceURI) {
        return getContext().getCurrentVersion(namespaceURI);
    }
    

    public String getPreviousProcessDataProviderVersion(String providerId) throws TeamRepositoryException {
        return getContext().getPreviousProcessDataProviderVersion(providerId);
    }
    

    public String getNewProcessDataProviderVersion(String providerId) {
        return getContext().getNewProcessDataProviderVersion(providerId);
    }

 
    public IProcessMigrationHelperContext getContext() {
        return fContext;
    }


    /**
     * Replaces any earlier context. A helper reused across migrations answers from the last
     * context passed in.
     */
    public void initialize(IProcessMigrationHelperContext context) {
        fContext = context;
    }


    protected static String getNewLine(String specificationXml) {
        return ProcessSettingsMigrationUtil.getNewLine(specificationXml);
    }
    
    /**
     * Passes straight through, so the set's ordering (start, then end) decides the order in which
     * replacements are applied.
     */
    protected static String processReplacements(String text, SortedSet replacements) {
        return ProcessSettingsMigrationUtil.processReplacements(text, replacements);
    }


    /**
     * Null means there are no role assignments for new team operations. Readers must tolerate null
     * as with the other maps.
     */
    public Map getTeamOperationRolesMapping() {
        return null;
    }


    public Map getProjectOperationRolesMapping() {
        return null;
    }
}
