/*
 * Wraps one LoadLocationDTO in a single-valued loadLocation reference, stored in the EMF settings
 * of the ShareToLoadDTO EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load.impl;

import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadPackage;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadLocationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.ShareToLoadDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOloadPackage.getShareToLoadDTO()).
 */
public class ShareToLoadDTOImpl extends DynamicEObjectImpl implements ShareToLoadDTO {

	public ShareToLoadDTOImpl() {
		this(FilesystemRestClientDTOloadPackage.eINSTANCE.getShareToLoadDTO());
	}

	protected ShareToLoadDTOImpl(EClass eClass) {
		super(eClass);
	}

	public LoadLocationDTO getLoadLocation() {
		// Calling eGet with true resolves a proxied location. Passing null to setLoadLocation
		// stores null.
		return (LoadLocationDTO) eGet(FilesystemRestClientDTOloadPackage.eINSTANCE.getShareToLoadDTO_LoadLocation(), true);
	}

	public void setLoadLocation(LoadLocationDTO value) {
		eSet(FilesystemRestClientDTOloadPackage.eINSTANCE.getShareToLoadDTO_LoadLocation(), value);
	}
}
