package com.ibm.team.reports.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Timestamp;
import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;

import com.ibm.team.reports.common.internal.dto.DtoFactory;
import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.LogicalOperatorDTO;
import com.ibm.team.reports.common.internal.dto.RelationalOperatorDTO;
import com.ibm.team.reports.common.internal.dto.RowDTO;
import com.ibm.team.reports.common.internal.dto.ValueDTO;
import com.ibm.team.repository.common.UUID;

/**
 * A report's data rows and filters as data-transfer objects: each value kind keeps its value when the
 * row is copied through the model's features (as the marshallers read and write them).
 */
public class UtilTest {

	@Test
	public void rowValuesSurviveACopyThroughTheModel() {
		Object[] values = { null, 7, "open", Boolean.TRUE, 12L, 1.5d, 2.5f, new Timestamp(1000L), UUID.generate() }; //$NON-NLS-1$
		RowDTO row = DtoFactory.eINSTANCE.createRowDTO();
		row.getValues().addAll(Arrays.asList(Util.objects2ValueDTOs(values)));

		RowDTO copy = (RowDTO) EcoreUtil.copy((EObject) row);

		assertArrayEquals(values, Util.valueDTOs2Objects((ValueDTO[]) copy.getValues().toArray(new ValueDTO[0])));
		for (int i = 1; i < values.length; i++) {
			EObject value = (EObject) copy.getValues().get(i);
			assertEquals(values[i], value.eGet(value.eClass().getEStructuralFeature("value"))); //$NON-NLS-1$
		}
	}

	@Test
	public void filterKeepsItsOperandsWhenCopied() {
		RelationalOperatorDTO state = DtoFactory.eINSTANCE.createRelationalOperatorDTO();
		state.setOperator("in"); //$NON-NLS-1$
		state.setField("state"); //$NON-NLS-1$
		state.getValues().addAll(Arrays.asList("new", "open")); //$NON-NLS-1$ //$NON-NLS-2$
		LogicalOperatorDTO and = DtoFactory.eINSTANCE.createLogicalOperatorDTO();
		and.setOperator("and"); //$NON-NLS-1$
		and.getOperands().add(state);

		LogicalOperatorDTO copy = (LogicalOperatorDTO) EcoreUtil.copy((EObject) and);

		assertEquals(DtoPackage.Literals.LOGICAL_OPERATOR_DTO, ((EObject) copy).eClass());
		assertEquals("and", copy.getOperator()); //$NON-NLS-1$
		RelationalOperatorDTO operand = (RelationalOperatorDTO) copy.getOperands().get(0);
		assertEquals("in", operand.getOperator()); //$NON-NLS-1$
		assertEquals("state", ((EObject) operand).eGet(((EObject) operand).eClass().getEStructuralFeature("field"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("state", operand.getField()); //$NON-NLS-1$
		assertEquals(Arrays.asList("new", "open"), operand.getValues()); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(DtoFactory.eINSTANCE.createStringValueDTO().isSetValue());
	}
}
