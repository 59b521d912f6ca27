/*
 * Extends the entry context so it also returns an entry of the same simple name from the common
 * model package.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;

public interface IModeledDataDefinitionEntryContext extends IDataDefinitionEntryContext{
	IDataDefinitionEntry getModeledEntry();
}
