package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.ValueMapping;

import org.junit.Test;

public class BooleanMapperTest {

	private final BugzillaMapping fMapping = BugzillaMapping.createCustomMapping();

	private final BooleanMapper fMapper = new BooleanMapper(new BugzillaMapping.AttributeMapping(fMapping, "cf_flag", "flag"),
			fMapping.findAttributeTypeMapping("boolean"));

	@Test
	public void onlyLowerCaseLiteralsAreAccurate() {
		assertEquals(Boolean.TRUE, fMapper.findValue("TRUE"));
		assertEquals(Boolean.FALSE, fMapper.findValue("1"));
		assertTrue(fMapper.isAccurate(null, "false"));
		assertFalse(fMapper.isAccurate(null, "TRUE"));
		assertFalse(fMapper.isAccurate(null, "1"));
		assertFalse(fMapper.isAccurate(new ValueMapping("yes", "true", false), "true"));
	}

}
