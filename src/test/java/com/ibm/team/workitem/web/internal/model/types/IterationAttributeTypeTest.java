package com.ibm.team.workitem.web.internal.model.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.team.rtc.foundation.web.api.process.model.Iteration;
import com.ibm.team.workitem.web.client.dtos.IterationDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

/**
 * The iteration attribute hands web model iterations (which stand as IIteration) back to the
 * server: the unassigned iteration goes out with an empty id, any other one with its item id and
 * its path below the parent.
 */
public class IterationAttributeTypeTest {

	private final LegacyModelBinding<Iteration> fBinding = new IterationAttributeType("interval").getLegacyModelBinding();

	@Test
	public void unassignedIterationGoesOutWithEmptyId() {
		Iteration unassigned = (Iteration) new Iteration.IterationBuilder("__Unassigned__").id("__Unassigned__").label("Unassigned").isNull(true).build();
		assertEquals("", ((UIItemDTO) fBinding.toLegacy(unassigned)).id);
	}

	@Test
	public void iterationGoesOutWithItsPath() {
		Iteration iteration = (Iteration) new Iteration.IterationBuilder("_it1").id("sprint1").parentId("release1").current(true).label("Sprint 1").build();
		IterationDTO dto = (IterationDTO) fBinding.toLegacy(iteration);
		assertEquals("_it1", dto.id);
		assertEquals("release1/sprint1", dto.arguments);
		assertTrue(dto.current);
		assertEquals("Sprint 1", dto.label);
	}
}
