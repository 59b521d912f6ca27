/*
 * Contributor model type adding email address and user id Strings to Party, also exposed through
 * ILogContributor.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.tests.common.ILogContributor;

public interface LogContributor extends Party, LogContributorHandle, ILogContributor
{

    @Override
    public String getEmailAddress();

    @Override
    public void setEmailAddress(String emailAddress);

    public void unsetEmailAddress();

    public boolean isSetEmailAddress();

    @Override
    public String getUserId();

    @Override
    public void setUserId(String userId);

    public void unsetUserId();

    public boolean isSetUserId();

}
