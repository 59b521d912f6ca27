package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.RepositoryPackage;

import java.sql.Timestamp;
import java.util.List;

/**
 * An event that tells of a change in the repository: what changed (the item), who changed it, when,
 * in which category, and a title and description for readers of event feeds.
 */
public interface IChangeEvent extends IItem, IChangeEventHandle {

	/**
	 * The item type of change events.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getChangeEvent().getName(), RepositoryPackage.eNS_URI);

	/**
	 * Creates change events.
	 */
	interface IFactory {

		/**
		 * @param item the item the event tells of, or <code>null</code> for an event about no item
		 * @return a new, unsaved change event about the given item
		 */
		IChangeEvent newInstance(IItemHandle item);
	}

	IFactory FACTORY = new IFactory() {
		public IChangeEvent newInstance(IItemHandle item) {
			IChangeEvent event = (IChangeEvent) ITEM_TYPE.createItem();
			if (item != null) {
				event.setItem(item);
			}
			return event;
		}
	};

	String TITLE_PROPERTY = "title"; //$NON-NLS-1$

	String DESCRIPTION_PROPERTY = "description"; //$NON-NLS-1$

	String AUTHOR_PROPERTY = "author"; //$NON-NLS-1$

	String CATEGORY_PROPERTY = "category"; //$NON-NLS-1$

	String CONTRIBUTORS_PROPERTY = "contributors"; //$NON-NLS-1$

	String ITEM_PROPERTY = "item"; //$NON-NLS-1$

	String OWNERNS_PROPERTY = "ownerNamespace"; //$NON-NLS-1$

	String PRIORITY_PROPERTY = "priority"; //$NON-NLS-1$

	String TIME_PROPERTY = "time"; //$NON-NLS-1$

	IItemHandle getItem();

	void setItem(IItemHandle item);

	IContributorHandle getAuthor();

	void setAuthor(IContributorHandle author);

	void setContributors(List<? extends IContributorHandle> contributors);

	IAuditableHandle getProcessArea();

	void setProcessArea(IAuditableHandle processArea);

	String getCategory();

	void setCategory(String category);

	String getTitle();

	void setTitle(String title);

	String getDescription();

	void setDescription(String description);

	String getPriority();

	void setPriority(String priority);

	String getOwnerNamespace();

	void setOwnerNamespace(String ownerNamespace);

	Timestamp getTime();

	void setTime(Timestamp time);

	Timestamp getExpiration();

	void setExpiration(Timestamp expiration);

	String getStringExtension(String key);

	void setStringExtension(String key, String value);
}
