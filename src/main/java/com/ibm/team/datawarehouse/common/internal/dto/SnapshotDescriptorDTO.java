package com.ibm.team.datawarehouse.common.internal.dto;

/**
 * @model
 */
public interface SnapshotDescriptorDTO {
    /**
     * Returns the value of the '<em><b>Name</b></em>' attribute.
     * 

     * @return the value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #setName(String)
     */
    String getName();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getName <em>Name</em>}' attribute.

     * @param value the new value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #getName()
     */
    void setName(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getName <em>Name</em>}' attribute.

     * @see #isSetName()
     * @see #getName()
     * @see #setName(String)
     */
    void unsetName();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getName <em>Name</em>}' attribute is set.
 
     * @return whether the value of the '<em>Name</em>' attribute is set.
     * @see #unsetName()
     * @see #getName()
     * @see #setName(String)
     */
    boolean isSetName();

    /**
     * Returns the value of the '<em><b>Enabled</b></em>' attribute.
     * 

     * @return the value of the '<em>Enabled</em>' attribute.
     * @see #isSetEnabled()
     * @see #unsetEnabled()
     * @see #setEnabled(boolean)
     */
	boolean isEnabled();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#isEnabled <em>Enabled</em>}' attribute.

     * @param value the new value of the '<em>Enabled</em>' attribute.
     * @see #isSetEnabled()
     * @see #unsetEnabled()
     * @see #isEnabled()
     */
	void setEnabled(boolean value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#isEnabled <em>Enabled</em>}' attribute.

     * @see #isSetEnabled()
     * @see #isEnabled()
     * @see #setEnabled(boolean)
     */
	void unsetEnabled();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#isEnabled <em>Enabled</em>}' attribute is set.
 
     * @return whether the value of the '<em>Enabled</em>' attribute is set.
     * @see #unsetEnabled()
     * @see #isEnabled()
     * @see #setEnabled(boolean)
     */
	boolean isSetEnabled();

    /**
     * Returns the value of the '<em><b>User Id</b></em>' attribute.
     * 

     * @return the value of the '<em>User Id</em>' attribute.
     * @see #isSetUserId()
     * @see #unsetUserId()
     * @see #setUserId(String)
     */
	String getUserId();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getUserId <em>User Id</em>}' attribute.

     * @param value the new value of the '<em>User Id</em>' attribute.
     * @see #isSetUserId()
     * @see #unsetUserId()
     * @see #getUserId()
     */
	void setUserId(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getUserId <em>User Id</em>}' attribute.

     * @see #isSetUserId()
     * @see #getUserId()
     * @see #setUserId(String)
     */
	void unsetUserId();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getUserId <em>User Id</em>}' attribute is set.
 
     * @return whether the value of the '<em>User Id</em>' attribute is set.
     * @see #unsetUserId()
     * @see #getUserId()
     * @see #setUserId(String)
     */
	boolean isSetUserId();

    /**
     * Returns the value of the '<em><b>Password</b></em>' attribute.
     * 

     * @return the value of the '<em>Password</em>' attribute.
     * @see #isSetPassword()
     * @see #unsetPassword()
     * @see #setPassword(String)
     */
	String getPassword();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getPassword <em>Password</em>}' attribute.

     * @param value the new value of the '<em>Password</em>' attribute.
     * @see #isSetPassword()
     * @see #unsetPassword()
     * @see #getPassword()
     */
	void setPassword(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getPassword <em>Password</em>}' attribute.

     * @see #isSetPassword()
     * @see #getPassword()
     * @see #setPassword(String)
     */
	void unsetPassword();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getPassword <em>Password</em>}' attribute is set.
 
     * @return whether the value of the '<em>Password</em>' attribute is set.
     * @see #unsetPassword()
     * @see #getPassword()
     * @see #setPassword(String)
     */
	boolean isSetPassword();

    /**
     * Returns the value of the '<em><b>Display Name</b></em>' attribute.
     * 

     * @return the value of the '<em>Display Name</em>' attribute.
     * @see #isSetDisplayName()
     * @see #unsetDisplayName()
     * @see #setDisplayName(String)
     */
	String getDisplayName();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getDisplayName <em>Display Name</em>}' attribute.

     * @param value the new value of the '<em>Display Name</em>' attribute.
     * @see #isSetDisplayName()
     * @see #unsetDisplayName()
     * @see #getDisplayName()
     */
	void setDisplayName(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getDisplayName <em>Display Name</em>}' attribute.

     * @see #isSetDisplayName()
     * @see #getDisplayName()
     * @see #setDisplayName(String)
     */
	void unsetDisplayName();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getDisplayName <em>Display Name</em>}' attribute is set.
 
     * @return whether the value of the '<em>Display Name</em>' attribute is set.
     * @see #unsetDisplayName()
     * @see #getDisplayName()
     * @see #setDisplayName(String)
     */
	boolean isSetDisplayName();

    /**
     * Returns the value of the '<em><b>Qualified Class Name</b></em>' attribute.
     * 

     * @return the value of the '<em>Qualified Class Name</em>' attribute.
     * @see #isSetQualifiedClassName()
     * @see #unsetQualifiedClassName()
     * @see #setQualifiedClassName(String)
     */
	String getQualifiedClassName();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getQualifiedClassName <em>Qualified Class Name</em>}' attribute.

     * @param value the new value of the '<em>Qualified Class Name</em>' attribute.
     * @see #isSetQualifiedClassName()
     * @see #unsetQualifiedClassName()
     * @see #getQualifiedClassName()
     */
	void setQualifiedClassName(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getQualifiedClassName <em>Qualified Class Name</em>}' attribute.

     * @see #isSetQualifiedClassName()
     * @see #getQualifiedClassName()
     * @see #setQualifiedClassName(String)
     */
	void unsetQualifiedClassName();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#getQualifiedClassName <em>Qualified Class Name</em>}' attribute is set.
 
     * @return whether the value of the '<em>Qualified Class Name</em>' attribute is set.
     * @see #unsetQualifiedClassName()
     * @see #getQualifiedClassName()
     * @see #setQualifiedClassName(String)
     */
	boolean isSetQualifiedClassName();

    /**
     * Returns the value of the '<em><b>Configurable</b></em>' attribute.
     * 

     * @return the value of the '<em>Configurable</em>' attribute.
     * @see #isSetConfigurable()
     * @see #unsetConfigurable()
     * @see #setConfigurable(boolean)
     */
	boolean isConfigurable();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#isConfigurable <em>Configurable</em>}' attribute.

     * @param value the new value of the '<em>Configurable</em>' attribute.
     * @see #isSetConfigurable()
     * @see #unsetConfigurable()
     * @see #isConfigurable()
     */
	void setConfigurable(boolean value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#isConfigurable <em>Configurable</em>}' attribute.

     * @see #isSetConfigurable()
     * @see #isConfigurable()
     * @see #setConfigurable(boolean)
     */
	void unsetConfigurable();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO#isConfigurable <em>Configurable</em>}' attribute is set.
 
     * @return whether the value of the '<em>Configurable</em>' attribute is set.
     * @see #unsetConfigurable()
     * @see #isConfigurable()
     * @see #setConfigurable(boolean)
     */
	boolean isSetConfigurable();

} // SnapshotDescriptorDTO
