package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The mapping from the fields and values of a bug to the attributes and values of a work item.
 * It holds one attribute mapping per mapped source field, and one attribute type mapping per
 * attribute type, whose values all attributes of that type share.
 */
public class BugzillaMapping {

	private List<AttributeMapping> fAttributeMappings = new ArrayList<AttributeMapping>();

	private Map<String, AttributeTypeMapping> fAttributeTypeMappings = new HashMap<String, AttributeTypeMapping>();

	/**
	 * @return a mapping with no attribute mappings yet
	 */
	public static BugzillaMapping createCustomMapping() {
		return new BugzillaMapping();
	}

	private BugzillaMapping() {
	}

	/**
	 * @return the attribute mappings in the order they were created
	 */
	public List<AttributeMapping> getAttributeMappings() {
		return fAttributeMappings;
	}

	/**
	 * The first lookup of a type creates its mapping; later lookups of the same type return that
	 * same mapping.
	 */
	public AttributeTypeMapping findAttributeTypeMapping(String attributeType) {
		AttributeTypeMapping attributeTypeMapping = fAttributeTypeMappings.get(attributeType);
		if (attributeTypeMapping == null) {
			attributeTypeMapping = new AttributeTypeMapping(attributeType);
			fAttributeTypeMappings.put(attributeType, attributeTypeMapping);
		}
		return attributeTypeMapping;
	}

	/**
	 * Maps one source value to a target value id.
	 */
	public static class ValueMapping {

		private String fSourceId;

		private String fTargetId;

		private boolean fAccurate;

		/**
		 * @param accurate false when the target value renders the source value only roughly
		 */
		public ValueMapping(String sourceId, String targetId, boolean accurate) {
			fSourceId = sourceId;
			fTargetId = targetId;
			fAccurate = accurate;
		}

		public String getTargetId() {
			return fTargetId;
		}

		public boolean isAccurate() {
			return fAccurate;
		}
	}

	/**
	 * The value mappings of one attribute or attribute type, by source value.
	 */
	private static class ValueMappings {

		private Map<String, ValueMapping> fValueMappings = new HashMap<String, ValueMapping>();

		ValueMapping get(String sourceId) {
			return fValueMappings.get(sourceId);
		}

		void add(ValueMapping valueMapping) {
			fValueMappings.put(valueMapping.fSourceId, valueMapping);
		}

		/**
		 * A value seen for the first time maps to itself; a value already mapped keeps its
		 * mapping.
		 */
		void record(String sourceId) {
			if (get(sourceId) == null) {
				add(new ValueMapping(sourceId, sourceId, true));
			}
		}
	}

	/**
	 * Maps one source field to one target attribute, by the attribute's identifier.
	 */
	public static class AttributeMapping {

		private String fSourceId;

		private String fTargetId;

		private ValueMappings fValueMappings = new ValueMappings();

		/**
		 * The new mapping is added to the attribute mappings of <code>mapping</code>.
		 */
		public AttributeMapping(BugzillaMapping mapping, String sourceId, String targetId) {
			fSourceId = sourceId;
			fTargetId = targetId;
			mapping.fAttributeMappings.add(this);
		}

		public String getSourceId() {
			return fSourceId;
		}

		public String getTargetId() {
			return fTargetId;
		}

		/**
		 * Source values match exactly, case-sensitively. Returns null when none matches.
		 */
		public ValueMapping getValueMapping(String sourceId) {
			return fValueMappings.get(sourceId);
		}

		/**
		 * A value mapping with the same source value replaces the earlier one.
		 */
		public void addValueMapping(ValueMapping valueMapping) {
			fValueMappings.add(valueMapping);
		}

		public void recordValueMapping(String sourceId) {
			fValueMappings.record(sourceId);
		}

		/**
		 * The target id is taken as an attribute identifier, so the built-in identifiers of work
		 * item properties find their attributes too. Returns null when the project area has no
		 * such attribute.
		 */
		public IAttribute resolveTargetAttribute(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
			String attributeId = WorkItemAttributes.getAttributeId(Identifier.create(IAttribute.class, fTargetId));
			IWorkItemClient workItemClient = (IWorkItemClient) ((ITeamRepository) projectArea.getOrigin()).getClientLibrary(IWorkItemClient.class);
			return workItemClient.findAttribute(projectArea, attributeId, monitor);
		}
	}

	/**
	 * The value mappings shared by all attributes of one attribute type.
	 */
	public static class AttributeTypeMapping {

		private String fTargetId;

		private ValueMappings fValueMappings = new ValueMappings();

		AttributeTypeMapping(String targetId) {
			fTargetId = targetId;
		}

		/**
		 * @return the attribute type, empty for the mapping of attributes with no known type
		 */
		public String getTargetId() {
			return fTargetId;
		}

		/**
		 * Source values match exactly, case-sensitively. Returns null when none matches.
		 */
		public ValueMapping getValueMapping(String sourceId) {
			return fValueMappings.get(sourceId);
		}

		public void recordValueMapping(String sourceId) {
			fValueMappings.record(sourceId);
		}
	}

}
