/*
 * Reads and writes each baseline set value by fetching its feature from the core package singleton
 * on every call and passing it to eGet or eSet, so the object has no Java fields of its own. Each
 * accessor works only if the package's EClass has a feature under the name its feature getter
 * searches for. The two date values move as long on the Java side and as boxed Long in the EMF
 * settings. baselineItemIds is the one list-valued attribute here.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineSetDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcorePackage;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOcorePackage.getBaselineSetDTO()).
 */
public class BaselineSetDTOImpl extends DynamicEObjectImpl implements BaselineSetDTO {

	/**
	 * Binds the new object to the package's BaselineSetDTO EClass; the factory's
	 * createBaselineSetDTO builds instances through this constructor.
	 */
	public BaselineSetDTOImpl() {
		this(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO());
	}

	/**
	 * Lets a subclass supply its own EClass; the accessors below still look up BaselineSetDTO
	 * features, so that EClass has to carry them for eGet and eSet to work.
	 */
	protected BaselineSetDTOImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * eGet returns the list held inside this object, so adding or removing ids through it changes
	 * the DTO itself; the cast is unchecked because eGet is typed to return Object.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getBaselineItemIds() {
		return (List<String>) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_BaselineItemIds(), true);
	}

	public String getComment() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_Comment(), true);
	}

	public void setComment(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_Comment(), value);
	}

	public long getCreationDate() {
		// Unboxes the stored Long; for example, after setCreationDate(1500L) the setting holds
		// Long 1500 and this returns 1500.
		return ((Long) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_CreationDate(), true)).longValue();
	}

	public void setCreationDate(long value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_CreationDate(), value);
	}

	/**
	 * This class has no matching getter; the value is read back reflectively with eGet on
	 * getBaselineSetDTO_CreatorContributorItemId(), and the same holds for the modifier and owner
	 * workspace ids below.
	 */
	public void setCreatorContributorItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_CreatorContributorItemId(), value);
	}

	public String getItemId() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_ItemId(), true);
	}

	public void setItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_ItemId(), value);
	}

	public long getModifiedDate() {
		return ((Long) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_ModifiedDate(), true)).longValue();
	}

	public void setModifiedDate(long value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_ModifiedDate(), value);
	}

	public void setModifierContributorItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_ModifierContributorItemId(), value);
	}

	public String getName() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_Name(), true);
	}

	public void setName(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_Name(), value);
	}

	public void setOwnerWorkspaceItemId(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_OwnerWorkspaceItemId(), value);
	}

	public String getRepositoryURL() {
		return (String) eGet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_RepositoryURL(), true);
	}

	public void setRepositoryURL(String value) {
		eSet(FilesystemRestClientDTOcorePackage.eINSTANCE.getBaselineSetDTO_RepositoryURL(), value);
	}
}
