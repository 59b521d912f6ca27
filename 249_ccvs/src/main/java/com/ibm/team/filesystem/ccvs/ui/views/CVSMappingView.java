/*
 * Provides an editor form in which the user adds a CVS repository mapping to a component's sync
 * state. The constructor reads the workspace and component from the input, builds the fields, and
 * marks a working copy dirty whenever a field changes. When the working copy is saved, save reads
 * the fields on the calling thread and runs a background job. The job loads the existing sync
 * state if there is one, adds the new mapping, and writes the sync state back. The dirty flag is
 * shared between the form and the job, and the job resets it through a UI job.
 */
package com.ibm.team.filesystem.ccvs.ui.views;

import com.ibm.team.filesystem.ccvs.internal.CVSResourceMap;
import com.ibm.team.filesystem.ccvs.internal.CVSSyncFileReader;
import com.ibm.team.filesystem.ccvs.internal.CVSSyncFileWriter;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.AbstractSimpleWorkingCopy;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.workingcopy.SaveConflictException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.internal.ui.ImportLoggingHelper;
import com.ibm.team.scm.common.IComponent;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteResource;
import org.eclipse.team.internal.ccvs.core.ICVSRepositoryLocation;
import org.eclipse.team.internal.ccvs.core.connection.CVSRepositoryLocation;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.progress.UIJob;

public class CVSMappingView extends AbstractPart {

	private WidgetToolkit toolkit;
	private IWorkspaceConnection workspace;
	private IComponent component;
	private Combo method;
	private Text hostText;
	private Text repoRoot;
	private Text repoPath;
	private Text mappedPath;
	
	/**
	 * The site saves the view through this working copy, and the call is routed to the view's own
	 * save.
	 */
	private AbstractSimpleWorkingCopy workingCopy = new AbstractSimpleWorkingCopy("CVS Mapping") {

		public void save(IProgressMonitor progress) throws CoreException, SaveConflictException {
			CVSMappingView.this.save(progress);
		}
		
	};
	
	/**
	 * handleInput must run first, because workspace and component are used to build the part name.
	 */
	public CVSMappingView(IControlSite site, Object input) {
		super(site, input);
		
		handleInput(input);
		
		site.addInput(workingCopy);
		
		toolkit = site.getToolkit();
		
		Form form = toolkit.createForm(site.getParent());

		form.setText("Mapping");
		
		String name = workspace.getName() + " - " + component.getName() + " Mapping";
		site.getNameable().setName(name);

		Composite formComposite = form.getBody();
		
		Composite mainComposite = toolkit.createComposite(formComposite, SWT.NONE);

		toolkit.createLabel(mainComposite, "Method:");
		// The DROP_DOWN style lets the user type a method that is not in the list.
		method = new Combo(mainComposite, SWT.DROP_DOWN|SWT.BORDER);
		method.add("extssh");
		method.add("pserver");
		method.add("ext");
		method.add("pserverssh2");
		method.addModifyListener(listener);
		
		toolkit.createLabel(mainComposite, "Host:");
		hostText = toolkit.createText(mainComposite, "", SWT.SINGLE|SWT.BORDER);
		hostText.addModifyListener(listener);
		
		
		toolkit.createLabel(mainComposite, "Repo root:");
		repoRoot = toolkit.createText(mainComposite, "", SWT.SINGLE|SWT.BORDER);
		repoRoot.addModifyListener(listener);
		
		
		toolkit.createLabel(mainComposite, "Repo path:");
		repoPath = toolkit.createText(mainComposite, "", SWT.SINGLE|SWT.BORDER);
		repoPath.addModifyListener(listener);
		
		toolkit.createLabel(mainComposite, "Mapped path:");
		mappedPath = toolkit.createText(mainComposite, "", SWT.SINGLE|SWT.BORDER);
		mappedPath.addModifyListener(listener);

		GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 0).spacing(LayoutConstants.getSpacing()).generateLayout(mainComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).margins(LayoutConstants.getMargins()).spacing(LayoutConstants.getSpacing()).generateLayout(formComposite);
	
