package com.ibm.team.enterprise.systemdefinition.common.model;

import java.util.List;
import com.ibm.team.repository.common.IItemType;

/**
 * An FMID item definition: a function module of a packaged version.
 */
public interface IFmidItemDefinition extends ISystemDefinition, IFmidItemDefinitionHandle {

	/**
	 * The item type of FmidItemDefinition items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("FmidItemDefinition", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$

	IFunctionDefinitionHandle getFunction();

	void setFunction(IFunctionDefinitionHandle function);

	IDataSetDefinitionHandle getJclinDistlib();

	void setJclinDistlib(IDataSetDefinitionHandle jclinDistlib);

	IDataSetDefinitionHandle getJclinLocation();

	void setJclinLocation(IDataSetDefinitionHandle jclinLocation);

	IDataSetDefinitionHandle getMcscpyrtLocation();

	void setMcscpyrtLocation(IDataSetDefinitionHandle mcscpyrtLocation);

	List<IDataSetDefinitionHandle> getRelfiles();

	boolean isBase();
}
