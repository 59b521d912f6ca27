package com.ibm.team.repository.internal.applicationmanagedtest;

import com.ibm.team.repository.common.model.SimpleItem;

/**
 * The basis for defining the ApplicationManagedTestStruct test extension struct.
 * 
 */
public interface ApplicationManagedTestStruct extends SimpleItem, ApplicationManagedTestStructHandle{

    /**
     * Returns the value of the '<em><b>Text</b></em>' attribute.
     */
    String getText();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStruct#getText <em>Text</em>}' attribute.
     */
    void setText(String newValue);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStruct#getText <em>Text</em>}' attribute.
     */
    void unsetText();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedTestStruct#getText <em>Text</em>}' attribute is set.
     */
    boolean isSetText();

} // ApplicationManagedTestStruct
