/*
 * Internal model contract for a helper value holding one named scan property: a name, a string
 * value and a description, each with get, set, unset and is-set methods.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.IScanProperty;
import com.ibm.team.repository.common.model.Helper;

public interface ScanProperty extends Helper, IScanProperty {

    @Override
    public String getName();

    @Override
    public void setName(String name);

    public void unsetName();

    public boolean isSetName();

    /**
     * The value is typed as a string here, unlike ScdPropertyValue, which can also hold booleans,
     * numbers or property lists.
     */
    @Override
    public String getValue();

    @Override
    public void setValue(String value);

    public void unsetValue();

    public boolean isSetValue();

    @Override
    public String getDescription();

    @Override
    public void setDescription(String description);

    public void unsetDescription();

    public boolean isSetDescription();



}
