/*
 * Shows one scan result in a form editor, loading its data from the repository that the result
 * handle came from. init records that repository, and createHeaderContents builds the header and
 * toolbar before starting the fetch job. doInitialFetch fills the fields in a fixed order: result,
 * trends, request, stream, then the component map, each step using the one before it. refreshUI
 * pushes the fetched label into the title and part name and refreshes the overview page, which
 * reads the fields through the public getters. The editor is never dirty and saving does nothing.
 */
package com.ibm.team.enterprise.scd.ide.ui.editor;

import com.ibm.team.enterprise.scd.client.ScanResultTrend;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.ide.ui.Activator;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ScanResultEditor extends AbstractScdEditor {
	/**
	 * Upper bound on the number of trend entries requested from queryScanResultTrends.
	 */
	private static final int MAX_SCAN_RESULT_TREND = 10;

	private IScanResult scanResult;
	/**
	 * Keyed by component item ID; each value is a component fetched with only its name property.
	 */
	private Map<UUID, IComponent> componentNameMap;
	private IWorkspace stream;
	private IScanRequest scanRequest;
	private List<ScanResultTrend> trends;
	private ITeamRepository repository;
	private ScanResultGeneralEditorPage overviewPage;
	private IMessageManager messageManager;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		IScanResultHandle scanResultHandle = (IScanResultHandle) input.getAdapter(IScanResultHandle.class);
		// The handle's origin is the repository every later fetch uses through getRepository, so
		// init must run before any fetch.
		repository = (ITeamRepository) scanResultHandle.getOrigin();
	}

	@Override
	protected void createHeaderContents(IManagedForm headerForm) {
		Form form = headerForm.getForm().getForm();
		// The label is bound as an empty string here because the scan result is not loaded yet;
		// refreshUI sets the real label.
		form.setText(NLS.bind(Messages.ScanResultEditor_TITLE, "")); //$NON-NLS-1$
		form.setImage(null);
		FormToolkit toolkit = headerForm.getToolkit();
		contributeToToolbar(form.getToolBarManager());
		messageManager = headerForm.getMessageManager();
		messageManager.setDecorationPosition(SWT.LEFT | SWT.TOP);
		Composite head = ((Form) headerForm.getForm().getForm()).getHead();
		Composite container = toolkit.createComposite(head);
		container.setLayoutData(new FormAttachment());
		container.setLayout(new GridLayout(2, false));
		container.setBackground(null);
		// Started last, so the toolbar and message manager already exist when the job runs.
		runInitialFetchJob();
	}

	@Override
	protected void doInitialFetch(IProgressMonitor monitor) throws TeamRepositoryException {
		// The 100 units are split into five children of 20, one per fetch below.
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IScdClient scdClient = (IScdClient) getRepository().getClientLibrary(IScdClient.class);
		// REFRESH asks the server for current data, so the toolbar refresh shows updated results.
		scanResult = (IScanResult) getRepository().itemManager().fetchCompleteItem(getEditorInput().getScanResult(),
				IItemManager.REFRESH, progress.newChild(20));

		trends = scdClient.queryScanResultTrends(scanResult, MAX_SCAN_RESULT_TREND, progress.newChild(20));
		// A partial fetch loads only the five listed properties; other request getters cannot be
		// used on this object. The scan configuration instance is needed next to reach the stream.
		scanRequest = (IScanRequest) getRepository()
				.itemManager()
				.fetchPartialItem(
						scanResult.getScanRequest(),
						IItemManager.DEFAULT,
						Arrays.asList(IScanRequest.PROPERTY_REQUESTOR, IScanRequest.PROPERTY_CONTINUE_ON_ERROR,
								IScanRequest.PROPERTY_MAX_WAIT_TIME, IScanRequest.PROPERTY_SCAN_CONFIGURATION_INSTANCE,
								IScanRequest.PROPERTY_SCAN_SCOPE), progress.newChild(20));
		// Only the stream name is fetched.
		stream = (IWorkspace) getRepository()
				.itemManager()
				.fetchPartialItem(scanRequest.getScanConfigurationInstance().getStream(), IItemManager.DEFAULT,
						Arrays.asList(IWorkspace.NAME_PROPERTY), progress.newChild(20));
		// Must come after the stream fetch because it reads the stream field.
		initComponentNameMap(progress.newChild(20));
	}

	private void initComponentNameMap(IProgressMonitor monitor) throws TeamRepositoryException {
		// With no stream the map is left untouched, so it stays null if it was never built.
		if (stream != null) {
			// The map is reused across refreshes: re-fetched components overwrite their entries,
			// while entries from earlier fetches stay.
			if (componentNameMap == null) {
				componentNameMap = new HashMap<UUID, IComponent>();
			}
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			// The connection takes half this step's progress and the component fetch the other
			// half.
			IWorkspaceConnection wcConnection = SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(
					stream, progress.newChild(50));

			List<IComponentHandle> componentHandles = wcConnection.getComponents();
			List<IComponent> components = repository
					.itemManager()
					.fetchPartialItems(componentHandles, IItemManager.DEFAULT,
							Collections.singleton(IComponent.NAME_PROPERTY), progress.newChild(50));
			for (IComponent component : components) {
				componentNameMap.put(component.getItemId(), component);
			}
		}
		// Called on both paths so the monitor finishes even when there is no stream.
		monitor.done();
	}

	@Override
	protected void refreshUI() {
		getHeaderForm().getForm().getForm().setText(NLS.bind(Messages.ScanResultEditor_TITLE, scanResult.getLabel()));
		setPartName(scanResult.getLabel());
		overviewPage.refreshPage();
	}

	@Override
	protected void addPages() {
		try {
			overviewPage = new ScanResultGeneralEditorPage(this);
			addPage(overviewPage);
		} catch (PartInitException e) {
			// The error is shown and logged, and the editor opens without the page.
			MessageDialog.openError(getSite().getShell(), Messages.ScanResultEditor_ERROR_TITLE,
					NLS.bind(Messages.ScanResultEditor_ERROR_OPEN, e));
			Activator.log(e);
		}
	}

	private void contributeToToolbar(IToolBarManager toolbarManager) {
		Action refreshAction = new Action(Messages.ScanResultEditor_REFRESH_ACTION_LABEL,
				Activator.getImageDescriptor("/icons/elcl16/refresh.gif")) { //$NON-NLS-1$
			@Override
			public void run() {
				// Refresh reruns the same job used for the first load.
				runInitialFetchJob();
			}
		};
		toolbarManager.add(refreshAction);
		// The true argument forces the toolbar to rebuild so the new action appears.
		toolbarManager.update(true);
	}

	@Override
	public final void doSave(IProgressMonitor monitor) {
	}

	@Override
	public final boolean isDirty() {
		return false;
	}

	@Override
	public ScanResultEditorInput getEditorInput() {
		// Casts on the assumption that the editor was opened with a ScanResultEditorInput.
		return (ScanResultEditorInput) super.getEditorInput();
	}

	public IScanResult getScanResult() {
		return scanResult;
	}

	public Map<UUID, IComponent> getComponentNameMap() {
		return componentNameMap;
	}

	public IScanRequest getScanRequest() {
		return scanRequest;
	}

	public IWorkspace getStream() {
		return stream;
	}

	public List<ScanResultTrend> getTrends() {
		return trends;
	}

	public ITeamRepository getRepository() {
		return repository;
	}
}
