/*
 * Builds and runs the search-criteria form for workspaces and streams: a name or pattern field, an
 * ignore-case check, owner and component pickers, a baseline list tied to the chosen component, a
 * search-type radio group and a custom attribute filter. The constructor lays the widgets out in a
 * two-column grid and fills them from the input criteria. Most edits then call updateValidation
 * and then notifySearchCriteriaUpdated. Baselines already set in the input are fetched by a
 * background repository operation and handed back to the UI thread. updateBaselineWidgets keeps
 * the baseline set in step with the current repository and component, and getResult builds a new
 * PlaceSearchCriteria from the widget state.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeEntry;
import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeSectionForStreamQueryEditor;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.ComponentCombo;
import com.ibm.team.internal.filesystem.ui.picker.OwnerSelectionField;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.wizards.component.BaselineSelectionPage;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.menus.RadioAction;
import com.ibm.team.repository.rcp.ui.internal.utils.ToolkitUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.IRunnableWithResult;
import com.ibm.team.repository.rcp.ui.wizards.WizardUtil;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class PlaceSearchCriteriaPart extends AbstractSearchCriteriaPart<PlaceSearchCriteria> {

    /**
     * Holds the criteria the part was opened with. It is assigned before createBaselineWidgets
     * runs, which reads the preset repository, component and baselines from it.
     */
    PlaceSearchCriteria fInput;
    private Text fNameOrPatternText;
    private Button fIgnoreCaseButton;
    private ComponentCombo fComponentCombo;
    
    private TableViewer fBaselineTableViewer;
    /**
     * Backing collection for the baseline table, passed to the viewer by reference through
     * setInput. Changes to it show only after refresh(). It normally holds BaselineWrapper
     * elements, though the label provider can also show plain Strings.
     */
    private Set<Object> fBaselineTableViewerInput = new HashSet<Object>();
    private Button fAddBaselinesButton;
    private Button fRemoveBaselinesButton;
    
    /**
     * Current search type, starting at TYPE_ANY and overwritten from the input. The three radio
     * actions write into it, and its listener revalidates the form.
     */
    private WritableValue searchType = new WritableValue(PlaceSearchCriteria.TYPE_ANY);
    /**
     * Result of this part's own validation rule, either an ERROR status or OK_STATUS. The
     * constructor adds it to the base class validation status so it is combined with the other
     * checks.
     */
    private org.eclipse.core.databinding.observable.value.WritableValue searchValidation = new org.eclipse.core.databinding.observable.value.WritableValue(Status.OK_STATUS, IStatus.class);
    private CustomAttributeSectionForStreamQueryEditor customAttributeSectionForQueryEditor;
    /**
     * Kept in a field so that dispose() can detach the same instance from the custom attribute
     * section.
     */
    private IChangeListener listener;

	/**
	 * Widget creation order matters. Several listeners call updateValidation, which reads the
	 * custom attribute section, and that section is only created near the end. For this reason
	 * each initial value is set before its listener is attached.
	 */
	public PlaceSearchCriteriaPart(IControlSite site, PlaceSearchCriteria input) {
        super(site, input);
        this.fInput = input;
        WidgetFactoryContext context = site.getContext();
        MnemonicGenerator mnemonics = new MnemonicGenerator(site.getMnemonicGenerator());

        Composite parent = site.getParent();
        WidgetToolkit toolkit = site.getToolkit();
        
        createRepoLabel(parent, context);
        createRepositoryCombo(parent, getConfigPrefs(), context);
        
        toolkit.createLabel(parent, mnemonics.generate(Messages.PlaceSearchCriteriaPart_workspaceNameFieldLabel));
        fNameOrPatternText = toolkit.createText(parent, "");
        // The text is set before the modify listener is added, so filling in the initial value
        // does not trigger validation or a criteria-updated notification.
        fNameOrPatternText.setText(input.getNameOrPattern());
        fNameOrPatternText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateValidation();
				notifySearchCriteriaUpdated();
			}
        });
        
        // The empty label fills the left column, so the checkbox lines up under the name field in
        // the right column.
        new Label(parent, SWT.NONE); // spacer
        fIgnoreCaseButton = toolkit.createButton(parent, Messages.PlaceSearchCriteriaPart_IgnoreCaseButton, SWT.CHECK);
        fIgnoreCaseButton.setSelection(input.isIgnoreCase());
        fIgnoreCaseButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		updateValidation();
        		notifySearchCriteriaUpdated();
        	}
        });
        
        createOwnerLabel(parent, context,Messages.PlaceSearchCriteriaPart_ownedByComboLabel);
        createOwnerCombo(parent, context, 15);
        
        createComponentLabel(Messages.PlaceSearchCriteriaPart_HasComponentLabel, parent, context);
        fComponentCombo = createComponentCombo(parent, context, 1);
        // A preset component is selected only when the input also has a repository, because the
        // combo looks up the component in that repository.
        if (input.getRepository() != null && input.getComponentHandle() != null) {
            fComponentCombo.setSelectedComponent(input.getRepository(), new ItemId(input.getComponentHandle()));
        }
        
        // This must run after fComponentCombo exists and fInput is assigned, since it ends with
        // updateBaselineWidgets, which reads the component combo.
        createBaselineWidgets(context, parent);
        
        Group searchFor = new Group(parent, SWT.NONE);
        searchFor.setText(Messages.PlaceSearchCriteriaPart_searchForGroup);
        // The value is set before the change listener below is attached. Otherwise
        // updateValidation would run while the custom attribute section is still null.
        searchType.setValue(input.getType());
        ToolkitUtil.createButton(toolkit, mnemonics, searchFor, new RadioAction(
        		Messages.PlaceSearchCriteriaPart_workspacesRadio, PlaceSearchCriteria.TYPE_WORKSPACE, searchType));

        ToolkitUtil.createButton(toolkit, mnemonics, searchFor, new RadioAction(
        		Messages.PlaceSearchCriteriaPart_streamsRadio, PlaceSearchCriteria.TYPE_STREAM, searchType));

        ToolkitUtil.createButton(toolkit, mnemonics, searchFor, new RadioAction(
        		Messages.PlaceSearchCriteriaPart_allOfTheAboveRadio, PlaceSearchCriteria.TYPE_ANY, searchType));

        Dialog.applyDialogFont(searchFor);
        GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(searchFor);
        // The group spans both grid columns, so the radio buttons sit below the labelled fields.
        GridDataFactory.generate(searchFor, 2, 1);
        searchType.addListener(new IChangeListener() {
			public void changed(Object source, Object property) {
				updateValidation();
				notifySearchCriteriaUpdated();
			}
        });
        
        createCustomAttributeFilter(parent, toolkit, input);
        
        Dialog.applyDialogFont(parent);
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(parent);
        
        // Applies the repository and owner from the input after every widget exists.
        initialize(input.getRepository(), null, null, input.getOwnedBy(), null);
        // The validation is registered first and then computed, so the form starts with the
        // correct status.
        getValidationStatus().addStatus(searchValidation);
        updateValidation();
	}

	/**
	 * Creates the label, a two-column composite with the baseline table on the left and the Add
	 * and Remove buttons on the right, and the listeners for all three. If the input already names
	 * baselines, it starts an async fetch that fills the table later. It finishes by setting the
	 * initial enablement through updateBaselineWidgets.
	 */
	private void createBaselineWidgets(WidgetFactoryContext context, Composite parent) {
        Label baselinesLabel = new Label(parent, SWT.NONE); 
    	baselinesLabel.setText(Messages.PlaceSearchCriteriaPart_hasBaselinesLabel);
    	GridDataFactory.defaultsFor(baselinesLabel)
    		.grab(false, false)
    		.align(SWT.FILL, SWT.TOP)
    		.applyTo(baselinesLabel);
    	Composite composite = new Composite(parent, SWT.NONE);
    	GridLayout layout = new GridLayout();
    	layout.marginHeight = 0;
    	layout.marginWidth = 0;
    	layout.numColumns = 2;
    	composite.setLayout(layout);
    	GridDataFactory.fillDefaults()
    		.grab(true, true)
    		.applyTo(composite);
    	// Layout the inner table pane and add button pane
    	fBaselineTableViewer = new TableViewer(composite, SWT.SINGLE
    			| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    	fBaselineTableViewer.setContentProvider(new ArrayContentProvider());
		// Strings are shown as bare text with no image. Every other element falls back to the
		// standard repository-item label.
		fBaselineTableViewer.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()) {

			public void updateLabel(ViewerLabel label, Object element) {
				if (element instanceof String) {
					label.setText((String) element);
					label.setImage(null);
				} else
					super.updateLabel(label, element);
			}
		});
		// The default ViewerSorter orders rows by their label text.
		fBaselineTableViewer.setSorter(new ViewerSorter());
		fBaselineTableViewer.setInput(fBaselineTableViewerInput);
		fBaselineTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateBaselineWidgets();
			}
		});
		
		// The display is captured here because the fetch below runs off the UI thread and has to
		// post its results back through asyncExec.
		final Display display = parent.getDisplay();
		ITeamRepository repo = fInput.getRepository();
        IComponentHandle component = fInput.getComponentHandle();
        final Map<UUID,IBaselineHandle> baselines = fInput.getBaselines();
        // The fetch is queued only when the input has a repository, a component and at least one
        // baseline. Otherwise the table starts empty.
        if (repo != null && component != null && baselines != null && !baselines.isEmpty()) {
        	context.getUserOperationRunner().enqueue(Messages.PlaceSearchCriteriaPart_FetchingBaselinesJobName, new RepositoryOperation(repo) {
	
				// Fetches the component and its baselines together, then wraps each retrieved
				// baseline with the retrieved component. If the component cannot be retrieved, it
				// returns without changing the table.
				@SuppressWarnings("synthetic-access")
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
					// The list is sized for the component plus every baseline, so that one round
					// trip fetches them all. Items the user may not read are left out of the
					// retrieved items rather than failing the call.
					List<IItemHandle> itemsToFetch = new ArrayList<IItemHandle>(1 + baselines.size());
					itemsToFetch.add(component);
					itemsToFetch.addAll(baselines.values());
					IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(itemsToFetch, 0, monitor);
					final Set<BaselineWrapper> baselineWrappers = new HashSet<BaselineWrapper>(fetchResult.getRetrievedItems().size());
					IComponent retrievedComponent = null;
					// The first pass only finds the component, because every BaselineWrapper built
					// in the second pass needs it.
					for(Object o : fetchResult.getRetrievedItems()) {
						if (o instanceof IComponent) {
							retrievedComponent = (IComponent) o;
						}
					}
					if (retrievedComponent == null) {
						return;
					}
					for(Object o : fetchResult.getRetrievedItems()) {
						if (o instanceof IBaseline) {
							IBaseline baseline = (IBaseline) o;
							baselineWrappers.add(new BaselineWrapper(repo, baseline, retrievedComponent));
						}
					}
					// Nothing is posted when no baseline was retrieved, so the table keeps its
					// current contents.
					if (!baselineWrappers.isEmpty()) {
						display.asyncExec(new Runnable() {
							public void run() {
								// The part may have been closed before this runnable reaches the
								// UI thread. In that case the widgets are disposed and must not be
								// touched.
								if (fBaselineTableViewer.getTable().isDisposed())
									return;
								// Replaces rather than merges the contents, then enables the table
								// and the Add button, because the component is known to be set.
								fBaselineTableViewerInput.clear();
								fBaselineTableViewerInput.addAll(baselineWrappers);
								fBaselineTableViewer.getTable().setEnabled(true);
								fAddBaselinesButton.setEnabled(true);
								fBaselineTableViewer.refresh();
								notifySearchCriteriaUpdated();
							}
						});
					}
				}
			});
        }
			
    	// The dialog font is measured to size the table: three lines high and sixty average
    	// characters wide. For example, with a 15-pixel line and 7-pixel characters, the hints are
    	// 45 by 420 pixels. The GC is released as soon as the metrics are read.
    	GC gc = new GC(fBaselineTableViewer.getControl());
    	gc.setFont(JFaceResources.getDialogFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		// A vertical span of two lets the table sit beside both stacked buttons in the second
		// column.
		gd.verticalSpan = 2;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.heightHint = fontMetrics.getHeight() * 3;
		gd.widthHint = fontMetrics.getAverageCharWidth() * 60;
    	Table table = fBaselineTableViewer.getTable();
    	table.setLayoutData(gd);
    	
		fAddBaselinesButton = new Button(composite, SWT.PUSH);
		fAddBaselinesButton.setText(Messages.PlaceSearchCriteriaPart_AddBaselineButton);
		GridDataFactory.defaultsFor(fAddBaselinesButton)
			.grab(false, false)
			.align(SWT.RIGHT, SWT.TOP)
			.applyTo(fAddBaselinesButton);
		fAddBaselinesButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Adding needs a selected repository and component, because the picker lists
				// baselines of that component. The login is started in the background before the
				// picker opens.
				ITeamRepository repo = getRepository();
            	ComponentWrapper component = getComponentCombo().getComponent();
            	if (repo == null || component == null)
            		return;
            	RepositoryUtils.asyncLogin(repo, context.getBackgroundOperationRunner());
				BaselineSelectionPage page = new BaselineSelectionPage();
				page.setTitle(Messages.PlaceSearchCriteriaPart_BaselineSelectionDialogTitle);
				page.setDescription(NLS.bind(Messages.PlaceSearchCriteriaPart_BaselineSelectionDialogDescription,
						component.getComponent().getName()));
				page.setContext(repo, component.getComponent(), null, null);
				WizardUtil.open(fAddBaselinesButton.getShell(), Messages.PlaceSearchCriteriaPart_BaselineSelectionDialogTitle, page, new IRunnableWithResult<Boolean>() {
					// Runs after the picker closes and always returns true. A chosen baseline is
					// added to the set, the table is enabled and listeners are notified. The
					// Remove button is not updated here; its state follows later selection
					// changes.
					public Boolean run() {
						if (fBaselineTableViewer.getTable().isDisposed())
							return true;
						BaselineWrapper baseline = page.getBaseline();
						if (baseline != null) {
							fBaselineTableViewerInput.add(baseline);
							fBaselineTableViewer.getTable().setEnabled(true);
							fBaselineTableViewer.refresh();
							notifySearchCriteriaUpdated();
						}
						return true;
					}},

					"com.ibm.team.filesystem.BaselinePicker"); //$NON-NLS-1$
			}
		});

		fRemoveBaselinesButton = new Button(composite, SWT.PUSH);
		fRemoveBaselinesButton.setText(Messages.PlaceSearchCriteriaPart_RemoveBaselinesButton);
		GridDataFactory.defaultsFor(fRemoveBaselinesButton)
			.grab(false, false)
			.align(SWT.RIGHT, SWT.TOP)
			.applyTo(fRemoveBaselinesButton);
		fRemoveBaselinesButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only BaselineWrapper elements in the selection are removed. The table is
				// disabled once the set becomes empty, and listeners are notified only when
				// something was actually removed.
				ISelection selection = fBaselineTableViewer.getSelection();
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection structuredSelection = (IStructuredSelection) selection;
					List<BaselineWrapper> baselines = new ArrayList<BaselineWrapper>();
					for (Iterator iter = structuredSelection.iterator(); iter.hasNext();) {
						Object element = iter.next();
						if (element instanceof BaselineWrapper)
							baselines.add((BaselineWrapper) element);
					}
					if (baselines.size() > 0) {
						fBaselineTableViewerInput.removeAll(baselines);
						if (fBaselineTableViewerInput.isEmpty())
							fBaselineTableViewer.getTable().setEnabled(false);
						fBaselineTableViewer.refresh();
						notifySearchCriteriaUpdated();
					}
				}
			}
		});
		updateBaselineWidgets();
	}
	
	/**
	 * Creates the custom attribute section spanning both columns and gives it the input criteria.
	 * It then registers one listener that revalidates and notifies on every attribute change, and
	 * keeps that listener for dispose().
	 */
	private void createCustomAttributeFilter(Composite parent,
			WidgetToolkit toolkit, PlaceSearchCriteria input) {
		
		customAttributeSectionForQueryEditor =
			new CustomAttributeSectionForStreamQueryEditor(getControlSite().getOperationRunner(), parent, toolkit, input);
		
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(
				customAttributeSectionForQueryEditor.getControl());
		customAttributeSectionForQueryEditor.setInput(input);
		listener = new IChangeListener() {
			
			public void changed(Object source, Object property) {
				updateValidation();
				notifySearchCriteriaUpdated();
			}
		};
		customAttributeSectionForQueryEditor.addListener(listener);
	}

	/**
	 * Returns a configuration-scope preference node named after the runtime class, so each
	 * subclass gets its own node. The constructor passes it to the repository combo.
	 */
	protected IEclipsePreferences getConfigPrefs() {
		IEclipsePreferences result = (IEclipsePreferences) new ConfigurationScope()
				.getNode("com.ibm.team.filesystem.ide.ui/" + getClass().getName()); //$NON-NLS-1$
		return result;
	}	
	
	/**
	 * Revalidates and notifies, then gives the custom attribute section fresh criteria from
	 * getResult(). The null check covers calls made before the constructor has created that
	 * section.
	 */
	@Override
	public void ownerComboSelectionChanged() {
		updateValidation();
		notifySearchCriteriaUpdated();
		if (customAttributeSectionForQueryEditor != null)
			customAttributeSectionForQueryEditor.setSearchCriteria(getResult());
	}

    /**
     * Lets the base class handle the new repository, then re-checks the baselines, which are
     * cleared when no repository or component is selected. Finally it revalidates and pushes fresh
     * criteria to the custom attribute section.
     */
    @Override
    public void repositoryComboSelectionChanged(SelectionChangedEvent event) {
        super.repositoryComboSelectionChanged(event);
        updateBaselineWidgets();
        updateValidation();
        if (customAttributeSectionForQueryEditor != null)
			customAttributeSectionForQueryEditor.setSearchCriteria(getResult());
    }
    
    /**
     * Resets the owner to its "any" entry, adds and selects the "any" entry in the component
     * combo, then re-checks the baseline list against the resulting selection.
     */
    @Override
    public void updateRepository(ITeamRepository repository) {
        super.updateRepository(repository);
        OwnerSelectionField owner = getOwnerCombo();
        if (owner != null) {
            owner.selectTheAnyNode();
        }
        
        if (fComponentCombo != null) {
        	fComponentCombo.addTheAnyNode();
            fComponentCombo.selectTheAnyNode();
        }
        updateBaselineWidgets();
    }
    
    /**
     * A component change can make listed baselines foreign, so the baseline widgets are re-checked
     * before validation runs again.
     */
    @Override
    public void componentComboSelectionChanged() {
        super.componentComboSelectionChanged();
        updateBaselineWidgets();
        updateValidation();
    }

	/**
	 * With a repository and component selected, it keeps only baselines of that component, enables
	 * the table only if any remain, and enables Add and, for a selected baseline, Remove. For
	 * example, if the set holds baselines of components A and B and A is selected, B's entries are
	 * removed, the table refreshes and listeners are notified. Without both a repository and a
	 * component, it clears the set and disables all three widgets. It does nothing once the table
	 * is disposed.
	 */
	public void updateBaselineWidgets() {
		if (fBaselineTableViewer.getTable().isDisposed())
			return;
        ITeamRepository repo = getRepository();
        ComponentWrapper component = getComponentCombo().getComponent();
        
        boolean baselinesChanged = false;
        if (repo != null && component != null) {
        	boolean hasBaselines = false;
        	for (Iterator iterator = fBaselineTableViewerInput.iterator(); iterator.hasNext();) {
				Object o = iterator.next();
				if (o instanceof BaselineWrapper) {
					BaselineWrapper baselineWrapper = (BaselineWrapper) o;
					// Components are compared by item id, so different handle or state objects of
					// one component still count as a match.
					if (component.getComponent().sameItemId(baselineWrapper.getComponent()))
						hasBaselines = true;
					else
					{
						baselinesChanged = true;
						// The element is removed through the iterator, so the set can change
						// during the loop without a ConcurrentModificationException.
						iterator.remove();
					}
				}
			}
        	fBaselineTableViewer.getTable().setEnabled(hasBaselines);
            fAddBaselinesButton.setEnabled(true);
            if (baselinesChanged)
            	fBaselineTableViewer.refresh();
            boolean hasSelectedBaselines = false;
            // A TableViewer selection is structured, so the cast holds. Remove is enabled only
            // when at least one selected row is a BaselineWrapper.
            for (Iterator iter = ((IStructuredSelection) fBaselineTableViewer.getSelection()).iterator(); iter.hasNext();) {
            	if (iter.next() instanceof BaselineWrapper) {
            		hasSelectedBaselines = true;
            		break;
            	}
            }
            fRemoveBaselinesButton.setEnabled(hasSelectedBaselines);
        } else {
           	if (!fBaselineTableViewerInput.isEmpty()) {
           		fBaselineTableViewerInput.clear();
           		fBaselineTableViewer.refresh();
            	baselinesChanged = true;
           	}
        	fBaselineTableViewer.getTable().setEnabled(false);
            fAddBaselinesButton.setEnabled(false);
    		fRemoveBaselinesButton.setEnabled(false);
        }
        // Listeners are told only when entries were actually dropped, not on every enablement
        // refresh.
        if (baselinesChanged)
        	notifySearchCriteriaUpdated();
	}
    
    /**
     * The status becomes ERROR only for a non-stream search where the name is empty and no owner,
     * component or custom attribute is set. For example, type ANY with all of these empty gives
     * ERROR, while the same empty form with type STREAM is OK. Ignore case and baselines do not
     * count toward the rule.
     */
    public void updateValidation() {
    	// Unless searching for streams, at least one field should be not default
    	if (PlaceSearchCriteria.TYPE_STREAM != (Integer)searchType.getValue() && 
    	    fNameOrPatternText.getText().equals("") &&
    	    getOwnerCombo().getSelection() == null &&
    	    getComponentCombo().getComponent() == null &&
    	    customAttributeSectionForQueryEditor.getCustomAttributes().length == 0)
    		searchValidation.setValue(StatusUtil.newStatus(this, IStatus.ERROR, -1163014131, Messages.ChangeSetSearchCriteriaWizardPage_pageDescription));
    	else
    		searchValidation.setValue(Status.OK_STATUS);
	}

	/**
	 * Builds a new criteria object from the widgets on every call. A missing owner becomes the
	 * null contributor item, so the criteria never receives a null owner. Baselines are copied,
	 * keyed by item id, only when a component is selected; otherwise the component and baselines
	 * are cleared. Only CustomAttributeEntry elements are copied as name and value pairs.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public PlaceSearchCriteria getResult() {
        ItemId<? extends IAuditable> selectedOwner = getOwnerCombo().getSelection();
        if (selectedOwner == null) {
            selectedOwner = ItemId.getNullItem(IContributor.ITEM_TYPE);
        }
        PlaceSearchCriteria placeSearchCriteria = new PlaceSearchCriteria(getRepository(), null, fNameOrPatternText.getText(), (Integer)searchType.getValue(), selectedOwner);
        placeSearchCriteria.setIgnoreCase(fIgnoreCaseButton.getSelection());
        ComponentWrapper componentWrapper = getComponentCombo().getComponent();
		if (componentWrapper != null) {
			placeSearchCriteria.setComponentHandle(componentWrapper.getComponent());
			Map<UUID,IBaselineHandle> baselinesMap = placeSearchCriteria.getBaselines();
			for (Object o : fBaselineTableViewerInput) {
				if (o instanceof BaselineWrapper) {
					BaselineWrapper baselineWrapper = (BaselineWrapper) o;
					baselinesMap.put(baselineWrapper.getBaseline().getItemId(), baselineWrapper.getBaseline());
				}
			}
		}
		else
		{
			placeSearchCriteria.setComponentHandle(null);
			placeSearchCriteria.getBaselines().clear();
		}
		
		
		Object[] customAttributesArray = customAttributeSectionForQueryEditor
				.getCustomAttributes();
		for (Object object : customAttributesArray) {
			if(object instanceof CustomAttributeEntry){
				CustomAttributeEntry entry = (CustomAttributeEntry) object;
				placeSearchCriteria.setCustomAttribute(entry.getName(),
						entry.getValue());
			}
		}
        return placeSearchCriteria;
    }

	/*
	 * @see AbstractSearchCriteriaPart#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean isEnabled) {
		// The name field is enabled or disabled along with the base widgets. The null and disposal
		// checks cover calls made before construction finishes or after the field is gone.
		super.setEnabled(isEnabled);
		if (fNameOrPatternText != null && !fNameOrPatternText.isDisposed())
			fNameOrPatternText.setEnabled(isEnabled);
	}
	
	/**
	 * The stored listener is removed from the custom attribute section before the base class
	 * disposes the part, so attribute changes no longer reach it.
	 */
	@Override
	protected void dispose() {
		if (customAttributeSectionForQueryEditor != null)
			customAttributeSectionForQueryEditor.removeListener(listener);
		super.dispose();
	}
	
}
