/*
 * Auditable test model with five independent String features, each declared as a get, set, unset
 * and isSet quartet. The interface declares no constraints of its own; names such as
 * queryableUnique or makeNullable carry no checks here.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.Auditable;

public interface DbProviderTestModel extends Auditable, DbProviderTestModelHandle
{

    public String getTestAddColumn();

    public void setTestAddColumn(String testAddColumn);

    public void unsetTestAddColumn();

    public boolean isSetTestAddColumn();

    public String getQueryable();

    public void setQueryable(String queryable);

    public void unsetQueryable();

    public boolean isSetQueryable();

    public String getNotQueryable();

    public void setNotQueryable(String notQueryable);

    public void unsetNotQueryable();

    public boolean isSetNotQueryable();

    /**
     * The declaration only types the value as String; it states no uniqueness rule.
     */
    public String getQueryableUnique();

    public void setQueryableUnique(String queryableUnique);

    public void unsetQueryableUnique();

    public boolean isSetQueryableUnique();

    public String getMakeNullable();

    public void setMakeNullable(String makeNullable);

    public void unsetMakeNullable();

    public boolean isSetMakeNullable();

}
