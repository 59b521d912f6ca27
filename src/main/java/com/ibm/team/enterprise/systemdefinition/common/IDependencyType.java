package com.ibm.team.enterprise.systemdefinition.common;

import java.util.List;

/**
 * A dependency type of a language definition: the translators that scan for one kind of dependency.
 */
public interface IDependencyType {

	String getName();

	void setName(String name);

	int getLevel();

	void setLevel(int level);

	List<ITranslatorEntry> getTranslators();
}
