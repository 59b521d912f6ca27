package com.ibm.team.datawarehouse.common.internal;

/**
 *  A descriptor with a name, a database name and a qualified database name.
 * 
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.NamedDescriptor#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.NamedDescriptor#getDbName <em>Db Name</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.NamedDescriptor#getQualifiedDbName <em>Qualified Db Name</em>}</li>
 * </ul>
 * </p>
 */
public interface NamedDescriptor {

	/**
     * Returns the value of the '<em><b>Name</b></em>' attribute.
     * @return the value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #setName(String)
     */
    String getName();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.NamedDescriptor#getName <em>Name</em>}' attribute.
     * @param value the new value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #getName()
     */
    void setName(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.NamedDescriptor#getName <em>Name</em>}' attribute.
     * @see #isSetName()
     * @see #getName()
     * @see #setName(String)
     */
    void unsetName();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.NamedDescriptor#getName <em>Name</em>}' attribute is set.
     * @return whether the value of the '<em>Name</em>' attribute is set.
     * @see #unsetName()
     * @see #getName()
     * @see #setName(String)
     */
    boolean isSetName();

    /**
     * Returns the value of the '<em><b>Db Name</b></em>' attribute.
     * @return the value of the '<em>Db Name</em>' attribute.
     * @see #isSetDbName()
     * @see #unsetDbName()
     * @see #setDbName(String)
     */
    String getDbName();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.NamedDescriptor#getDbName <em>Db Name</em>}' attribute.
     * @param value the new value of the '<em>Db Name</em>' attribute.
     * @see #isSetDbName()
     * @see #unsetDbName()
     * @see #getDbName()
     */
    void setDbName(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.NamedDescriptor#getDbName <em>Db Name</em>}' attribute.
     * @see #isSetDbName()
     * @see #getDbName()
     * @see #setDbName(String)
     */
    void unsetDbName();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.NamedDescriptor#getDbName <em>Db Name</em>}' attribute is set.
     * @return whether the value of the '<em>Db Name</em>' attribute is set.
     * @see #unsetDbName()
     * @see #getDbName()
     * @see #setDbName(String)
     */
    boolean isSetDbName();

    /**
     * Returns the value of the '<em><b>Qualified Db Name</b></em>' attribute.
     * @return the value of the '<em>Qualified Db Name</em>' attribute.
     * @see #isSetQualifiedDbName()
     * @see #unsetQualifiedDbName()
     * @see #setQualifiedDbName(String)
     */
    String getQualifiedDbName();

    /**
     * Sets the value of the '{@link com.ibm.team.datawarehouse.common.internal.NamedDescriptor#getQualifiedDbName <em>Qualified Db Name</em>}' attribute.
     * @param value the new value of the '<em>Qualified Db Name</em>' attribute.
     * @see #isSetQualifiedDbName()
     * @see #unsetQualifiedDbName()
     * @see #getQualifiedDbName()
     */
    void setQualifiedDbName(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.datawarehouse.common.internal.NamedDescriptor#getQualifiedDbName <em>Qualified Db Name</em>}' attribute.
     * @see #isSetQualifiedDbName()
     * @see #getQualifiedDbName()
     * @see #setQualifiedDbName(String)
     */
    void unsetQualifiedDbName();

    /**
     * Returns whether the value of the '{@link com.ibm.team.datawarehouse.common.internal.NamedDescriptor#getQualifiedDbName <em>Qualified Db Name</em>}' attribute is set.
     * @return whether the value of the '<em>Qualified Db Name</em>' attribute is set.
     * @see #unsetQualifiedDbName()
     * @see #getQualifiedDbName()
     * @see #setQualifiedDbName(String)
     */
    boolean isSetQualifiedDbName();

} // NamedDescriptor
