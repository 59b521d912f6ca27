/*
 * Declares the z/OS translator item type, a translator that is also a z/OS platform object and its
 * own handle. It adds the call method, command member, data set definition, DD name list, default
 * options, maximum return code, link-edit flag and ISPF log settings, and lists of concatenations,
 * DD allocations, HFS outputs and special types.
 */
package com.ibm.team.enterprise.systemdefinition.common.model;

import java.util.List;
import com.ibm.team.repository.common.IItemType;

/**
 * A translator for z/OS.
 */
public interface IZosTranslator extends ITranslator, IZosPlatformObject, IZosTranslatorHandle {

	/**
	 * The item type of ZosTranslator items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ZosTranslator", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Call method and the two ISPF log settings below are plain ints; this interface defines no
	 * constants for their values.
	 */
	int getCallMethod();

	void setCallMethod(int callMethod);

	String getCommandMember();

	void setCommandMember(String commandMember);

	/**
	 * These four lists have getters only, with no setters in this interface.
	 */
	List<IConcatenation> getConcatenations();

	List<IDDAllocation> getDDAllocations();

	List<IHFSOutput> getHFSOutputs();

	List<IStringHelper> getSpecialTypes();

	/**
	 * The data set is referenced by handle, not by a full definition.
	 */
	IDataSetDefinitionHandle getDataSetDefinition();

	void setDataSetDefinition(IDataSetDefinitionHandle dataSetDefinition);

	String getDdNameList();

	void setDdNameList(String ddNameList);

	String getDefaultOptions();

	void setDefaultOptions(String defaultOptions);

	int getISPFLogConsolidate();

	void setISPFLogConsolidate(int ispfLogConsolidate);

	int getISPFLogPublishType();

	void setISPFLogPublishType(int ispfLogPublishType);

	int getMaxRC();

	void setMaxRC(int maxRC);

	boolean isISPFLogCompact();

	void setISPFLogCompact(boolean ispfLogCompact);

	boolean isLinkEdit();

	void setLinkEdit(boolean linkEdit);
}
