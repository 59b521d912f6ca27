package com.ibm.team.repository.tests.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.internal.tests.TestsPackage;

/**
 * A {@link ILogRecord} contributor as in creator or modifier (not maintainer).
 * 
 */
public interface ILogContributor extends IParty, ILogContributorHandle {

    /**
     * The item type
     */
    public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
            TestsPackage.eINSTANCE.getLogContributor().getName(), "com.ibm.team.repository.tests");

    /**
     * The property identifier for the <code>name</code> property.
     */
    public final static String NAME_PROPERTY = TestsPackage.eINSTANCE.getParty_Name().getName();

    /**
     * The property identifier for the <code>emailAddress</code> property.
     */
    public final static String EMAIL_ADDRESS_PROPERTY = TestsPackage.eINSTANCE
            .getLogContributor_EmailAddress().getName();

    /**
     * The property identifier for the <code>userId</code> property.
     */
    public final static String USERID_PROPERTY = TestsPackage.eINSTANCE.getLogContributor_UserId()
            .getName();

    /**
     * @see IParty#getName()
     */
    public abstract String getName();

    /**
     * @see IParty#setName(java.lang.String)
     */
    public abstract void setName(String name);

    /**
     * @return the userId
     */
    public String getUserId();

    /**
     * @param userId
     *            the userId to set
     */
    public void setUserId(String userId);

    /**
     * @return the emailAddress
     */
    public String getEmailAddress();

    /**
     * @param emailAddress
     *            the emailAddress to set
     */
    public void setEmailAddress(String emailAddress);

}
