/*
 * Joins ArbitraryProperties with IUnknownProperties and redeclares setString(String, String) as an
 * override.
 */
package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

public interface UnknownProperties extends ArbitraryProperties, IUnknownProperties
{
    @Override
    public void setString(String key, String value);
}
