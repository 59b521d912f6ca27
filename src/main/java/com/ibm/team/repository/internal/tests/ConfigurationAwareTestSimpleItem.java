/*
 * Declares a configuration-aware simple test item with one String data feature, read, written,
 * cleared and checked through four accessors.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.ConfigurationAwareSimpleItem;

public interface ConfigurationAwareTestSimpleItem
    extends
        ConfigurationAwareSimpleItem,
        ConfigurationAwareTestSimpleItemHandle
{

    public String getData();

    public void setData(String data);

    public void unsetData();

    public boolean isSetData();

}
