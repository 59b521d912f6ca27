/*
 * Describes one DD allocation of a z/OS translator as a bean of getters and setters. It holds a
 * name and condition, a data definition entry and an IHFSDD as targets, and the flags and settings
 * that say how the allocation is kept, published, deployed and used as input or output.
 */
package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A DD allocation of a z/OS translator.
 */
public interface IDDAllocation {

	String getName();

	void setName(String name);

	String getCondition();

	void setCondition(String condition);

	IDataDefinitionEntry getDataDefinitionEntry();

	IHFSDD getHfs();

	/**
	 * Compact, log consolidation and publish type are int values here, while a data set definition
	 * keeps compact as a boolean.
	 */
	int getCompact();

	void setCompact(int compact);

	int getConsolidateLog();

	void setConsolidateLog(int consolidateLog);

	int getPublishType();

	void setPublishType(int publishType);

	String getDeployType();

	void setDeployType(String deployType);

	String getOutputName();

	void setOutputName(String outputName);

	boolean isKeep();

	void setKeep(boolean keep);

	boolean isMember();

	void setMember(boolean member);

	boolean isMod();

	void setMod(boolean mod);

	boolean isOutput();

	void setOutput(boolean output);

	boolean isPublish();

	void setPublish(boolean publish);

	boolean isSequential();

	void setSequential(boolean sequential);

	boolean isUsedAsInput();

	void setUsedAsInput(boolean usedAsInput);

	void setDataDefinitionEntry(IDataDefinitionEntry dataDefinitionEntry);

	void setHfs(IHFSDD hfs);
}