		// The form starts clean, so only the user's own edits mark it dirty.
		setDirty(false);
	}
	
	private void handleInput(Object input) {
		
		// The input must be a ContributorPlaceComponentWrapper; any other type makes the cast
		// throw.
		ContributorPlaceComponentWrapper w = (ContributorPlaceComponentWrapper)input;
		workspace = w.getWorkspaceConnection();
		component = w.getComponent();

	}
	
	/**
	 * As a field initializer, this runs before the constructor body, so the listener already
	 * exists when the constructor attaches it to the fields.
	 */
	private ModifyListener listener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			setDirty(true);	
		}
	};

	private void setDirty(boolean isDirty) {
		workingCopy.makeDirty(isDirty);
	}
	
	/**
	 * Does nothing when the form is clean. Otherwise it builds a location string of the form
	 * ":method:host:root", for example ":pserver:" + host + ":" + root, and resolves the repo path
	 * under it at the default tag.
	 */
	public void save(IProgressMonitor progress) throws CoreException {
		if(!workingCopy.isDirty()) return;
		
		ICVSRepositoryLocation location = CVSRepositoryLocation.fromString(":" + method.getText() + ":" + hostText.getText() + ":" + repoRoot.getText());
		
		final ICVSRemoteResource resource = location.getRemoteFolder(repoPath.getText(), CVSTag.DEFAULT);
		
		// Widget values are read here, on the UI thread, because the job below runs in the
		// background and cannot touch the widgets.
		final String path = mappedPath.getText();
		
		Job job = new Job("Saving sync state...") {

			protected IStatus run(IProgressMonitor monitor) {
				
				// 60 of 100 ticks go to reading the existing sync state, and 40 go to writing it.
				SubMonitor progress = SubMonitor.convert(monitor, "Saving", 100);
				
				try {
					CVSSyncFileReader reader = CVSSyncFileReader.getIfSyncFileExists(workspace, component, progress.newChild(60));
					
					Set committed;
					Map stateRevisionMap;
					CVSResourceMap resourceMap;
					Map latestRevisionsMap;
					Map statePathMap;
					// With no sync file, the new state holds only this one mapping and empty sets
					// and maps.
					if(reader == null) {
						committed = Collections.EMPTY_SET;
						stateRevisionMap = Collections.EMPTY_MAP;
						resourceMap = new CVSResourceMap(new ICVSRemoteResource[] {resource}, new String[] {path});
						latestRevisionsMap = Collections.EMPTY_MAP;
						statePathMap = Collections.EMPTY_MAP;
					}
					else {
						committed = reader.getCommittedChangeSets();
						stateRevisionMap = reader.getStateRevisionMap();
						resourceMap = reader.getCVSResourceMap();
						// A non-null result names the clash: a leading "R" marks a conflicting
						// resource, otherwise it is a path, and the rest of the string is the
						// existing entry.
						String conflict = resourceMap.addMapping(resource, path);
						if(conflict != null) {
							String message;
							if(conflict.startsWith("R")) {
								message = "The specified resource conflicts with existing resource " + conflict.substring(1);
							}
							else {
								message = "The specified path conflicts with existing path " + conflict.substring(1);
							}
							
							ImportLoggingHelper.displayError("Error adding mapping", message);
							// The job returns OK after showing the error, and the view is not
							// marked dirty again on this path.
							return Status.OK_STATUS;
						}
						latestRevisionsMap = reader.getLatestRevisionsMap();
						statePathMap = reader.getStatePathMap();
					}  

					// The final flag is true only when the existing state already has committed
					// change sets.
					CVSSyncFileWriter writer = new CVSSyncFileWriter(workspace, component, committed, stateRevisionMap, resourceMap, latestRevisionsMap, statePathMap, !committed.isEmpty());
					writer.write(progress.newChild(40));
				}
				catch(OperationCanceledException e) {
					// The view is marked dirty again so the user can retry the save after a cancel
					// or a failure.
					setDirty(true);
					return Status.CANCEL_STATUS;
				}
				catch(Exception e) {
					setDirty(true);
					ImportLoggingHelper.displayError("Failed to update sync state file", e);
					return Status.OK_STATUS;
				}
				
				
				monitor.done();

				return Status.OK_STATUS;
			}
			
			// The view's dirty state is set through a UIJob, so the working copy is changed on the
			// UI thread and not on the job's thread.
			private void setDirty(final boolean isDirty) {
				UIJob job = new UIJob("") {

					public IStatus runInUIThread(IProgressMonitor monitor) {
						CVSMappingView.this.setDirty(isDirty);
						return Status.OK_STATUS;
					}};
				
				job.schedule();
			}
		};
		
		job.schedule();
		
		// The dirty flag is cleared as soon as the job is scheduled, before the write finishes;
		// the failure paths above set it again later.
		setDirty(false);
	}
}
