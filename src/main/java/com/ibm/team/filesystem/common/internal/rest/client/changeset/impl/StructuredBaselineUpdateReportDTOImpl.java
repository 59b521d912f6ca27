/*
 * Describes one baseline by a numeric id, an item id and a name. Each is stored in the EMF setting
 * of its feature and read back by the paired getter. It is the element type of the two baseline
 * lists in StructuredComponentUpdateReportDTOImpl.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredBaselineUpdateReportDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getStructuredBaselineUpdateReportDTO()).
 */
public class StructuredBaselineUpdateReportDTOImpl extends DynamicEObjectImpl implements StructuredBaselineUpdateReportDTO {

	public StructuredBaselineUpdateReportDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredBaselineUpdateReportDTO());
	}

	protected StructuredBaselineUpdateReportDTOImpl(EClass eClass) {
		super(eClass);
	}

	public int getBaselineId() {
		// The Integer that eGet returns is unboxed. For example, after setBaselineId(7) the
		// setting holds Integer 7 and this returns 7. A null setting would throw
		// NullPointerException at intValue.
		return ((Integer) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredBaselineUpdateReportDTO_BaselineId(), true)).intValue();
	}

	public void setBaselineId(int value) {
		// Autoboxes the int to an Integer so that the getter's cast succeeds.
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredBaselineUpdateReportDTO_BaselineId(), value);
	}

	public String getBaselineItemId() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredBaselineUpdateReportDTO_BaselineItemId(), true);
	}

	public void setBaselineItemId(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredBaselineUpdateReportDTO_BaselineItemId(), value);
	}

	public String getBaselineName() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredBaselineUpdateReportDTO_BaselineName(), true);
	}

	public void setBaselineName(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredBaselineUpdateReportDTO_BaselineName(), value);
	}
}
