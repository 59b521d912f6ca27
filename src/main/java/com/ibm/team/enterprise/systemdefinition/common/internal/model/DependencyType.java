package com.ibm.team.enterprise.systemdefinition.common.internal.model;

import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A dependency type of a language definition: its name, its level and the translators it applies
 * to. A new dependency type has no name, level 0 and no translators.
 */
public class DependencyType implements IDependencyType {

	private String name;
	private int level;
	private final List<ITranslatorEntry> translators = new ArrayList<ITranslatorEntry>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * The live list: entries added to it belong to this dependency type.
	 */
	public List<ITranslatorEntry> getTranslators() {
		return translators;
	}
}
