/*
 * Simple item holding one java.util.Date feature with get, set, unset and isSet accessors.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.SimpleItem;

import java.util.Date;

public interface DateHolder extends SimpleItem, DateHolderHandle
{

    public Date getDate();

    public void setDate(Date date);

    public void unsetDate();

    public boolean isSetDate();

}
