/*
 * Builds and caches, per project area, the tree of queryable attributes for work item queries:
 * public work item attributes, synthetic ones such as full text and state group, and link end
 * points. updateCache does the build after refreshing the set of custom attribute identifiers in
 * use, and it must run in that order because the archive flag read during the build comes from
 * that set. findAttribute and findAllAttributes call the inherited checkCache and then read the
 * entry that updateCache stored in fCache. Child attributes come either from fixed descriptor
 * lists chosen by attribute type or from the factory registered for a referenced item type.
 * computeProfile turns a chosen attribute list into the work item load profile a query needs.
 */
package com.ibm.team.workitem.common.internal.expression;

import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.internal.model.ModelPackage;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.internal.util.AuditablesHelper;
import com.ibm.team.workitem.common.internal.util.CacheHelper;
import com.ibm.team.workitem.common.internal.util.CacheState;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.internal.util.PublicAttributeHelper;
import com.ibm.team.workitem.common.internal.util.QueryableAttributePath;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public class WorkItemQueryAttributeFactory extends CacheHelper implements IQueryableAttributeFactory
{
  /**
   * EMF feature names of the comment, approval descriptor and approval model classes, used below
   * as identifiers of descriptor-built child attributes.
   */
  public static final String COMMENT_CREATOR_PROPERTY = ModelPackage.eINSTANCE.getComment_Creator().getName();
  public static final String APPROVAL_DESC_TYPE_IDENTIFIER_PROPERTY = ModelPackage.eINSTANCE.getApprovalDescriptor_TypeIdentifier().getName();

  public static final String APPROVAL_DESC_CUMULATIVE_STATE_IDENTIFIER_PROPERTY = ModelPackage.eINSTANCE.getApprovalDescriptor_CumulativeStateIdentifier().getName();
  public static final String APPROVAL_DESC_DUE_DATE_PROPERTY = ModelPackage.eINSTANCE.getApprovalDescriptor_DueDate().getName();
  public static final String APPROVAL_DESC_NAME_PROPERTY = ModelPackage.eINSTANCE.getApprovalDescriptor_Name().getName();

  public static final String APPROVAL_STATE_IDENTIFIER_PROPERTY = ModelPackage.eINSTANCE.getApproval_StateIdentifier().getName();
  public static final String APPROVAL_APPROVER_PROPERTY = ModelPackage.eINSTANCE.getApproval_Approver().getName();

  /**
   * Attribute type strings whose children come from another item type's factory;
   * createChildAttributes looks the parent's type up here, and any type not listed gets no factory
   * children.
   */
  private static Map<String, IItemType> fgItemTypeMap = new HashMap<String, IItemType>();
  static {
    fgItemTypeMap.put("contributor", IContributor.ITEM_TYPE);
    fgItemTypeMap.put("workItem", IWorkItem.ITEM_TYPE);
  }

  /**
   * One project area's result: the top-level attributes in build order, plus every attribute of
   * the tree keyed by its path string.
   */
  private static class Entry
  {
    List<IQueryableAttribute> attributes;
    Map<String, IQueryableAttribute> attributeMap;
  }

  /**
   * Keyed by project area item id; updateCache replaces a whole Entry at once and doFlushCache
   * removes it.
   */
  private final Map<UUID, Entry> fCache = Collections.synchronizedMap(new HashMap<UUID, Entry>());
  /**
   * Per project area, identifiers of custom attributes used by its work item types plus the two
   * estimate identifiers, read by setAttributeArchiveFlag.
   */
  private final Map<UUID, Set<String>> fCacheCustomAttributeIdentifiers = new ConcurrentHashMap<UUID, Set<String>>();

  public WorkItemQueryAttributeFactory()
  {
    super(null);

  }

  @Override
  protected CacheState getCacheState(IProjectAreaHandle projectAreaHandle, IAuditableCommon auditableCommon,
      IProgressMonitor monitor) throws TeamRepositoryException
  {
    // Combines the process configuration state with the state of stored attribute items, so the
    // cache state reflects both.
    return getCombinedCacheState(
        getCacheStateForProcessConfiguration(projectAreaHandle, auditableCommon, monitor),
        getCacheStateForItemType(IAttribute.ITEM_TYPE, projectAreaHandle, auditableCommon, monitor));
  }

  /**
   * Resolves an identifier that may be a path: a cache hit answers directly, otherwise the first
   * segment is looked up as a work item attribute and the rest walks that attribute's children;
   * null is returned when nothing public matches.
   */
  public IQueryableAttribute findAttribute(IProjectAreaHandle projectArea, String attributeIdentifier,
      IAuditableCommon auditableCommon, IProgressMonitor monitor)
          throws TeamRepositoryException
          {

    // The lookup below dereferences the entry without a null check, so it relies on checkCache
    // leaving an entry for this project area.
    checkCache(projectArea, auditableCommon, monitor);

    // Lookup in the cache - the more efficient way
    Entry entry = fCache.get(projectArea.getItemId());
    IQueryableAttribute attribute = entry.attributeMap.get(attributeIdentifier);
    if (attribute == null)
    {

      // Splits the identifier into segments; only the first names a work item attribute, and any
      // further segments are resolved among its children at the branch below.
      String[] identifiers = QueryableAttributePath.createPath(attributeIdentifier);
      // Look up for the attribute in the work items
      IWorkItemCommon fWorkItemCommon = (IWorkItemCommon) auditableCommon.getPeer(IWorkItemCommon.class);
      IAttribute att = fWorkItemCommon.findAttribute(projectArea, identifiers[0], monitor);
      // Missing or non-public attributes give null here (attribute is still null), matching what
      // findAllAttributes would have offered.
      if (att == null || !PublicAttributeHelper.isPublic(att))
      {
        return attribute;
      }
      QueryableWorkItemAttribute queryableAttribute = new QueryableWorkItemAttribute(att);

      // fill the null value

      Object nullValue = getNullValue(auditableCommon, monitor, att);

      // Built the same way as in findNonLinkAttributes: null value first, then child attributes,
      // but without the archive flag or value-set check.
      queryableAttribute.setNullValue(nullValue);

      // Fill the child queries

      LocalizationContext context = LocalizationContext.createProjectAreaContext(auditableCommon, projectArea, monitor);
      createChildAttributes(projectArea, queryableAttribute, auditableCommon, context, monitor);

      // Add the attribute to our map for the next call.
      entry.attributeMap.put(attributeIdentifier, queryableAttribute);

      // With a path such as two segments, the remaining one segment is looked up among the
      // children just created; a single segment returns the top-level attribute itself.
      if (identifiers.length > 1)
      {
        attribute = QueryableAttributePath.getAttribute(queryableAttribute,
            QueryableAttributePath.removeFirstSegment(identifiers));
      }
      else
      {
        attribute = queryableAttribute;
      }
    }
    return attribute;
          }

  @Override
  public List<IQueryableAttribute> findAllAttributes(
      IProjectAreaHandle projectArea, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException
  {
    checkCache(projectArea, auditableCommon, monitor);

    Entry entry = fCache.get(projectArea.getItemId());

    // Returns a copy, so callers may change the list without altering the cached Entry.
    return new ArrayList<IQueryableAttribute>(entry.attributes);
  }

  @Override
  protected void updateCache(IProjectAreaHandle projectAreaHandle, IAuditableCommon auditableCommon,
      IProgressMonitor monitor) throws TeamRepositoryException
  {
    // Must come first: findNonLinkAttributes reads the identifier set this refreshes to decide
    // which custom attributes are archived.
    this.cacheCustomAttributesFromWorkitemTypes(projectAreaHandle, auditableCommon);
    // The full profile is needed for the project links read below and for the localization context
    // used by all descriptor labels.
    IProjectArea projectArea = (IProjectArea) auditableCommon.resolveAuditable(projectAreaHandle,
        ItemProfile.PROJECT_AREA_FULL, monitor);
    LocalizationContext context = LocalizationContext.createProjectAreaContext(auditableCommon,
        projectArea);

    // First create work item attributes
    List<IQueryableAttribute> queryableAttributes = findNonLinkAttributes(projectAreaHandle,
        auditableCommon, context, monitor);

    // Add link attributes
    List<IProjectLink> projectLinks = auditableCommon.resolveAuditables(Arrays.asList(projectArea.getProjectLinks()), ItemProfile.PROJECT_LINK_DEFAULT, monitor);
    // Every registered link type is checked; the loop adds zero, one or two attributes per type,
    // one per end point that can be queried from a work item.
    Collection<ILinkType> types = ILinkTypeRegistry.INSTANCE.allEntries();
    for (ILinkType type : types)
    {
      CALMLinkTypeInformation linkTypeInfo = CALMLinkTypeInformationRegistry.getLinkTypeInformation(type);
      // Types with no CALM information are always kept; the others are kept only when a linked
      // project supplies a provider for them.
      if (linkTypeInfo == null || linkTypeInfo.hasServiceProviders(projectLinks))
      {
        IEndPointDescriptor source, target;
        source = type.getSourceEndPointDescriptor();
        target = type.getTargetEndPointDescriptor();
        // The attribute represents the far end point, and it is added only when the near end
        // refers to work items, the item the query starts from.
        if (isSupported(source, target))
        {
          queryableAttributes.add(new QueryableLinkAttribute(target));
        }
        // For a non-symmetric type the reverse direction is offered too; symmetric types would
        // otherwise get a second attribute for the same relation.
        if (!WorkItemLinkTypes.isSymmetric(source) && isSupported(target, source))
        {
          queryableAttributes.add(new QueryableLinkAttribute(source));
        }
      }
    }

    // Add child attributes to link attributes
    for (IQueryableAttribute queryableAttribute : queryableAttributes)
    {
      // Work item typed attributes get the full non-link set as children, one level deep; their
      // own children stop there because createChildAttributes returns nothing for the work item
      // item type.
      if ("workItem".equals(queryableAttribute.getAttributeType())) //$NON-NLS-1$
      {
        // A new list is built for every parent instead of sharing one, since addToMap asserts each
        // child's parent is the attribute it hangs under.
        List<IQueryableAttribute> children = findNonLinkAttributes(projectArea,
            auditableCommon, context, monitor);
        ((AbstractQueryableAttribute) queryableAttribute).setChildAttributes(children);
        continue;
      }
      else if (queryableAttribute instanceof QueryableLinkAttribute)
      {
        QueryableLinkAttribute childAttribute = (QueryableLinkAttribute) queryableAttribute;
        List<IQueryableAttribute> children;

        // Link ends pointing at work items get work item attributes as children; other item types
        // take children from their own registered factory.
        if (childAttribute.getEndPointDescriptor().getReferencedItemType() == IWorkItem.ITEM_TYPE)
        {
          children = findNonLinkAttributes(projectArea,
              auditableCommon, context, monitor);
        }
        else
        {
          // The link attribute has no type-driven descriptors, so only the factory-based children
          // of the referenced item type are added.
          children = createChildAttributes(projectArea, childAttribute,
              childAttribute.getEndPointDescriptor().getReferencedItemType(), auditableCommon,
              monitor);
        }

        childAttribute.setChildAttributes(children);
      }
    }
    Entry entry = new Entry();
    entry.attributes = queryableAttributes;
    // The map covers the whole tree, including children, so findAttribute can answer path
    // identifiers without walking.
    entry.attributeMap = buildMap(queryableAttributes);
    fCache.put(projectArea.getItemId(), entry);
  }

  /**
   * Returns the public attributes of the project area, each with null value, archive flag,
   * children and value-set flag filled, followed by the synthetic work item attributes.
   */
  private List<IQueryableAttribute> findNonLinkAttributes(IProjectAreaHandle projectArea,
      IAuditableCommon auditableCommon, LocalizationContext context, IProgressMonitor monitor)
          throws TeamRepositoryException
          {
    List<IQueryableAttribute> result = new ArrayList<IQueryableAttribute>();
    List<IAttribute> attributes = findAttributes(auditableCommon, projectArea, monitor);

    // When no set is stored this is a new empty set, and every state-extension attribute would
    // then be marked archived; updateCache stores the set beforehand.
    Set<String> cachedCustomAttributesByProject = getCacheCustomAttributeIdentifiers(projectArea.getItemId());

    for (IAttribute attribute : attributes)
    {
      // Non-public attributes are skipped entirely, so they are neither in the list nor in the
      // lookup map.
      if (PublicAttributeHelper.isPublic(attribute))
      {
        QueryableWorkItemAttribute queryAttribute = new QueryableWorkItemAttribute(attribute);

        // Fill the null value
        queryAttribute.setNullValue(getNullValue(auditableCommon, monitor, attribute));

        // Fill the preserved archived flag
        setAttributeArchiveFlag(queryAttribute, cachedCustomAttributesByProject);

        createChildAttributes(projectArea, queryAttribute, auditableCommon, context, monitor);

        boolean hasValueSet = false;
        // Value sets are only asked for on string types and string lists; every other attribute
        // keeps false without a repository call.
        if (AttributeTypes.STRING_TYPES.contains(attribute.getAttributeType()) || attribute.getAttributeType().equals(
            "stringList")) //$NON-NLS-1$
        {
          hasValueSet = attribute.hasValueSet(auditableCommon, monitor);
        }
        queryAttribute.setHasValueSet(hasValueSet);

        result.add(queryAttribute);
      }
    }
    // Synthetic attributes are appended after the real ones and get their null value from their
    // attribute type, not from a stored attribute.
    for (QueryableAttributeDescriptor descriptor : getSyntheticWorkItemAttributesDescriptors(context))
    {
      IQueryableAttribute queryAttribute = createQueryAttribute(descriptor, auditableCommon, monitor);
      result.add(queryAttribute);
    }
    return result;
          }

  /**
   * Flattens the attribute trees into one map; when two attributes share a path string, the one
   * visited later replaces the earlier.
   */
  private Map<String, IQueryableAttribute> buildMap(List<IQueryableAttribute> attributes)
  {
    Map<String, IQueryableAttribute> map = new HashMap<String, IQueryableAttribute>();
    for (IQueryableAttribute attribute : attributes)
    {
      addToMap(map, attribute);
    }
    return map;
  }

  /**
   * Depth first: an attribute is entered before its children, keyed by the path string built from
   * it and its ancestors.
   */
  private void addToMap(Map<String, IQueryableAttribute> map, IQueryableAttribute attribute)
  {
    String identifier = QueryableAttributePath.createPathString(attribute);
    map.put(identifier, attribute);
    for (IQueryableAttribute child : attribute.getChildAttributes())
    {
      // Fails when a child list was attached without its parent link pointing back, which would
      // give the child a wrong path key.
      Assert.isTrue(child.getParent() == attribute);
      addToMap(map, child);
    }
  }

  /**
   * Tags use an empty string as their null value; every other type asks the attribute itself.
   */
  private Object getNullValue(IAuditableCommon auditableCommon, IProgressMonitor monitor,
      IAttribute att) throws TeamRepositoryException
  {
    Object nullValue = null;
    if ("tags".equals(att.getAttributeType())) //$NON-NLS-1$
    {
      nullValue = ""; //$NON-NLS-1$
    }
    else
    {
      nullValue = att.getNullValue(auditableCommon, monitor);
    }
    return nullValue;
  }

  /**
   * True exactly when the first descriptor refers to work items; the second descriptor does not
   * change the result.
   */
  private boolean isSupported(IEndPointDescriptor source, IEndPointDescriptor target)
  {
    if (source.getReferencedItemType() == IWorkItem.ITEM_TYPE)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns every attribute of the given project area, or, for a null project area, the built-in
   * attributes resolved from some project area found by QueryUtils.
   */
  private List<IAttribute> findAttributes(IAuditableCommon auditableCommon,
      IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException
  {
    IWorkItemCommon fWorkItemCommon = (IWorkItemCommon) auditableCommon.getPeer(IWorkItemCommon.class);

    if (projectArea != null)
    {
      return fWorkItemCommon.findAttributes(projectArea, monitor);
    }
    // Without a project area, fall back to the built-in attributes of some project area
    projectArea = QueryUtils.findSomeProjectArea(auditableCommon, monitor);
    List<IAttributeHandle> builtIns = fWorkItemCommon.findBuiltInAttributes(projectArea, monitor);
    // Resolution goes through the permission-aware call, so the list holds what the caller may
    // read.
    return auditableCommon.resolveAuditablesPermissionAware(builtIns, IAttribute.FULL_PROFILE, monitor);
  }

  // Create children for work item attributes
  private void createChildAttributes(IProjectAreaHandle projectArea,
      AbstractQueryableAttribute parent, IAuditableCommon auditableCommon,
      LocalizationContext context, IProgressMonitor monitor) throws TeamRepositoryException
      {

    // A null parent or parent type leaves the parent's child list untouched.
    if (parent == null || parent.getAttributeType() == null)
    {
      return;
    }

    List<IQueryableAttribute> childAttributes = new ArrayList<IQueryableAttribute>();
    // Descriptor children come first, each built and then expanded in turn; for example an
    // approvals parent gets an approver child of contributor type and an approval state child.
    QueryableAttributeDescriptor[] descriptors = getQueryableAttributeDescriptors(
        parent.getAttributeType(), context);
    if (descriptors != null)
    {
      for (QueryableAttributeDescriptor descriptor : descriptors)
      {
        QueryableAttribute childAttribute = createQueryAttribute(descriptor, auditableCommon, monitor);
        createChildAttributes(projectArea, childAttribute, auditableCommon, context, monitor);
        childAttributes.add(childAttribute);
      }
    }

    // Add top level child attributes

    IItemType type = fgItemTypeMap.get(parent.getAttributeType());
    // Adds the attributes of the item type mapped from the parent's type, e.g. contributor
    // attributes under a contributor attribute; unmapped types add nothing.
    childAttributes.addAll(createChildAttributes(projectArea, parent, type, auditableCommon,
        monitor));

    // Replaces any child list the parent already had.
    parent.setChildAttributes(childAttributes);

      }

  /**
   * Returns the attributes of the factory registered for the item type, or an empty list for null
   * input, for work items, or when an ancestor already has the parent's type.
   */
  private List<IQueryableAttribute> createChildAttributes(IProjectAreaHandle projectArea,
      AbstractQueryableAttribute parent, IItemType type, IAuditableCommon auditableCommon,
      IProgressMonitor monitor) throws TeamRepositoryException
      {
    // Work item children are filled by findNonLinkAttributes in updateCache, not here, so requests
    // for that type give nothing.
    if (parent == null || type == null || type == IWorkItem.ITEM_TYPE)
    {
      return Collections.emptyList();
    }
    // Stops nesting such as contributor inside contributor, which would otherwise expand through
    // the other factory without end.
    if (getRecursionCount(parent) > 0) // Stop when an ancestor already has the same type
    {
      return Collections.emptyList();
    }

    List<IQueryableAttribute> childAttributes = new ArrayList<IQueryableAttribute>();
    // The other factory answers through its own findAllAttributes, which for this class returns a
    // copy of its cached list.
    IQueryableAttributeFactory childFactory = QueryableAttributes.getFactory(type);
    List<IQueryableAttribute> attributes = childFactory.findAllAttributes(projectArea,
        auditableCommon, monitor);
    childAttributes.addAll(attributes);

    return childAttributes;
      }

  /**
   * Synthetic descriptors for work items.
   */
  @SuppressWarnings("deprecation")
  private QueryableAttributeDescriptor[] getSyntheticWorkItemAttributesDescriptors(
      LocalizationContext context)
  {
    // Six attributes with no stored attribute behind them: full text allowing only contains,
    // score, team area, two state group forms and the category root.
    return new QueryableAttributeDescriptor[] {
        new QueryableAttributeDescriptor("all", Messages.getString(context, "WorkItemQueryAttributeFactory.FULL_TEXT_PROPERTY"), "string", true, false, //$NON-NLS-1$ //$NON-NLS-2$
            new AttributeOperation[] { AttributeOperation.CONTAINS }),
            new QueryableAttributeDescriptor("score", Messages.getString(context, "WorkItemQueryAttributeFactory.SCORE_PROPERTY"), "float", true, false), //$NON-NLS-1$ //$NON-NLS-2$
            new QueryableAttributeDescriptor("teamArea", Messages.getString(context, "WorkItemQueryAttributeFactory.TEAM_AREA_PROPERTY"), "teamArea", true, false), //$NON-NLS-1$ //$NON-NLS-2$
            new TopLevelStateGroupAttributeDescriptor("stateGroup", Messages.getString(context, "WorkItemQueryAttributeFactory.STATE_GROUP_PROPERTY")), //$NON-NLS-1$ //$NON-NLS-2$
            new StateGroupAttributeDescriptor("stateGroup2", Messages.getString(context, "WorkItemQueryAttributeFactory.STATE_GROUP_PROPERTY2")), //$NON-NLS-1$ //$NON-NLS-2$
            new QueryableAttributeDescriptor("com.ibm.team.workitem.internal.categoryRoot", Messages.getString(context, "WorkItemQueryAttributeFactory.CATEGORY_ROOT"), "category", true, false), //$NON-NLS-1$ //$NON-NLS-2$
    };
  }

  /**
   * Children of an approvals attribute: approver, a contributor, and approval state.
   */
  private QueryableAttributeDescriptor[] getApprovalAttributesDescriptors(LocalizationContext context)
  {
    return new QueryableAttributeDescriptor[] {
        new QueryableAttributeDescriptor(APPROVAL_APPROVER_PROPERTY,
            Messages.getString(context, "WorkItemQueryAttributeFactory.APPROVAL_APPROVER_PROPERTY"), //$NON-NLS-1$
            "contributor", false, true), //$NON-NLS-1$
            new QueryableAttributeDescriptor(APPROVAL_STATE_IDENTIFIER_PROPERTY,
                Messages.getString(context, "WorkItemQueryAttributeFactory.APPROVAL_STATE_PROPERTY"), "approvalState")//$NON-NLS-1$ //$NON-NLS-2$
    };
  }

  /**
   * Children of an approval descriptors attribute: cumulative state, due date, approval type and
   * name.
   */
  private QueryableAttributeDescriptor[] getApprovalDescriptorAttributesDescriptors(LocalizationContext context)
  {
    return new QueryableAttributeDescriptor[] {
        new ApprovalDescriptorAttributeDescriptor(APPROVAL_DESC_CUMULATIVE_STATE_IDENTIFIER_PROPERTY,
            Messages.getString(context, "WorkItemQueryAttributeFactory.AD_CUMULATIVE_STATE_PROPERTY"), "approvalState"),//$NON-NLS-1$  //$NON-NLS-2$
            new ApprovalDescriptorAttributeDescriptor(APPROVAL_DESC_DUE_DATE_PROPERTY,
                Messages.getString(context, "WorkItemQueryAttributeFactory.AD_DUE_DATE_PROPERTY"), //$NON-NLS-1$
                "timestamp", false, true), //$NON-NLS-1$
                new ApprovalDescriptorAttributeDescriptor(APPROVAL_DESC_TYPE_IDENTIFIER_PROPERTY,
                    Messages.getString(context, "WorkItemQueryAttributeFactory.AD_TYPE_PROPERTY"), "approvalType"),//$NON-NLS-1$  //$NON-NLS-2$
                    new ApprovalDescriptorAttributeDescriptor(APPROVAL_DESC_NAME_PROPERTY,
                        Messages.getString(context, "WorkItemQueryAttributeFactory.AD_NAME_PROPERTY"), "smallString")//$NON-NLS-1$ //$NON-NLS-2$
    };
  }

  /**
   * Child of a comments attribute: its creator, a contributor.
   */
  private QueryableAttributeDescriptor[] getCommentsAttributesDescriptors(LocalizationContext context)
  {
    return new QueryableAttributeDescriptor[] {
        new QueryableAttributeDescriptor(COMMENT_CREATOR_PROPERTY,
            Messages.getString(context, "WorkItemQueryAttributeFactory.COMMENT_CREATED_BY_PROPERTY"), "contributor") //$NON-NLS-1$  //$NON-NLS-2$
    };
  }

  /**
   * Children of an interval attribute: iteration name, start date and end date.
   */
  private QueryableAttributeDescriptor[] getIterationAttributesDescriptors(LocalizationContext context)
  {
    return new QueryableAttributeDescriptor[] {
        new QueryableAttributeDescriptor(IterationsHelper.ITERATION_NAME_PROPERTY,
            Messages.getString(context, "WorkItemQueryAttributeFactory.ITERATION_NAME_PROPERTY"), "smallString"),//$NON-NLS-1$ //$NON-NLS-2$
            new QueryableAttributeDescriptor(IterationsHelper.ITERATION_START_DATE_PROPERTY,
                Messages.getString(context, "WorkItemQueryAttributeFactory.ITERATION_START_DATE_PROPERTY"), //$NON-NLS-1$
                "timestamp", false, true), //$NON-NLS-1$
                new QueryableAttributeDescriptor(IterationsHelper.ITERATION_END_DATE_PROPERTY,
                    Messages.getString(context, "WorkItemQueryAttributeFactory.ITERATION_END_DATE_PROPERTY"), //$NON-NLS-1$
                    "timestamp", false, true), //$NON-NLS-1$
    };
  }

  /**
   * Chooses descriptor children by the parent's attribute type; only the four types checked below
   * have any.
   */
  private QueryableAttributeDescriptor[] getQueryableAttributeDescriptors(String attributeType,
      LocalizationContext context)
  {
    if ("approvals".equals(attributeType)) //$NON-NLS-1$
    {
      return getApprovalAttributesDescriptors(context);
    }

    if ("approvalDescriptors".equals(attributeType)) //$NON-NLS-1$
    {
      return getApprovalDescriptorAttributesDescriptors(context);
    }

    if ("comments".equals(attributeType)) //$NON-NLS-1$
    {
      return getCommentsAttributesDescriptors(context);
    }

    if ("interval".equals(attributeType)) //$NON-NLS-1$
    {
      return getIterationAttributesDescriptors(context);
    }

    // Null tells createChildAttributes to add no descriptor children.
    return null;
  }

  /**
   * Counts ancestors whose attribute type equals this attribute's type; zero means the type has
   * not appeared higher in the tree.
   */
  private int getRecursionCount(IQueryableAttribute attribute)
  {
    int i = 0;
    String type = attribute.getAttributeType();
    IQueryableAttribute parent = attribute.getParent();
    while (parent != null)
    {
      if (parent.getAttributeType().equals(type))
      {
        i++;
      }
      parent = parent.getParent();
    }
    return i;
  }

  /**
   * Builds through the overridable factory method, then fills the null value from the attribute
   * type when the attribute has one.
   */
  private QueryableAttribute createQueryAttribute(QueryableAttributeDescriptor descriptor,
      IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException
      {
    QueryableAttribute rst = createQueryAttribute(descriptor);

    // Done after the subclass hook so attributes it creates get the same null value handling.
    if (rst.hasNullValue())
    {
      AttributeType type = AttributeTypes.getAttributeType(rst.getAttributeType());
      rst.setNullValue(type.getNullValue(auditableCommon, monitor));
    }

    return rst;

      }

  /**
   * Subclasses can override this method for creating instances of specially QueryableAttribute sub classes.
   */
  protected QueryableAttribute createQueryAttribute(QueryableAttributeDescriptor descriptor)
  {
    return new QueryableAttribute(descriptor);
  }

  /**
   * Builds the work item load profile for the given query attributes: a fixed base set plus what
   * each attribute needs.
   */
  public ItemProfile<IWorkItem> computeProfile(List<IQueryableAttribute> attributes)
  {
    // Starts from the small auditable profile, then adds project area, workflow, id, state, type
    // and the duration, estimate and time-spent properties regardless of the attributes passed in.
    Set<String> attributeIdentifiers = new HashSet<String>(AuditablesHelper.AUDITABLE_SMALL_PROFILE);

    attributeIdentifiers.add(IWorkItem.PROJECT_AREA_PROPERTY);
    attributeIdentifiers.add(IWorkItem.WORKFLOW_SURROGATE_PROPERTY);
    // add the identifier
    attributeIdentifiers.add(IWorkItem.ID_PROPERTY);
    // add the state
    attributeIdentifiers.add(IWorkItem.STATE_PROPERTY);
    // add the type
    attributeIdentifiers.add(IWorkItem.TYPE_PROPERTY);
    attributeIdentifiers.add(IWorkItem.DURATION_PROPERTY);
    attributeIdentifiers.add(WorkItem.CORRECTED_ESTIMATE_PROPERTY);
    attributeIdentifiers.add(WorkItem.TIME_SPENT_PROPERTY);
    boolean needsProjectScratchPad = false;
    for (IQueryableAttribute attribute : attributes)
    {
      // A state-extension attribute adds no identifier of its own; one such attribute makes the
      // profile load all custom attribute properties.
      if (attribute.isStateExtension())
      {
        needsProjectScratchPad = true;
      }
      else if (!attribute.isSynthetic())
      {
        attributeIdentifiers.add(attribute.getIdentifier());
      }

      // An approvals attribute also needs approval descriptors loaded, whether or not it added its
      // own identifier above.
      if (attribute.getAttributeType().equals("approvals")) //$NON-NLS-1$
      {
        attributeIdentifiers.add(IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY);
      }
    }
    if (needsProjectScratchPad)
    {
      // custom attributes are loaded through all custom attribute properties
      attributeIdentifiers.addAll(IWorkItem.CUSTOM_ATTRIBUTE_PROPERTIES);
    }
    // With an empty list the profile holds only the base set added above.
    ItemProfile<IWorkItem> workItemProfile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, attributeIdentifiers);
    return workItemProfile;
  }

  /**
   * Returns the same eight identifiers whatever set is passed in.
   */
  public List<String> getDefaultAttributeSet(IQueryableAttributeFactory.AttributeSet set)
  {
    // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from it.
    return Arrays.asList(new String[] {
        IWorkItem.TYPE_PROPERTY,
        IWorkItem.ID_PROPERTY,
        IWorkItem.STATE_PROPERTY,
        IWorkItem.PRIORITY_PROPERTY,
        IWorkItem.SEVERITY_PROPERTY,
        IWorkItem.SUMMARY_PROPERTY,
        IWorkItem.OWNER_PROPERTY,
        IWorkItem.CREATOR_PROPERTY });
  }

  /**
   * Marks an attribute as archived if it is a preserved but no longer used custom attribute.
   *
   * @param attribute the attribute
   * @param customAttributeIdentifiersAssociatedWithWorkItemTypesInProject available attributes
   */
  private void setAttributeArchiveFlag(QueryableWorkItemAttribute attribute,
      Set<String> customAttributeIdentifiersAssociatedWithWorkItemTypesInProject)
  {
    // Only state-extension attributes can be archived; an attribute whose identifier is not in the
    // set is flagged, and the flag is never cleared here.
    if (attribute.isStateExtension())
    {
      if (!customAttributeIdentifiersAssociatedWithWorkItemTypesInProject.contains(attribute.getIdentifier()))
      {
        attribute.setArchived(true);
      }
    }
  }

  /**
   * Refreshes, for this project area, the identifiers of custom attributes configured on any of
   * its work item types.
   */
  private void cacheCustomAttributesFromWorkitemTypes(IProjectAreaHandle projectArea, IAuditableCommon auditableCommon) throws TeamRepositoryException
  {
    IWorkItemCommon fWorkItemCommon = (IWorkItemCommon) auditableCommon.getPeer(IWorkItemCommon.class);
    // Gathers the custom attribute handles of every work item type into one set before resolving
    // them.
    List<IWorkItemType> workItemTypes = fWorkItemCommon.findWorkItemTypes(projectArea, null);

    //retrieve all the attributes associated with all the work item types of this project area
    ItemHandleAwareHashSet<IAttributeHandle> configuredCustomAttributes = new ItemHandleAwareHashSet<IAttributeHandle>();
    for ( IWorkItemType workItemType: workItemTypes){
      configuredCustomAttributes.addAll( workItemType.getCustomAttributes());
    }

    // The small profile suffices because only the identifier of each attribute is read.
    List<IAttribute> workItemTypesAttributes = auditableCommon.resolveAuditables(
        configuredCustomAttributes.toList(), IAttribute.SMALL_PROFILE, null);

    Set<String> customAttributeIdentifiersAssociatedWithWorkItemTypesInProject = getCacheCustomAttributeIdentifiers(projectArea.getItemId());
    // Clears the stored set in place when one exists, so identifiers dropped from all work item
    // types stop counting as available.
    customAttributeIdentifiersAssociatedWithWorkItemTypesInProject.clear();

    // Automatically add estimate range as "available items". They are not real custom attributes
    customAttributeIdentifiersAssociatedWithWorkItemTypesInProject.add("com.ibm.team.apt.estimate.minimal");
    // Added by hand so the two estimate range identifiers are never flagged as archived.
    customAttributeIdentifiersAssociatedWithWorkItemTypesInProject.add("com.ibm.team.apt.estimate.maximal");

    for (IAttribute workItemTypesAttribute : workItemTypesAttributes)
    {
      customAttributeIdentifiersAssociatedWithWorkItemTypesInProject.add(workItemTypesAttribute.getIdentifier());
    }
    // Stores the set, which matters when the getter created a new one for a project area seen for
    // the first time.
    fCacheCustomAttributeIdentifiers.put(projectArea.getItemId(), customAttributeIdentifiersAssociatedWithWorkItemTypesInProject);

  }

  /**
   * Returns the stored set or a new empty one; a new set is not stored here, so callers must put
   * it back themselves.
   */
  private synchronized Set<String> getCacheCustomAttributeIdentifiers(UUID projectArea){
    Set<String> result=fCacheCustomAttributeIdentifiers.get(projectArea);
    if(result==null){
      result = new HashSet<String> ();
    }
    return result;
  }

  @Override
  protected void doFlushCache(IProjectAreaHandle projectArea)
  {
    // Both caches for the project area are dropped together so the attribute entry and its
    // identifier set stay in step.
    fCache.remove(projectArea.getItemId());
    fCacheCustomAttributeIdentifiers.remove(projectArea.getItemId());
  }
}
