package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.ide.ui.WizardContext;
import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.process.internal.common.ProcessDefinition;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.settings.derived.HTMLTextPresenter;
import com.ibm.team.process.internal.ide.ui.views.CreateProcessDefinitionAction;
import com.ibm.team.process.internal.ide.ui.views.DeployProcessDefinitionsAction;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class ProcessSelectorWizardPage extends WizardPage implements IPersistanceWizardPage {
    private final static String SETTING_LOCALE_FILTER = "localeFilter"; //$NON-NLS-1$
    
    private WizardContext fWizardContext;
    protected StackLayout fStackLayout;
    private Composite fStackContainer;
    protected Composite fProcessSelector;
    protected Composite fProcessDeployer;
    protected TableViewer fTable;
    /**
     * The browser showing the process summary.
     * Set to <code>null</code> if the OS does not support it. 
     */
    private Browser fBrowser;
    protected Combo fLocaleSelector;
    protected Button fLocaleFilterButton;
    private StyledText fText;
    private DefaultInformationControl.IInformationPresenter fPresenter;
    private static class LocaleComparator implements Comparator {
        Collator sc = (Collator) CollatorCache.getInstance();
        public int compare(Object o1, Object o2) {
            String displayName1 = ((Locale) o1).getDisplayName();
            String displayName2 = ((Locale) o2).getDisplayName();
            return sc.compare(displayName1, displayName2);
        }
    }
    private TextPresentation fPresentation= new TextPresentation();
    private boolean fInitCalled = false;
    
    private ProcessDefinitionLabelProvider fLabelProvider = new ProcessDefinitionLabelProvider();
    private List fAllSupportedLocaleStrings = new ArrayList();
    private List fAllSupportedLocales = new ArrayList();
    private List fSortedAllSupportedLocales = new ArrayList();
    private Hashtable fProcessDefinitionsByLocale = new Hashtable();
    private static final String NO_LOCALE = Messages.ProcessSelectorWizardPage_22;
    private static final String NO_DESCRIPTION = Messages.ProcessSelectorWizardPage_9;
    private List fAllProcessDefinitions = new ArrayList();
    private boolean fUserChangedLocaleSelection = false;
    private int fUserSelectedLocaleIndex = -1;
    
    public ProcessSelectorWizardPage(WizardContext context) {
        super("ProcessWizardPage"); //$NON-NLS-1$
        setTitle(Messages.ProcessSelectorWizardPage_1);
        setDescription(Messages.ProcessSelectorWizardPage_2);
        fWizardContext = context;
    }
    
    public void createControl(Composite parent) {
        LocalResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
        fStackContainer= new Composite(parent, SWT.NONE);
        fStackLayout= new StackLayout();
        fStackContainer.setLayout(fStackLayout);
        
        // --- init the loader
        Composite loader = new Composite(fStackContainer, SWT.NONE);
        loader.setLayout(new GridLayout());
        Label loadingLabel = new Label(loader, SWT.NONE);
        loadingLabel.setText(Messages.ProcessSelectorWizardPage_3);
        loadingLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
        
        // --- init the process selector
        fProcessSelector = new Composite(fStackContainer, SWT.NONE);
        GridLayout layout = new GridLayout();
        fProcessSelector.setLayout(layout);
        layout.numColumns = 2;
        
        Label availableProcessTemplatesLabel = new Label(fProcessSelector, SWT.WRAP);
        availableProcessTemplatesLabel.setText(Messages.ProcessSelectorWizardPage_4);
        availableProcessTemplatesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        
        Composite localeComposite = new Composite(fProcessSelector, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        localeComposite.setLayout(layout);
        localeComposite.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 1, 1));
        
        fLocaleFilterButton = new Button(localeComposite, SWT.CHECK);
        fLocaleFilterButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 1, 1));
        fLocaleFilterButton.setText(Messages.ProcessSelectorWizardPage_23);
        
        fLocaleSelector = new Combo(localeComposite, SWT.BORDER | SWT.READ_ONLY);
        GridData localeGridData = new GridData(SWT.FILL, SWT.DEFAULT, true, false, 1, 1);
        localeGridData.minimumWidth = 100;
        fLocaleSelector.setLayoutData(localeGridData);
        fLocaleSelector.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                e.result = Messages.ProcessSelectorWizardPage_23.replace("&", "");   //$NON-NLS-1$ //$NON-NLS-2$
               
            }
        });
        
        SashForm sashForm= new SashForm(fProcessSelector, SWT.HORIZONTAL | SWT.BORDER | SWT.SMOOTH);
        createProcessSelector(sashForm);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        gridData.heightHint = fTable.getTable().getItemHeight()*12;
        gridData.minimumHeight = 150;
        sashForm.setLayoutData(gridData);

        availableProcessTemplatesLabel.addTraverseListener(new TraverseListener(){
            public void keyTraversed(TraverseEvent event) {
                if (event.detail == SWT.TRAVERSE_MNEMONIC) {
                    char mnemonic = findMnemonic(availableProcessTemplatesLabel.getText());
                    if (mnemonic == '\u0000')
                            return;
                    if (Character.toUpperCase(event.character) != Character.toUpperCase(mnemonic))
                            return;
                    if (fTable.getTable().setFocus()) {
                        event.doit = true;
                        event.detail = SWT.TRAVERSE_NONE;
                    }
                }
            }
        });
        
        Composite deployComposite= new Composite(fProcessSelector, SWT.NONE);
        layout= new GridLayout();
        deployComposite.setLayout(layout);
        layout.numColumns= 2;
        layout.marginHeight= 0;
        deployComposite.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false, 2, 1));
        Label label= new Label(deployComposite, SWT.WRAP);
        label.setText(Messages.ProcessSelectorWizardPage_0);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        
        Button deploy= new Button(deployComposite, SWT.PUSH);
        deploy.setText(Messages.ProcessSelectorWizardPage_13);
        deploy.setLayoutData(new GridData(SWT.FILL, SWT.END, false, false, 1, 1));
        SelectionAdapter selectionAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                asyncDeploy();
            }
        };
        deploy.addSelectionListener(selectionAdapter);
        
        new Label(fProcessSelector, SWT.NONE);
        Group group= new Group(fProcessSelector, SWT.NONE);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        group.setLayout(new RowLayout(SWT.VERTICAL));
        group.setText(Messages.ProcessSelectorWizardPage_5); 
        
        final Button automatic= new Button(group, SWT.RADIO);
        automatic.setText(Messages.ProcessSelectorWizardPage_6);  
        automatic.setSelection(fWizardContext.fInitializeProjectArea);
        automatic.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                fWizardContext.fInitializeProjectArea = automatic.getSelection();
            }
        });

        final Button manual= new Button(group, SWT.RADIO);
        manual.setText(Messages.ProcessSelectorWizardPage_7); 
        manual.setSelection(!fWizardContext.fInitializeProjectArea);
        manual.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                fWizardContext.fInitializeProjectArea = !manual.getSelection();
            }
        });
        
        // --- init the process deployer
        fProcessDeployer = new Composite(fStackContainer, SWT.NONE);
        layout = new GridLayout();
        fProcessDeployer.setLayout(layout);
        layout.numColumns = 3;
        layout.verticalSpacing = 12;
        
        Label info = new Label(fProcessDeployer, SWT.WRAP);
        info.setText(Messages.ProcessSelectorWizardPage_8);
        info.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3 , 1));
        
        Label image = new Label(fProcessDeployer, SWT.NONE);
        image.setImage(resourceManager.createImage(ProcessIdeUIPlugin.getImageDescriptor("icons/elcl16/create_pt_co.gif"))); //$NON-NLS-1$
        image.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
        
        Link link = new Link(fProcessDeployer, SWT.NONE);
        link.setText(Messages.ProcessSelectorWizardPage_10); 
        link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                getWizard().performCancel();
                getShell().close();
                CreateProcessDefinitionAction create = new CreateProcessDefinitionAction();
                create.selectionChanged(null, new StructuredSelection(fWizardContext.fTeamRepository));
                create.run();  
            }
        });
        
        image = new Label(fProcessDeployer, SWT.NONE);
        image.setImage(resourceManager.createImage(ProcessIdeUIPlugin.getImageDescriptor("icons/elcl16/deploy_pt_co.gif"))); //$NON-NLS-1$
        image.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
        
        link = new Link(fProcessDeployer, SWT.WRAP);
        link.setText(Messages.ProcessSelectorWizardPage_12);
        link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    fWizardContext.fPage.showView("com.ibm.team.process.processTemplateExplorer", null, IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
                }catch (PartInitException x) {
                    ProcessIdeUIPlugin.getDefault().log(x.getStatus());
                }   
            }
        });
        
        deploy= new Button(fProcessDeployer, SWT.PUSH);
        deploy.setText(Messages.ProcessSelectorWizardPage_13);
        deploy.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        deploy.addSelectionListener(selectionAdapter);
        
        fStackLayout.topControl = loader;
          
        setControl(fStackContainer);
        Dialog.applyDialogFont(fStackContainer);            
    }
    
    /**
     * Answer the mnemonic character contained in the header label.  The mnemonic is char immediately following the first occurrence
     * of an '&'.  If a second '&' immediately follows the first, it does not designate a mnemonic but just an escaped '&'.
     */
    private static char findMnemonic(String string) {
        if (string == null) return '\u0000';
        int index = 0;
        int length = string.length();
        do {
            while (index < length && string.charAt(index) != '&') index++;
                if (++index >= length) return '\u0000';
                if (string.charAt(index) != '&') return string.charAt(index);
                index++;
        } while (index < length);
        return '\u0000';
    }    
    
    private void createProcessSelector(SashForm sashForm) {
        fTable= new TableViewer(sashForm, SWT.FULL_SELECTION);  
        fTable.setLabelProvider(fLabelProvider);
        fTable.setContentProvider(new ArrayContentProvider());
        fTable.setComparator(new ViewerComparator());
        fTable.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                setSummary(getSelectedProcessDefinition());
                verifySelection();
            }
        });
        fTable.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {   
            @Override
            public void getName(AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = Messages.ProcessSelectorWizardPage_4.replace("&", "");    //$NON-NLS-1$ //$NON-NLS-2$
                } 
            }
        });

        fTable.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                IWizardContainer container= getContainer();
                if (container instanceof WizardDialog){
                    WizardDialog dialog= (WizardDialog)container;
                    if (getWizard().canFinish()) {
                        try {
                            getWizard().performFinish();
                        } finally {
                            dialog.close();
                        }
                    }       
                }
            }
        });
       
        try {
            fBrowser = new Browser(sashForm, SWT.NONE);
        } catch (SWTError e) {
            // can be ignored
        }
        if(fBrowser==null) {
            // No browser available: fall back to a styled text with an HTML presenter.
            fText=new StyledText(sashForm, SWT.H_SCROLL | SWT.V_SCROLL);
            fText.setEditable(false);
            fPresenter= new HTMLTextPresenter(false);

            fText.addControlListener(new ControlAdapter() {
                @Override
                public void controlResized(ControlEvent e) {
                    // Invalidate current presentation
                    setSummary(getSelectedProcessDefinition());
                }
            });
        }

        sashForm.setWeights(new int[] {30, 70});
    }
    
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            asyncInitialize();
            
            // Update shell size:
            updateShellSize(fStackContainer);
        }
        super.setVisible(visible);
    }

    private void updateShellSize(Composite parent) {
        // Resize only vertically:
        Point beforeSize = parent.getSize();
        parent.layout();
        Point afterSize = parent.computeSize(beforeSize.x, SWT.DEFAULT, true);
        int yDiff = afterSize.y - beforeSize.y;
        
        // Update shell size:
        Point shellSize = getShell().getSize();
        getShell().setSize(new Point(shellSize.x, shellSize.y + yDiff));
    }

    protected Locale getClientLocale() {
        return Locale.getDefault();
    }

    protected List findAllProcessDefinitions(IProcessItemService service, IProgressMonitor monitor) throws TeamRepositoryException {
        return service.findAllProcessDefinitions(IProcessClientService.ALL_PROPERTIES, monitor);
    }

    protected void asyncInitialize() {
        final IProcessItemService service = (IProcessItemService)fWizardContext.fTeamRepository.getClientLibrary(IProcessItemService.class);
        Shell shell = getContainer().getShell();
        final IRunnableWithProgress fetching = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
                try {
                    fAllProcessDefinitions = findAllProcessDefinitions(service, subMonitor.newChild(1));                                                                              
                    computeSupportedLocales();
                } catch (TeamRepositoryException x) {
                    IStatus fetchingStatus = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", -1 , Messages.ProcessSelectorWizardPage_14, x); //$NON-NLS-1$
                    ErrorDialog.openError(shell, Messages.ProcessSelectorWizardPage_15, null, fetchingStatus ); 
                }
            }
        };
        
        shell.getDisplay().asyncExec(new Runnable(){
            public void run() {
                try {
                    getContainer().run(true, true, fetching);
                    
                    // set the enablement for the filter button and combo based
                    // on whether any locales are supported.
                    boolean localeFilteringEnabled = fAllSupportedLocaleStrings.size() != 0;
                    setLocaleFilteringEnabled(localeFilteringEnabled);
                    
                    Locale selectedLocale = null;
                    if (localeFilteringEnabled) {
                        // Initialize locale selector
                        // fill the drop down with the list of supported
                        // locales, sorted by display name
                        String[] displayableLocales = new String[fSortedAllSupportedLocales.size()];
                        for (int i = 0; i < fSortedAllSupportedLocales.size(); i++)
                            displayableLocales[i] = ((Locale) fSortedAllSupportedLocales.get(i)).getDisplayName();
                        fLocaleSelector.setItems(displayableLocales);
                        int index = -1;
                        if (fUserSelectedLocaleIndex != -1)
                            index = fUserSelectedLocaleIndex;
                        else {
                            Locale localeToSelect = null;
                            String persistedLocale= getPersistedLocaleFilter();
                            if (persistedLocale != null) {
                                if (persistedLocale.length()>0)
                                    localeToSelect = stringToLocale(persistedLocale);
                            } else {
                                localeToSelect = getClientLocale();
                            }
                            
                            if (localeToSelect != null) {
                                index = fSortedAllSupportedLocales.indexOf(localeToSelect);
                              
                            if (index == -1 && localeToSelect.getLanguage().length() > 0) {
                                for (int i = 0; i < fSortedAllSupportedLocales.size(); i++) {
                                    Locale loc = (Locale) fSortedAllSupportedLocales.get(i);
                                    if (localeToSelect.getLanguage().equals(loc.getLanguage())) {
                                        index = i;
                                        if (loc.getCountry().length() == 0)
                                            // prefer the language-only locale
                                            break;
                                    }
                                }
                            }
                        }
                      }
                        
                        boolean filterInitially = index != -1;
                        if (!fUserChangedLocaleSelection){
                            fLocaleFilterButton.setSelection(filterInitially);
                            fLocaleSelector.setEnabled(filterInitially);
                        }
    
                        if (fLocaleFilterButton.getSelection() && filterInitially) {
                            fLocaleSelector.select(index);
                            fUserSelectedLocaleIndex = index;
                            selectedLocale = (Locale) fSortedAllSupportedLocales.get(index);
                        } else if (index != -1)
                            fLocaleSelector.select(index);
                        else
                            fLocaleSelector.select(0);
                    }
                    
                    List processDefinitions = null;
                    if (selectedLocale == null)
                        processDefinitions = getAllProcessDefinitions();
                    else
                        processDefinitions = (List) fProcessDefinitionsByLocale.get(selectedLocale.toString());
                    ProcessDefinitionLocaleEntry[] result= null;
                    if(processDefinitions != null && processDefinitions.size() > 0) {
                        result= (ProcessDefinitionLocaleEntry[]) processDefinitions.toArray(new ProcessDefinitionLocaleEntry[processDefinitions.size()]);
                    }
                    
                    SelectionAdapter selectionAdapter = getLocaleSelectionAdapter();
                    if (!fInitCalled) {
                        fInitCalled = true;
                        fLocaleSelector.addSelectionListener(selectionAdapter);
                        fLocaleFilterButton.addSelectionListener(selectionAdapter);
                    }
                    initialize(result);
                } catch (InvocationTargetException e) {
                } catch (InterruptedException e) {
                }
            }});
    }

    protected SelectionAdapter getLocaleSelectionAdapter() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleLocaleSelection();
            }
        };
    }

    private void setLocaleFilteringEnabled(boolean isEnabled) {
        if (!fUserChangedLocaleSelection) {
            fLocaleFilterButton.setEnabled(isEnabled);
            fLocaleSelector.setEnabled(isEnabled);
        }
    }
    
    /**
     * Get the locale strings supported by the given process definition.
     * @param definition the process definition
     * @return the supported locale strings
     */
    protected String[] getSupportedLocales(ProcessDefinition definition) {
        return definition.getSupportedLocales();
    }

    private void computeSupportedLocales() {
        fAllSupportedLocales.clear();
        fAllSupportedLocaleStrings.clear();
        fProcessDefinitionsByLocale.clear();
        fSortedAllSupportedLocales.clear();

        Iterator iter = fAllProcessDefinitions.iterator();
        while (iter.hasNext()) {
            ProcessDefinition processDefinition = (ProcessDefinition) iter.next();
            String[] localeStrings = getSupportedLocales(processDefinition);
            if ( localeStrings.length == 0) {
                if (!fProcessDefinitionsByLocale.containsKey(NO_LOCALE))
                    fProcessDefinitionsByLocale.put(NO_LOCALE, new ArrayList());
                List staticDefinitions = (List) fProcessDefinitionsByLocale.get(NO_LOCALE);
                staticDefinitions.add(new ProcessDefinitionLocaleEntry(processDefinition, null));
            } else {
                for (int i = 0; i < localeStrings.length; i++) {
                    Locale locale = stringToLocale(localeStrings[i]);
                    String localeString = locale.toString();
                    if (!fProcessDefinitionsByLocale.containsKey(localeString))
                        fProcessDefinitionsByLocale.put(localeString, new ArrayList());
                    ((List) fProcessDefinitionsByLocale.get(localeString)).add(new ProcessDefinitionLocaleEntry(processDefinition, locale));
                }
            }
        }
        
        // Build and sort a list of the available Locales 
        fSortedAllSupportedLocales.addAll(fAllSupportedLocales);
        Collections.sort(fSortedAllSupportedLocales, new LocaleComparator());
    }

    private Locale stringToLocale(String localeString) {
        String language = null;
        String country = null;
        String variant = null;
        String[] splits = localeString.split("_", 3);  //$NON-NLS-1$
        if (splits.length < 3)
            variant = ""; //$NON-NLS-1$
        else
            variant = splits[2];
        if (splits.length < 2)
            country = ""; //$NON-NLS-1$
        else
            country = splits[1];
        language = splits[0];
        Locale locale = new Locale(language, country, variant);
        localeString = locale.toString();
        int index = fAllSupportedLocaleStrings.indexOf(localeString);
        if (index != -1)
            return (Locale) fAllSupportedLocales.get(index); // We need to use the index here so we don't end up with any duplicates
        fAllSupportedLocaleStrings.add(localeString);
        fAllSupportedLocales.add(locale);
        return locale;
    }

    private void asyncDeploy() {
        if (fAllProcessDefinitions.size() > 0) {
            if (!DeployProcessDefinitionsAction.confirmDeploy(getContainer().getShell()))
                return;
        }   
        final ItemHandleAwareHashSet allProcessDefinitions = new ItemHandleAwareHashSet();
        final IStatus[] deployStatus= new IStatus[1];
        IRunnableWithProgress deploy= new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                IProcessItemService service = (IProcessItemService)fWizardContext.fTeamRepository.getClientLibrary(IProcessItemService.class);
                try{
                    monitor.beginTask(Messages.ProcessSelectorWizardPage_16, IProgressMonitor.UNKNOWN);
                    IProcessDefinition[] definitions = service.deployPredefinedProcessDefinitions(null, new SubProgressMonitor(monitor,-1));
                    allProcessDefinitions.addAll(Arrays.asList(definitions));                                         
                } catch (TeamRepositoryException x) {
                    deployStatus[0]=new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", -1, Messages.ProcessSelectorWizardPage_17, x); //$NON-NLS-1$
                } finally {
                    monitor.done();
                }
            }
        };
        
        try {
            getContainer().run(true, true, deploy);
            if (deployStatus[0] != null && !deployStatus[0].isOK()){
                Shell shell = getContainer().getShell();
                if (shell != null && !shell.isDisposed()) {
                    ErrorDialog.openError(shell, Messages.ProcessSelectorWizardPage_18, null, deployStatus[0]); 
                }
            } else {
                asyncInitialize();
            }
        } catch (InvocationTargetException e) {
        } catch (InterruptedException e) {
        }
    }
    
    private List getAllProcessDefinitions() {
        List definitions = new ArrayList();
        Iterator iterator = fProcessDefinitionsByLocale.keySet().iterator();
        while (iterator.hasNext()) {
            List processDefinitions = (List) fProcessDefinitionsByLocale.get(iterator.next());
            definitions.addAll(processDefinitions);
        }
        return definitions;
    }
    
    private void handleLocaleSelection() {
        fUserChangedLocaleSelection = true;
        
        List currentTemplates = null;
        if (!fLocaleFilterButton.getSelection()) {
            fUserSelectedLocaleIndex = -1;
            fLocaleSelector.setEnabled(false);
            currentTemplates = getAllProcessDefinitions();
        } else {
            fUserSelectedLocaleIndex = fLocaleSelector.getSelectionIndex();
            fLocaleSelector.setEnabled(true);
            currentTemplates = (List) fProcessDefinitionsByLocale.get(((Locale) fSortedAllSupportedLocales.get(fUserSelectedLocaleIndex)).toString());
        }
        setDisplayedDefinitions((ProcessDefinitionLocaleEntry[]) currentTemplates.toArray(new ProcessDefinitionLocaleEntry[currentTemplates.size()]));
        verifySelection();
    }

    protected void setDisplayedDefinitions(ProcessDefinitionLocaleEntry[] entries) {
        fTable.setInput(entries);
        if (fWizardContext.fSelection instanceof IProcessDefinition)
            selectProcessDefinition((IProcessDefinition) fWizardContext.fSelection);
        else
            fTable.getTable().setSelection(0);
        setSummary(getSelectedProcessDefinition());
    }
    
    protected void initialize(ProcessDefinitionLocaleEntry[] definitions) {
        if(definitions != null) {
            setDisplayedDefinitions(definitions);
            showProcessSelector();   
        } else {
            showProcessDeployer(); 
        }
    }

    private void showProcessDeployer() {
        fStackLayout.topControl= fProcessDeployer;
        fStackContainer.layout(true, true);
        updateStatus(null);
    }

    private void showProcessSelector() {
        fStackLayout.topControl = fProcessSelector;
        fStackContainer.layout(true, true);
        fTable.getControl().setFocus();
        verifySelection();
    }

    @SuppressWarnings("boxing")
    private void setSummary(ProcessDefinitionLocaleEntry entry) {
        String description=null;
        String locale = NO_LOCALE;
        if (entry != null) {
            ProcessDefinition definition = (ProcessDefinition)entry.getProcessDefinition();
            Locale loc = entry.getLocale();
            if (loc != null) {
                locale = loc.getDisplayName();
                description = definition.getTranslatedSummary(loc.toString());
            }
            if (description == null)
                description = definition.getTranslatedSummary(null);
                
            if (description == null)
                description = entry.getProcessDefinition().getDescription().getSummary();
        }
        if (description == null || description.length() == 0) {
            description = NO_DESCRIPTION;
        }
        
        if(fBrowser!=null) {
            if (entry == null) {
                fBrowser.setText("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head><body></body></html>"); //$NON-NLS-1$
            } else {
                StringBuffer buffer= new StringBuffer("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head><body>"); //$NON-NLS-1$
                buffer.append("<b>"); //$NON-NLS-1$
                buffer.append(Messages.ProcessSelectorWizardPage_24);
                buffer.append("</b><br><span style=\"margin-left: 10\">"); //$NON-NLS-1$
                buffer.append(XMLString.createFromPlainText(description).getXMLText());
                buffer.append("</span><br><br>"); //$NON-NLS-1$
                buffer.append("<b>"); //$NON-NLS-1$
                buffer.append(Messages.ProcessSelectorWizardPage_25);
                buffer.append("</b><br><span style=\"margin-left: 10\">"); //$NON-NLS-1$
                buffer.append(locale);
                buffer.append("</span></body></html>"); //$NON-NLS-1$

                fBrowser.setText(buffer.toString());
            }
        } else {
            fPresentation.clear();
            Rectangle size= fText.getClientArea();
            String htmlSummary = null;
            if (entry == null) {
                htmlSummary = ((DefaultInformationControl.IInformationPresenterExtension)fPresenter).updatePresentation(getShell(), description, fPresentation, size.width, size.height);
            } else {
                StringBuffer buffer = new StringBuffer(Messages.ProcessSelectorWizardPage_24); 
                buffer.append("\n\t"); //$NON-NLS-1$
                buffer.append(description);
                buffer.append("\n\n"); //$NON-NLS-1$
                buffer.append(Messages.ProcessSelectorWizardPage_25); 
                buffer.append("\n\t"); //$NON-NLS-1$
                buffer.append(locale);
                String text= buffer.toString();
                htmlSummary = ((DefaultInformationControl.IInformationPresenterExtension)fPresenter).updatePresentation(getShell(), text, fPresentation, size.width, size.height);
            }
            fText.setText(htmlSummary);
            TextPresentation.applyTextPresentation(fPresentation, fText);
        }
    }
    
    private void verifySelection() {
        ISelection selection = fTable.getSelection();
        if (selection.isEmpty()) 
            updateStatus(Messages.ProcessSelectorWizardPage_21);
        else
            updateStatus(null);
    }

    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    @Override
    public void setPageComplete(boolean complete) {
        if (complete) {
            ProcessDefinitionLocaleEntry entry =  getSelectedProcessDefinition();
            if(entry != null) {
                fWizardContext.fProcessDefinition = getSelectedProcessDefinition().getProcessDefinition();
                fWizardContext.fLocale = getSelectedProcessDefinition().getLocale();
            }
        }
        super.setPageComplete(complete);
    }

    private ProcessDefinitionLocaleEntry getSelectedProcessDefinition() {
        IStructuredSelection selection = (IStructuredSelection)fTable.getSelection();
        return (ProcessDefinitionLocaleEntry)selection.getFirstElement();
    }
    
    public boolean selectProcessDefinition(IProcessDefinition definition) {
        ProcessDefinitionLocaleEntry[] definitions = (ProcessDefinitionLocaleEntry[]) fTable.getInput();
        if(definitions != null && definitions.length > 0) {
            String processId = definition.getProcessId();
            for(int i=0; i<definitions.length; i++) {
                if (processId.equals(definitions[i].getProcessDefinition().getProcessId())) {
                    fTable.setSelection(new StructuredSelection(definitions[i]),true);
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    private String getPersistedLocaleFilter() {
        IDialogSettings settings= getDialogSettings();
        if (settings != null) {
            return settings.get(SETTING_LOCALE_FILTER);
        }
        return null;
    } 
    
    @Override
    public void persistSettings() {
        IDialogSettings settings= getDialogSettings();
        if (settings != null) {
            String localeString;
            if (fUserSelectedLocaleIndex != -1) {
                localeString = fSortedAllSupportedLocales.get(fUserSelectedLocaleIndex).toString();
            } else {
                localeString = ""; //$NON-NLS-1$
            }
            settings.put(SETTING_LOCALE_FILTER, localeString);
        }  
    }
}
