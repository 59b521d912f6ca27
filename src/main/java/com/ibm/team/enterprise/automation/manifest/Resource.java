/*
 * Holds the descriptive attributes of one archive manifest entry (naming, type, timestamps, work
 * item, package and language definition links) as plain strings, with no parsing or validation.
 * Each getter and setter reads or writes one field directly, so unset values stay null. Because it
 * extends ResourceContainer, each resource also owns its own ordered list of nested resources.
 */
package com.ibm.team.enterprise.automation.manifest;

/**
 *<p>
 *  which archive resources contains
 *</p>
 */
public class Resource extends ResourceContainer {

    private String name;
    private String type;
    /**
     * Timestamps are kept as raw text and no format is checked, so comparing them as strings
     * orders them correctly only if every producer writes the same fixed-width format.
     */
    private String creationTimestamp;
    private String lastModifiedTimestamp;
    private String ibmiType;
    private String ibmiAttrribute;
    /**
     * Size is text, not a number, so callers must parse it before doing arithmetic; a null or
     * non-numeric value fails at that point, not here.
     */
    private String size;
    private String workItemId;
    private String workitemUUID;
    private String tag;
    /**
     * The package and language-definition identifiers, names and labels are set independently, and
     * nothing here keeps them pointing at the same definition or result.
     */
    private String packageDefinitionUUID;
    private String packageResultUUID;
    private String packageDefinitionId;
    private String packageName;
    private String packageResultLabel;
    private String languageDefinitionName;
    private String languageDefinitionUUID;
    /**
     * Missing is a string rather than a boolean, so the setter accepts any value and no true/false
     * meaning is enforced here.
     */
    private String missing;
    private String deployType;
    /**
     * This reference is separate from the inherited resource list and the constructor does not set
     * it, so it stays null until setContainer is called.
     */
    private Container container;

    public Resource() {
        // The superclass constructor creates the empty nested resource list, so addResource works
        // on a new instance straight away.
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(String creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public String getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public void setLastModifiedTimestamp(String lastModifiedTimestamp) {
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getIbmiType() {
        return ibmiType;
    }

    public void setIbmiType(String ibmiType) {
        this.ibmiType = ibmiType;
    }

    public String getIbmiAttrribute() {
        return ibmiAttrribute;
    }

    public void setIbmiAttrribute(String ibmiAttrribute) {
        this.ibmiAttrribute = ibmiAttrribute;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getWorkItemId() {
        return workItemId;
    }

    public void setWorkItemId(String workItemId) {
        this.workItemId = workItemId;
    }

    public String getWorkitemUUID() {
        return workitemUUID;
    }

    public void setWorkitemUUID(String workitemUUID) {
        this.workitemUUID = workitemUUID;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPackageDefinitionUUID() {
        return packageDefinitionUUID;
    }

    public void setPackageDefinitionUUID(String packageDefinitionUUID) {
        this.packageDefinitionUUID = packageDefinitionUUID;
    }

    public String getPackageResultUUID() {
        return packageResultUUID;
    }

    public void setPackageResultUUID(String packageResultUUID) {
        this.packageResultUUID = packageResultUUID;
    }

    public String getPackageDefinitionId() {
        return packageDefinitionId;
    }

    public void setPackageDefinitionId(String packageDefinitionId) {
        this.packageDefinitionId = packageDefinitionId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageResultLabel() {
        return packageResultLabel;
    }

    public void setPackageResultLabel(String packageResultLabel) {
        this.packageResultLabel = packageResultLabel;
    }

    public void setLanguageDefinitionName(String languageDefinitionName) {
        this.languageDefinitionName = languageDefinitionName;
    }

    public String getLanguageDefinitionName() {
        return this.languageDefinitionName;
    }
    
    public void setLanguageDefinitionUUID(String languageDefinitionUUID) {
        this.languageDefinitionUUID = languageDefinitionUUID;
    }
    
    public String getLanguageDefinitionUUID() {
        return languageDefinitionUUID;
    }

    public String getMissing() {
        return missing;
    }

    public void setMissing(String missing) {
        this.missing = missing;
    }

    public String getDeployType() {
        return deployType;
    }

    public void setDeployType(String deployType) {
        this.deployType = deployType;
    }
    
    /**
     * This only stores the reference and adds this resource to no list, so keeping both sides
     * consistent is left to the caller.
     */
    public void setContainer(Container container) {
        this.container = container;
    }

    public Container getContainer() {
       return this.container;
    }
}
