/*
 * Describes a repository-backed resource that resource sets ask for everything that depends on
 * type: custom and overridden field values, nested sets, extra fields, query predicates, link
 * types and directions, item URLs and item fetching. It also hands out the repository services and
 * names the properties a resource can expose. ItemLinksResourceSet, for instance, asks it for the
 * link service, a field's link type and direction, and the component id. Item fetches in
 * AbstractRepositoryResourceSet pass straight through to its fetchItem.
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
	 * The extension property names are read from the ResourceUtil features when the interface is
	 * initialised, so they match those features' names.
	 */
	static final String ITEM_STRING_EXTENSIONS_PROPERTY = ResourceUtil.ITEM_STRING_EXTENSIONS.getName();
	static final String ITEM_INT_EXTENSIONS_PROPERTY  = ResourceUtil.ITEM_INT_EXTENSIONS.getName();
	static final String ITEM_BOOLEAN_EXTENSIONS_PROPERTY  = ResourceUtil.ITEM_BOOLEAN_EXTENSIONS.getName();
	static final String ITEM_TIMESTAMP_EXTENSIONS_PROPERTY   = ResourceUtil.ITEM_TIMESTAMP_EXTENSIONS.getName();
	static final String ITEM_LONG_EXTENSIONS_PROPERTY   = ResourceUtil.ITEM_LONG_EXTENSIONS.getName();
	static final String ITEM_MEDIUM_STRING_EXTENSIONS_PROPERTY   = ResourceUtil.ITEM_MEDIUM_STRING_EXTENSIONS.getName();
	static final String ITEM_LARGE_STRING_EXTENSIONS_PROPERTY   = ResourceUtil.ITEM_LARGE_STRING_EXTENSIONS.getName();
	static final String ITEM_BIG_DECIMAL_EXTENSIONS_PROPERTY   = ResourceUtil.ITEM_BIG_DECIMAL_EXTENSIONS.getName();

	/**
	 * Taken from the helper internal id feature of the EMF repository package rather than written
	 * out as a literal.
	 */
	static final String INTERNAL_HELPER_ID_PROPERTY = RepositoryPackage.eINSTANCE.getHelper_InternalId().getName();
	
	/**
	 * Fixed property names, unlike the names above, which come from model features.
	 */
	static final String HREF_PROPERTY = "href";
	static final String UNIQUE_ID_PROPERTY = "uniqueId";
	static final String URL_PROPERTY = "reportableUrl";
	static final String HELPER_ID_PROPERTY = "helperId";
	static final String ITEM_HISTORY_PROPERTY = "itemHistory";
	static final String AUDITABLE_LINKS_PROPERTY = "auditableLinks";
	
	/**
	 * Property names for the value and the literal of an enumeration.
	 */
	static final String ENUMERATION_VALUE_PROPERTY = "value";
	static final String ENUMERATION_LITERAL_PROPERTY = "literal";
	
	static final String ITEM_TYPE_PROPERTY = "itemType";
	
	
	/**
	 * Which way links are followed; ItemLinksResourceSet passes the value from getLinkDirection on
	 * to LinksResultIterator unchanged.
	 */
	public enum LinkDirection {forward, backward, both}
	
	public void setResourceTypeName(String resourceTypeName);

	public String getActualFieldName(IType type, String fieldName) throws ResourceErrorMessageException;

	public Object getCustomFieldValue(IType type, Object object, IFieldDefinition aField) throws ResourceErrorMessageException;

	/**
	 * Receives the value already computed for the field, so an implementation can replace it or
	 * return it as is.
	 */
	public Object getOverriddenFieldValue(IType type, Object object, IFieldDefinition aField, Object value) throws ResourceErrorMessageException;

	public IResourceSet getCustomNestedResourceSet(IType type, Object object, IFieldDefinition aField, IFilter theFilter, List<IFieldDefinition> fields, boolean nested) throws ResourceErrorMessageException;

	public List<String> getExtraFields(IType type, List<IFieldDefinition> fields) throws ResourceErrorMessageException;

	public IPredicate buildCustomPredicate(IType type, IFieldDefinition aField, IRelationalOperator.RelationalOperator theOperator, Object object) throws ResourceErrorMessageException;

	/**
	 * ItemLinksResourceSet calls this and getLinkDirection with the source item type and the link
	 * field to open the links of one item.
	 */
	public String getLinkType(IItemType itemType, IFieldDefinition aField) throws ResourceErrorMessageException;
	
	public IItemType getLinkItemType(IItemType itemType, IFieldDefinition aField) throws ResourceErrorMessageException;

	public LinkDirection getLinkDirection(IItemType itemType, IFieldDefinition aField) throws ResourceErrorMessageException;
		
	public String getURIPrefix(IItemType itemType) throws ResourceErrorMessageException;

	/**
	 * Returns the item URL for the given item.
	 * @param item
	 * @return the URL for the given item.
	 * @throws ResourceErrorMessageException if there is a problem generating the URL
	 */
	public String getItemUrl(IItem item) throws ResourceErrorMessageException;

	/**
	 * Returns the reportable URL for the given item.
	 * @param item
	 * @return the URL for the given item.
	 * @throws ResourceErrorMessageException if there is a problem generating the URL
	 */public String getReportableUrl(IItem item) throws ResourceErrorMessageException;

	public String getRootTypeName(IItemType itemType) throws ResourceErrorMessageException;

	/**
	 * ItemLinksResourceSet compares this with the namespace URI of a hidden type, and only hidden
	 * types whose namespace URI equals it are fetched in full.
	 */
	public String getComponentId();
	
	public IPredicate createModifiedSincePredicate(IItemType itemType, Date modifiedDate) throws ResourceErrorMessageException;

	public boolean isXMLField(IType itemType, IFieldDefinition field) throws ResourceErrorMessageException;

	public boolean isURLField(IType itemType, IFieldDefinition field) throws ResourceErrorMessageException;

	public boolean ignoreData(IRequestInfo requestInfo, IFieldDefinition fieldDef) throws ResourceErrorMessageException;

	public String convertToMD5(String password);

	/**
	 * Fetches the item for the given item handle.
	 * 
	 * @param itemHandle
	 * @param properties
	 * @param ignoreErrors
	 * @return the effective item.
	 * @throws TeamRepositoryException
	 */
	public IItem fetchItem(IItemHandle itemHandle, final String[] properties, boolean ignoreErrors) throws TeamRepositoryException;

	/**
	 * The resource service offers the same service getters listed below, and also stores and pages
	 * query results by session and category.
	 */
	public IResourceService getResourceService();

	public IRepositoryItemService getItemService();

	public IServerQueryService getQueryService();

	public ILinkService getLinkService();

	public IServerDescriptionService getDescriptionService();

	public IInternalRepositoryItemService getInternalItemService();

	public ITransactionService getTransactionService();

}
