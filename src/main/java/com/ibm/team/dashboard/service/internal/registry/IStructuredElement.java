/*
 * A read-only view of a named tree node: its attributes, text value, children (all or by name),
 * contributor name, translatability and the source object behind it.
 */
package com.ibm.team.dashboard.service.internal.registry;

public interface IStructuredElement {
    
    public abstract String getAttribute(String name);
    
    public abstract IStructuredElement[] getChildren();
    
    public abstract IStructuredElement[] getChildren(String name);
    
    public abstract String getContributor();
    
    public abstract String getName();
    
    public abstract Object getSourceElement();
    
    public abstract String getValue();
    
    public abstract boolean isTranslatable();
    
}
