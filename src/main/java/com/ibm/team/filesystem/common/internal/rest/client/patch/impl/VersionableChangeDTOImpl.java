/*
 * A dynamic EMF object describing one change to a versionable: its kind, change type, name, ids,
 * resolved flag and the lists of change details, child changes and incidentals. Every accessor
 * passes the matching feature from the patch package singleton to eGet or eSet, so the object's
 * state is held only in its EMF settings. Single values have getters, some with setters; the lists
 * have getters only and are changed in place.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import com.ibm.team.filesystem.common.internal.rest.client.patch.VersionableChangeDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOpatchPackage.getVersionableChangeDTO()).
 */
public class VersionableChangeDTOImpl extends DynamicEObjectImpl implements VersionableChangeDTO {

	public VersionableChangeDTOImpl() {
		this(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO());
	}

	protected VersionableChangeDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<ChangeDetailDTO> getChangeDetails() {
		// EMF hands back this object's own list, so callers add change details to it directly; the
		// cast is unchecked.
		return (List<ChangeDetailDTO>) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_ChangeDetails(), true);
	}

	public String getChangeType() {
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_ChangeType(), true);
	}

	public void setChangeType(String value) {
		eSet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_ChangeType(), value);
	}

	@SuppressWarnings("unchecked")
	public List<String> getChildChanges() {
		// Child changes are kept as strings rather than as VersionableChangeDTO objects.
		return (List<String>) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_ChildChanges(), true);
	}

	public String getConfigurationStateId() {
		// No setter exists in this class; the value is set through eSet with this same feature.
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_ConfigurationStateId(), true);
	}

	public String getDependsOnId() {
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_DependsOnId(), true);
	}

	@SuppressWarnings("unchecked")
	public List<String> getIncidentals() {
		return (List<String>) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_Incidentals(), true);
	}

	public String getKind() {
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_Kind(), true);
	}

	public void setKind(String value) {
		eSet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_Kind(), value);
	}

	public String getName() {
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_Name(), true);
	}

	public void setName(String value) {
		eSet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_Name(), value);
	}

	public String getParentPathHint() {
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_ParentPathHint(), true);
	}

	public boolean isResolved() {
		// Assumes the feature yields a non-null Boolean; a null would throw NullPointerException
		// on unboxing.
		return ((Boolean) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_Resolved(), true)).booleanValue();
	}

	public void setResolved(boolean value) {
		// Autoboxed before eSet; isResolved reads the same feature.
		eSet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_Resolved(), value);
	}

	public String getVersionableItemId() {
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_VersionableItemId(), true);
	}

	public void setVersionableItemId(String value) {
		eSet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_VersionableItemId(), value);
	}

	public String getVersionableType() {
		// Read-only here, like getParentPathHint and getDependsOnId; an unset value comes back as
		// the attribute's default.
		return (String) eGet(FilesystemRestClientDTOpatchPackage.eINSTANCE.getVersionableChangeDTO_VersionableType(), true);
	}
}
