package com.ibm.team.workitem.rcp.ui.internal;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.Test;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;

public class SimpleBulkEditOperationTest {

	private static IAttribute attribute(String type) {
		IAttribute attribute= mock(IAttribute.class);
		when(attribute.getAttributeType()).thenReturn(type);
		return attribute;
	}

	@Test
	public void valuesOfTheAttributesType() {
		new SimpleBulkEditOperation(attribute("timestamp"), new Timestamp(0)); //$NON-NLS-1$
		new SimpleBulkEditOperation(attribute("decimal"), BigDecimal.ONE); //$NON-NLS-1$
		new SimpleBulkEditOperation(attribute("contributor"), mock(IContributorHandle.class)); //$NON-NLS-1$
		new SimpleBulkEditOperation(attribute("com.example.enumeration.os"), Identifier.create(ILiteral.class, "os.literal.l1")); //$NON-NLS-1$ //$NON-NLS-2$
		new SimpleBulkEditOperation(attribute("mediumHtml"), "<b>x</b>"); //$NON-NLS-1$ //$NON-NLS-2$
		new SimpleBulkEditOperation(attribute("integer"), null); //$NON-NLS-1$
	}

	@Test(expected= IllegalArgumentException.class)
	public void aValueOfAnotherType() {
		new SimpleBulkEditOperation(attribute("integer"), Long.valueOf(1)); //$NON-NLS-1$
	}
}
