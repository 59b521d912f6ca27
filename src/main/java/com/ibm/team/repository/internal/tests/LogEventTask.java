/*
 * Helper holding one description String, with get, set, unset and isSet accessors.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.Helper;

public interface LogEventTask extends Helper
{

    public String getDescription();

    public void setDescription(String description);

    public void unsetDescription();

    public boolean isSetDescription();

}
