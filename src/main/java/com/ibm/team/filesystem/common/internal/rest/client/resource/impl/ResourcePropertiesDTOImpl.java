/*
 * Implements ResourcePropertiesDTO as a dynamic EMF object describing one resource: its paths, its
 * share, its item and state ids, its item type and a set of boolean flags. Every accessor reads or
 * writes one feature of the package's ResourcePropertiesDTO class through eGet or eSet, so no Java
 * field is kept here. Dirty, file properties, ignore reason, remote and remote path have only
 * setters in this class, so they are read back reflectively.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import com.ibm.team.filesystem.common.internal.rest.client.resource.IgnoreReasonDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertiesDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOresourcePackage.getResourcePropertiesDTO()).
 */
public class ResourcePropertiesDTOImpl extends DynamicEObjectImpl implements ResourcePropertiesDTO {

	public ResourcePropertiesDTOImpl() {
		this(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO());
	}

	protected ResourcePropertiesDTOImpl(EClass eClass) {
		super(eClass);
	}

	public void setDirty(boolean value) {
		// The boolean is boxed to a Boolean before eSet stores it.
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_Dirty(), value);
	}

	public void setFileProperties(FilePropertiesDTO value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_FileProperties(), value);
	}

	public String getFullPath() {
		// The full path is a plain string. It is separate from the ShareableDTO returned by
		// getPath and from the PathDTO given to setRemotePath.
		return (String) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_FullPath(), true);
	}

	public void setFullPath(String value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_FullPath(), value);
	}

	public void setIgnoreReason(IgnoreReasonDTO value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_IgnoreReason(), value);
	}

	public boolean isIgnored() {
		// The stored value is cast to Boolean and unboxed. It must therefore be a Boolean, and a
		// null here would throw a NullPointerException.
		return ((Boolean) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_Ignored(), true)).booleanValue();
	}

	public void setIgnored(boolean value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_Ignored(), value);
	}

	public String getItemId() {
		return (String) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_ItemId(), true);
	}

	public void setItemId(String value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_ItemId(), value);
	}

	public boolean isLocal() {
		// Local, shared and ignored are separate features, so setting one leaves the others as
		// they were.
		return ((Boolean) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_Local(), true)).booleanValue();
	}

	public void setLocal(boolean value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_Local(), value);
	}

	public ShareableDTO getPath() {
		// Returns the ShareableDTO stored under the Path feature, resolving a proxy first because
		// of the true argument. This is not the string full path.
		return (ShareableDTO) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_Path(), true);
	}

	public void setPath(ShareableDTO value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_Path(), value);
	}

	public void setRemote(boolean value) {
		// Remote has a setter but no getter here, so it is read back through eGet on the Remote
		// feature.
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_Remote(), value);
	}

	public void setRemotePath(PathDTO value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_RemotePath(), value);
	}

	public ShareDTO getShare() {
		// The share getter and setter address the same Share feature, so the next get returns the
		// value that was set, after proxy resolution.
		return (ShareDTO) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_Share(), true);
	}

	public void setShare(ShareDTO value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_Share(), value);
	}

	public boolean isShared() {
		return ((Boolean) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_Shared(), true)).booleanValue();
	}

	public void setShared(boolean value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_Shared(), value);
	}

	public String getStateId() {
		return (String) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_StateId(), true);
	}

	public void setStateId(String value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_StateId(), value);
	}

	public String getVersionableItemType() {
		// The versionable item type is a plain string, and this class enforces no set of allowed
		// values.
		return (String) eGet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_VersionableItemType(), true);
	}

	public void setVersionableItemType(String value) {
		eSet(FilesystemRestClientDTOresourcePackage.eINSTANCE.getResourcePropertiesDTO_VersionableItemType(), value);
	}
}
