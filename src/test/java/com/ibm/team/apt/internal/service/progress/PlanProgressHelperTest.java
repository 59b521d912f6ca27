package com.ibm.team.apt.internal.service.progress;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanProgress2;

import org.junit.Test;

/**
 * The progress the plan progress service computes for a plan reaches the rich client as its
 * transfer object.
 */
public class PlanProgressHelperTest {

	private static IProgressInformation progress(int open, int closed, long hoursDone, long pointsLeft) {
		IProgressInformation progress = mock(IProgressInformation.class);
		when(progress.getOpenCount()).thenReturn(open);
		when(progress.getCloseCount()).thenReturn(closed);
		when(progress.getStepsDone(Unit.TIME)).thenReturn(hoursDone);
		when(progress.getStepsLeft(Unit.COMPLEXITY)).thenReturn(pointsLeft);
		when(progress.getEstimatedCount(Unit.TIME)).thenReturn(open + closed);
		when(progress.getRealTimeLeft()).thenReturn(-1L);
		return progress;
	}

	@Test
	public void theRichClientGetsThePlansProgressWithAllFigures() throws Exception {
		IIterationPlanRecordHandle plan = mock(IIterationPlanRecordHandle.class);
		IPlanProgressService service = mock(IPlanProgressService.class);
		IProgressInformation computed = progress(4, 6, 36000000L, 13L);
		when(service.computeProgressForPlan(plan, true, false)).thenReturn(computed);

		DTO_IterationPlanProgress2 dto = new PlanProgressHelper(service).getIterationPlanProgressRcp(plan);

		assertEquals(4, dto.getOpenCount());
		assertEquals(6, dto.getCloseCount());
		assertEquals(10, dto.getEstimatedCount());
		assertEquals(36000000L, dto.getWorkHoursDone());
		assertEquals(13L, dto.getComplexityUnitsLeft());
		assertEquals(-1L, dto.getRealTimeLeft());
		// what goes over the wire is the model's features, by name
		assertEquals(Long.valueOf(13L), dto.eGet(dto.eClass().getEStructuralFeature("complexityUnitsLeft")));
	}
}
