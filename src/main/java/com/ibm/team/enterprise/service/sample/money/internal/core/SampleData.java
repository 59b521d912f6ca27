/*
 * Mutable holder for the state a sample step works on: a context, workspace, components,
 * properties, a directory, a workspace flag, and an ordering that SampleDataComparator sorts by.
 * Only the context is set at construction; the other references stay null, the flag false and the
 * ordering 0 until their setters run. Setters keep the passed array and Properties themselves
 * rather than copies, so later changes by the caller show through.
 */
package com.ibm.team.enterprise.service.sample.money.internal.core;

import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Properties;

public class SampleData {

    private ISampleContext  fContext;
    private IWorkspace      fWorkspace;
    private IComponent[]    fComponents;
    private Properties      fProperties;
    private Integer         fOrdering = Integer.valueOf(0);
    private String          fDirectory;
    private boolean         fIsWorkspace;

    public SampleData(ISampleContext context) {
        setContext(context);
    }

    public IComponent[] getComponents() {
        return fComponents;
    }

    /**
     * The parameter shadows the field, so this. is needed; every setter here follows that pattern.
     */
    public void setComponents(IComponent[] fComponents) {
        this.fComponents = fComponents;
    }

    public String getDirectory() {
        return fDirectory;
    }

    public void setDirectory(String fDirectory) {
        this.fDirectory = fDirectory;
    }

    public boolean isIsWorkspace() {
        return fIsWorkspace;
    }

    public void setIsWorkspace(boolean fIsWorkspace) {
        this.fIsWorkspace = fIsWorkspace;
    }

    public Properties getProperties() {
        return fProperties;
    }

    public void setProperties(Properties fProperties) {
        this.fProperties = fProperties;
    }

    public void setOrdering(Integer fOrdering) {
        this.fOrdering = fOrdering;
    }

    public Integer getOrdering() {
        return fOrdering;
    }

    public IWorkspace getWorkspace() {
        return fWorkspace;
    }

    public void setWorkspace(IWorkspace fWorkspace) {
        this.fWorkspace = fWorkspace;
    }

    public void setContext(ISampleContext fContext) {
        this.fContext = fContext;
    }

    public ISampleContext getContext() {
        return fContext;
    }

}
