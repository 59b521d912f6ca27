package com.ibm.team.collaboration.core.service;

import com.ibm.team.collaboration.core.session.CollaborationUser;

import org.eclipse.core.runtime.Assert;

/**
 * This class serves as the base class for users of a collaboration service. 
 * <p>
 * Note that this class was not designed to be subclassed by other clients.
 * </p> 
 */
public abstract class CollaborationServiceUser extends CollaborationUser {

    private String fUserName= null;

    /**
     * Returns the name of this user. In case that no name has been set
     * <code>null</code> is returned.
     * 
     * @return the name of this user or <code>null</code> in case that the
     *         name is not set.
     */
    public final synchronized String getUserName() {
        // Reads and writes of the name synchronize on this user, so other threads see the latest
        // value.
        return fUserName;
    }

    /**
     * Resets this user's name. The name is set to <code>null</code>. Subclasses
     * may override.
     */
    public synchronized void reset() {
        // Subclasses that override should keep the name cleared, because getUserName is final and
        // reports this field.
        fUserName= null;
    }

    /**
     * Sets the name of this user. The name might be <code>null</code> in case
     * that no name is known or if it is to be unset.
     * 
     * @param userName
     *            the user name, which should be non-empty.
     * @throws IllegalArgumentException
     *             in case that the name is empty.
     */
    protected final synchronized void setUserName(String userName) {
        // Null is allowed and unsets the name; only the empty string is rejected.
        Assert.isLegal(userName == null || !"".equals(userName), "Name must be null or non-empty"); //$NON-NLS-1$ //$NON-NLS-2$
        fUserName= userName;
    }


    public String toString() {
        StringBuilder stringBuffer= new StringBuilder(64);
        stringBuffer.append("User[uuid="); //$NON-NLS-1$
        stringBuffer.append(getUUID());
        stringBuffer.append(",name="); //$NON-NLS-1$
        stringBuffer.append(fUserName);
        stringBuffer.append("]"); //$NON-NLS-1$
        return stringBuffer.toString();
    }
}
