/*
 * Carries the settings for one data-generation run: project name and id, artifact type, target
 * folder, collection members and a custom attribute count, each held in a field, with setters that
 * return this so calls can be chained. setProjectContext also derives the project id from the
 * context URI before handing the URI to the parent class, so id and context stay in step. The task
 * tracker URI is the one value kept in the inherited parameter store rather than in a field.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.URIUtil;

import java.util.List;

public class DatagenParams extends CoreParams {

    private static final long serialVersionUID = 8043767502705819468L;
    String projectName = null;
    String ofType = null;
    String projectId = null;
    String folderUri = null;
    /**
     * Stored by reference: the getter hands back the very list that was passed to the setter.
     */
    List<String> collectionMembers;
    /**
     * Defaults to 0 when the setter is never called.
     */
    int customAttribCount = 0;

    public String getProjectId() {
        return projectId;
    }

    public DatagenParams setProjectId(String id) {
        projectId = id;
        return this;
    }

    @Override
    public CoreParams setProjectContext(String contextUri) {
        // The id is taken as the last path segment of the context URI, so setting the context
        // overwrites any id set earlier through setProjectId.
        setProjectId(URIUtil.parse(contextUri).toLastSegment());
        return super.setProjectContext(contextUri);
    }

    public int getCustomAttribCount() {
        return this.customAttribCount;
    }

    public DatagenParams setCustomAttribCount(int numAttributes) {
        this.customAttribCount = numAttributes;
        return this;
    }

    public String getOfType() {
        return ofType;
    }

    public DatagenParams setOfType(String ofType) {
        this.ofType = ofType;
        return this;
    }

    public String getProjectName() {
        return projectName;
    }

    public DatagenParams setProjectName(String name) {
        this.projectName = name;
        return this;
    }

    public List<String> getCollectionMembers() {
        return collectionMembers;
    }

    public DatagenParams setCollectionMembers(List<String> members) {
        this.collectionMembers = members;
        return this;
    }

    public DatagenParams setFolder(String folder) {
        folderUri = folder;
        return this;
    }

    public String getFolder() {
        return folderUri;
    }

    public String getTaskUri() {
        // Reads the same "tasktrackerUri" key that setTaskUri writes; the cast assumes only
        // strings are stored under it.
        return (String) internalGetParameter("tasktrackerUri");
    }

    public DatagenParams setTaskUri(String uri) {
        internalSetParameter("tasktrackerUri", uri);
        return this;
    }

}
