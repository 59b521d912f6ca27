/*
 * Helper model type wrapping a single IContent value, declared with get, set, unset and isSet
 * accessors.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.Helper;

public interface ContentHelper extends Helper
{

    public IContent getContent();

    public void setContent(IContent content);

    public void unsetContent();

    public boolean isSetContent();

}
