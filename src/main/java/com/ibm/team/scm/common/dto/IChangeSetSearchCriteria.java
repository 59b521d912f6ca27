package com.ibm.team.scm.common.dto;

import java.sql.Timestamp;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;

/**
 * What a search for change sets asks for: the author, the component, the context (a workspace,
 * stream or baseline) whose history is searched, a versionable the change sets touch, the name of
 * the changed files, the kinds of change, the range of modification times, who suspended them,
 * the change set they were made from, and the order. Each part left unset matches every change
 * set.
 */
public interface IChangeSetSearchCriteria extends IItemSearchCriteria {

	/**
	 * Creates search criteria for change sets.
	 */
	interface IFactory {

		/**
		 * @return new criteria that match every change set
		 */
		IChangeSetSearchCriteria newInstance();
	}

	IFactory FACTORY = new IFactory() {
		public IChangeSetSearchCriteria newInstance() {
			return ScmDtoFactory.eINSTANCE.createChangeSetSearchCriteria();
		}
	};

	IContributorHandle getAuthor();

	void setAuthor(IContributorHandle author);

	IComponentHandle getComponent();

	void setComponent(IComponentHandle component);

	/**
	 * @return the workspace, stream or baseline whose history is searched, or null for any
	 */
	IContextHandle getContext();

	void setContext(IContextHandle context);

	/**
	 * @return the versionable the change sets must change, or null for any
	 */
	IVersionableHandle getItem();

	void setItem(IVersionableHandle item);

	/**
	 * @return the name of a changed versionable, or null for any
	 */
	String getName();

	void setName(String name);

	/**
	 * @return the kinds of change a change set must hold one of, as bits (add 1, modify 2, rename 4,
	 * move 8, delete 16), or -1 (the default) for every kind; 0 matches nothing
	 */
	int getChangeType();

	void setChangeType(int changeType);

	Timestamp getModifiedAfter();

	void setModifiedAfter(Timestamp date);

	Timestamp getModifiedBefore();

	void setModifiedBefore(Timestamp date);

	/**
	 * @return the contributor who suspended the change sets, or null to search change sets whether
	 * suspended or not
	 */
	IContributorHandle getSuspendedBy();

	void setSuspendedBy(IContributorHandle contributor);

	boolean isOldestFirst();

	void setOldestFirst(boolean oldestFirst);

	/**
	 * @param searchIntermediates whether the change sets that hold intermediate states of the item
	 * are searched too; not to be combined with a change type or a name
	 */
	void setSearchIntermediatesForItem(boolean searchIntermediates);

	/**
	 * @param sourceId the id of the change set that the change sets found were made from (their
	 * original), or null for any
	 */
	void setSourceId(UUID sourceId);

	/**
	 * Tells whether a change set meets the parts of these criteria that it shows itself: author,
	 * component, modification time, original, the kinds of its changes and the item changed. The
	 * context, the name and who suspended it are not seen in a change set and are not checked.
	 */
	boolean matches(IChangeSet changeSet);
}
