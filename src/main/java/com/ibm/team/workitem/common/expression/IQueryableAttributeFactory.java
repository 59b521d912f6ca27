package com.ibm.team.workitem.common.expression;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.ItemProfile;

/**
 * Gives the attributes of one item type that queries can use, in a project area.
 */
public interface IQueryableAttributeFactory {

	/**
	 * The predefined sets of attributes.
	 */
	enum AttributeSet {
		/**
		 * The attributes exported when no others are chosen.
		 */
		EXPORT
	}

	/**
	 * @param projectArea the project area
	 * @param attributeIdentifier the identifier of an attribute, or a path of identifiers to an
	 *            attribute of an attribute
	 * @return the attribute, or <code>null</code> when there is none of that identifier
	 */
	IQueryableAttribute findAttribute(IProjectAreaHandle projectArea, String attributeIdentifier, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @param projectArea the project area
	 * @return all the attributes of the project area
	 */
	List<IQueryableAttribute> findAllAttributes(IProjectAreaHandle projectArea, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @param attributes attributes of this factory
	 * @return the profile (of this factory's item type) that fetches the items with the values of
	 *         those attributes
	 */
	@SuppressWarnings("rawtypes")
	ItemProfile computeProfile(List<IQueryableAttribute> attributes);

	/**
	 * @param set a predefined set
	 * @return the identifiers of the attributes of the set
	 */
	List<String> getDefaultAttributeSet(AttributeSet set);
}
