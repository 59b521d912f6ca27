/*
 * Keeps a change set's single itemId as an EMF setting of the package's ChangeSetDTO EClass,
 * reading and writing it reflectively through the feature the package looks up by name.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.ChangeSetDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getChangeSetDTO()).
 */
public class ChangeSetDTOImpl extends DynamicEObjectImpl implements ChangeSetDTO {

	public ChangeSetDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getChangeSetDTO());
	}

	/**
	 * A subclass may pass another EClass, which then needs the ChangeSetDTO itemId feature for
	 * these accessors to work.
	 */
	protected ChangeSetDTOImpl(EClass eClass) {
		super(eClass);
	}

	public String getItemId() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getChangeSetDTO_ItemId(), true);
	}

	public void setItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getChangeSetDTO_ItemId(), value);
	}
}
