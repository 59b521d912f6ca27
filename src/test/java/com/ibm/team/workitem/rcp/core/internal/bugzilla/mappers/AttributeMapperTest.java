package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeTypeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.ValueMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import org.junit.Test;

public class AttributeMapperTest {

	private final BugzillaMapping fMapping = BugzillaMapping.createCustomMapping();

	@Test
	public void prefersExactValuesOverWildcardsAndTheAttributeOverItsType() {
		AttributeMapping attributeMapping = new AttributeMapping(fMapping, "bug_severity", "severity");
		AttributeTypeMapping typeMapping = fMapping.findAttributeTypeMapping("severity");
		attributeMapping.addValueMapping(new ValueMapping("*", "attribute-any", true));
		attributeMapping.addValueMapping(new ValueMapping("major", "attribute-major", true));
		typeMapping.recordValueMapping("major");
		typeMapping.recordValueMapping("minor");
		AttributeMapper mapper = new StringMapper(attributeMapping, typeMapping);

		assertEquals("attribute-major", mapper.getValueMapping("major").getTargetId());
		assertEquals("minor", mapper.getValueMapping("minor").getTargetId());
		assertEquals("attribute-any", mapper.getValueMapping("blocker").getTargetId());

		AttributeMapper bare = new StringMapper(new AttributeMapping(fMapping, "priority", "priority"), fMapping.findAttributeTypeMapping(""));
		assertNull(bare.getValueMapping("P1"));
	}

	@Test
	public void recordsOnTheSharedTypeExceptForStateAndUntypedAttributes() {
		ReportData data = new ReportData();
		data.set("assigned_to", "ann");
		data.set("bug_status", "NEW");
		data.set("url", "http://example.org");
		AttributeTypeMapping contributors = fMapping.findAttributeTypeMapping("contributor");
		AttributeMapping owner = new AttributeMapping(fMapping, "assigned_to", "owner");
		AttributeMapping state = new AttributeMapping(fMapping, "bug_status", WorkItemAttributes.STATE.getStringIdentifier());
		AttributeMapping url = new AttributeMapping(fMapping, "url", "link.target");
		AttributeMapping missing = new AttributeMapping(fMapping, "cf_missing", "custom");

		new StringMapper(owner, contributors).record(data, null);
		new StringMapper(state, contributors).record(data, null);
		new StringMapper(url, fMapping.findAttributeTypeMapping("")).record(data, null);
		new StringMapper(missing, contributors).record(data, null);

		assertNotNull(contributors.getValueMapping("ann"));
		assertNull(owner.getValueMapping("ann"));
		assertNotNull(state.getValueMapping("NEW"));
		assertNull(contributors.getValueMapping("NEW"));
		assertNotNull(url.getValueMapping("http://example.org"));
		assertEquals(4, fMapping.getAttributeMappings().size());
	}

}
