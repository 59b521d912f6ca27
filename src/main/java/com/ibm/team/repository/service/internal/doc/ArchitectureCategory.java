package com.ibm.team.repository.service.internal.doc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A category of the architecture documentation that bundles contribute: its title, description and
 * the documents filed under it. Categories sort by their ordinal (then by title).
 */
public class ArchitectureCategory implements Comparable<ArchitectureCategory> {

	private final String title;
	private final String description;
	private final int ordinal;
	private final List<ArchitectureDocumentation> architectures = new CopyOnWriteArrayList<ArchitectureDocumentation>();

	/**
	 * @param title the title of the category
	 * @param description what the category holds
	 * @param ordinal the place of the category among the others (lowest first)
	 */
	public ArchitectureCategory(String title, String description, int ordinal) {
		this.title = title;
		this.description = description;
		this.ordinal = ordinal;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getOrdinal() {
		return ordinal;
	}

	/**
	 * @return the documents of the category, in the order they were filed; the list is live
	 */
	public List<ArchitectureDocumentation> getArchitectures() {
		return architectures;
	}

	public int compareTo(ArchitectureCategory other) {
		if (ordinal != other.ordinal) {
			return ordinal < other.ordinal ? -1 : 1;
		}
		if (title == null) {
			return other.title == null ? 0 : -1;
		}
		return other.title == null ? 1 : title.compareTo(other.title);
	}

	@Override
	public String toString() {
		return title;
	}
}
