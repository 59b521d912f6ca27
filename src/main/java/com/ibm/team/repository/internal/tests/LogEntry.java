/*
 * Helper holding a Timestamp, a contributor handle and a text String, each with get, set, unset
 * and isSet.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Helper;

import java.sql.Timestamp;

public interface LogEntry extends Helper
{

    public Timestamp getTime();

    public void setTime(Timestamp time);

    public void unsetTime();

    public boolean isSetTime();

    /**
     * Only a contributor handle is stored here, not the contributor item.
     */
    public IContributorHandle getWho();

    public void setWho(IContributorHandle who);

    public void unsetWho();

    public boolean isSetWho();

    public String getText();

    public void setText(String text);

    public void unsetText();

    public boolean isSetText();

}
