package com.ibm.team.interop.service.managers.workitem.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides mapping info that is necessary for synchronizing
 * attribute values (such as severity, priority, etc.) and deliverables.
 * Create a new instance of this class at the beginning of the synchronization
 * and reuse it for the entire sync.
 *
 */
public class MappingInfo {

	//  Needed to resolve enumerations of attributes
	private IWorkItemServer fWorkItemService = null;

    /**
	 * Constructor will collect the info for the given project area known by
	 * the given service (i.e. repository).
	 *
	 * @param service The work item service, which is the source for most of
	 * the info we're looking for.
	 * @param projectAreaHandle The handle of the project area we're
	 * synchronizing.
	 * @throws TeamRepositoryException If necessary service requests throw
	 * an exception.
	 */
	public MappingInfo(
			IWorkItemServer service,
			IProcessService processService,
			IProjectAreaHandle projectAreaHandle)
					throws TeamRepositoryException {

		// for enumeration resolving
		fWorkItemService = service;

		// get name/id maps for enumeration attributes

		List<IAttribute> attributes = service.findAttributes(projectAreaHandle, null);
		// Only enumeration-typed attributes are loaded up front. Other types reach
		// populateEnumerationMaps lazily through getName or getId.
		for (IAttribute attribute : attributes) {
			final String attributeType = attribute.getAttributeType();
			if (AttributeTypes.isEnumerationAttributeType(attributeType)) {
				populateEnumerationMaps(attribute);
			}
		}

		// get list of deliverables
		List<IDeliverable> deliverables = service.findDeliverablesByProjectArea(
				projectAreaHandle, false, IDeliverable.SMALL_PROFILE, null);
		// Deliverables are kept in both directions. If two share a name, the later one wins in the
		// name-to-ID map, while both IDs still map to that name.
		final int size = deliverables.size();
		for(int i = 0; i < size; ++i) {
			final IDeliverable deliverable = deliverables.get(i);
			final String itemId = deliverable.getItemId().getUuidValue();
			final String name = deliverable.getName();
			fDeliverableItemIdToNameMap.put(itemId, name);
			fDeliverableNameToItemIdMap.put(name, itemId);
		}
	}

    public String getName(
    		final IAttribute	attribute,
    		final Identifier	id)
    				 throws TeamRepositoryException {

    	final String attributeType = attribute.getAttributeType();
    	// The maps are keyed by attribute type, not by attribute, so attributes of the same
    	// enumeration type share one map. A type not seen yet is resolved on first use.
    	Map<Identifier,String> idToNameMap = fAttributeNameToIdToNameMap.get(attributeType);
    	if(idToNameMap == null) {
    		populateEnumerationMaps(attribute);
    		idToNameMap = fAttributeNameToIdToNameMap.get(attributeType);
    	}
    	// A null id is checked only after the lazy load, so it can still trigger resolving the
    	// enumeration.
    	if(id == null) {
    		return null;
    	}

    	// A literal missing from the enumeration falls back to its raw identifier string. getId
    	// throws instead.
    	String name = idToNameMap.get(id);
    	if(name == null) {
    		name = id.getStringIdentifier();
    	}
		return name;
    }

    public Identifier getId(
    		final IAttribute	attribute,
    		final String		name)
    				 throws TeamRepositoryException {

    	final String attributeType = attribute.getAttributeType();
    	Map<String,Identifier> nameToIdMap = fAttributeNameToNameToIdMap.get(attributeType);
    	if(nameToIdMap == null) {
    		populateEnumerationMaps(attribute);
    		nameToIdMap = fAttributeNameToNameToIdMap.get(attributeType);
    	}

    	// An unknown name throws IllegalArgumentException with the localized message. It never
    	// returns null.
    	final Identifier id = nameToIdMap.get(name);
    	if(id == null) {
            throw new IllegalArgumentException(NLS.bind(Messages.getServerString("MappingInfo.ERROR_INVALID_CUSTOM_ATTRIBUTE_VALUE"),
                                               name, new Object[]{attributeType,attribute.getDisplayName()}));
    	}
    	return id;
    }

