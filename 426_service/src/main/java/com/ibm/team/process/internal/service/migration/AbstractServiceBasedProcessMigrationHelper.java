package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.internal.common.model.customization.TeamCustomizationModel;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.util.Map;
import java.util.SortedSet;

/**
 * Repeats the defaults of AbstractProcessMigrationHelper for helpers that must also be an
 * AbstractService. Java allows only one superclass, so this class cannot inherit from both.
 */
public class AbstractServiceBasedProcessMigrationHelper extends AbstractService implements IProcessMigrationHelper {

    /**
     * Null until initialize runs, so the delegating version getters throw a NullPointerException
     * if called first.
     */
    private IProcessMigrationHelperContext fContext;

    
    /**
     * Returns an empty array since no changes in this version
     * 
     * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper#getTeamOperationsToRemove()
     */
    public String[] getTeamOperationsToRemove() {
        // The defaults for the id lists are empty arrays, never null, so callers can loop over
        // them directly.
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
        // The defaults for the Map getters are null rather than empty maps, so readers must check
        // for null before use.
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
        // No rename pairs. An override returns pairs of old id followed by new id.
        return new String[0][];
    }
    
    /**
     * Returns the passed <code>specificationXml</code> since no changes is needed to the specification
     * 
     * @see com.ibm.team.process.internal.service.migration.IProcessMigrationHelper#migrateSpecification(java.lang.String, java.lang.String)
     */
    public String migrateSpecification(String specificationXml, String originalXml) throws TeamRepositoryException {
        // Identity migration: the input is returned as is and originalXml is ignored.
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
     * Static helpers forward to ProcessSettingsMigrationUtil, so both base classes parse
     * specifications and customizations the same way.
     */
    protected static ProcessSpecificationModel createSpecificationModel(String specification) throws TeamRepositoryException {
        return ProcessSettingsMigrationUtil.createSpecificationModel(specification);
    }
    
    protected static TeamCustomizationModel createCustomizationModel(String customization) throws TeamRepositoryException {
        return ProcessSettingsMigrationUtil.createCustomizationModel(customization);
    }

    
    public String getExportedVersion(String namespaceURI) {
        // Pure delegation. It requires a prior initialize call and returns whatever the context
        // returns, which may be null.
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


    public void initialize(IProcessMigrationHelperContext context) {
        // Overwrites any previously set context.
        fContext = context;
    }


    protected static String getNewLine(String specificationXml) {
        return ProcessSettingsMigrationUtil.getNewLine(specificationXml);
    }
    
    protected static String processReplacements(String text, SortedSet replacements) {
        // The replacements are applied in the set's order, which Replacement.compareTo defines as
        // start offset first, then end offset.
        return ProcessSettingsMigrationUtil.processReplacements(text, replacements);
    }


    public Map getTeamOperationRolesMapping() {
        // Null signals that there are no operation-to-role assignments, the same as the other Map
        // defaults.
        return null;
    }


    public Map getProjectOperationRolesMapping() {
        return null;
    }

}
