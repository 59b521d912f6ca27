package com.ibm.team.repository.internal.applicationmanagedtest;

import com.ibm.team.repository.common.model.Auditable;

/**
 * The basis for the ApplicationManagedAuditableStruct test extension struct.
 * 
 */
public interface ApplicationManagedAuditableStruct extends Auditable, ApplicationManagedAuditableStructHandle{

    /**
     * Returns the value of the '<em><b>Text</b></em>' attribute.
     */
    String getText();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStruct#getText <em>Text</em>}' attribute.
     */
    void setText(String newValue);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStruct#getText <em>Text</em>}' attribute.
     */
    void unsetText();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.applicationmanagedtest.ApplicationManagedAuditableStruct#getText <em>Text</em>}' attribute is set.
     */
    boolean isSetText();

} // ApplicationManagedAuditableStruct
