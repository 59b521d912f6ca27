package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * holder for the relevant build artifacts during preprocessing
 * includes all the components and stateIDs
 */
public class BuildComponents {

    /**
     * Map <stateID, langDef uuid>
     */
    private Map <String, String> fLangDefStateIDs;
    /**
     * map <langDef name, langDef uuid>
     */
    private Map <String, String> fLangDefNames;
    /**
     * Map<stateID, translatorIntegrationDefinition uuid>
     */
    private Map <String, String> fTranslatorStateIDs;
    /**
     * map <translatorIntegrationDefinition name, translatorIntegrationDefinition UUID>
     */
    private Map<String, String> fTranslatorNames;
    /**
     * Map <stateID, resourceDefinition uuid>
     */
    private Map <String, String> fResourceDefStateIDs = new HashMap<String, String>();
    /**
     * Map <resourceDefinition name, resourceDefinition uuid>
     */
    private Map <String, String> fResourceDefNames;
    /**
     * buildable subset name
     */
    private String buildableSubsetName;
    
    /*
     * buildable subset revision
     */
    private String buildableSubsetRevision;
    
    /**
     * Map <stateID, SearchpathDefinition uuid>
     */
    private Map<String, String> fSearchPathDefStateIDs;
    /**
     * map <SearchpathDefinition name, SearchpathDefinition uuid>
     */
    private Map <String, String> fSearchPathDefNames;
    /**
     * Map <stateID, Map<Integer, resource revision>>
     */
    private Map <String, Map <Integer,String>> fComponentResourceRevisions;
    
    /*
     * Uuids of the components excluded from the build
     */
    private Set<String> excludedComponentUuids;
    
    /**
     * Every map starts empty. fResourceDefStateIDs is created at its declaration, and the
     * buildable subset name and revision start as null.
     */
    public BuildComponents() {
        fLangDefStateIDs = new HashMap<String, String>();
        fTranslatorStateIDs = new HashMap<String, String>();
        fLangDefNames = new HashMap<String, String>();
        fResourceDefNames = new HashMap<String, String>();
        fTranslatorNames =  new HashMap<String, String>();
        setBuildableSubsetName(null);
        setBuildableSubsetRevision(null);
        fSearchPathDefStateIDs = new HashMap<String, String>();
        fSearchPathDefNames = new HashMap<String, String>();
        // rules association with resource definition, but the uuid of resource is the name of the resource
        // key could be <String, String>, currently use <Integer, String>
        // sequence includeId: map uuid
    	fComponentResourceRevisions = new HashMap <String, Map<Integer, String>>();
    }
    
    /**
     * Getters hand back the held map itself, so a caller's puts and removes change this holder's
     * state.
     */
    public Map<String, String> getLangDefStateIDs() {
        return fLangDefStateIDs;
    }
    /**
     * Setters keep the caller's map by reference. Passing null makes the matching getter return
     * null.
     */
    public void setLangDefStateIDs(Map<String, String> langDefStateIDs) {
        this.fLangDefStateIDs = langDefStateIDs;
    }
    public Map<String, String> getLangDefNames() {
        return fLangDefNames;
    }
    public void setLangDefNames(Map<String, String> langDefNames) {
        this.fLangDefNames = langDefNames;
    }
    public Map<String, String> getTranslatorStateIDs() {
        return fTranslatorStateIDs;
    }
    public void setTranslatorStateIDs(Map<String, String> translatorStateIDs) {
        this.fTranslatorStateIDs = translatorStateIDs;
    }
    public Map<String, String> getTranslatorNames() {
        return fTranslatorNames;
    }
    public void setTranslatorNames(Map<String, String> translatorNames) {
        this.fTranslatorNames = translatorNames;
    }
    public Map<String, String> getResourceDefStateIDs() {
        return fResourceDefStateIDs;
    }
    public Map<String, String> getResourceDefNames() {
        return fResourceDefNames;
    }
    public void setBuildableSubsetName(String buildableSubsetName) {
        this.buildableSubsetName = buildableSubsetName;
    }
    public String getBuildableSubsetName() {
        return buildableSubsetName;
    }
    public void setBuildableSubsetRevision(String buildableSubsetRevision) {
        this.buildableSubsetRevision = buildableSubsetRevision;
    }
    public String getBuildableSubsetRevision() {
        return buildableSubsetRevision;
    }
    @Deprecated
    public void setComponentResourceRevisions(Map<String, Map<Integer, String>> componentResourceRevisions) {
        this.fComponentResourceRevisions = componentResourceRevisions;
    }
    @Deprecated
    public Map<String, Map<Integer, String>> getComponentResourceRevisions() {
        return fComponentResourceRevisions;
    }
    public Map<String, String> getSearchPathDefStateIDs() {
        return fSearchPathDefStateIDs;
    }
    public void setSearchPathDefStateIDs(
            Map<String, String> fSearchPathDefStateIDs) {
        this.fSearchPathDefStateIDs = fSearchPathDefStateIDs;
        
    }
    public Map<String, String> getSearchPathDefNames() {
        return fSearchPathDefNames;
    }
    public void setSearchPathDefNames(Map<String, String> fSearchPathDefNames) {
        this.fSearchPathDefNames = fSearchPathDefNames;
    }
    public void setResourceDefStateIDs(Map<String, String> fResourceDefStateIDs) {
        this.fResourceDefStateIDs = fResourceDefStateIDs;
    }
    public void setResourceDefNames(Map<String, String> fResourceDefNames) {
        this.fResourceDefNames = fResourceDefNames;
        
    }
    
    /**
     * Add the excluded component uuid
     * @param componentUuid uuid of the component to exclude
     */
    public void addExcludedComponent(String componentUuid) {
        // The set is only created on the first exclusion, so holders with no exclusions never
        // allocate one.
        if(excludedComponentUuids == null) {
            excludedComponentUuids = new HashSet<String>();
        }
        // Adding a uuid that is already excluded leaves the set unchanged.
        excludedComponentUuids.add(componentUuid);
        
    }
    /**
     * Return a set of excluded component uuids
     * @return the excluded component uuids, or an empty set if there are none
     */
    public Set<String> getExcludedComponents() {
        // A null set means nothing is excluded. Callers always get a non-null set back.
        if(excludedComponentUuids == null) {
            // This is the shared immutable empty set, so adding to it throws
            // UnsupportedOperationException. Use addExcludedComponent instead.
            return Collections.EMPTY_SET;
        } else {
            // This is the live set, so later add and clear calls show through any reference a
            // caller kept.
            return this.excludedComponentUuids;
        }
    }
    /**
     * clear the excluded component uuids
     */
    public void clearExcludedComponents() {
        // An empty set stays allocated, and a non-empty one is dropped. Either way the getter then
        // reports no exclusions.
        if(excludedComponentUuids != null) {
            if(excludedComponentUuids.size() != 0) {
                // Clearing before dropping the reference also empties any set a caller got earlier
                // from getExcludedComponents.
                excludedComponentUuids.clear();
                excludedComponentUuids = null;
            }
        }
    }

}
