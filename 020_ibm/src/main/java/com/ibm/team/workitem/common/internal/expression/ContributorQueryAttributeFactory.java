/*
 * Supplies query code with four contributor attributes: email, name, user id and the archived
 * flag, each with a label localized through a context. Both lookup methods first build that
 * context, from the project area when one is given and the default otherwise. They then rebuild
 * the descriptor array and wrap each descriptor through the overridable createQueryAttribute.
 * computeProfile turns a chosen attribute list into an extension of the default contributor
 * profile.
 */
package com.ibm.team.workitem.common.internal.expression;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ContributorQueryAttributeFactory implements
		IQueryableAttributeFactory {

	/**
	 * Searches the four descriptors in array order with a case-sensitive equals on the identifier
	 * and returns the first match. It returns null when nothing matches, so callers must handle a
	 * missing attribute.
	 */
	public IQueryableAttribute findAttribute(
			IProjectAreaHandle projectArea, String attributeIdentifier,
			IAuditableCommon auditableCommon, IProgressMonitor monitor)
			throws TeamRepositoryException {
		LocalizationContext projectContext = getContext(projectArea,
				auditableCommon, monitor);
		for (QueryableAttributeDescriptor descriptor : getQueryableAttributeDescriptor(projectContext)) {
			if (descriptor.getIdentifier().equals(attributeIdentifier))
				return createQueryAttribute(descriptor);
		}
		return null;
	}

	/**
	 * Returns one wrapped attribute per descriptor in array order (email, name, user id,
	 * archived), so the list always has four entries.
	 */
	public List<IQueryableAttribute> findAllAttributes(
			IProjectAreaHandle projectArea, IAuditableCommon auditableCommon,
			IProgressMonitor monitor) throws TeamRepositoryException {
		List<IQueryableAttribute> attributes = new ArrayList<IQueryableAttribute>();
		LocalizationContext projectContext = getContext(projectArea,
				auditableCommon, monitor);
		for (QueryableAttributeDescriptor descriptor : getQueryableAttributeDescriptor(projectContext)) {
			attributes.add(createQueryAttribute(descriptor));
		}
		return attributes;
	}

	public ItemProfile<IContributor> computeProfile(
			List<IQueryableAttribute> attributes) {
		// The list is presized and filled in input order, so the ids reach createExtension in the
		// same order as the attributes.
		List<String> attributeIds = new ArrayList<String>(attributes.size());
		for (IQueryableAttribute attribute : attributes) {
			attributeIds.add(attribute.getIdentifier());
		}
		return ItemProfile.CONTRIBUTOR_DEFAULT.createExtension(attributeIds);
	}

	/**
	 * The set argument is ignored, so every set gets name then email. Arrays.asList returns a
	 * fixed-size list, and add or remove on it throws UnsupportedOperationException.
	 */
	public List<String> getDefaultAttributeSet(AttributeSet set) {
		return Arrays.asList(new String[] {IContributor.NAME_PROPERTY, IContributor.EMAIL_ADDRESS_PROPERTY});
	}

	/**
	 * Subclasses can override this to return a different QueryableAttribute; both lookup methods
	 * go through it.
	 */
	protected QueryableAttribute createQueryAttribute(
			QueryableAttributeDescriptor descriptor) {
		return new QueryableAttribute(descriptor);
	}

	/**
	 * A new array is built on each call, so the labels always come from the context just passed
	 * in. Three attributes use the "smallString" type and the archived flag uses "boolean".
	 */
	private static QueryableAttributeDescriptor[] getQueryableAttributeDescriptor(
			LocalizationContext projectContext) {

		return new QueryableAttributeDescriptor[] {
				new QueryableAttributeDescriptor(
						IContributor.EMAIL_ADDRESS_PROPERTY,
						Messages.getString(projectContext,
								"ContributorQueryAttributeFactory.CONTRIBUTOR_EMAIL"), //$NON-NLS-1$
						"smallString"), //$NON-NLS-1$
				new QueryableAttributeDescriptor(IContributor.NAME_PROPERTY,
						Messages.getString(projectContext,
								"ContributorQueryAttributeFactory.CONTRIBUTOR_NAME"), //$NON-NLS-1$
						"smallString"), //$NON-NLS-1$
				new QueryableAttributeDescriptor(
						IContributor.USERID_PROPERTY,
						Messages.getString(projectContext,
								"ContributorQueryAttributeFactory.CONTRIBUTOR_USER_ID"), //$NON-NLS-1$
						"smallString"), //$NON-NLS-1$
				new QueryableAttributeDescriptor(IContributor.ARCHIVED_PROPERTY,
						Messages.getString(projectContext,
								"ContributorQueryAttributeFactory.CONTRIBUTOR_ARCHIVED"), //$NON-NLS-1$
						"boolean") }; //$NON-NLS-1$
	}

	/**
	 * A null project area falls back to the default context without touching the repository;
	 * otherwise building the project context may throw TeamRepositoryException.
	 */
	private LocalizationContext getContext(
			IProjectAreaHandle projectArea, IAuditableCommon auditableCommon,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return projectArea != null ? LocalizationContext
				.createProjectAreaContext(auditableCommon, projectArea, monitor)
				: LocalizationContext.getDefault();
	}
}
