/*
 * Checks the REST transfer objects through the model rather than their typed getters: values set
 * with the generated setters are read back by feature name with eGet after an EcoreUtil deep copy.
 * Features never set must still report unset on the copy, and a RestSwitch subclass must pick the
 * most specific case for each row value. The three helpers wrap the factory and reflective access,
 * so each assertion reads the copy only by feature name, as a generic reader of the model would.
 */
package com.ibm.team.reports.common.internal.rest.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;

import com.ibm.team.reports.common.internal.rest.dto.impl.FolderDescriptorDTOImpl;
import com.ibm.team.reports.common.internal.rest.dto.impl.LongValueDTOImpl;
import com.ibm.team.reports.common.internal.rest.dto.impl.ReportParameterDTOImpl;
import com.ibm.team.reports.common.internal.rest.dto.impl.ReportParameterGroupDTOImpl;
import com.ibm.team.reports.common.internal.rest.dto.impl.RowDTOImpl;
import com.ibm.team.reports.common.internal.rest.dto.util.RestSwitch;

/**
 * The reports' REST transfer objects: a value the object holds is what a reader of the model
 * finds under the feature of that name (also in a copy), and the switch dispatches on the
 * package's classifier IDs.
 */
public class RestPackageTest {

	/**
	 * Builds through the package factory from an EClass literal, so the result is the generated
	 * implementation class and callers may cast it to that type.
	 */
	private static EObject create(EClass type) {
		return RestFactory.eINSTANCE.create(type);
	}

	/**
	 * Resolves the feature on the object's own EClass, so the name must match a feature declared
	 * or inherited by that class.
	 */
	private static Object get(EObject object, String feature) {
		return object.eGet(object.eClass().getEStructuralFeature(feature));
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(EObject object, String feature) {
		// The cast is unchecked and holds only for many-valued features, whose eGet value is a
		// list.
		return (List<Object>) get(object, feature);
	}

	@Test
	public void parameterGroupSurvivesACopyThroughTheModel() {
		ReportParameterGroupDTOImpl group = (ReportParameterGroupDTOImpl) create(RestPackage.Literals.REPORT_PARAMETER_GROUP_DTO);
		group.setGroupName("Filters"); //$NON-NLS-1$
		ReportParameterDTOImpl parameter = (ReportParameterDTOImpl) create(RestPackage.Literals.REPORT_PARAMETER_DTO);
		parameter.setParameterName("state"); //$NON-NLS-1$
		parameter.setFlags(3);
		parameter.getValues().add("1"); //$NON-NLS-1$
		parameter.getLabels().add("Open"); //$NON-NLS-1$
		ReportParameterDTOImpl child = (ReportParameterDTOImpl) create(RestPackage.Literals.REPORT_PARAMETER_DTO);
		child.setParameterName("substate"); //$NON-NLS-1$
		parameter.getChildren().add(child);
		group.getParameters().add(parameter);

		// The copy is made reflectively from the model's features, so a value the model does not
		// describe would come back missing here.
		EObject copy = EcoreUtil.copy(group);
		assertEquals("Filters", get(copy, "groupName")); //$NON-NLS-1$ //$NON-NLS-2$
		EObject copied = (EObject) list(copy, "parameters").get(0); //$NON-NLS-1$
		assertEquals("state", get(copied, "parameterName")); //$NON-NLS-1$ //$NON-NLS-2$
		// The int feature comes back boxed, so it equals the autoboxed 3.
		assertEquals(3, get(copied, "flags")); //$NON-NLS-1$
		assertEquals(Arrays.asList("1"), list(copied, "values")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("Open"), list(copied, "labels")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("substate", get((EObject) list(copied, "children").get(0), "parameterName")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The copied parameter is contained by the copied group, not by the original, which shows
		// that parameters is a containment feature that the copy rebuilt.
		assertSame(copy, copied.eContainer());
	}

	@Test
	public void folderKeepsItsTeamAreaAndLeavesUnsetFieldsUnset() {
		FolderDescriptorDTOImpl folder = (FolderDescriptorDTOImpl) create(RestPackage.Literals.FOLDER_DESCRIPTOR_DTO);
		folder.setTeamAreaUUID("_team"); //$NON-NLS-1$
		folder.setSystem(true);

		EObject copy = EcoreUtil.copy(folder);
		assertEquals("_team", get(copy, "teamAreaUUID")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Boolean.TRUE, get(copy, "system")); //$NON-NLS-1$
		// Neither feature was ever set on the original, so the copy must not mark them set either.
		assertFalse(copy.eIsSet(copy.eClass().getEStructuralFeature("shared"))); //$NON-NLS-1$
		assertFalse(copy.eIsSet(copy.eClass().getEStructuralFeature("parentUUID"))); //$NON-NLS-1$
		// The system flag was set to true, unlike its unset siblings, so the copy keeps it marked
		// set.
		assertTrue(copy.eIsSet(copy.eClass().getEStructuralFeature("system"))); //$NON-NLS-1$
	}

	@Test
	public void rowValuesDispatchToTheirOwnCases() {
		RowDTOImpl row = (RowDTOImpl) create(RestPackage.Literals.ROW_DTO);
		LongValueDTOImpl count = (LongValueDTOImpl) create(RestPackage.Literals.LONG_VALUE_DTO);
		count.setValue(42L);
		row.getValues().add(count);
		row.getValues().add(create(RestPackage.Literals.NULL_VALUE_DTO));

		EObject copy = EcoreUtil.copy(row);
		// Only two cases are overridden; doSwitch tries the most specific case first, and the null
		// value, having no override of its own here, falls back to caseValueDTO.
		RestSwitch names = new RestSwitch() {
			@Override
			public Object caseLongValueDTO(LongValueDTO object) {
				return "long " + get((EObject) object, "value"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			@Override
			public Object caseValueDTO(ValueDTO object) {
				return "value"; //$NON-NLS-1$
			}
		};
		// The long case reads the copied value by feature name, so 42L turns into "long 42".
		assertEquals("long 42", names.doSwitch((EObject) list(copy, "values").get(0))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("value", names.doSwitch((EObject) list(copy, "values").get(1))); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
