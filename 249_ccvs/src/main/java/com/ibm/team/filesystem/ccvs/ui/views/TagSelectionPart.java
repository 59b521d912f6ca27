/*
 * Provides a dialog part that asks for a CVS tag name and options, then tags each given component
 * in its workspace in a background job. The input holds three parallel lists: each component is
 * paired with the workspace and the ignore-missing flag at the same position. On OK, the widget
 * values are copied, a job runs one CVSTagOperation for each component, and the part closes
 * without waiting for the job. On Cancel, the part only closes.
 */
package com.ibm.team.filesystem.ccvs.ui.views;

import com.ibm.team.filesystem.ccvs.internal.CVSImportMessages;
import com.ibm.team.filesystem.ccvs.operations.CVSTagOperation;
import com.ibm.team.repository.rcp.ui.internal.menus.RadioAction;
import com.ibm.team.repository.rcp.ui.internal.utils.ToolkitUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ButtonBar;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.importz.internal.SyncFileNotFoundException;
import com.ibm.team.scm.client.importz.internal.ui.ImportLoggingHelper;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public final class TagSelectionPart extends AbstractPart {

	
	/**
	 * The three lists are read in step, position by position, so they must line up.
	 */
	public static final class TagSelectionInput {
		List connections;
		List components;
		List ignoreMissing;
		
		public TagSelectionInput(List workspaces, List components, List ignoreMissing) {
			this.connections = workspaces;
			this.components = components;
			this.ignoreMissing = ignoreMissing;
		}
	}

	
	private Button forceMoveButton;
	private Button isBranchButton;
	private Text textBox;
	private WritableValue tagLatest;
	private List workspaces;
	private List components;
	private List ignoreMissing;

	public TagSelectionPart(IControlSite site, TagSelectionInput input) {
		super(site, input);

		workspaces = input.connections;
		components = input.components;
		ignoreMissing = input.ignoreMissing;

		Composite parent = site.getParent();
		WidgetToolkit toolkit = site.getToolkit();

		Composite textboxWrapper = toolkit.createComposite(parent);
		toolkit.createLabel(textboxWrapper, CVSImportMessages.TagSelectionPart_0);
		textBox = toolkit.createText(textboxWrapper, "", SWT.BORDER); //$NON-NLS-1$
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(textboxWrapper);
		
		forceMoveButton = toolkit.createButton(parent, CVSImportMessages.TagSelectionPart_2, SWT.CHECK);
		isBranchButton = toolkit.createButton(parent, CVSImportMessages.TagSelectionPart_3, SWT.CHECK);
		Composite radioWrapper = toolkit.createComposite(parent);
		// Tagging latest is the default, and the two radio actions below write TRUE or FALSE into
		// this value.
		tagLatest = new WritableValue(Boolean.TRUE);
		ToolkitUtil.createButton(toolkit, radioWrapper, new RadioAction(CVSImportMessages.TagSelectionPart_4, Boolean.TRUE, tagLatest));
		ToolkitUtil.createButton(toolkit, radioWrapper, new RadioAction(CVSImportMessages.TagSelectionPart_5, Boolean.FALSE, tagLatest));
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(radioWrapper);
		
		// The button bar reports the chosen value, which is compared by identity to the OKAY and
		// CANCEL values; any other result does nothing.
		new ButtonBar(parent, MessageDialogFactory.getChoicesForType(5), new IPartResult() {

			public void setResult(Object result) {
				if (result == MessageDialogFactory.OKAY.getValue()) {
					doOkay();
				} else if (result == MessageDialogFactory.CANCEL.getValue()) {
					doCancel();
				}
			}
		}, toolkit, false);
		
		GridLayoutFactory.fillDefaults().generateLayout(parent);
		site.getNameable().setName(CVSImportMessages.TagSelectionPart_6);
	}

	protected void doCancel() {
		getControlSite().close();
	}

	/**
	 * The options are copied into finals on the UI thread, because the job runs in the background
	 * and must not read the widgets.
	 */
	protected void doOkay() {
		final String tagName = textBox.getText();
		final boolean forceMove = forceMoveButton.getSelection();
		final boolean isBranch = isBranchButton.getSelection();
		final boolean tagLatest = ((Boolean) this.tagLatest.getValue()).booleanValue();

		Job tagJob = new Job(CVSImportMessages.TagSelectionPart_7) {
			
			protected IStatus run(IProgressMonitor monitor) {
				// One progress tick is used for each workspace, and each tag operation consumes
				// one tick.
				SubMonitor progress = SubMonitor.convert(monitor, CVSImportMessages.TagSelectionPart_8, workspaces.size());
				
				try {
					
					Iterator i = components.iterator();
					Iterator j = workspaces.iterator();
					Iterator k = ignoreMissing.iterator();
					
					// The loop is driven by the components list, so the workspace and flag lists
					// need at least as many entries; a shorter list throws, and the catch below
					// reports the error.
					while(i.hasNext()) {
						IComponentHandle component = (IComponentHandle)i.next();
						IWorkspaceConnection ws = (IWorkspaceConnection)j.next();
						// Only Boolean.TRUE counts as ignoring a missing file; any other value
						// rethrows the missing-file error.
						boolean ignoreMissing = k.next().equals(Boolean.TRUE);
						
						CVSTagOperation op = new CVSTagOperation(ws, component);
						
						try {
							op.doTag(tagName, isBranch, tagLatest, forceMove, progress.newChild(1));
						}
						catch(SyncFileNotFoundException e) {
							if(!ignoreMissing) {
								throw e;
							}
						}
					}
				}
				catch (OperationCanceledException oce) {
					return Status.CANCEL_STATUS;
				}
				catch(Exception e) {
					ImportLoggingHelper.displayError(CVSImportMessages.TagSelectionPart_9, e);
				}
				
				monitor.done();
				
				return Status.OK_STATUS;
			}
			
		};
		
		// Marks the job as user-initiated, so its progress is shown to the user.
		tagJob.setUser(true);
		tagJob.schedule();
		
		// The part closes right away, while the tagging continues in the background.
		this.getControlSite().close();
	}
}
