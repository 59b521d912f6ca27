/*
 * Publishes SCM repository data to a data-services framework: streams, components, change sets,
 * project areas, team areas and contributors as item resources, plus per-stream, per-component
 * Statistics and Changes records. registerResourceTypes and registerCustomFields build the schema
 * the framework later queries. getIncludedFields and getRenamedFields pick and rename the stored
 * properties exposed for each item type. For streams, three owner links and a collectData flag are
 * derived rather than stored. getExtraFields names the owner and properties fields that
 * getCustomNestedResourceSet and getCustomFieldValue read from the stream, and
 * getCustomRootResourceSet hands the two record kinds to dedicated resource sets.
 */
package com.ibm.team.reports.scm.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.IResourceRegistrar;
import com.ibm.rational.dataservices.interfaces.IResourceType;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.datawarehouse.service.scm.IScmSnapshotService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.reports.scm.service.rest.internal.util.Constants;
import com.ibm.team.reports.service.rest.AbstractRepositoryResource;
import com.ibm.team.reports.service.rest.ItemResourceSet;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.Workspace;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of {@link IScmResource}.
 * 
 */
public class ScmResource extends AbstractRepositoryResource implements
		IScmResource {
	
	/**
	 * Each item type is registered, then linked from the root with the same 0 and -1 bounds. The
	 * record types come last because they look up the stream and component types already
	 * registered here through getResourceType.
	 */
	@Override
	public void registerResourceTypes(IResourceRegistrar registrar, IResourceType rootResourceType, IRequestInfo reqInfo) throws ResourceErrorMessageException {
		// Streams
		IResourceType workspaceResourceType = registerResourceType(registrar, IWorkspace.ITEM_TYPE);
		// The relationship name is the type's name with its first character lowered, so a type
		// named Foo is reached from the root as foo.
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IWorkspace.ITEM_TYPE.getName()), workspaceResourceType, 0, -1);
		
		// Components
		IResourceType componentResourceType = registerResourceType(registrar, IComponent.ITEM_TYPE);
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IComponent.ITEM_TYPE.getName()), componentResourceType, 0, -1);
		
		// Change sets
		IResourceType changeSetResourceType = registerResourceType(registrar, IChangeSet.ITEM_TYPE);
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IChangeSet.ITEM_TYPE.getName()), changeSetResourceType, 0, -1);
		
		// Streams' owners
		// Project Areas
		IResourceType projectAreaResourceType = registerResourceType(registrar, IProjectArea.ITEM_TYPE);
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IProjectArea.ITEM_TYPE.getName()), projectAreaResourceType, 0, -1);
		
		// Team Areas
		IResourceType teamAreaResourceType = registerResourceType(registrar, ITeamArea.ITEM_TYPE);
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(ITeamArea.ITEM_TYPE.getName()), teamAreaResourceType, 0, -1);
		
		// Contributors
		IResourceType contributorResourceType = registerResourceType(registrar, IContributor.ITEM_TYPE);
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar(IContributor.ITEM_TYPE.getName()), contributorResourceType, 0, -1);
		
		// Statistics info
		IResourceType statisticsResourceType = registerResourceType(registrar, Constants.STATISTICS_QTYPE);
		// Unlike the root links, each statistics record links to exactly one stream and one
		// component, with bounds 1 and 1.
		registerRelationshipType(registrar, statisticsResourceType, "stream", getResourceType(registrar, IWorkspace.ITEM_TYPE), 1, 1);
		registerRelationshipType(registrar, statisticsResourceType, "component", getResourceType(registrar, IComponent.ITEM_TYPE), 1, 1);
		// Property types are given as XML Schema type names, such as xs:long for counts and sizes.
		registerPropertyType(registrar, statisticsResourceType, "recordId", "xs:long");
		registerPropertyType(registrar, statisticsResourceType, "recordTime", "xs:time");
		registerPropertyType(registrar, statisticsResourceType, "itemCount", "xs:long");
		registerPropertyType(registrar, statisticsResourceType, "compressedContentSize", "xs:long");
		registerPropertyType(registrar, statisticsResourceType, "uncompressedContentSize", "xs:long");
		
		// Create the foreign key from the root resource to the new resource type
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar("Statistics"), statisticsResourceType, 0, -1);
		
		// Changes info
		IResourceType changesResourceType = registerResourceType(registrar, Constants.CHANGES_QTYPE);
		// Changes records follow the statistics layout: one stream, one component and a record id
		// and time, followed by addition, deletion and modification counters.
		registerRelationshipType(registrar, changesResourceType, "stream", getResourceType(registrar, IWorkspace.ITEM_TYPE), 1, 1);
		registerRelationshipType(registrar, changesResourceType, "component", getResourceType(registrar, IComponent.ITEM_TYPE), 1, 1);
		registerPropertyType(registrar, changesResourceType, "recordId", "xs:long");
		registerPropertyType(registrar, changesResourceType, "recordTime", "xs:time");
		registerPropertyType(registrar, changesResourceType, "changeSetAdditions", "xs:long");
		registerPropertyType(registrar, changesResourceType, "changeSetDeletions", "xs:long");
		registerPropertyType(registrar, changesResourceType, "fileAdditions", "xs:long");
		registerPropertyType(registrar, changesResourceType, "fileDeletions", "xs:long");
		registerPropertyType(registrar, changesResourceType, "fileModifications", "xs:long");
		registerPropertyType(registrar, changesResourceType, "folderAdditions", "xs:long");
		registerPropertyType(registrar, changesResourceType, "folderDeletions", "xs:long");
		registerPropertyType(registrar, changesResourceType, "folderModifications", "xs:long");
		registerPropertyType(registrar, changesResourceType, "sizeIncrease", "xs:long");
		registerPropertyType(registrar, changesResourceType, "sizeDecrease", "xs:long");
		
		// Create the foreign key from the root resource to the new resource type
		registerRelationshipType(registrar, rootResourceType, lowerFirstChar("Changes"), changesResourceType, 0, -1);
	}
	
	/**
	 * Returns the stored properties to expose for each listed item type. Every list starts with
	 * the same five common item properties and then adds fields specific to that type.
	 */
	@Override
	public Set<String> getIncludedFields(IType type) throws ResourceErrorMessageException {
		String[] fields = null;
		
		// The workspace properties field is listed so the map that getCustomFieldValue reads for
		// collectData is part of the stream's fields.
		if ( type.equals(IWorkspace.ITEM_TYPE)) {
			fields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					IWorkspace.NAME_PROPERTY,
					IWorkspace.DESCRIPTION_PROPERTY, 
					IWorkspace.STREAM_PROPERTY,
					Constants.WORKSPACE_PROPERTIES_PROP 
			};
		}
		else if ( type.equals(IComponent.ITEM_TYPE) ) {
			fields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					IComponent.NAME_PROPERTY
			};
		}
		else if ( type.equals(IChangeSet.ITEM_TYPE) ) {
			fields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					IChangeSet.AUTHOR_PROPERTY,
					IChangeSet.COMMENT_PROPERTY
			};
		}
		else if ( type.equals(IProjectArea.ITEM_TYPE) ) {
			// Project and team areas name their fields with the literal strings name and archived
			// instead of interface constants.
			fields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					"name",
					"archived"
			};
		}
		else if ( type.equals(ITeamArea.ITEM_TYPE) ) {
			fields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					"name",
					"archived"
			};
		}
		else if ( type.equals(IContributor.ITEM_TYPE) ) {
			fields = new String[] {
					IItem.ITEM_ID_PROPERTY,
					IItem.STATE_ID_PROPERTY,
					IItem.CONTEXT_ID_PROPERTY,
					IItem.MODIFIED_BY_PROPERTY,
					IItem.MODIFIED_PROPERTY,
					IContributor.NAME_PROPERTY,
					IContributor.USERID_PROPERTY,
					IContributor.EMAIL_ADDRESS_PROPERTY,
					IContributor.ARCHIVED_PROPERTY
			};
		}
		
		// Any type not listed above, including the Statistics and Changes record types, gets null
		// here rather than an empty set.
		if ( fields == null )
			return null;
		
		// Copying into a HashSet keeps no order.
		return new HashSet<String>( Arrays.asList(fields) );
	}
	
	/**
	 * Only helper types get a rename map, which exposes the internal helper id under the name
	 * helperId. Every other type gets null.
	 */
	@Override
	public Map<String, String> getRenamedFields(IType type) throws ResourceErrorMessageException {
        Map<String, String> fields = null;
        if (type instanceof IHelperType) {
            if (fields == null) {
                fields = new HashMap<String, String>();
            }
            fields.put(INTERNAL_HELPER_ID_PROPERTY, "helperId");
        }
        return fields;
	}
	
    /**
     * Compares by reference with the workspace type, so only the stream resource gains the owner
     * links and the collectData property. Each owner link allows 0 or 1 targets, because
     * getCustomNestedResourceSet returns nothing when the owner is of a different kind.
     */
    @Override
    public void registerCustomFields(IResourceRegistrar registrar, IType type) throws ResourceErrorMessageException {
        if(type == IWorkspace.ITEM_TYPE) {
            IResourceType streamResourceType = getResourceType(registrar, type);
            
            // Create the relationships to the stream's possible owners
            registerRelationshipType(registrar, streamResourceType, "projectArea", getResourceType(registrar, IProjectArea.ITEM_TYPE), 0, 1);
            registerRelationshipType(registrar, streamResourceType, "teamArea", getResourceType(registrar, ITeamArea.ITEM_TYPE), 0, 1);
            registerRelationshipType(registrar, streamResourceType, "contributor", getResourceType(registrar, IContributor.ITEM_TYPE), 0, 1);
            
            registerPropertyType(registrar, streamResourceType, "collectData", "xs:boolean");
        }
    }
	
	/**
	 * The request's If-Modified-Since value is passed to both record sets. Any other root
	 * relationship name returns null.
	 */
	@Override
	public IResourceSet getCustomRootResourceSet(IRequestInfo reqInfo, IFieldDefinition rootField, IFilter filter, List<IFieldDefinition> fields) throws ResourceErrorMessageException {
		// The name of the relationship
		String relName = rootField.getSimpleName();
		
		// Statistics
		if ( relName.equalsIgnoreCase("Statistics") ) {
			return new StatisticsResourceSet(this, reqInfo.getIfModifiedSince());
		}
		// Changes
		else if ( relName.equalsIgnoreCase("Changes") ) {
			return new ChangesResourceSet(this, reqInfo.getIfModifiedSince());
		}
		
		return null;
	}

	/**
	 * When the type is the workspace type, the object is expected to be an IWorkspace. It is cast
	 * without a check.
	 */
	@Override
	public IResourceSet getCustomNestedResourceSet(IType type, Object object, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields, boolean itemHistory) throws ResourceErrorMessageException {
		try {
			// Nothing to do if the item is not a stream
			if ( type != IWorkspace.ITEM_TYPE )
				return null;
			
			IWorkspace stream = (IWorkspace)object;
			
			String fieldName = field.getSimpleName();
			
			// Project Area
			if ( fieldName.equals("projectArea") ) {
				// A project-area or team-area owner is a process area. It is fetched with its
				// derived projectArea property, so either kind of owner resolves to a project area
				// handle.
				IItemHandle ownerHandle = stream.getOwner();
				if ( !(ownerHandle instanceof IProcessAreaHandle) )
					return null;
				// Fetch the owner of the stream
				IProcessArea owner = (IProcessArea)fetchItem(ownerHandle, new String[] { "projectArea" });
				// fetchItem returns null for a missing, deleted or unreadable owner, and in that
				// case no project area set is built.
				if ( owner == null )
					return null;
				
				IProjectAreaHandle projectAreaHandle = owner.getProjectArea();
				
				return new ItemResourceSet(this, IProjectArea.ITEM_TYPE, filter, nestedFields, itemHistory, Collections.singletonList(projectAreaHandle));
			}
			// Team Area
			else if ( fieldName.equals("teamArea") ) {
				IItemHandle ownerHandle = stream.getOwner();
				// Team area and contributor links resolve only when the stream's owner is directly
				// of that kind. The handle is used as is, without a fetch.
				if ( !(ownerHandle instanceof ITeamAreaHandle) )
					return null;
				
				return new ItemResourceSet(this, ITeamArea.ITEM_TYPE, filter, nestedFields, itemHistory, Collections.singletonList(ownerHandle));
			}
			// Contributor
			else if ( fieldName.equals("contributor") ) {
				IItemHandle ownerHandle = stream.getOwner();
				if ( !(ownerHandle instanceof IContributorHandle) )
					return null;
				
				return new ItemResourceSet(this, IContributor.ITEM_TYPE, filter, nestedFields, itemHistory, Collections.singletonList(ownerHandle));
			}
		} catch (TeamRepositoryException e) {
			// Checked repository failures are rethrown as InternalRepositoryException, so the
			// method keeps its declared ResourceErrorMessageException signature.
			throw new InternalRepositoryException(e);
		}
		
		// Reached for stream fields other than the three owner links, such as collectData.
		return null;
	}
	
	/**
	 * Maps requested custom stream fields to the stored fields they need. Each owner link adds
	 * OWNER_PROPERTY, so asking for projectArea and teamArea lists it twice. Other item types get
	 * an empty list, never null.
	 */
	@Override
	public List<String> getExtraFields(IType type, List<IFieldDefinition> fields) throws ResourceErrorMessageException {
		List<String> result = new LinkedList<String>();

		if ( type.equals(IWorkspace.ITEM_TYPE) ) {
			for(IFieldDefinition field : fields) {
				String fieldName = field.getSimpleName();
				
				// Project Area
				if ( fieldName.equals("projectArea") ) {
					result.add(IWorkspace.OWNER_PROPERTY);
				}
				// Team Area
				else if ( fieldName.equals("teamArea") ) {
					result.add(IWorkspace.OWNER_PROPERTY);
				}
				// Contributor
				else if ( fieldName.equals("contributor") ) {
					result.add(IWorkspace.OWNER_PROPERTY);
				}
				// Enable / Disable data collection
				else if ( fieldName.equals("collectData") ) {
					result.add(Constants.WORKSPACE_PROPERTIES_PROP);
				}
			}
		}
		
		return result;
	}
	
    /**
     * collectData is derived from the stream's properties map, which is read through the internal
     * Workspace class.
     */
    @Override
    public Object getCustomFieldValue(IType type, Object object, IFieldDefinition field) throws ResourceErrorMessageException {
        if(type.equals(IWorkspace.ITEM_TYPE)) {
            // Collect Data
            String fieldName = field.getSimpleName();
            if(fieldName.equals("collectData")) {
                Workspace stream = (Workspace) object;
                // The value is read under the key com.ibm.team.reports.collect.data and cast to
                // String, so a non-String value would throw ClassCastException.
                String value = (String) stream.getProperties().get("com.ibm.team.reports.collect.data");
                // Only the exact string true gives true. A missing key, null, TRUE or yes all give
                // false, because the comparison is case-sensitive.
                return Boolean.TRUE.toString().equals(value);
            }
        }
        
        // Other types and other field names get null.
        return null;
    }
	
	/**
	 * The service is looked up through the base class on each call and cast to the requested
	 * interface. The two getters below follow the same pattern.
	 */
	public IServerQueryService getQueryService() {
		return (IServerQueryService)getService(IServerQueryService.class);
	}
	
	public IScmService getScmService() {
		return (IScmService)getService(IScmService.class);
	}
	
	public IScmSnapshotService getScmSnapshotService() {
		return (IScmSnapshotService)getService(IScmSnapshotService.class);
	}
	
    /**
     * A null handle, ItemNotFoundException and PermissionDeniedException all become null, so
     * callers treat an owner they cannot read the same as a missing one. Other
     * TeamRepositoryExceptions propagate, and getCustomNestedResourceSet wraps them.
     */
    private final IItem fetchItem(IItemHandle handle, String[] derivedProperties) throws TeamRepositoryException {
        try {
            if(handle == null) {
                return null;
            } else {
                return getItemService().fetchItem(handle, derivedProperties);
            }
        } catch(ItemNotFoundException e) {
            return null; /*return the item as not existing*/
        } catch (PermissionDeniedException e) {
            return null; /*return the item as not existing*/
        }
    }
}
