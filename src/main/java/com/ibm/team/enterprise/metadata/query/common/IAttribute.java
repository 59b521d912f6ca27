package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.team.repository.common.UUID;

import java.util.List;

public interface IAttribute extends IJFSObject {    

    public static enum AttributeType { STRING, NUMBER, BOOLEAN, LIST, COMPLEX, COMPONENT_TREE };
    
    public void setAttributeId(UUID uuid);
    public UUID getAttributeId();
    
    public String getDisplayName();
    public String getFullDisplayName();
    public AttributeType getType();    
    public Object getValue();
    public void setValue(Object value);
    public List<Object> getPredefinedValues();
    public List<IAttribute> getChildAttributes();
    public boolean hasChildAttributes();
    public void addChildAttribute(IAttribute child);
    public IAttribute getParent();
    public void setParent(IAttribute parent);
    public List<AttributeOperator> getOperators();
    public void addOperator(AttributeOperator ops);
    public String getNamespace();
    public IAttribute newAttribute();
    
    public String getRepositoryUrl();

}
