/*
 * Wraps a process definition so that its id, content path, compiled specification, state and
 * attachments can be edited as separate property working copies. Each copy is created on first
 * access, registered with the base class and kept in a field. Getters guard creation with
 * double-checked locking on this object, so each copy is built at most once. Saving copies dirty
 * values into a mutable definition and reports whether it needs saving. Reinitializing pushes
 * values from a new item into only the copies that already exist.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessStateModelHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.IDocument;

/**
 * A processDefinition working copy.
 * Warning: this class is not a public API and is subject to change without notice.
 * Clients must not use it.
 */
public class ProcessDefinitionWorkingCopy extends ProcessItemWorkingCopy implements
		IProcessDefinitionWorkingCopy {

	/**
	 * The property working copy that models the process id of the process definition.
	 */
	private StringWorkingCopy fProcessId;
	
	/**
	 * The property working copy that models the process content path of the process definition.
	 */
	private StringWorkingCopy fProcessContentPath;

	/**
	 * The working copy of the process specification content.
	 */
	private ContentWorkingCopy fProcessSpec;

	/**
	 * The working copy of the process state content.
	 */
	private ContentWorkingCopy fProcessState;

	/**
	 * The property working copy that models the process attachments of the process definition.
	 */
	private ProcessAttachmentsWorkingCopy fProcessAttachments;

	/**
	 * The handle for the state model
	 */
	private ProcessStateModelHandle fStateModelHandle;

	
	/**
	 * Creates a process definition working copy.
	 * @param processDefinition The process definition for this working copy
	 */
	public ProcessDefinitionWorkingCopy(IProcessDefinition processDefinition) {
		super(processDefinition, null);
	}

	public IProcessDefinition getUnderlyingProcessDefinition() {
		// The cast holds because the constructor only accepts an IProcessDefinition and hands it
		// to the base class.
		return (IProcessDefinition)getUnderlyingProcessItem();
	}

	/**
	 * Asynchronously initializes the property working copies.
	 *  
	 * @param updateScope the ids of the properties to initialize. <code>null</code> for all properties.
	 */
	public void asyncInitialize(Collection updateScope) {
		super.asyncInitialize(updateScope);
		// A null scope starts the specification, state and attachments copies at once; the id and
		// content path copies are still built only when their getters run.
		if (updateScope == null) {
			getProcessSpecification();
			getProcessState();
			getProcessAttachments();
		} else {
			// Scope entries are matched as exact strings, and any property not named stays
			// uncreated until its getter is called.
			if (updateScope.contains("processSpecification")) //$NON-NLS-1$
				getProcessSpecification();
			if (updateScope.contains("processState")) //$NON-NLS-1$
				getProcessState();
			if (updateScope.contains("processAttachments")) //$NON-NLS-1$
				getProcessAttachments();
		}
	}

	public IDocument getProcessId() {
		// Once disposed, this getter and the others below return null rather than creating a copy.
		if (isDisposed())
			return null;
		// The unsynchronized check skips the lock once the copy exists. The check inside the lock
		// stops two threads that both saw null from each creating and registering a copy.
		if (fProcessId == null) {
			synchronized (this) {
				if (fProcessId == null) {
					String processId = getUnderlyingProcessDefinition().getProcessId();
					
					// Built directly from the definition's current value, with no asynchronous
					// load, unlike the specification and state copies.
					fProcessId = new StringWorkingCopy(processId);
					addPropertyWorkingCopy(fProcessId);
				}
			}
		}
		return fProcessId == null ? null : fProcessId.getDocument();
	}

	public IDocument getProcessContentPath() {
		if (isDisposed())
			return null;
		if (fProcessContentPath == null) {
			synchronized (this) {
				if (fProcessContentPath == null) {
					String processContentPath = getUnderlyingProcessDefinition().getProcessContentPath();
					
					// The content path gets a FileURLWorkingCopy, which must extend
					// StringWorkingCopy to fit this field.
					fProcessContentPath = new FileURLWorkingCopy(processContentPath);
					addPropertyWorkingCopy(fProcessContentPath);
				}
			}
		}
		return fProcessContentPath == null ? null : fProcessContentPath.getDocument();
	}

	public IDocument getProcessSpecification() {
		if (isDisposed())
			return null;
		if (fProcessSpec == null) {
			synchronized (this) {
				if(fProcessSpec == null) {
					// The copy is registered and its load is started before it is stored in the
					// field. A caller who later passes the outer null check therefore gets a copy
					// whose load is already under way.
					ContentWorkingCopy spec = new ContentWorkingCopy(fCachedTeamRepository, "text/xml", "UTF8"); //$NON-NLS-1$ //$NON-NLS-2$
					addPropertyWorkingCopy(spec);
					IProcessDefinition processDefinition = getUnderlyingProcessDefinition();
					// If the process data has no entry under this key, get yields null and that
					// null is what the copy is updated with.
					IContent content = (IContent)(processDefinition.getProcessData().get("com.ibm.team.internal.process.40.compiled.xml")); //$NON-NLS-1$
					spec.asyncUpdate(content, 1, getUpdateContext(), null);
					fProcessSpec = spec;
				}
			}
		}
		// The document is returned as soon as the update has been started; nothing here waits for
		// the content to arrive.
		return fProcessSpec == null ? null : fProcessSpec.getDocument();		
	}

	public IDocument getProcessState() {
		if (isDisposed())
			return null;
		if (fProcessState == null) {
			synchronized (this) {
				if(fProcessState == null) {
					ContentWorkingCopy state = new ContentWorkingCopy(fCachedTeamRepository, "text/xml", "UTF8"); //$NON-NLS-1$ //$NON-NLS-2$
					addPropertyWorkingCopy(state);
					IProcessDefinition processDefinition = getUnderlyingProcessDefinition();
					// The state copy follows the same pattern as the specification, reading a
					// different key of the process data map.
					IContent content = (IContent)(processDefinition.getProcessData().get("com.ibm.team.internal.process.state.xml")); //$NON-NLS-1$
					state.asyncUpdate(content, 1, getUpdateContext(), null);
					fProcessState = state;
				}
			}
		}
		return fProcessState == null ? null : fProcessState.getDocument();		
	}


	public void resetProcessSpecification() {
		if (isDisposed())
			return;
		// A copy that was never created or is still clean is left alone. Otherwise it reloads from
		// the stored definition, and its dirty flag is cleared before updateDirtyState so the
		// recomputed overall state sees it as clean.
		if (fProcessSpec != null && fProcessSpec.isDirty()) {
			IProcessDefinition processDefinition = getUnderlyingProcessDefinition();
			IContent content = (IContent)(processDefinition.getProcessData().get("com.ibm.team.internal.process.40.compiled.xml")); //$NON-NLS-1$
			fProcessSpec.asyncUpdate(content, 1, getUpdateContext(), null);
			fProcessSpec.setDirty(false);
			updateDirtyState();
		}
	}

	public void resetProcessState() {
		if (isDisposed())
			return;
		if (fProcessState != null && fProcessState.isDirty()) {
			IProcessDefinition processDefinition = getUnderlyingProcessDefinition();
			IContent content = (IContent)(processDefinition.getProcessData().get("com.ibm.team.internal.process.state.xml")); //$NON-NLS-1$
			fProcessState.asyncUpdate(content, 1, getUpdateContext(), null);
			fProcessState.setDirty(false);
			updateDirtyState();
		}
	}

	public IProcessAttachmentsWorkingCopy getProcessAttachments() {
		if (isDisposed())
			return null;
		if (fProcessAttachments == null) {
			synchronized (this) {
				if (fProcessAttachments == null) {
					ProcessAttachmentsWorkingCopy processAttachments = new ProcessAttachmentsWorkingCopy(fCachedTeamRepository);
					addPropertyWorkingCopy(processAttachments);
					processAttachments.asyncUpdate(getUnderlyingProcessDefinition(), 1, getUpdateContext(), null);
					fProcessAttachments = processAttachments;
				}
			}
		}
		// Returns the attachments working copy itself, not a document.
		return fProcessAttachments;
	}

	protected boolean doSavePropertyWorkingCopies(IProcessItem mutableProcessItem, List itemsToSave, IProgressMonitor monitor) throws TeamRepositoryException {
		boolean saveProcessDefinition = false;
		IProcessDefinition mutableProcessDefinition = (IProcessDefinition)mutableProcessItem;

		// The 1000 units are split 600 for attachments, 200 for the specification and 200 for the
		// state. A clean part calls worked for its share, so the total always reaches 1000; for
		// example, if only the state is dirty, 600 + 200 + 200 are reported. Id and path updates
		// use no units.
		monitor.beginTask("", 1000); //$NON-NLS-1$
		try {
			if (fProcessId != null && fProcessId.isDirty()) {
				mutableProcessDefinition.setProcessId(fProcessId.getDocument().get());
				saveProcessDefinition = true;
			}
			
			if (fProcessContentPath != null && fProcessContentPath.isDirty()) {
				mutableProcessDefinition.setProcessContentPath(fProcessContentPath.getDocument().get());
				saveProcessDefinition = true;
			}

			if (fProcessAttachments != null && fProcessAttachments.isDirty()) {
				// Attachment saving may add items to itemsToSave, and the definition is marked for
				// saving only when syncSave returns true.
				if (fProcessAttachments.syncSave(mutableProcessDefinition, itemsToSave, new SubProgressMonitor(monitor, 600)))
					saveProcessDefinition = true;
			} else
				monitor.worked(600);
			if (fProcessSpec != null && fProcessSpec.isDirty()) {
				Map definitionData = mutableProcessDefinition.getProcessData();
				IContent content = fProcessSpec.syncSave(new SubProgressMonitor(monitor, 200));
				// A null saved content removes the key, so the definition does not keep the old
				// specification entry.
				if (content != null)
					definitionData.put("com.ibm.team.internal.process.40.compiled.xml", content); //$NON-NLS-1$
				else
					definitionData.remove("com.ibm.team.internal.process.40.compiled.xml"); //$NON-NLS-1$
				saveProcessDefinition = true;
			} else
				monitor.worked(200);
			if (fProcessState != null && fProcessState.isDirty()) {
				Map definitionData = mutableProcessDefinition.getProcessData();
				IContent content = fProcessState.syncSave(new SubProgressMonitor(monitor, 200));
				if (content != null)
					definitionData.put("com.ibm.team.internal.process.state.xml", content); //$NON-NLS-1$
				else
					definitionData.remove("com.ibm.team.internal.process.state.xml"); //$NON-NLS-1$
				saveProcessDefinition = true;
			} else
				monitor.worked(200);
		} finally {
			// Called in finally so the monitor is closed even when a save throws
			// TeamRepositoryException.
			monitor.done();
		}
		
		// True when the id, path, specification or state was dirty, or when attachment saving
		// returned true.
		return saveProcessDefinition;
	}

	protected void doReinitializeFromProcessItem(IProcessItem processItem, int updateScope) {
		// Properties that were never accessed have no copy here and are skipped.
		if (fProcessId != null) {
			IProcessDefinition processDefinition = (IProcessDefinition)processItem;
			// Id and path updates take no scope, while attachments, specification and state
			// receive the caller's updateScope.
			fProcessId.asyncUpdate(processDefinition.getProcessId(), getUpdateContext());
		}
		
		if (fProcessContentPath != null) {
			IProcessDefinition processDefinition = (IProcessDefinition)processItem;
			fProcessContentPath.asyncUpdate(processDefinition.getProcessContentPath(), getUpdateContext());
		}

		if (fProcessAttachments != null) {
			IProcessDefinition processDefinition = (IProcessDefinition)processItem;
			fProcessAttachments.asyncUpdate(processDefinition, updateScope, getUpdateContext(), null);
		}

		if (fProcessSpec != null) {
			IProcessDefinition processDefinition = (IProcessDefinition)processItem;
			IContent content = (IContent)(processDefinition.getProcessData().get("com.ibm.team.internal.process.40.compiled.xml")); //$NON-NLS-1$
			fProcessSpec.asyncUpdate(content, updateScope, getUpdateContext(), null);
		}

		if (fProcessState != null) {
			IProcessDefinition processDefinition = (IProcessDefinition)processItem;
			IContent content = (IContent)(processDefinition.getProcessData().get("com.ibm.team.internal.process.state.xml")); //$NON-NLS-1$
			fProcessState.asyncUpdate(content, updateScope, getUpdateContext(), null);
		}
	}

	public IProcessStateModelHandle getProcessStateModel() {
        if (isDisposed())
        	return null;
        if (fStateModelHandle == null) {
        	synchronized (this) {
        		if(fStateModelHandle == null) {
					// The handle is given this working copy, and the same instance is returned on
					// later calls until disposal clears it.
					fStateModelHandle = new ProcessStateModelHandle(this);
        		}
        	}
        }
        return fStateModelHandle;
    }

	public void dispose() {
		// Holding the same lock as the getters keeps disposal from interleaving with a getter's
		// creation block. The handle is dropped before the base class disposes the rest.
		synchronized (this) {
			fStateModelHandle = null;
			super.dispose();
		}
	}
}
