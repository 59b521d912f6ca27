package com.ibm.team.enterprise.systemdefinition.common;

import java.util.List;

/**
 * A translator as builds read it: one step of a language definition's build.
 */
public interface ITranslator extends ISystemDefinition {

	/**
	 * How a translator names its output.
	 */
	public enum OutputNameKind {
		SAME_AS_INPUT, USE_PATTERN, USE_VARIABLE
	}

	List<String> getAdditionalPath();

	List<IHFSOutput> getHFSOutputs();

	List<IVariable> getVariables();

	/**
	 * Copies how the source translator names its output into this translator.
	 */
	void copyOutputNameInfo(ITranslator source);
}
