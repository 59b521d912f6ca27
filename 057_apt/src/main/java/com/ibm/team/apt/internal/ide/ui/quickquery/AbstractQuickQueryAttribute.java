package com.ibm.team.apt.internal.ide.ui.quickquery;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryAttribute;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.ide.ui.quickquery.QuickQueryOperator;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Base that holds the fixed data of a quick query attribute. It also provides helpers that look up
 * work item attributes, literals and clients in the context's project area.
 */
public abstract class AbstractQuickQueryAttribute implements IQuickQueryAttribute {

	private final String fKeyword;
	private final String fDescripton;
	private final ImageDescriptor fIcon;
	private final IQuickQueryContext fContext;
	private final Collection<QuickQueryOperator> fSupportedOperations;
	
	/**
	 * Creates a new abstract quick query attribute with the default icon,
	 * supporting only the default operator.
	 * @param keyword The string that identifies the operation.
	 * @param descripton The description of the operation.
	 * @param context The working {@link IQuickQueryContext}.
	 */
	public AbstractQuickQueryAttribute(String keyword, String descripton, IQuickQueryContext context) {
		// Arrays.asList returns a fixed-size list, so the supported operators of this attribute
		// cannot be added to or removed.
		this(keyword, descripton, ImagePool.QUICKFILTER_ATTRIBUTE, Arrays.asList(QuickQueryOperator.DEFAULT), context);
	}
	
	/**
	 * Creates a new abstract quick query attribute with the default icon.
	 * @param keyword The string that identifies the operation.
	 * @param descripton The description of the operation.
	 * @param supportedOperations A collection of operators that this operation supports.
	 * @param context The working {@link IQuickQueryContext}.
	 */
	public AbstractQuickQueryAttribute(String keyword, String descripton, Collection<QuickQueryOperator> supportedOperations, IQuickQueryContext context) {
		this(keyword, descripton, ImagePool.QUICKFILTER_ATTRIBUTE, supportedOperations, context);
	}
	
	/**
	 * Creates a new abstract quick query attribute supporting only the default operator.
	 * @param keyword The string that identifies the operation.
	 * @param descripton The description of the operation.
	 * @param icon The icon of the attribute.
	 * @param context The working {@link IQuickQueryContext}.
	 */
	public AbstractQuickQueryAttribute(String keyword, String descripton, ImageDescriptor icon, IQuickQueryContext context) {
		this(keyword, descripton, icon, Arrays.asList(QuickQueryOperator.DEFAULT), context);
	}
	
	/**
	 * Creates a new abstract quick query attribute.
	 * @param keyword The string that identifies the operation.
	 * @param descripton The description of the operation.
	 * @param icon The icon of the attribute.
	 * @param supportedOperations A collection of operators that this operation supports.
	 * @param context The working {@link IQuickQueryContext}.
	 */
	public AbstractQuickQueryAttribute(String keyword, String descripton, ImageDescriptor icon, Collection<QuickQueryOperator> supportedOperations, IQuickQueryContext context) {
		fKeyword = keyword;
		fDescripton = descripton;
		fIcon = icon;
		// Stored as given without copying, so later changes the caller makes to the collection
		// show through getSupportedOperations.
		fSupportedOperations = supportedOperations;
		fContext = context;
	}
	
	/**
	 * Reports Mode.Or unless a subclass overrides this method.
	 */
	@Override
	public Mode getAttributeCombination() {
		return Mode.Or;
	}

	
	
	@Override
	public String getKeyword() {
		return fKeyword;
	}

	@Override
	public String getDescription() {
		return fDescripton;
	}
	
	@Override
	public ImageDescriptor getIcon() {
		return fIcon;
	}
	
	@Override
	public Collection<QuickQueryOperator> getSupportedOperations() {
		return fSupportedOperations;
	}
	
	protected IQuickQueryContext getContext() {
		return fContext;
	}
	
	/**
	 * Looks up the work item IQueryableAttribute with the given identifier
	 * in the project area of the context.
	 * 
	 * @param attributeIdentifier the attribute identifier
	 * @param monitor an {@link IProgressMonitor} instance
	 * @return an IQueryableAttribute instance.
	 * @throws TeamRepositoryException if the attribute could not be found
	 */
	@SuppressWarnings("restriction")
	protected IQueryableAttribute findWorkItemQueryableAttribute(String attributeIdentifier, IProgressMonitor monitor) throws TeamRepositoryException {
		IQueryableAttributeFactory factory= QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
		// Reads the project area from the context on each call, so the lookup follows the
		// context's current project area rather than the one at construction.
		return factory.findAttribute(fContext.getProjectArea(), attributeIdentifier, getAuditableClient(), monitor);
	}
		
	/**
	 * Retrieve the current collections of values for the specified IAttribute
	 * 
	 * @param monitor an {@link IProgressMonitor} instance
	 * @return a list of literals, or null if the enumeration could not be resolved
	 * @throws TeamRepositoryException
	 */
	protected <T extends ILiteral> List<T> getValues(IAttribute attribute, IProgressMonitor monitor) throws TeamRepositoryException
	{
		@SuppressWarnings("restriction")
		IWorkItemCommon workItemClient = getWorkItemClient();
		@SuppressWarnings({ "unchecked", "restriction" })
		IEnumeration<T> values = (IEnumeration<T>) workItemClient.resolveEnumeration(attribute, monitor);

		// Returns null rather than an empty list when the enumeration cannot be resolved; callers
		// must check for it.
		return values != null ? values.getEnumerationLiterals() : null;
	}
	
	@SuppressWarnings("restriction")
	protected IAuditableClient getAuditableClient() {
		// Fetched per call for the context's current project area; it is never cached.
		return PlanningClientPlugin.getAuditableClient(fContext.getProjectArea());
	}
	
	@SuppressWarnings("restriction")
	protected IWorkItemClient getWorkItemClient() {
		return PlanningClientPlugin.getWorkItemClient(fContext.getProjectArea());
	}

}
