/*
 * Contract a repository-backed resource offers to its result sets. It supplies names of special
 * properties, hooks keyed by model type that adjust field names, values, nested sets, predicates
 * and link details, and accessors for the repository services. The result sets in this package
 * reach the link, query, transaction, internal item and resource services through it rather than
 * holding them. AbstractRepositoryResourceSet.fetchItem delegates to its fetchItem.
 */
package com.ibm.team.reports.service.rest;

import com.ibm.rational.dataservices.IPagedProxy;
import com.ibm.rational.dataservices.IResource;
import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.rational.dataservices.interfaces.filter.IRelationalOperator;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.reports.service.rest.internal.util.ResourceUtil;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;

import java.util.Date;
import java.util.List;

public interface IRepositoryResource extends IResource, IPagedProxy {
	/**
	 * These names are read from ResourceUtil's feature objects when the interface is initialized,
	 * so they follow whatever names those features carry.
	 */
	public final static String ITEM_STRING_EXTENSIONS_PROPERTY = ResourceUtil.ITEM_STRING_EXTENSIONS.getName();
	public final static String ITEM_INT_EXTENSIONS_PROPERTY = ResourceUtil.ITEM_INT_EXTENSIONS.getName();
	public final static String ITEM_BOOLEAN_EXTENSIONS_PROPERTY = ResourceUtil.ITEM_BOOLEAN_EXTENSIONS.getName();
	public final static String ITEM_TIMESTAMP_EXTENSIONS_PROPERTY = ResourceUtil.ITEM_TIMESTAMP_EXTENSIONS.getName();
	public final static String ITEM_LONG_EXTENSIONS_PROPERTY = ResourceUtil.ITEM_LONG_EXTENSIONS.getName();
	public final static String ITEM_MEDIUM_STRING_EXTENSIONS_PROPERTY = ResourceUtil.ITEM_MEDIUM_STRING_EXTENSIONS.getName();
	public final static String ITEM_LARGE_STRING_EXTENSIONS_PROPERTY = ResourceUtil.ITEM_LARGE_STRING_EXTENSIONS.getName();
	public final static String ITEM_BIG_DECIMAL_EXTENSIONS_PROPERTY = ResourceUtil.ITEM_BIG_DECIMAL_EXTENSIONS.getName();
	/**
	 * Model name of the helper internal id; HelperResourceSet selects and compares on it when
	 * narrowing helpers by query.
	 */
	public final static String INTERNAL_HELPER_ID_PROPERTY = RepositoryPackage.eINSTANCE.getHelper_InternalId().getName();
	/**
	 * Fixed literal property names; the NON-NLS markers tell Eclipse tooling these strings are not
	 * to be translated.
	 */
	public final static String HREF_PROPERTY = "href"; //$NON-NLS-1$
	public final static String UNIQUE_ID_PROPERTY = "uniqueId"; //$NON-NLS-1$
	public final static String URL_PROPERTY = "reportableUrl"; //$NON-NLS-1$
	public final static String HELPER_ID_PROPERTY = "helperId"; //$NON-NLS-1$
	public final static String ITEM_HISTORY_PROPERTY = "itemHistory"; //$NON-NLS-1$
	public final static String AUDITABLE_LINKS_PROPERTY = "auditableLinks"; //$NON-NLS-1$
	public final static String ENUMERATION_VALUE_PROPERTY = "value"; //$NON-NLS-1$
	public final static String ENUMERATION_LITERAL_PROPERTY = "literal"; //$NON-NLS-1$
		
	public static final String ITEM_TYPE_PROPERTY = "itemType"; //$NON-NLS-1$
	
	public void setResourceTypeName(String name);
	
	public String getActualFieldName(IType type, String simpleName) throws ResourceErrorMessageException;
	/**
	 * These hooks take the model type, the item object and the field definition. The override hook
	 * also receives the value already computed, and the nested-set hook gets the nested filter,
	 * field list and an ignoreNestedData flag.
	 */
	public Object getCustomFieldValue(IType type, Object item, IFieldDefinition field) throws ResourceErrorMessageException;
	public Object getOverriddenFieldValue(IType type, Object item, IFieldDefinition field, Object value) throws ResourceErrorMessageException;
	public IResourceSet getCustomNestedResourceSet(IType type, Object item, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields, boolean ignoreNestedData) throws ResourceErrorMessageException;
	public List<String> getExtraFields(IType type, List<IFieldDefinition> fields) throws ResourceErrorMessageException;
	/**
	 * Returns an IPredicate for one field, operator and subject. This is the same predicate type
	 * HelperResourceSet combines with _and.
	 */
	public IPredicate buildCustomPredicate(IType type, IFieldDefinition field, IRelationalOperator.RelationalOperator operator, Object subject) throws ResourceErrorMessageException;
	/**
	 * Link details are looked up per item type and field; the direction comes back as a
	 * LinkDirection value.
	 */
	public String getLinkType(IItemType itemType, IFieldDefinition field) throws ResourceErrorMessageException;
	public IItemType getLinkItemType(IItemType itemType, IFieldDefinition field) throws ResourceErrorMessageException;
	public LinkDirection getLinkDirection(IItemType itemType, IFieldDefinition field) throws ResourceErrorMessageException;
	public String getURIPrefix(IItemType itemType) throws ResourceErrorMessageException;
	public String getItemUrl(IItem item) throws ResourceErrorMessageException;
	public String getReportableUrl(IItem item) throws ResourceErrorMessageException;
	public String getRootTypeName(IItemType itemType) throws ResourceErrorMessageException;
	public String getComponentId();
	/**
	 * Gives a predicate for an item type and a date, as a Date rather than a timestamp.
	 */
	public IPredicate createModifiedSincePredicate(IItemType itemType, Date modifiedSince) throws ResourceErrorMessageException;
	public boolean isXMLField(IType type, IFieldDefinition field) throws ResourceErrorMessageException;
	public boolean isURLField(IType type, IFieldDefinition field) throws ResourceErrorMessageException;
	public boolean ignoreData(IRequestInfo reqInfo, IFieldDefinition field) throws ResourceErrorMessageException;
	public String convertToMD5(String string);
	
	/**
	 * Loads an item from its handle with the named properties; errors surface as
	 * TeamRepositoryException.
	 */
	public IItem fetchItem(IItemHandle itemHandle, String[] queryFields) throws TeamRepositoryException;
	/**
	 * Service accessors used by the result sets, for example getLinkService for auditable links
	 * and getTransactionService for the deleted-items query.
	 */
	public IResourceService getResourceService();
	public IRepositoryItemService getItemService();
	public IServerQueryService getQueryService();
	public ILinkService getLinkService();
	public IServerDescriptionService getDescriptionService();
	public IInternalRepositoryItemService getInternalItemService(); 
	public ITransactionService getTransactionService();
	
	/**
	 * Constant names are lowercase, so their name() strings are forward, backward and both.
	 */
	public static enum LinkDirection {
		forward, backward, both
	}
}
