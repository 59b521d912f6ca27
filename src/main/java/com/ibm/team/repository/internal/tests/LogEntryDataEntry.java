/*
 * Helper holding one key and value pair as two String features, typedKey and typedValue, each set
 * and cleared on its own.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.Helper;

public interface LogEntryDataEntry extends Helper
{

    public String getTypedKey();

    public void setTypedKey(String typedKey);

    public void unsetTypedKey();

    public boolean isSetTypedKey();

    public String getTypedValue();

    public void setTypedValue(String typedValue);

    public void unsetTypedValue();

    public boolean isSetTypedValue();

}
