/*
 * Defines the editor input for a contributor's resource editor. Equality, hashing and the
 * repository lookup are all derived from the contributor returned by getContributor. Subclasses
 * supply that contributor and the repository operations that load, save and delete absences and
 * work details and that read the work location, each returning an OperationStatus for its item
 * type. The input always reports that it exists, uses a fixed contributor image and returns no
 * persistable element, so it cannot be saved with the workbench state.
 */
package com.ibm.team.apt.internal.ide.ui.resource;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorAbsenceHandle;
import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.common.resource.IWorkResourceDetailsHandle;
import com.ibm.team.apt.internal.client.resource.OperationStatus;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public abstract class AbstractContributorResourceInput extends PlatformObject implements IEditorInput {

	/**
	 * Two inputs are equal when their contributors share an item id, whatever their concrete
	 * subclass. This agrees with hashCode, which hashes that same item id.
	 */
	public final boolean equals(Object object) {
		if (object instanceof AbstractContributorResourceInput) {
			AbstractContributorResourceInput ridInput = (AbstractContributorResourceInput) object;
			return ridInput.getContributor().sameItemId(getContributor());
		}
		return false;
	}

	@Override
	public final boolean exists() {
		return true;
	}

	public abstract OperationStatus<IContributorAbsence> getAbsences(IProgressMonitor monitor) throws TeamRepositoryException;

	public abstract IContributor getContributor();

	@Override
	public final ImageDescriptor getImageDescriptor() {
		return ImagePool.CONTRIBUTOR_EDITOR;
	}

	@Override
	public final IPersistableElement getPersistable() {
		return null;
	}

	/**
	 * The repository is taken from the contributor's origin, and it is null when that origin is
	 * not an ITeamRepository.
	 */
	public final ITeamRepository getTeamRepository() {
		Object origin = getContributor().getOrigin();
		if (origin instanceof ITeamRepository) {
			return (ITeamRepository) origin;
		}
		return null;
	}

	public abstract OperationStatus<IWorkResourceDetails> getWorkDetails(IProgressMonitor monitor) throws TeamRepositoryException;

	public abstract OperationStatus<IWorkLocationDefinition> getWorkLocation(IProgressMonitor monitor) throws TeamRepositoryException;

	public abstract IWorkLocationDefinition getWorkLocationWorkingCopy(IProgressMonitor monitor) throws TeamRepositoryException;

	@Override
	public final int hashCode() {
		// Hashes only the contributor's item id, so two inputs for the same contributor land in
		// the same bucket, as equals requires.
		return getContributor().getItemId().hashCode();
	}

	public abstract OperationStatus<IContributorResourceDetails> saveContributorDetails(IProgressMonitor monitor) throws TeamRepositoryException;

	public abstract OperationStatus<IContributorAbsence> saveAbsences(IContributorAbsence[] absences, IProgressMonitor monitor) throws TeamRepositoryException;

	public abstract OperationStatus<IWorkResourceDetails> saveWorkDetails(IWorkResourceDetails[] workDetails, IProgressMonitor monitor) throws TeamRepositoryException;

	public abstract OperationStatus<IContributorAbsenceHandle> deleteAbsences(IContributorAbsenceHandle[] absences, IProgressMonitor monitor) throws TeamRepositoryException;

	public abstract OperationStatus<IWorkResourceDetailsHandle> deleteWorkDetails(IWorkResourceDetailsHandle[] workDetails, IProgressMonitor monitor) throws TeamRepositoryException;

	public abstract boolean checkWritePermissions(IProgressMonitor monitor);


}
