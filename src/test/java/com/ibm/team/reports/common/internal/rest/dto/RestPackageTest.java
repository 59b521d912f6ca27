package com.ibm.team.reports.common.internal.rest.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;

import com.ibm.team.reports.common.internal.rest.dto.util.RestSwitch;

/**
 * The reports' REST transfer objects: a copy made through the package's features keeps each
 * value under its own name, and the switch dispatches on the package's classifier IDs.
 */
public class RestPackageTest {

	@Test
	public void parameterGroupSurvivesACopyThroughTheModel() {
		RestFactory factory = RestFactory.eINSTANCE;
		ReportParameterGroupDTO group = factory.createReportParameterGroupDTO();
		group.setGroupName("Filters"); //$NON-NLS-1$
		ReportParameterDTO parameter = factory.createReportParameterDTO();
		parameter.setParameterName("state"); //$NON-NLS-1$
		parameter.setFlags(3);
		parameter.getValues().add("1"); //$NON-NLS-1$
		parameter.getLabels().add("Open"); //$NON-NLS-1$
		ReportParameterDTO child = factory.createReportParameterDTO();
		child.setParameterName("substate"); //$NON-NLS-1$
		parameter.getChildren().add(child);
		group.getParameters().add(parameter);

		ReportParameterGroupDTO copy = (ReportParameterGroupDTO) EcoreUtil.copy((EObject) group);

		assertEquals("Filters", copy.getGroupName()); //$NON-NLS-1$
		ReportParameterDTO copied = (ReportParameterDTO) copy.getParameters().get(0);
		assertEquals("state", copied.getParameterName()); //$NON-NLS-1$
		assertEquals(3, copied.getFlags());
		assertEquals(Arrays.asList("1"), copied.getValues()); //$NON-NLS-1$
		assertEquals(Arrays.asList("Open"), copied.getLabels()); //$NON-NLS-1$
		assertEquals("substate", ((ReportParameterDTO) copied.getChildren().get(0)).getParameterName()); //$NON-NLS-1$
		assertSame(copy, ((EObject) copied).eContainer());
	}

	@Test
	public void folderKeepsItsTeamAreaAndLeavesUnsetFieldsUnset() {
		FolderDescriptorDTO folder = RestFactory.eINSTANCE.createFolderDescriptorDTO();
		folder.setTeamAreaUUID("_team"); //$NON-NLS-1$
		folder.setSystem(true);

		FolderDescriptorDTO copy = (FolderDescriptorDTO) EcoreUtil.copy((EObject) folder);

		assertEquals("_team", copy.getTeamAreaUUID()); //$NON-NLS-1$
		assertTrue(copy.isSystem());
		assertFalse(copy.isSetShared());
		assertFalse(copy.isSetParentUUID());
	}

	@Test
	public void rowValuesDispatchToTheirOwnCases() {
		RestFactory factory = RestFactory.eINSTANCE;
		RowDTO row = factory.createRowDTO();
		LongValueDTO count = factory.createLongValueDTO();
		count.setValue(42L);
		row.getValues().add(count);
		row.getValues().add(factory.createNullValueDTO());
		RowDTO copy = (RowDTO) EcoreUtil.copy((EObject) row);

		RestSwitch names = new RestSwitch() {
			@Override
			public Object caseLongValueDTO(LongValueDTO object) {
				return "long " + object.getValue(); //$NON-NLS-1$
			}

			@Override
			public Object caseValueDTO(ValueDTO object) {
				return "value"; //$NON-NLS-1$
			}
		};
		assertEquals("long 42", names.doSwitch((EObject) copy.getValues().get(0))); //$NON-NLS-1$
		assertEquals("value", names.doSwitch((EObject) copy.getValues().get(1))); //$NON-NLS-1$
	}
}