    /**
     * Reads the "priority" and "severity" types without loading them. That type must already have
     * been loaded, or keySet is called on null.
     */
    public Set<String> getAllPriorityNames()  {
    	return fAttributeNameToNameToIdMap.get("priority").keySet();
    }

    public Set<String> getAllSeverityNames() {
        return fAttributeNameToNameToIdMap.get("severity").keySet();
    }

    /**
     * Converts the given deliverable name to the item ID.
     * @param deliverableName The deliverable name from the external tool.
     * @return The ID of the deliverable in Rational Team Concert.
     */
	public String getDeliverableItemId(final String deliverableName) {
        // Unknown names throw instead of returning null. The same holds for getDeliverableName.
        String deliverableItemId = fDeliverableNameToItemIdMap.get(deliverableName);
        if (deliverableItemId == null)
            throw new IllegalArgumentException(
                    NLS.bind(Messages.getServerString("MappingInfo.ERROR_INVALID_DELIVERABLE_NAME"), //$NON-NLS-1$
                    deliverableName, new Object[] {}));
        return deliverableItemId;
    }

	/**
	 * Converts the given item ID to a name.
	 * @param deliverableItemId The deliverable item ID.
	 * @return The associated deliverable name.
	 */
	public String getDeliverableName(final String deliverableItemId) {
        String deliverableName = fDeliverableItemIdToNameMap.get(deliverableItemId);
        if (deliverableName == null)
            throw new IllegalArgumentException(
                    NLS.bind(Messages.getServerString("MappingInfo.ERROR_INVALID_DELIVERABLE_ID"), //$NON-NLS-1$
                            deliverableItemId, new Object[] {}));
        return deliverableName;
	}

	/**
	 * This returns a set of the deliverable names.
	 * @return The set of the deliverable names. Do not modify it.
	 */
	public Set<String> getAllDeliverableNames() {
		// This is the live key set of the map. Changing it would change the mapping.
		return fDeliverableNameToItemIdMap.keySet();
	}

    /**
     * The key is an attribute type, as stored by populateEnumerationMaps, and it must already be
     * loaded. There is no lazy load here.
     */
    public Set<String> getAllEnumerationNames(
    		final String	attributeName)  {
    	return fAttributeNameToNameToIdMap.get(attributeName).keySet();
    }

    private void populateEnumerationMaps(
	    		final IAttribute attribute)
	    				 throws TeamRepositoryException {

    	final IEnumeration attrEnum =
    		 fWorkItemService.resolveEnumeration(attribute, null);
    	final List<ILiteral> literals = attrEnum.getEnumerationLiterals();
		final Map<Identifier,String> idToNameMap = new HashMap<Identifier,String>();
		final Map<String,Identifier> nameToIdMap = new HashMap<String,Identifier>();
		final String attributeType = attribute.getAttributeType();
		// The maps are registered before they are filled, and a later call for the same type
		// replaces them. With duplicate literal names, the last literal wins in the name-to-ID
		// map.
		fAttributeNameToIdToNameMap.put(attributeType, idToNameMap);
		fAttributeNameToNameToIdMap.put(attributeType, nameToIdMap);

		for (ILiteral literal : literals) {
			final Identifier id = literal.getIdentifier2();
			final String name = literal.getName();
			idToNameMap.put(id, name);
			nameToIdMap.put(name, id);
		}
    }

    /** map from custom attribute to a map from custom attribute id to name */
    private Map<String, Map<Identifier,String>> fAttributeNameToIdToNameMap = new HashMap<String, Map<Identifier,String>>();

    /** map from custom attribute to a map from custom attribute name to id */
    private Map<String, Map<String,Identifier>> fAttributeNameToNameToIdMap = new HashMap<String, Map<String, Identifier>>();

    /** map from deliverable name to item ID */
    private final Map<String,String> fDeliverableNameToItemIdMap = new HashMap<String,String>();
    /** map from deliverable item ID to name */
    private final Map<String,String> fDeliverableItemIdToNameMap = new HashMap<String,String>();
}
