/*
 * Helper carrying a name, a description and an IContent body; each of the three features has its
 * own unset and isSet, so any one can be cleared alone.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.Helper;

public interface LogAttachment extends Helper
{

    public String getName();

    public void setName(String name);

    public void unsetName();

    public boolean isSetName();

    public String getDescription();

    public void setDescription(String description);

    public void unsetDescription();

    public boolean isSetDescription();

    public IContent getContent();

    public void setContent(IContent content);

    public void unsetContent();

    public boolean isSetContent();

}
