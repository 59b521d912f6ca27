package com.ibm.team.repository.service.internal.doc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A category of the documentation that bundles contribute (architecture or usage scenario
 * documents): its title, description and the documents filed under it. Categories sort by their
 * ordinal (then by title).
 *
 * @param <D> the kind of document filed under the category
 */
public abstract class DocumentationCategory<D> implements Comparable<DocumentationCategory<?>> {

	private final String title;
	private final String description;
	private final int ordinal;
	private final List<D> documents = new CopyOnWriteArrayList<D>();

	/**
	 * @param title the title of the category
	 * @param description what the category holds
	 * @param ordinal the place of the category among the others (lowest first)
	 */
	protected DocumentationCategory(String title, String description, int ordinal) {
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

	/**
	 * @return the documents of the category, in the order they were filed; the list is live
	 */
	protected List<D> getDocuments() {
		return documents;
	}

	public int compareTo(DocumentationCategory<?> other) {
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
