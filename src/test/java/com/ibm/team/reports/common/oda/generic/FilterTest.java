package com.ibm.team.reports.common.oda.generic;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.Test;

import com.ibm.team.reports.common.internal.dto.LogicalOperatorDTO;
import com.ibm.team.reports.common.internal.dto.RelationalOperatorDTO;

/**
 * A data set's filter text parsed into the filter objects that its query sends: "and" binds tighter
 * than "or", and a group of one term is not wrapped.
 */
public class FilterTest {

	@Test
	public void andGroupsSitUnderTheOr() throws Exception {
		LogicalOperatorDTO or = (LogicalOperatorDTO) Filter.parse("a = 1 or B = 'x' AND c in (2, 3)"); //$NON-NLS-1$

		assertEquals(Filter.OR, or.getOperator());
		assertEquals(2, or.getOperands().size());
		assertTerm((RelationalOperatorDTO) or.getOperands().get(0), "a", "=", "1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		LogicalOperatorDTO and = (LogicalOperatorDTO) or.getOperands().get(1);
		assertEquals(Filter.AND, and.getOperator());
		assertTerm((RelationalOperatorDTO) and.getOperands().get(0), "b", "=", "'x'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTerm((RelationalOperatorDTO) and.getOperands().get(1), "c", "in", "2", "3"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test(expected = OdaException.class)
	public void leadingLogicalIsAnError() throws Exception {
		Filter.parse("and a = 1"); //$NON-NLS-1$
	}

	private static void assertTerm(RelationalOperatorDTO term, String field, String operator, String... values) {
		assertEquals(field, term.getField());
		assertEquals(operator, term.getOperator());
		assertEquals(Arrays.asList(values), (List<?>) term.getValues());
	}
}
