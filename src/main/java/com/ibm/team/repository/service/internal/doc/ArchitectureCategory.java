package com.ibm.team.repository.service.internal.doc;

import java.util.List;

/**
 * A category of the architecture documentation that bundles contribute.
 */
public class ArchitectureCategory extends DocumentationCategory<ArchitectureDocumentation> {

	/**
	 * @param title the title of the category
	 * @param description what the category holds
	 * @param ordinal the place of the category among the others (lowest first)
	 */
	public ArchitectureCategory(String title, String description, int ordinal) {
		super(title, description, ordinal);
	}

	/**
	 * @return the documents of the category, in the order they were filed; the list is live
	 */
	public List<ArchitectureDocumentation> getArchitectures() {
		return getDocuments();
	}
}
