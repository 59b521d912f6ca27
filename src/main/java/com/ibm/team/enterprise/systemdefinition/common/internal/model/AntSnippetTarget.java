package com.ibm.team.enterprise.systemdefinition.common.internal.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The target an Ant snippet forms when it is run: the tasks of the snippet, in order, by element
 * name.
 */
public class AntSnippetTarget {

	private final List<String> tasks = new ArrayList<String>();

	void addTask(String name) {
		tasks.add(name);
	}

	/**
	 * @return the element names of the top-level tasks of the snippet.
	 */
	public List<String> getTasks() {
		return Collections.unmodifiableList(tasks);
	}
}
