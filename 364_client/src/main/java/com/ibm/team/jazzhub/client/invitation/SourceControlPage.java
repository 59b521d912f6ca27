/*
 * Lets the user pick one of the project area's streams and name a new repository workspace for it.
 * update() must be called after createControl and after the wizard's repository and projectArea
 * are set. It runs a cancellable background job that fetches the streams, fills and preselects the
 * table on the UI thread, then gathers the logged-in user's existing workspace names. Selecting a
 * stream sets wizard.stream and proposes a default name, and editing the name sets
 * wizard.repositoryWorkspaceName. Both refresh the wizard buttons, which calls isPageComplete to
 * reject empty or duplicate names. With no streams the page sets wizard.skipSourceControlSetup and
 * disables its inputs.
 */
package com.ibm.team.jazzhub.client.invitation;

import com.ibm.team.jazzhub.client.ui.JazzHubUIPlugin;
import com.ibm.team.jazzhub.client.ui.Messages;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class SourceControlPage extends WizardPage {

	private AcceptJazzHubInvitationWizard wizard;
	private TableViewer streamViewer;
	private Text repoWorkspace;
	/**
	 * Filled by update() and used to reject duplicate names; entries are only added, so names from
	 * earlier update() calls stay.
	 */
	private Set<String> myWorkspaceNames = new HashSet<String>();
	
	protected SourceControlPage(String pageName) {
		super(pageName);
		setTitle(Messages.SourceControlPage_Title);
		setDescription(Messages.SourceControlPage_Description);				
	}

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, true));
		
		setControl(comp);
		
		Label streamLabel = new Label(comp, SWT.NONE);
		streamLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		streamLabel.setText(Messages.SourceControlPage_PickStreamLabel);
		
		streamViewer = new TableViewer(comp);
		streamViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		streamViewer.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public void dispose() {
			}
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			@Override
			public Object[] getElements(Object inputElement) {
				// The input is the array set in update(); any other input shows an empty table.
				if (inputElement instanceof Object[])
					return (Object[])inputElement;
				else
					return new Object[0];
			}
		});
		// Workspaces appear by name; other elements fall back to LabelProvider's default text.
		streamViewer.setLabelProvider(new StandardLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof IWorkspace) 
					return ((IWorkspace)element).getName();
				return super.getText(element);
			}
			
			@Override
			public Image getImage(Object element) {
				return super.getImage(element);
			}
		}, new ElementRemovedNotifierImpl()));
		
		Label repositoryWorkspaceLabel = new Label(comp, SWT.NONE);
		repositoryWorkspaceLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		repositoryWorkspaceLabel.setText(Messages.SourceControlPage_PickRepoWorkspaceLabel);
		
		repoWorkspace = new Text(comp, SWT.BORDER);
		repoWorkspace.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		Label spacer = new Label(comp, SWT.NONE);
		spacer.setText(""); //$NON-NLS-1$
		spacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Link moreInformation = new Link(comp, SWT.NONE);
		moreInformation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		moreInformation.setText(Messages.SourceControlPage_SourceControl_MoreInformation);
		moreInformation.setToolTipText(Messages.SourceControlPage_SourceControl_MoreInformation_hover);
		moreInformation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL("https://galbenia.net/library/article/539#Workspaces")); //$NON-NLS-1$
				} catch (PartInitException e1) {
					JazzHubUIPlugin.getDefault().log(e1);
				} catch (MalformedURLException e1) {
					JazzHubUIPlugin.getDefault().log(e1);
				}
			}
		});
		
		streamViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {				
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				// An empty selection yields null and takes the branch below; with several selected
				// only the first counts.
				wizard.stream = (IWorkspace)selection.getFirstElement();				
				if (wizard.stream == null) {
					setMessage(Messages.SourceControlPage_2, WARNING);  
					// setText fires the modify listener, so the wizard's workspace name becomes ""
					// and the page is incomplete.
					repoWorkspace.setText("");
					getWizard().getContainer().updateButtons();
					return;
				}
				setMessage(null);
				
				// Built first from stream name and user id; replaced by the second template, which
				// adds the local host name, when the host lookup succeeds.
				String defaultWorkspaceName = NLS.bind(Messages.SourceControlPage_RepoWorkspaceNameTemplate, wizard.stream.getName(), wizard.repository.getUserId());
				try {
					defaultWorkspaceName = NLS.bind(Messages.SourceControlPage_RepoWorkspaceNameTemplate2, 
							new Object[]{wizard.stream.getName(), wizard.repository.getUserId(), InetAddress.getLocalHost().getHostName()});
				} catch (UnknownHostException e) {
					// keep the default name without the host name
				}
				repoWorkspace.setText(defaultWorkspaceName);
				getWizard().getContainer().updateButtons();
			}
		});
		
		repoWorkspace.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				// Fires for programmatic setText too, so the wizard field always mirrors the text
				// box.
				wizard.repositoryWorkspaceName = repoWorkspace.getText();
				getWizard().getContainer().updateButtons();
			}
		});

	}
	
	@Override
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);
		wizard = (AcceptJazzHubInvitationWizard)newWizard;
	}

	
	
	/**
	 * Does nothing until the table exists and the repository and project area are set. run(true,
	 * true) forks the job and allows cancelling; repository errors arrive wrapped in
	 * InvocationTargetException.
	 */
	public void update() throws InvocationTargetException, InterruptedException {
		if (streamViewer != null && wizard.repository != null && wizard.projectArea != null) {
			final IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(wizard.repository);
			final List<IWorkspace> streams = new ArrayList<IWorkspace>();
						
			wizard.getContainer().run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// 100 units: 20 marked as done up front plus four child monitors of 20 each.
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					IWorkspaceSearchCriteria projectStreamsCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
					// 1: streams
					projectStreamsCriteria.setKind(1);
					projectStreamsCriteria.getFilterByOwnerOptional().add(wizard.projectArea);

					IWorkspaceSearchCriteria userWorkspacesCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
					// 2: repository workspaces
					userWorkspacesCriteria.setKind(2);
					userWorkspacesCriteria.getFilterByOwnerOptional().add(wizard.repository.loggedInContributor());
					
					progress.worked(20);
					try {
						List<IWorkspaceHandle> streamHandles = workspaceManager.findWorkspaces(projectStreamsCriteria, Integer.MAX_VALUE, progress.newChild(20));
						streams.addAll(wizard.repository.itemManager().fetchCompleteItems(streamHandles, 0, progress.newChild(20)));
						// Widgets may only be touched on the UI thread; syncExec blocks the job
						// until the table is filled.
						wizard.getContainer().getShell().getDisplay().syncExec(new Runnable() {
							@Override
							public void run() {
								streamViewer.setInput(streams.toArray());
								// One stream is selected at once; with several, the one whose UUID
								// equals the invitation's streamId is chosen. setSelection
								// notifies the selection listener, which proposes the default
								// workspace name.
								if (streams.size() == 1) 
									streamViewer.setSelection(new StructuredSelection(streams.iterator().next()));
								else if (streams.size() > 1) {
									for (IWorkspace stream : streams) {
										if (stream.getItemId().getUuidValue().equals(wizard.streamId)) {
											streamViewer.setSelection(new StructuredSelection(stream));
											break;
										}
									}
									// No stream matched, for example when the invitation carried
									// no stream id, so the user must choose.
									if (streamViewer.getSelection().isEmpty()){
										setMessage(Messages.SourceControlPage_2, WARNING);  
									}
								} else if(streams.size() == 0){
									// No streams at all: the wizard is told to skip source control
									// setup and both inputs are disabled.
									wizard.skipSourceControlSetup = true;
									streamViewer.getControl().setEnabled(false);
									repoWorkspace.setEnabled(false);
								}
								getWizard().getContainer().updateButtons(); //isPageComplete() is checked here
							}		
						});
						
						// Fetched after the table is filled, so duplicate checking sees no names
						// until this step finishes.
						List<IWorkspaceHandle> myWorkspaceHandles = workspaceManager.findWorkspaces(userWorkspacesCriteria, Integer.MAX_VALUE, progress.newChild(20));
						List<IWorkspace> myWorkspaces = wizard.repository.itemManager().fetchCompleteItems(myWorkspaceHandles, 0, progress.newChild(20));
						for (IWorkspace workspace : myWorkspaces) {
							myWorkspaceNames.add(workspace.getName());
						}
						
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					}
										
				}			
			});
		}
		
	}
	
	@Override
	public boolean isPageComplete() {
		// Called from updateButtons; in skip mode it shows an info message and always lets the
		// wizard proceed.
		if(wizard.skipSourceControlSetup){
			setMessage(Messages.SourceControlPage_NoSourceControlStreams_msg, INFORMATION);
			return true;
		}
		// validateWorkspaceName sets the page message as a side effect, but only when a stream is
		// selected.
		return (wizard.stream != null) && validateWorkspaceName(wizard.repositoryWorkspaceName) || wizard.skipSourceControlSetup;
	}
	
	/**
	 * Empty names and exact, case-sensitive matches with the user's existing workspaces are
	 * refused with a warning; otherwise the message is cleared.
	 */
	private boolean validateWorkspaceName(String repositoryWorkspaceName) {
		if (repositoryWorkspaceName == null || repositoryWorkspaceName.length() == 0) {
			setMessage(Messages.SourceControlPage_InvalidWorkspaceNameWarning, WARNING);
			return false;
		}
		if (myWorkspaceNames.contains(repositoryWorkspaceName)) {
			setMessage(Messages.SourceControlPage_DuplicateWorkspaceNameWarning, WARNING);
			return false;
		}
		setMessage(null);
		return true;
	}
	

}
