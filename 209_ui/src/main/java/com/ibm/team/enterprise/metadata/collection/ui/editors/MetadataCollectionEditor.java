/*
 * Opens and edits a source file's metadata collection as a multi-page form, with one tab for each
 * namespace URI of its transport properties. init accepts a plain workspace file, the editor's own
 * metadata input, or a transport file input. It stores the collection and repository and loads the
 * repository's metadata scanners keyed by namespace. createPages groups the properties by
 * namespace into sortedMetadata and builds the tabs that refresh, new-namespace and
 * delete-namespace then rebuild or adjust. doSave collects every collection page's properties into
 * a new transport file, writes it to the workspace file or to the repository item, and registers
 * user-added properties as query attributes.
 */
package com.ibm.team.enterprise.metadata.collection.ui.editors;

import com.ibm.team.enterprise.common.ui.TransportFileEditorInput;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.collection.ui.MetadataCollectionUIPlugin;
import com.ibm.team.enterprise.metadata.collection.ui.nls.Messages;
import com.ibm.team.enterprise.metadata.collection.ui.utils.MetadataCollectionUIUtils;
import com.ibm.team.enterprise.metadata.collection.ui.utils.NamespaceCollectionComparator;
import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.client.MetadataQueryClientUtil;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.client.IMetadataScannerClientLibrary;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.ui.editor.TeamFormEditor;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.IProgressService;

public class MetadataCollectionEditor extends TeamFormEditor {	
	/**
	 * Set only while pageChange fills in the namespace text, so the modify listener can tell a
	 * programmatic update from a user edit.
	 */
	boolean isPageChanging = false;
	/**
	 * When true, addPages shows a single EmptyCollectionPage instead of namespace tabs; init sets
	 * it from the input's failure message and openErrorDialog sets it after a failed save.
	 */
	boolean errorOccurred = false;
	/**
	 * Keeps isDirty true until the first doSave, so a collection with no stored properties can
	 * still be saved.
	 */
	boolean isNewMetadata = false;
	private TransportFile metadataCollection;
	private Map<String, List<TransportProperty>> sortedMetadata;
	private Map<String, IFileMetadataScanner> scannerMap;
	private ITeamRepository repo;
	private IFile file; //used only when editor used as independent file editor
	private TransportFileEditorInput tFileInput; //used only when editor is opened on a transport file
	/**
	 * Nesting count for setBusy; the header only changes its busy state when the count moves
	 * between 0 and 1.
	 */
	protected int fBusyCount;
	private boolean fIsDisposed= false;
	
	// Header form members
	protected IMessageManager fMessageManager;
	
	// Various actions we can take
	private SaveEditorAction fSaveAction;
	private RefreshEditorAction fRefreshAction;
	private NewNamespaceAction fNewNSAction;
	private DeleteNamespaceAction fDeleteNSAction;
	private Text fNamespaceText;
	
	/**
	 * Namespace pages built by initializePages in sorted namespace order, extended by one each
	 * time createNewNamespace runs.
	 */
	private NamespaceCollectionPage[] nsPage;
	private Shell parent;
	private String errorTitleMessage = Messages.MetadataCollectionEditor_ERROR_GENERAL_TITLE;
	private String errorDescriptionMessage = Messages.MetadataCollectionEditor_ERROR_GENERAL_DESCRIPTION;
	
	/**
	 * A plain FileEditorInput is first wrapped into a MetadataCollectionEditorInput. Collection,
	 * repository and flags then come from whichever of the two supported input kinds is given, and
	 * the scanner map is loaded last because it needs the repository.
	 */
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		
		IProgressService ps = PlatformUI.getWorkbench().getProgressService();			

