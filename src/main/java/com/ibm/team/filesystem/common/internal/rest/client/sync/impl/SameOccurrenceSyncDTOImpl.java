/*
 * Describes one occurrence by an int id and four flags: incoming, outgoing, suspended and
 * unresolved. Each is boxed and kept in the EMF settings of the package's occurrence EClass. Only
 * the id and the unresolved flag have getters in this class; the other three flags are only set
 * here.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync.impl;

import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncPackage;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SameOccurrenceSyncDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOsyncPackage.getSameOccurrenceSyncDTO()).
 */
public class SameOccurrenceSyncDTOImpl extends DynamicEObjectImpl implements SameOccurrenceSyncDTO {

	public SameOccurrenceSyncDTOImpl() {
		this(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSameOccurrenceSyncDTO());
	}

	protected SameOccurrenceSyncDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Unboxes the stored value. The cast and intValue assume the feature holds an Integer, as
	 * setId stores one; if the setting held null, intValue would throw NullPointerException.
	 */
	public int getId() {
		return ((Integer) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSameOccurrenceSyncDTO_Id(), true)).intValue();
	}

	public void setId(int value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSameOccurrenceSyncDTO_Id(), value);
	}

	public void setIncoming(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSameOccurrenceSyncDTO_Incoming(), value);
	}

	public void setOutgoing(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSameOccurrenceSyncDTO_Outgoing(), value);
	}

	public void setSuspended(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSameOccurrenceSyncDTO_Suspended(), value);
	}

	/**
	 * Unboxes the stored Boolean the same way; for example, after setUnresolved(true) this returns
	 * true.
	 */
	public boolean isUnresolved() {
		return ((Boolean) eGet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSameOccurrenceSyncDTO_Unresolved(), true)).booleanValue();
	}

	public void setUnresolved(boolean value) {
		eSet(FilesystemRestClientDTOsyncPackage.eINSTANCE.getSameOccurrenceSyncDTO_Unresolved(), value);
	}
}
