package com.ibm.team.enterprise.systemdefinition.common.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.team.enterprise.systemdefinition.common.mapping.impl.SystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.impl.SystemDefinitionMappingPair;
import com.ibm.team.repository.common.UUID;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SystemDefinitionMappingParserTest {

	/**
	 * An exported document is read back with its pairs (a pair without a target keeps none), and
	 * only the mappings of the chosen types.
	 */
	@Test
	public void readsBackTheChosenTypesOfAnExport() throws Exception {
		UUID src = UUID.generate();
		UUID target = UUID.generate();
		ISystemDefinitionMapping resources = new SystemDefinitionMapping("ResourceDefinition");
		resources.addPair(new SystemDefinitionMappingPair(src, "SYSLIB & <x>", target, "TARGET"));
		resources.addPair(new SystemDefinitionMappingPair(UUID.generate(), "OTHER", null, null));
		ISystemDefinitionMapping translators = new SystemDefinitionMapping("Translator");
		translators.addPair(new SystemDefinitionMappingPair(UUID.generate(), "COBOL", null, null));

		SystemDefinitionMappingParser parser = new SystemDefinitionMappingParser();
		String xml = parser.toXML(Arrays.asList(resources, translators));
		List<ISystemDefinitionMapping> read = parser.parse(xml, Collections.singletonList("ResourceDefinition"));

		assertEquals(1, read.size());
		ISystemDefinitionMapping mapping = read.get(0);
		assertEquals("ResourceDefinition", mapping.getType());
		assertEquals(2, mapping.getPairs().size());
		ISystemDefinitionMappingPair first = mapping.getPairs().get(0);
		assertEquals(src, first.getSrcUUID());
		assertEquals("SYSLIB & <x>", first.getSrcName());
		assertEquals(target, first.getTargetUUID());
		assertEquals("TARGET", first.getTargetName());
		ISystemDefinitionMappingPair second = mapping.getPairs().get(1);
		assertNull(second.getTargetUUID());
		assertNull(second.getTargetName());
	}

	/**
	 * The import merge finds an existing pair only where both the source id and the name match.
	 */
	@Test
	public void indexOfNeedsTheSourceIdAndName() {
		UUID src = UUID.generate();
		ISystemDefinitionMapping mapping = new SystemDefinitionMapping("SearchPath");
		mapping.addPair(new SystemDefinitionMappingPair(UUID.generate(), "A", null, null));
		mapping.addPair(new SystemDefinitionMappingPair(src, "B", null, null));

		assertEquals(1, mapping.indexOf(src, "B"));
		assertEquals(-1, mapping.indexOf(src, "A"));
		assertEquals(-1, mapping.indexOf(UUID.generate(), "B"));
	}
}
