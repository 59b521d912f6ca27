package com.ibm.team.repository.tests.common;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.internal.tests.TestsPackage;

/**
 * A party has a name and details.
 */
public interface IParty extends IPartyHandle, IAuditable {

    /**
     * The property identifier for the <code>name</code> property.
     */
    public final static String NAME_PROPERTY = TestsPackage.eINSTANCE.getParty_Name().getName();

    /**
     * The property identifier for the <code>details</code> property.
     */
    public final static String DETAILS_PROPERTY = TestsPackage.eINSTANCE.getParty_Details().getName();

    /**
     * Returns the value of the '<em><b>Name</b></em>' attribute. The default value is <code>null</code>.
     * 
     * @return the value of the '<em>Name</em>' attribute.
     * 
     * @see #setName(String)
     * @see com.ibm.team.repository.internal.tests.TestsPackage#getParty_Name()
     */
    public abstract String getName();

    /**
     * Sets the value of the '{@link #getName <em>Name</em>}' attribute.
     * 
     * @param value
     *            the new value of the '<em>Name</em>' attribute.
     * 
     * @see #getName()
     */
    public abstract void setName(String value);

}
