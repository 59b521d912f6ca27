/*
 * Project-area working copy that lazily creates sub working copies for the iteration structure,
 * process specification XML, access control, links and process provider. Each is registered with
 * addPropertyWorkingCopy and, except access control, started on an asynchronous load from the
 * underlying area. doSavePropertyWorkingCopies lets each dirty sub copy write into the mutable
 * area and the item collector, and reports whether the area itself must be saved.
 * doReinitializeFromProcessArea pushes a refreshed area into the sub copies already created. save
 * runs in two steps when links are dirty: the area first, then the back-links.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectLinkListWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.IDocument;

public class ProjectAreaWorkingCopy extends ProcessAreaWorkingCopy implements IProjectAreaWorkingCopy {

	public static String IS_PUBLIC_PROPERTY_ID = "isPublic"; //$NON-NLS-1$
	
	private IterationStructureWorkingCopy fIterationStructure;
	private ContentWorkingCopy fProcessSpec;
	private ProjectAreaAccessControlWorkingCopy fAccessControl;
	private ProjectLinkListWorkingCopy fLinks;
	private ProcessProviderWorkingCopy fProcessProvider;
	
	public ProjectAreaWorkingCopy(IProjectArea projectArea) {
		super(projectArea, false);
	}
	
	/**
	 * Null means all properties, so all five sub copies are created. Otherwise only the iteration
	 * structure and process specification can be created here, by id. Example:
	 * {"processSpecification"} creates only fProcessSpec, and the rest stay lazy until their
	 * getters run.
	 */
	public void asyncInitialize(Collection propertyIds) {
		super.asyncInitialize(propertyIds);
		if (propertyIds == null) {
			// If null propertyIds (all properties) specified, initialize all collections
			getIterationStructure();
			getProcessSpecification();
			getAccessControl();
			getLinks();
			getProcessProvider();
		}
		else {
			// If propertyIds specified, initialize particular collections
			if (propertyIds.contains("iterationStructure")) { //$NON-NLS-1$
				getIterationStructure();
			}
			if (propertyIds.contains("processSpecification")) { //$NON-NLS-1$
				getProcessSpecification();
			}
		}
	}
	
	/**
	 * Returns null after disposal. Double-checked locking creates the copy once.
	 */
	public IIterationStructureWorkingCopy getIterationStructure() {
		if (isDisposed()) {
			return null;
		}
		if (fIterationStructure == null) {
			synchronized (this) {
				if (fIterationStructure == null) {
					IterationStructureWorkingCopy iterationStructure = new IterationStructureWorkingCopy(fCachedTeamRepository);
					addPropertyWorkingCopy(iterationStructure);
					
					iterationStructure.asyncUpdate((IProjectArea) getUnderlyingProcessArea(), getUpdateContext(), null);
					// Assigned only after registration and the load have started, so a thread
					// passing the unsynchronized check never gets an unregistered copy.
					fIterationStructure = iterationStructure;
				}
			}
		}
		return fIterationStructure;
	}

	public IDocument getProcessSpecification() {
		if (isDisposed()) {
			return null;
		}
		if (fProcessSpec == null) {
			synchronized (this) {
				if (fProcessSpec == null) {
					ContentWorkingCopy processSpec = new ContentWorkingCopy(fCachedTeamRepository, "text/xml", "UTF8"); //$NON-NLS-1$ //$NON-NLS-2$
					addPropertyWorkingCopy(processSpec);
					// The first key is tried and the second is the fallback. If both are missing,
					// null content is passed to asyncUpdate.
					IContent content = (IContent) getUnderlyingProcessArea().getProcessData().get("com.ibm.team.internal.process.40.compiled.xml"); //$NON-NLS-1$
					if (content == null) {
						content = (IContent) getUnderlyingProcessArea().getProcessData().get("com.ibm.team.internal.process.compiled.xml"); //$NON-NLS-1$
					}
					processSpec.asyncUpdate(content, 1, getUpdateContext(), null);
					fProcessSpec = processSpec;
				}
			}
		}
		return fProcessSpec == null ? null : fProcessSpec.getDocument();
	}
	
	public ProjectAreaAccessControlWorkingCopy getAccessControl() {
		if (isDisposed()) {
			return null;
		}
		if (fAccessControl == null) {
			synchronized (this) {
				if (fAccessControl == null) {
					// No asynchronous load: the constructor reads the flags straight from the
					// underlying area and registers a listener on this copy.
					ProjectAreaAccessControlWorkingCopy accessControl = new ProjectAreaAccessControlWorkingCopy(this);
					addPropertyWorkingCopy(accessControl);
					fAccessControl = accessControl;
				}
			}
		}
		return fAccessControl;
	}
	
	public ProcessProviderWorkingCopy getProcessProvider() {
		if (isDisposed()) {
			return null;
		}
		if (fProcessProvider == null) {
			synchronized (this) {
				if (fProcessProvider == null) {
					ProcessProviderWorkingCopy processProviderInfo = new ProcessProviderWorkingCopy(this);
					addPropertyWorkingCopy(processProviderInfo);
					processProviderInfo.asyncUpdate((IProjectArea) getUnderlyingProcessArea(), 1, getUpdateContext(), null);
					// published only after the update has been started
					fProcessProvider = processProviderInfo;
				}
			}
		}
		return fProcessProvider;
	}
	
	public IProjectLinkListWorkingCopy getLinks() {
		if (isDisposed()) {
			return null;
		}
		if (fLinks == null) {
			synchronized (this) {
				if (fLinks == null) {
					// Takes the repository from the area's origin and this copy's current name;
					// save keeps that name current afterwards.
					ProjectLinkListWorkingCopy links = new ProjectLinkListWorkingCopy((ITeamRepository)getUnderlyingProcessArea().getOrigin(), getName());
					addPropertyWorkingCopy(links);
					IProjectArea pa = (IProjectArea) getUnderlyingProcessArea();
					links.asyncUpdate(pa, 1, getUpdateContext(), null);
					fLinks = links;
				}
			}
		}
		return fLinks;
	}
	
	public void resetProcessSpecification() {
		// Runs only for a created, dirty spec. It reloads from the first key alone, with no
		// fallback, marks the spec clean without an event, and recomputes this copy's dirty state.
		if (!isDisposed() && fProcessSpec != null && fProcessSpec.isDirty()) {
			IProjectArea pa = (IProjectArea) getUnderlyingProcessArea();
			IContent content = (IContent) pa.getProcessData().get("com.ibm.team.internal.process.40.compiled.xml"); //$NON-NLS-1$
			fProcessSpec.asyncUpdate(content, 1, getUpdateContext(), null);
			fProcessSpec.setDirty(false);
			updateDirtyState();
		}
	}
	
	protected boolean doSavePropertyWorkingCopies(IProcessArea mutableProcessArea, List processItemsToSaveCollector, IProgressMonitor monitor) throws TeamRepositoryException {
		boolean saveProcessArea = false;
		IProjectArea mutableProjectArea = (IProjectArea) mutableProcessArea;
		// 1000 units split into five 200-unit slices, one per sub copy. A skipped copy reports
		// worked(200), so the total still reaches 1000.
		monitor.beginTask("", 1000); //$NON-NLS-1$
		try {
			if (fIterationStructure != null && fIterationStructure.isDirty()) {
				// The iteration structure decides for itself whether the area must be saved. Every
				// other dirty sub copy forces true.
				saveProcessArea = fIterationStructure.syncSave(mutableProjectArea, processItemsToSaveCollector, new SubProgressMonitor(monitor, 200));
			}
			else
				monitor.worked(200);
			
			if (fProcessSpec != null && fProcessSpec.isDirty()) {
				Map processData = mutableProjectArea.getProcessData();
				IContent content= fProcessSpec.syncSave(new SubProgressMonitor(monitor, 200));
				if (content != null) {
					processData.put("com.ibm.team.internal.process.40.compiled.xml", content); //$NON-NLS-1$
				}
				else {
					// A null saved content deletes the spec entry instead of storing null.
					processData.remove("com.ibm.team.internal.process.40.compiled.xml"); //$NON-NLS-1$
				}
				saveProcessArea = true;
			}
			else
				monitor.worked(200);
			
			if (fAccessControl != null && fAccessControl.isDirty()) {
				fAccessControl.syncSave(mutableProjectArea, processItemsToSaveCollector, new SubProgressMonitor(monitor, 200));
				saveProcessArea = true;
			}
			else
				monitor.worked(200);
			
			if (fLinks != null && fLinks.isDirty()) {
				fLinks.syncSave(mutableProjectArea, processItemsToSaveCollector, new SubProgressMonitor(monitor, 200));
				saveProcessArea = true;
			}
			else
				monitor.worked(200);
			
			if (fProcessProvider != null && fProcessProvider.isDirty()) {
				fProcessProvider.syncSave(mutableProjectArea, processItemsToSaveCollector, new SubProgressMonitor(monitor, 200));
				saveProcessArea = true;
			}
			else
				monitor.worked(200);
		}
		finally {
			monitor.done();
		}
		return saveProcessArea;
	}
	
	/**
	 * Only sub copies already created are refreshed. Access control synchronously discards its
	 * pending edits. The spec is read from the first key only, and a null area yields null
	 * content.
	 */
	protected void doReinitializeFromProcessArea(IProcessArea processArea, int flags) {
		super.doReinitializeFromProcessArea(processArea, flags);
		
		if (fIterationStructure != null) {
			fIterationStructure.asyncUpdate((IProjectArea) processArea, getUpdateContext(), null);
		}
		if (fProcessSpec != null) {
			IContent afterSpec = null;
			if (processArea != null) {
				IProjectArea pa = (IProjectArea) processArea;
				afterSpec = (IContent) pa.getProcessData().get("com.ibm.team.internal.process.40.compiled.xml"); //$NON-NLS-1$
			}
			fProcessSpec.asyncUpdate(afterSpec, flags, getUpdateContext(), null);
		}
		if (fAccessControl != null) {
			fAccessControl.syncUpdate((IProjectArea) processArea, getUpdateContext());
		}
		if (fLinks != null) {
			fLinks.asyncUpdate((IProjectArea) processArea, flags, getUpdateContext(), null);
		}
		if (fProcessProvider != null) {
			fProcessProvider.asyncUpdate((IProjectArea) processArea, flags, getUpdateContext(), null);
		}
	}
	
	public void save(IProgressMonitor monitor) throws TeamRepositoryException {
		// Clean or uncreated links need only the plain save.
		boolean sync = fLinks != null && fLinks.isDirty();
		if (!sync) {
			super.save(monitor);
		}
		else {
			/*
			 * If the back-links need to be saved, the project area is saved
			 * first and the back-links are saved afterwards in a separate step.
			 */
			monitor = getProgressMonitor(monitor);
			monitor.beginTask("", 1000); //$NON-NLS-1$
			
			// Now save the original process area
			super.save(new SubProgressMonitor(monitor, 800));
			
			// And now save the external back-links
			IProjectArea mutableProjectArea = (IProjectArea) fCachedService.getMutableCopy(getUnderlyingProcessArea());
			fLinks.syncSaveBackLinks(mutableProjectArea, new SubProgressMonitor(monitor, 200));
		}
		// Runs on both paths, so the links copy always holds the area's current name.
		if (fLinks != null) {
			// Keep the name of the original project area in the links copy up to date
			fLinks.setOriginalProjectAreaName(getUnderlyingProcessArea().getName());
		}
	}
	
}
