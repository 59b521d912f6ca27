/*
 * Differs from its parent only by answering true to hasOptionalBuildDef.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.dsd.internal;

public class DataSetDefinitionReferencesAction2 extends DataSetDefinitionReferencesAction
{
    @Override
    protected boolean hasOptionalBuildDef()
    {
        return true;
    }

} // end class DataSetDefinitionReferencesAction2
