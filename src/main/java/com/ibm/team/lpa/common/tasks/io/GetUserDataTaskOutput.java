/*
 * Holds the result of a user data lookup as six attributes: an archived flag, read back as a
 * Boolean, and five strings. Each is stored under a key prefixed with this class's canonical name.
 * The task fills them through the setters, readers take them through the getters, and clear
 * removes all six keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

/**
 * Outputs for {@link com.ibm.team.lpa.common.tasks.GetUserDataTask}
 * 
 * 
 */
public class GetUserDataTaskOutput extends AbstractTaskIO {

    private static final String NS = GetUserDataTaskOutput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String ARCHIVED = NS + "ARCHIVED"; //$NON-NLS-1$
    private static final String ITEM_ID = NS + "ITEM_ID"; //$NON-NLS-1$
    private static final String MAIL = NS + "MAIL"; //$NON-NLS-1$
    private static final String NAME = NS + "NAME"; //$NON-NLS-1$
    private static final String STATE_ID = NS + "STATE_ID"; //$NON-NLS-1$
    /**
     * Separate from GetUserDataTaskInput's USER_ID key because the prefixes differ, so the
     * output's user id has to be set explicitly even when it equals the id given as input.
     */
    private static final String USER_ID = NS + "USER_ID"; //$NON-NLS-1$

    public GetUserDataTaskOutput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(ARCHIVED);
        removeAttribute(ITEM_ID);
        removeAttribute(MAIL);
        removeAttribute(NAME);
        removeAttribute(STATE_ID);
        removeAttribute(USER_ID);
    }

    /**
     * The flag is stored as the boxed Boolean that setArchived takes, and it is read with
     * getBooleanAttribute, the only non-String, non-URI getter in these classes.
     */
    public Boolean getArchived() {
        return getBooleanAttribute(ARCHIVED);
    }

    public String getItemId() {
        return getStringAttribute(ITEM_ID);
    }

    public String getMail() {
        return getStringAttribute(MAIL);
    }

    public String getName() {
        return getStringAttribute(NAME);
    }

    public String getStateId() {
        return getStringAttribute(STATE_ID);
    }

    public String getUserId() {
        return getStringAttribute(USER_ID);
    }

    public void setArchived(Boolean archived) {
        setAttribute(ARCHIVED, archived);
    }

    public void setItemId(String itemId) {
        setAttribute(ITEM_ID, itemId);
    }

    public void setMail(String mail) {
        setAttribute(MAIL, mail);
    }

    public void setName(String name) {
        setAttribute(NAME, name);
    }

    public void setStateId(String stateId) {
        setAttribute(STATE_ID, stateId);
    }

    public void setUserId(String userId) {
        setAttribute(USER_ID, userId);
    }

}
