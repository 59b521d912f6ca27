package com.ibm.team.reports.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;

import com.ibm.team.reports.common.internal.dto.DtoFactory;
import com.ibm.team.reports.common.internal.dto.RowDTO;
import com.ibm.team.reports.common.internal.dto.ValueDTO;
import com.ibm.team.repository.common.UUID;

/**
 * A report's data rows as data-transfer objects: each value kind keeps its value when the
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
}
