package com.ibm.team.filesystem.common.changemodel;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What describes a change: its comment, the work items it is linked to, its component, the change
 * sets it comes from, its date and its authors.
 */
public final class ChangeDescription {

	private static final String COMMENT_SEPARATOR = "\n"; //$NON-NLS-1$

	private final String comment;
	private final Set<ItemId<IAuditable>> workItems;
	private final ItemId<IComponent> component;
	private final Set<ItemId<IChangeSet>> changeSets;
	private final Date date;
	private final Set<ItemId<IContributor>> authors;

	/**
	 * The empty description: no comment, work items, change sets or authors, the null component
	 * and no date.
	 */
	public ChangeDescription() {
		this("", Collections.<ItemId<IAuditable>>emptySet(), ItemId.<IComponent>getNullItem(IComponent.ITEM_TYPE), //$NON-NLS-1$
				Collections.<ItemId<IChangeSet>>emptySet(), null);
	}

	public ChangeDescription(String comment, Collection<ItemId<IAuditable>> workItems, ItemId<IComponent> component,
			Collection<ItemId<IChangeSet>> changeSets, Date date) {
		this(comment, workItems, component, changeSets, date, Collections.<ItemId<IContributor>>emptySet());
	}

	public ChangeDescription(String comment, Collection<ItemId<IAuditable>> workItems, ItemId<IComponent> component,
			Collection<ItemId<IChangeSet>> changeSets, Date date, Collection<ItemId<IContributor>> authors) {
		this.comment = comment == null ? "" : comment; //$NON-NLS-1$
		this.workItems = Collections.unmodifiableSet(new LinkedHashSet<ItemId<IAuditable>>(workItems));
		this.component = component == null ? ItemId.<IComponent>getNullItem(IComponent.ITEM_TYPE) : component;
		this.changeSets = Collections.unmodifiableSet(new LinkedHashSet<ItemId<IChangeSet>>(changeSets));
		this.date = date;
		this.authors = Collections.unmodifiableSet(new LinkedHashSet<ItemId<IContributor>>(authors));
	}

	public String getComment() {
		return comment;
	}

	public Collection<ItemId<IAuditable>> getWorkItems() {
		return workItems;
	}

	public ItemId<IComponent> getComponent() {
		return component;
	}

	public Collection<ItemId<IChangeSet>> getChangeSets() {
		return changeSets;
	}

	public Date getDate() {
		return date;
	}

	public Collection<ItemId<IContributor>> getAuthors() {
		return authors;
	}

	/**
	 * This description joined with the given one: the comments one after the other (empty ones
	 * left out), the work items, change sets and authors of both, the component of either if the
	 * other has none (the null component if they name different ones) and the later date.
	 */
	public ChangeDescription merge(ChangeDescription other) {
		String mergedComment;
		if (comment.length() == 0)
			mergedComment = other.comment;
		else if (other.comment.length() == 0)
			mergedComment = comment;
		else
			mergedComment = comment + COMMENT_SEPARATOR + other.comment;

		Set<ItemId<IAuditable>> mergedWorkItems = new LinkedHashSet<ItemId<IAuditable>>(workItems);
		mergedWorkItems.addAll(other.workItems);
		Set<ItemId<IChangeSet>> mergedChangeSets = new LinkedHashSet<ItemId<IChangeSet>>(changeSets);
		mergedChangeSets.addAll(other.changeSets);
		Set<ItemId<IContributor>> mergedAuthors = new LinkedHashSet<ItemId<IContributor>>(authors);
		mergedAuthors.addAll(other.authors);

		ItemId<IComponent> mergedComponent;
		if (component.isNull())
			mergedComponent = other.component;
		else if (other.component.isNull())
			mergedComponent = component;
		else
			mergedComponent = component.equals(other.component) ? component : ItemId.<IComponent>getNullItem(IComponent.ITEM_TYPE);

		Date mergedDate;
		if (date == null)
			mergedDate = other.date;
		else if (other.date == null)
			mergedDate = date;
		else
			mergedDate = date.after(other.date) ? date : other.date;

		return new ChangeDescription(mergedComment, mergedWorkItems, mergedComponent, mergedChangeSets, mergedDate, mergedAuthors);
	}

	/**
	 * The given descriptions joined in the list's order; the empty description if there are none.
	 */
	public static ChangeDescription merge(List<ChangeDescription> descriptions) {
		ChangeDescription result = new ChangeDescription();
		for (ChangeDescription next : descriptions) {
			result = result.merge(next);
		}
		return result;
	}
}
