package com.ibm.team.enterprise.scd.common.model;

/**
 * A named scan setting whose value is always a String, so callers convert numbers or flags
 * themselves. Unlike IScdProperty it has no namespace, so the name alone identifies it.
 */
public interface IScanProperty 
{
    /**
     * Returns the value of the '<em><b>Name</b></em>' attribute.
     */
    String getName();
    
    /**
     * Sets the value of the '{@link com.ibm.team.enterprise.scd.common.model.IScanProperty#getName <em>Name</em>}' attribute.
     */
    void setName(String value);
    
    /**
     * Returns the value of the '<em><b>Value</b></em>' attribute.
     */
    String getValue();
    
    /**
     * Sets the value of the '{@link com.ibm.team.enterprise.scd.common.model.IScanProperty#getValue <em>Value</em>}' attribute.
     */
    void setValue(String value);
    
    /**
     * Returns the value of the '<em><b>Description</b></em>' attribute.
     */
    String getDescription();
    
    /**
     * Sets the value of the '{@link com.ibm.team.enterprise.scd.common.model.IScanProperty#getDescription <em>Description</em>}' attribute.
     */
    void setDescription(String value);
}
