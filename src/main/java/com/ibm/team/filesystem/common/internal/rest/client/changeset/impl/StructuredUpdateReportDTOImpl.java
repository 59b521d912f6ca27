/*
 * Summarises an update for one workspace: an item id, a name, a has-conflicts flag and a list of
 * per-component reports. Each accessor delegates to eGet or eSet on a feature from the package
 * singleton. StructuredWorkspaceUpdateReportDTOImpl extends this class and passes its own EClass
 * through the protected constructor.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset.impl;

import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetPackage;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredComponentUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredUpdateReportDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOchangesetPackage.getStructuredUpdateReportDTO()).
 */
public class StructuredUpdateReportDTOImpl extends DynamicEObjectImpl implements StructuredUpdateReportDTO {

	public StructuredUpdateReportDTOImpl() {
		this(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredUpdateReportDTO());
	}

	/**
	 * StructuredWorkspaceUpdateReportDTOImpl calls this with its own EClass. That EClass must
	 * still hold the features used below, or the inherited accessors would fail to find them.
	 */
	protected StructuredUpdateReportDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<StructuredComponentUpdateReportDTO> getComponents() {
		// Returns the live list of StructuredComponentUpdateReportDTO entries. Adding a component
		// report here attaches it to this workspace report.
		return (List<StructuredComponentUpdateReportDTO>) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredUpdateReportDTO_Components(), true);
	}

	public boolean isHasConflicts() {
		// Unboxes the stored Boolean. A null setting or default would make booleanValue throw
		// NullPointerException.
		return ((Boolean) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredUpdateReportDTO_HasConflicts(), true)).booleanValue();
	}

	public void setHasConflicts(boolean value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredUpdateReportDTO_HasConflicts(), value);
	}

	public String getWorkspaceItemId() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredUpdateReportDTO_WorkspaceItemId(), true);
	}

	public void setWorkspaceItemId(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredUpdateReportDTO_WorkspaceItemId(), value);
	}

	public String getWorkspaceName() {
		return (String) eGet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredUpdateReportDTO_WorkspaceName(), true);
	}

	public void setWorkspaceName(String value) {
		eSet(FilesystemRestClientDTOchangesetPackage.eINSTANCE.getStructuredUpdateReportDTO_WorkspaceName(), value);
	}
}
