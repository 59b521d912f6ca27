package com.ibm.team.repository.service.internal.doc;

import java.util.List;

/**
 * A category of the usage scenario documentation that bundles contribute.
 */
public class ScenarioCategory extends DocumentationCategory<ScenarioDocumentation> {

	/**
	 * @param title the title of the category
	 * @param description what the category holds
	 * @param ordinal the place of the category among the others (lowest first)
	 */
	public ScenarioCategory(String title, String description, int ordinal) {
		super(title, description, ordinal);
	}

	/**
	 * @return the documents of the category, in the order they were filed; the list is live
	 */
	public List<ScenarioDocumentation> getScenarios() {
		return getDocuments();
	}
}