		//Supports collection editor opened directly on a workspace file
		if(!(input instanceof MetadataCollectionEditorInput) && input instanceof FileEditorInput) {
			file = ((FileEditorInput)input).getFile();
			try {

				// busyCursorWhile passes a progress monitor to the input constructor, which reads
				// the file's metadata; either failure stops the editor from opening with a generic
				// message.
				ps.busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						setInput(new MetadataCollectionEditorInput(file, monitor));
					}
				});

			} catch (InvocationTargetException e1) {
				throw new PartInitException(Messages.MetadataCollectionEditor_ERROR_UNKNOWN); 

			} catch (InterruptedException e1) {
				throw new PartInitException(Messages.MetadataCollectionEditor_ERROR_UNKNOWN); 
			}
		}
		
		//Supports collection editor used in standard Eclipse Editor mode
		if(input instanceof MetadataCollectionEditorInput) {
			MetadataCollectionEditorInput metadataInput= (MetadataCollectionEditorInput) input;
						
			TransportFile metadataFile= metadataInput.getMetadataCollection();
			
			// Keeps a file set by the wrapping step above; otherwise takes whatever file the input
			// carries.
			if(file == null)
				this.file = metadataInput.getFile();
			//Editor setup might have failed.
			if(metadataFile == null) {
				// A missing collection aborts opening. A collection that loads but comes with a
				// failure message still opens, but errorOccurred then makes addPages show only the
				// empty page.
				throw new PartInitException(metadataInput.getInputFailureMessage());
			} else {
				super.init(site, input);
				setMetadataCollection(metadataFile);
				repo = ((MetadataCollectionEditorInput)input).getTeamRepository();
				// The new-metadata flag is read straight from the input's field and makes the
				// editor dirty from the start.
				isNewMetadata = metadataInput.isNewMetadata;
				
				if(metadataInput.getInputFailureMessage() == null) {
					errorOccurred = false;
				} else {
					errorOccurred = true;
				}
			}
		//Supports collection editor opened on a transport file
		} else if (input instanceof TransportFileEditorInput) {
			// From here on tFileInput is the save and refresh target, because file stays null on
			// this path.
			tFileInput = (TransportFileEditorInput) input;
			TransportFile metadata = tFileInput.getTransportFile();
			if (metadata == null) {
				throw new PartInitException(Messages.MetadataCollectionEditor_ERROR_UNKNOWN);
			} else {
				super.init(site, input);
				setMetadataCollection(metadata);
				repo = ((TransportFileEditorInput)input).getTeamRepository();
				isNewMetadata = false;

			}
			
			try {
				// Only runs a repository fetch when the input has no component name; failures are
				// logged rather than rethrown, so the editor still opens and initializePages adds
				// no componentName property.
				ps.busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// Fetch the component name if the input does not provide it
						if (tFileInput.getComponentName().isEmpty()) {
							try {
								String componentUuidValue = tFileInput.getComponentId();
								// The component id string is parsed into a UUID, and the handle
								// has no state id, so the fetch below returns the current state
								// with only the name property.
								IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentUuidValue), null);
								IComponent component = (IComponent) tFileInput.getTeamRepository().itemManager().fetchPartialItem(componentHandle, 0, Arrays.asList(new String[] { IComponent.NAME_PROPERTY }), monitor);
								tFileInput.setComponentName(component.getName());
							} catch (TeamRepositoryException e) {
								throw new InvocationTargetException(e);
							}

						}
					}
				});
			} catch (Exception e1) {
				MetadataCollectionUIPlugin.log(e1);
			}

		}
		
		try {

			// Runs for every input kind; repo must already be set, which both input branches above
			// do after super.init.
			ps.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					initializeScannerMap();
				}
			});

		} catch (InvocationTargetException e1) {
			throw new PartInitException(Messages.MetadataCollectionEditor_ERROR_UNKNOWN); 

		} catch (InterruptedException e1) {
			throw new PartInitException(Messages.MetadataCollectionEditor_ERROR_UNKNOWN); 
		}
	}
	
	/**
	 * Fills the map only while it is empty, so repeated calls do not query the repository again. A
	 * repository failure leaves the map empty, so tabs fall back to generic titles and every
	 * namespace stays editable. Scanners sharing a namespace overwrite each other, and the last
	 * one wins.
	 */
	private void initializeScannerMap() {
		if(scannerMap == null) {
			scannerMap= new HashMap<String, IFileMetadataScanner>();
		}
		if(scannerMap.isEmpty()) {
			IMetadataScannerClientLibrary scannerLibrary= (IMetadataScannerClientLibrary) repo.getClientLibrary(IMetadataScannerClientLibrary.class);
			IFileMetadataScanner[] metadataScanners;
			try {
				metadataScanners= scannerLibrary.getAllMetadataScanners();
			} catch (TeamRepositoryException e) {
				metadataScanners= null;
			}
			if(metadataScanners != null && metadataScanners.length > 0) {
				for(IFileMetadataScanner scanner : metadataScanners) {
					scannerMap.put(scanner.getNamespace(), scanner);
				}
			}
		}
	}
	
	private void openErrorDialog(IStatus errorStatus) {
		// The dialog shows error, warning and info children of the status and blocks until closed.
		final ErrorDialog dialog = new ErrorDialog(parent, errorTitleMessage, errorDescriptionMessage, errorStatus, IStatus.ERROR | IStatus.WARNING | IStatus.INFO);
		dialog.setBlockOnOpen(true);
		// Off the UI thread there is no current display, so the dialog is posted to the default
		// display and the caller returns before it appears; errorOccurred is set in both cases.
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					dialog.open();
				}
			});
		} else {
			dialog.open();
		}
		errorOccurred = true;
	}

	protected void createPages() {
		addPages();		
	}

	/**
	 * Called on creation and again by refreshMetadataCollection after it resets errorOccurred. A
	 * PartInitException is printed and the pages after the failing one are not added.
	 */
	protected void addPages() {
		try {
			if(!errorOccurred) {
				initializePages();
				for(NamespaceCollectionPage page : nsPage) {
					addPage(page);
				}
			} else {
				addPage(new EmptyCollectionPage(this));
			}
		} catch (PartInitException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * The scanner map is read before super.pageChange switches tabs; isPageChanging surrounds the
	 * text update so it neither marks the page dirty nor re-validates.
	 */
	protected void pageChange(int newPageIndex) {
		Map<String, IFileMetadataScanner> sMap= getScannerMap();
		isPageChanging = true;
		super.pageChange(newPageIndex);
		IFormPage currentPage = getActivePageInstance();
		if(currentPage != null && currentPage instanceof NamespaceCollectionPage) {
			String ns = ((NamespaceCollectionPage) currentPage).getNamespace();
			fNamespaceText.setText(ns);			
			// The dependency tab (recognised by its title) and any namespace a scanner owns cannot
			// be renamed or deleted. A tab the user created with a new namespace enables both the
			// text field and the delete action.
			boolean enabledState = currentPage.getTitle().equalsIgnoreCase(Messages.MetadataCollectionEditor_TITLE) || sMap.containsKey(ns);
			this.fNamespaceText.setEnabled(!enabledState);
			this.fDeleteNSAction.setEnabled(!enabledState);
		}
		isPageChanging = false;
		
	}
	
	private Map<String, IFileMetadataScanner> getScannerMap() {
		return scannerMap;
	}

	/**
	 * Properties of the scm namespace get no tab of their own. They are handed to the dependency
	 * tab as default metadata, together with a synthetic componentName property when the input
	 * knows the component name. Every other namespace gets one tab in comparator order.
	 */
	private void initializePages() {
		sortedMetadata = sortFileMetadata(metadataCollection);
		List<TransportProperty> defaultMetadata = new ArrayList<TransportProperty>();
		
		List<TransportProperty> scmMetadata = sortedMetadata.get("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/"); //$NON-NLS-1$
		if(scmMetadata != null && !scmMetadata.isEmpty()) {
			defaultMetadata.addAll(scmMetadata);
			// Stays empty for any other input kind, and then no componentName property is added.
			String componentName = "";
			if (this.getEditorInput() instanceof MetadataCollectionEditorInput)
			{
				componentName = ((MetadataCollectionEditorInput)this.getEditorInput()).getComponentName();
			} else if (this.getEditorInput() instanceof TransportFileEditorInput) {
				componentName = ((TransportFileEditorInput)this.getEditorInput()).getComponentName();
			}
			
			if (!componentName.isEmpty()){
				defaultMetadata.add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "componentName", new TransportPropertyValue(componentName)));  //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		
		Object[] namespaces = null;
		// keySet is a live view of the HashMap, so removing the scm key here also drops it from
		// sortedMetadata; its properties survive only in scmMetadata and defaultMetadata.
		Set<String> namespaceSet = sortedMetadata.keySet();
		namespaceSet.remove("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/"); //$NON-NLS-1$
		List<String> namespaceList= new ArrayList<String>();
		namespaceList.addAll(namespaceSet);
		Collections.sort(namespaceList, new NamespaceCollectionComparator());
		namespaces = namespaceList.toArray();
		
		int numPages = namespaces.length;
		nsPage = new NamespaceCollectionPage[numPages];
		for (int i = 0; i < numPages; i++) {
			String currNamespace = (String) namespaces[i];
			List<TransportProperty> currPropertyList = sortedMetadata.get(currNamespace);
			if(!currNamespace.equalsIgnoreCase("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/")) { //$NON-NLS-1$
				String nsPrefix;
				if(currNamespace.equalsIgnoreCase("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/")) { //$NON-NLS-1$
						nsPrefix = Messages.MetadataCollectionEditor_TITLE;
				} else {
					String scannerPrefix = null;
					Map<String, IFileMetadataScanner> sMap= getScannerMap();
					IFileMetadataScanner currScanner= sMap != null? sMap.get(currNamespace) : null;
					if(currScanner != null) {
						scannerPrefix= currScanner.getLabel();
					}
					// Tab title rule: the dependency namespace uses the editor title, a
					// scanner-owned namespace uses the scanner label, and anything else uses the
					// general title plus its index. For example, an unknown third namespace at
					// index 2 gets the general title followed by 2.
					nsPrefix= (scannerPrefix != null)? scannerPrefix : Messages.MetadataCollectionEditor_TABTITLE_GENERAL + i;
				}
				// Only the dependency tab receives the scm defaults; every other tab gets null.
				nsPage[i] = new NamespaceCollectionPage(this, nsPrefix, currNamespace, currPropertyList, 
						(currNamespace.equalsIgnoreCase("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/")) ? defaultMetadata : null); //$NON-NLS-1$
			}
		}
		
		// With no namespaces left after removing scm (no properties, or only scm ones), a single
		// empty dependency tab is created so the defaults are still shown and the user has a page
		// to edit.
		if(numPages == 0) {
			nsPage = new NamespaceCollectionPage[1];
			nsPage[0] = new NamespaceCollectionPage(this, Messages.MetadataCollectionEditor_TITLE, "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", new ArrayList<TransportProperty>(), //$NON-NLS-1$
					defaultMetadata);
		}
		
		// The part name becomes the value of a fileName property; if there are several, the last
		// one wins.
		if (scmMetadata != null){
			for (TransportProperty property : scmMetadata){
				if (property.getLocalName().equalsIgnoreCase("fileName")){ //$NON-NLS-1$
					String fileName = property.getValue().getStringValue();
					setPartName(fileName);
				}
			}
		}

		// If the metadata is new (there were no properties in the source file)
		// then we mark the first tab as dirty because it should be saved and
		// the flag should be cleared on doSave() so this will only be on the
		// first save.
		if(isNewMetadata && nsPage.length > 0)
			nsPage[0].setDirty(true);

	}
	
	/**
	 * Buckets the properties by namespace and keeps their original order inside each list. The
	 * HashMap has no key order, which is why initializePages sorts the keys itself.
	 */
	private Map<String, List<TransportProperty>> sortFileMetadata(TransportFile metadata) {
		List<TransportProperty> rawList = metadata.getProperties();
		HashMap<String, List<TransportProperty>> returnMap = new HashMap<String, List<TransportProperty>>();
		
		for(TransportProperty currProperty : rawList) {
			String currNamespace = currProperty.getNamespace();
			if (returnMap.containsKey(currNamespace)) {
				returnMap.get(currNamespace).add(currProperty);
			} else {
				List<TransportProperty> newList = new ArrayList<TransportProperty>();
				newList.add(currProperty);
				returnMap.put(currNamespace, newList);
			}
		}
		
		return returnMap;
	}

	/**
	 * Starts from a fresh transport file rather than the loaded collection, so what is written
	 * consists of the workspace file's base metadata (built with false) or an empty file. For a
	 * transport input that file is named by the source file resource prefix plus the slug of the
	 * file item id. Every collection page's current properties are then appended to it.
	 */
	public void doSave(IProgressMonitor monitor) {
		IFormPage formPage = null;
		
		try {
			TransportFile metadata = null;
			if (file != null) {
				//Independent Metadata Collection Editor support
				metadata = MetadataCollectionUIUtils.createSourceFileMetadata(file, false);
			} else {
				//Editor input is a TransportFileEditorInput
				String itemSlug = MetadataCollectionUIUtils.getSlug(tFileInput.getFileItemId());
				String fileResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + itemSlug; //$NON-NLS-1$
				metadata = new TransportFile(fileResourceURI);
			}
			
			if (pages != null) {
				Iterator<IFormPage> iter = pages.iterator();
				while (iter.hasNext()) {
					formPage = (IFormPage)iter.next();
					if(formPage instanceof CommonCollectionPage) {
						// Only the active page receives the namespace text, so an edited namespace
						// is applied to that page alone.
						if(this.getActivePageInstance() == formPage) {
							((CommonCollectionPage) formPage).doSave(fNamespaceText.getText(), monitor);						
						} else {
							formPage.doSave(monitor);
						}
						
						List<TransportProperty> pageList = ((CommonCollectionPage)formPage).getPageProperties();
						
						if(pageList != null) 
							metadata.getProperties().addAll(pageList);
					}
					
					// Dirty flags are cleared before the write; if the write fails, the catch
					// marks one page dirty again.
					if(formPage instanceof NamespaceCollectionPage) {
						((NamespaceCollectionPage)formPage).setDirty(false);
					}
				}	
			}

			if (file != null) {
				//Independent Metadata Collection Editor support
				MetadataCollectionUIUtils.setSourceFileMetadata(file, metadata, new NullProgressMonitor());
			} else {
				//Editor input is a TransportFileEditorInput
				MetadataCollectionUIUtils.setSourceFileMetadata(repo, tFileInput.getStreamId(), tFileInput.getComponentId(), tFileInput.getFileItemId(), metadata , new NullProgressMonitor());
			}
			
			// Runs only after the metadata has been written, so a failure here still reports an
			// error although the file was already updated.
			saveProperties4Query(metadata, monitor);
			
		} catch (TeamRepositoryException e) {
			// formPage is whatever page the loop reached last, usually the final page, and it is
			// re-marked dirty so the editor still shows unsaved changes.
			openErrorDialog(new Status(IStatus.ERROR, MetadataCollectionUIPlugin.getUniqueIdentifier(), e.getLocalizedMessage()));
			if(formPage != null && formPage instanceof NamespaceCollectionPage)
				((NamespaceCollectionPage)formPage).setDirty(true);
		} finally {
			// Clear the new metadata flag and refresh the dirty state
			isNewMetadata = false;
			// Fired on success and failure alike; DirtyPropertyListener uses it to refresh the
			// save action's enabled state.
			fireDirtyPropertyChangeEvent();
		}

	}

	public void doSaveAs() {
		// Do nothing
	}

	/**
	 * Save As is not offered; doSaveAs does nothing.
	 */
	public boolean isSaveAsAllowed(){
		return false;
	}
	
	public TransportFile getMetadataCollection() {
		return metadataCollection;
	}

	public void setMetadataCollection(TransportFile metadataCollection) {
		this.metadataCollection = metadataCollection;
	}

	/**
	 * Actions are added to the toolbar in the order new, delete, refresh, save. The dirty listener
	 * is registered after the save action exists, because the listener calls it. The message
	 * manager then places its decorations at the top left.
	 */
	protected void createHeaderContents(IManagedForm headerForm) {
		// Create the default header
		Form form = headerForm.getForm().getForm();
		form.setText(Messages.MetadataCollectionEditor_FORMTITLE);
		IToolBarManager toolBarManager = form.getToolBarManager();

		fNewNSAction = new NewNamespaceAction(this, form.getShell());
		toolBarManager.add(fNewNSAction);
		
		fDeleteNSAction = new DeleteNamespaceAction(this, form.getShell());
		toolBarManager.add(fDeleteNSAction);
		
		fRefreshAction = new RefreshEditorAction(this, form.getShell());
		toolBarManager.add(fRefreshAction);
		
		
		fSaveAction = new SaveEditorAction(this);
		toolBarManager.add(fSaveAction);
		
		form.updateToolBar();
		
		addPropertyListener(new DirtyPropertyListener());
		
		// Create the message manager
		fMessageManager = headerForm.getMessageManager();
		fMessageManager.setDecorationPosition(SWT.LEFT|SWT.TOP);
		
		// Create the second row of the header
		createHeaderSecondRow(headerForm);
	}
	
	private void createHeaderSecondRow(final IManagedForm headerForm) {
		FormToolkit toolkit = getToolkit();
		Composite head = headerForm.getForm().getForm().getHead();
		Composite headClient = new Composite(head, SWT.NONE);
		// Two columns: a label, then a text field that fills the rest of the header width.
		final GridLayout layout = new GridLayout(2, false);
		headClient.setLayout(layout);
		GridData gridData = new GridData();
		headClient.setLayoutData(gridData);
		final Label label = toolkit.createLabel(headClient, Messages.MetadataCollectionEditor_LABEL_NAMESPACE);
		label.setBackground(null);
		fNamespaceText = toolkit.createText(headClient, "");
		fNamespaceText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fNamespaceText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event){
				// User edits mark the active namespace page dirty and then validate the value. It
				// must end in a slash, and then it must parse as an absolute URI with a scheme.
				// For example, "abc:def/" passes, "def/" gets the absolute-URI error, and
				// "abc:def" gets the slash error.
				if(!isPageChanging) {
					IFormPage page = getActivePageInstance();
					
					if(page != null && page instanceof NamespaceCollectionPage)
						((NamespaceCollectionPage)page).setDirty(true);
					
					ScrolledForm headForm = headerForm.getForm();
					String namespaceValue = fNamespaceText.getText();
					if(namespaceValue.isEmpty() || namespaceValue.charAt(namespaceValue.length()-1) != '/') {
						headForm.setMessage(Messages.MetadataCollectionEditor_ERROR_NAMESPACE_SLASH, IMessageProvider.ERROR);
					} else {
						try {
							URI namespaceURI = new URI(namespaceValue);
							if(!namespaceURI.isAbsolute()) {
								headForm.setMessage(Messages.MetadataCollectionEditor_ERROR_NAMESPACE_ABSOLUTE, IMessageProvider.ERROR);
							} else {
								headForm.setMessage(null, IMessageProvider.NONE);
							}
						} catch (URISyntaxException e) {
							headForm.setMessage(null, IMessageProvider.NONE);
						}
					}
				}
			}
		});
		headerForm.getForm().setHeadClient(headClient);
	}
	
	/**
	 * Re-evaluates the save action whenever an editor part reports a dirty-state change; other
	 * property ids are ignored.
	 */
	protected class DirtyPropertyListener implements IPropertyListener {
		public void propertyChanged(Object source, int propertyId) {
			if(source instanceof IEditorPart) {
				if(propertyId == IEditorPart.PROP_DIRTY) {
					getSaveEditorAction().updateEnabledState();
				}
			}
		}		
	}
	
	/**
	 * Used by doSave and refreshMetadataCollection to publish the current dirty state.
	 */
	public void fireDirtyPropertyChangeEvent() {
		this.firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	
	protected SaveEditorAction getSaveEditorAction() {
		return fSaveAction;
	}
	
	protected RefreshEditorAction getRefreshEditorAction() {
		return fRefreshAction;
	}
	
	protected NewNamespaceAction getNewEditorAction() {
		return fNewNSAction;
	}
	
	protected DeleteNamespaceAction getDeleteEditorAction() {
		return fDeleteNSAction;
	}
	
	/**
	 * Mark the editor busy or not busy based on the given flag.
	 * This method takes care of keeping the busy count for the entire editor
	 * based on the input provided.
	 *
	 * @param isBusy
	 *            <code>true</code> if the editor is busy, <code>false</code>
	 *            otherwise
	 */
	protected void setBusy(boolean isBusy) {
		// After dispose the count and header are left alone, but the save and refresh actions
		// below are still updated. Example: two setBusy(true) calls and one setBusy(false) leave
		// the count at 1 with the header still busy.
		if (!isDisposed()) {
			if (fBusyCount == 0 && isBusy) {
				getHeaderForm().getForm().setBusy(true);
			} else if (fBusyCount == 1 && !isBusy) {
				getHeaderForm().getForm().setBusy(false);
			}
			if (isBusy) {
				fBusyCount++;
			} else if (fBusyCount > 0) {
				// The count never drops below zero, so extra setBusy(false) calls do no harm.
				fBusyCount--;
			}
		}
		
		// Update the enabled state for the actions
		getSaveEditorAction().updateEnabledState();
		getRefreshEditorAction().updateEnabledState();
		
	}
	
	/**
	 * Return <code>true</code> if the editor is busy, that is when the
	 * busy count is > 0.
	 *
	 * @return <code>true</code> if the editor is busy.
	 */

	protected boolean isBusy() {
		if (fBusyCount > 0) {
			return true;
		}
		return false;
	}
	
	protected boolean isDisposed(){
		return fIsDisposed;
	}
	
	public void dispose(){
		// Set before super.dispose so setBusy calls made during disposal skip the header form.
		fIsDisposed= true;
		super.dispose();
	}

	/**
	 * Rebuilds the editor from stored metadata. Pages are removed, errorOccurred is reset, the
	 * collection is re-read from the workspace file or the repository item, tabs are rebuilt, and
	 * each namespace page is refreshed and reflowed before the first tab is reactivated. Unsaved
	 * page edits are discarded.
	 */
	public void refreshMetadataCollection() {
		//Remove all current pages
		removePages();
		nsPage = null;
		errorOccurred = false;
		
		//Reload metadata of the file
		try {
			TransportFile metadata = null;
			if (file != null) {
				//Independent Metadata Collection Editor support
				metadata = MetadataCollectionUIUtils.getSourceFileMetadata(file, new NullProgressMonitor());
			} else {
				//Editor input is a TransportFileEditorInput
				metadata = MetadataCollectionUIUtils.getSourceFileMetadata(repo, tFileInput.getStreamId(), tFileInput.getComponentId(), tFileInput.getFileItemId(), new NullProgressMonitor());
			}
			setMetadataCollection(metadata);
		} catch (TeamRepositoryException e) {
			// If reading fails, the stack trace is printed and the previous collection stays, so
			// the tabs are rebuilt from the old data.
			e.printStackTrace();
		}
		
		//Add all pages back and populate them
		addPages();		
		if (pages != null) {
			Iterator iter = pages.iterator();
			while (iter.hasNext()) {
				Object currPage = iter.next();
				if(currPage instanceof NamespaceCollectionPage) {
					NamespaceCollectionPage editorPage = (NamespaceCollectionPage)currPage;
					editorPage.refresh();
					IManagedForm managedForm = editorPage.getManagedForm();
					if (managedForm != null) {
						managedForm.reflow(true);
					}
				}
			}
			this.getHeaderForm().getForm().reflow(true);
			// Refreshed pages may have changed their dirty state, so listeners and the save action
			// are told.
			fireDirtyPropertyChangeEvent();
		}
		//restore the editor focus to the first page of namespaces
		setActivePage(0);
	}
	
	/**
	 * Deletes every tab whose namespace matches the header text, ignoring case, and removes the
	 * namespace from sortedMetadata. The loop runs from the last page backwards so each removal
	 * leaves the indices of pages not yet visited unchanged; for example, deleting index 1 of
	 * three pages does not shift index 0. The tab that becomes active is then marked dirty so the
	 * deletion gets saved.
	 */
	public void deleteCurrentNamespace() {
		String currentNamespace = fNamespaceText.getText();
		if(pages != null) {
			Object[] pageArray = pages.toArray();
			for(int i=pageArray.length-1; i>=0; i--) {
				if(((NamespaceCollectionPage)pageArray[i]).getNamespace().equalsIgnoreCase(currentNamespace)) {
					removePage(i);
				}		
			}		
		}
		sortedMetadata.remove(currentNamespace);
		((NamespaceCollectionPage)getActivePageInstance()).setDirty(true);
	}
	
	/**
	 * Registers an empty property list for the namespace, grows nsPage by one and adds a tab
	 * titled with the tab title plus the previous page count. For example, with 3 tabs the new one
	 * is index 3 with 3 appended to its title.
	 */
	public void createNewNamespace(String newNamespace) {
		sortedMetadata.put(newNamespace, new ArrayList<TransportProperty>());
		
		int originalPageNums = nsPage.length;
		NamespaceCollectionPage[] newPageArray = new NamespaceCollectionPage[originalPageNums+1];
		System.arraycopy(nsPage, 0, newPageArray, 0, originalPageNums);
		
		NamespaceCollectionPage newPage = new NamespaceCollectionPage(this, Messages.MetadataCollectionEditor_TABTITLE + originalPageNums, newNamespace, new ArrayList<TransportProperty>(), null);
		newPageArray[originalPageNums] = newPage;
		try {
			addPage(newPage);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		nsPage = newPageArray;
		setActivePage(originalPageNums);
		// This setText runs after pageChange has finished, so the modify listener validates the
		// new namespace and marks the page dirty; setDirty below repeats that.
		fNamespaceText.setText(newNamespace);
		newPage.setDirty(true);
	}
	
	public Map<String, List<TransportProperty>> getSortedMetadata() {
		return sortedMetadata;
	}
	
	@Override
	protected Composite createPageContainer(Composite parent) {
		// Attaches the file editor's context help id to the page container before the superclass
		// builds it.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.editor");

		return super.createPageContainer(parent);
	}
	
	/**
	 * Registers only the user-added properties, converted with the repository URI, as custom
	 * attributes for metadata queries. It returns early when there is no repository or no
	 * properties. Properties that convert to null are skipped, and nothing is sent when none
	 * remain.
	 */
	private void saveProperties4Query(TransportFile transportFile, IProgressMonitor monitor) throws TeamRepositoryException {
	
		if(repo == null || transportFile == null || transportFile.getProperties().size() == 0)
			return;
		
		List<IAttribute> attributes = new ArrayList<IAttribute>();
		List<TransportProperty> properties = transportFile.getProperties();
		for(TransportProperty property : properties) {
			if(property.isUserAdded()) {
				IAttribute attribute = MetadataQueryClientUtil.toAttribute(property, repo.getRepositoryURI());
				if(attribute != null)
					attributes.add(attribute);
			}
		}
		
		if(attributes.size() > 0) {
			IMetadataQueryClient queryClient = (IMetadataQueryClient) repo.getClientLibrary(IMetadataQueryClient.class);
			queryClient.saveCustomAttributes(attributes, true, monitor);
		}
		
	}
	
	/**
	 * A new collection counts as unsaved even while no page is dirty, until doSave clears the
	 * flag.
	 */
	public boolean isDirty() {
		return super.isDirty() || isNewMetadata;
	}
}
