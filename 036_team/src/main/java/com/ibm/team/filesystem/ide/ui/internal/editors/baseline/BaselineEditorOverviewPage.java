/*
 * Builds the overview page of the baseline editor: a details section with read-only identity
 * fields and editable tags and description, a custom attribute section, and a hierarchy tree,
 * stacked in a two-column grid. The page reads from and writes to a shared
 * BaselineEditorWorkingCopy. Typing in the tag or description field pushes the text into the
 * working copy. Property events from the working copy come back through fChangeListener, which
 * refreshes only the affected widgets. Repository lookups for the creator and the project area run
 * through the operation runner, and their results return to the UI thread with
 * DisplayHelper.asyncExec.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.baseline;

import com.ibm.team.filesystem.ide.ui.internal.editors.ComponentControl;
import com.ibm.team.filesystem.ide.ui.internal.editors.OwnerOrCreatorControl;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditorHeader;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditorPage;
import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeSectionForBaselineEditor;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.BaselineLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.scm.common.IBaseline;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.TextActionHandler;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The Overview (or Main) page for the BaselineEditor.
 *
 */
public class BaselineEditorOverviewPage extends ScmItemEditorPage {
	
	/**
	 * Passed to the superclass constructor as this page's id.
	 */
	public static final String PAGE_ID = "com.ibm.team.filesystem.ide.ui.BaselineEditor.BaselineOverviewPage"; //$NON-NLS-1$
	/**
	 * Read once for each page instance; Boolean.valueOf gives true only for the text "true" in any
	 * letter case, so a missing or other value keeps the UUID rows hidden.
	 */
	private boolean showUUIDs = Boolean.valueOf(System.getProperty("com.ibm.team.filesystem.ide.ui.BaselineEditor.showUUIDs", "false")).booleanValue(); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Shared with the rest of the editor; set by the constructor and set to null in dispose after
     * the listener is removed.
     */
    private BaselineEditorWorkingCopy fWorkingCopy;
    private ComponentControl fComponentControl;
    private Text fModifiedOnLabel;
    private OwnerOrCreatorControl fBaselineCreatorControl;
	private Text fTagsText;
	private Text fDescriptionText;
    /**
     * Stored by addTextControls so that dispose can clear its delete action.
     */
    private TextActionHandler fTextActionHandler;
    private CustomAttributeSectionForBaselineEditor fCustomAttributeSection; // Baseline Custom Attribute section
    private TreeViewer fHierarchyTreeViewer;

    public BaselineEditorOverviewPage(FormEditor editor, BaselineEditorWorkingCopy workingCopy, IOperationRunner runner) {
        super(editor, PAGE_ID, Messages.BaselineEditorOverviewPage_PageTitle, runner);
        fWorkingCopy = workingCopy;
    }
    
    /**
     * Each of the three sections spans both grid columns and grabs extra space, so they stack full
     * width. The listener is added only after the widgets exist, so its update methods find live
     * controls. updateEnablement then matches the text fields to the working copy's current busy
     * state.
     */
    protected void createFormContent(IManagedForm managedForm) {
        ScrolledForm form = managedForm.getForm();
        Composite body = form.getBody();
        
        GridLayoutFactory.fillDefaults()
        .numColumns(2)
        .extendedMargins(LayoutConstants2.getFormBodyMargins())
        .spacing(LayoutConstants2.getFormBodySpacing())
        .applyTo(body);
        
        Control detailsSection = createDetailsSection(body);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(detailsSection);

        Control customAttributeSection = createCustomAttributeSection(body);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(customAttributeSection);
        
        Control hierarchySection = createBaselineHierarchySection(body);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(hierarchySection);
        
        fWorkingCopy.addListener(fChangeListener);
        updateEnablement();
        
    }


	/**
	 * Creates the "Details" section when displaying the overview page.
	 */
	private Section createDetailsSection(Composite parent) {
		// The cast needs the managed form to have been created with a FileSystemEditorToolkit.
		FileSystemEditorToolkit toolkit = (FileSystemEditorToolkit)getManagedForm().getToolkit();
		
		int sectionStyle = Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR;
		Section section = createSection(toolkit, parent, sectionStyle, Messages.BaselineEditorOverviewPage_DetailsSectionTitle);
        
        Composite detailsComposite = toolkit.createComposite(section);
        section.setClient(detailsComposite);
		// Three columns: each row is a label in the first column and a value that spans the other
		// two, which is why every value below uses span(2, 1).
		GridLayoutFactory.fillDefaults().numColumns(3)  
        .spacing(LayoutConstants.getSpacing()).applyTo(detailsComposite);
		
		BaselineWrapper wrapper = fWorkingCopy.getBaselineWrapper();
        final ITeamRepository repo = wrapper.getRepository();
		final IBaseline baseline = wrapper.getBaseline();
		
        // Baseline ID:
		toolkit.createLabel(detailsComposite, Messages.BaselineEditorOverviewPage_BaselineIDLabel);

		// A read-only Text lets the user select and copy the value but not edit it.
		Text baselineIDLabel = new Text(detailsComposite,SWT.READ_ONLY);
		baselineIDLabel.setText(String.valueOf(baseline.getId()));
		GridDataFactory.defaultsFor(baselineIDLabel).grab(true,false).span(2,1).applyTo(baselineIDLabel);

		// Adds a label and a value, so the three-column row pattern stays intact whether or not
		// the UUIDs are shown.
		if(showUUIDs) {
			// Baseline UUID:
			toolkit.createLabel(detailsComposite, Messages.BaselineEditorOverviewPage_BaselineUUIDLabel);
			
			Text baselineUUIDLabel = new Text(detailsComposite,SWT.READ_ONLY);
			baselineUUIDLabel.setText(baseline.getItemId().getUuidValue());
			GridDataFactory.defaultsFor(baselineUUIDLabel).grab(true,false).span(2,1).applyTo(baselineUUIDLabel);
			
		}

		// Component:
		toolkit.createLabel(detailsComposite, Messages.BaselineEditorOverviewPage_ComponentLabel);
		
		fComponentControl = new ComponentControl(getSite(), toolkit, detailsComposite, "ComponentOfBaseline"); //$NON-NLS-1$
        // The flag passed is true exactly when the wrapper has no component.
        fComponentControl.setComponent(wrapper.getComponent(), wrapper.getComponent() == null);
        GridDataFactory.defaultsFor(fComponentControl).grab(true, false).span(2, 1).applyTo(fComponentControl);

		if(showUUIDs) {
		// Component UUID:
			toolkit.createLabel(detailsComposite, Messages.BaselineEditorOverviewPage_ComponentUUIDLabel);
			
			Text componentUUIDLabel = new Text(detailsComposite,SWT.READ_ONLY);
			componentUUIDLabel.setText(wrapper.getComponent().getItemId().getUuidValue());
			GridDataFactory.defaultsFor(componentUUIDLabel).grab(true,false).span(2,1).applyTo(componentUUIDLabel);
			
		}


		// Baseline creator:
		toolkit.createLabel(detailsComposite, Messages.BaselineEditorOverviewPage_CreatedByLabel);
		
		// The control starts empty; the queued operation below fills it once the creator has been
		// fetched.
		fBaselineCreatorControl = new OwnerOrCreatorControl(getSite(), toolkit, detailsComposite, "baselineCreator"); //$NON-NLS-1$
		GridDataFactory.defaultsFor(fBaselineCreatorControl).grab(true, false).span(2, 1).applyTo(fBaselineCreatorControl);

		getOperationRunner().enqueue(Messages.BaselineEditorOverviewPage_FetchingBaselineCreator, new RepositoryOperation(repo) {
			
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				// A one-element array gives the inner Runnable a final reference whose slot can
				// still be filled inside the try block.
				final IContributor[] creator = new IContributor[1];
				// If the fetch throws, the slot stays null, and setOwner then receives null with
				// the flag true.
				try {
					creator[0] = (IContributor)repo.itemManager().fetchCompleteItem(baseline.getCreator(), 0, monitor);
				} catch(Exception ex) {
				}
				// SWT widgets may only be touched on the display thread, so the result is posted
				// there instead of being set from the operation's thread.
				DisplayHelper.asyncExec(fBaselineCreatorControl, new Runnable() {
					public void run() {
						fBaselineCreatorControl.setOwner(creator[0], creator[0] == null); 
					}
				});
			}

		});
			
		// Created date:
		toolkit.createLabel(detailsComposite, Messages.BaselineEditorOverviewPage_CreatedOnLabel);
		
		Text createdOnLabel = new Text(detailsComposite,SWT.READ_ONLY);
		createdOnLabel.setText(BaselineLabelProvider.getDate(baseline.getCreationDate()));
		GridDataFactory.defaultsFor(createdOnLabel).grab(true, false).span(2, 1).applyTo(createdOnLabel);

		// Modified date:
		toolkit.createLabel(detailsComposite, Messages.BaselineEditorOverviewPage_ModifiedOnLabel);

		// Kept in a field because updateModifiedWidgets rewrites it after a busy period ends.
		fModifiedOnLabel = new Text(detailsComposite,SWT.READ_ONLY);
		fModifiedOnLabel.setText(BaselineLabelProvider.getDate(baseline.modified()));
		GridDataFactory.defaultsFor(fModifiedOnLabel).grab(true, false).span(2, 1).applyTo(fModifiedOnLabel);
		
		// Tags:
		Label tagsLabel = toolkit.createLabel(detailsComposite, Messages.BaselineEditorOverviewPage_TagsLabel);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(tagsLabel);
		
		fTagsText = toolkit.createText(detailsComposite, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
		// 32*1024 = 32768 characters.
		fTagsText.setTextLimit(32*1024); // set max limit to 32KB
		String currentTags = fWorkingCopy.getBaselineWrapper().getTags();
		fTagsText.setText(currentTags);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fTagsText);
		// Overwrites the field with the working copy's current tags.
		updateTagWidgets();
		
		fTagsText.addModifyListener(new ModifyListener() {
			// Temporarily remove the change listener so the update is not
			// reported back to this page.
			public void modifyText(ModifyEvent e) {
				// If setTags fires BASELINE_TAGS, this removal keeps updateTagWidgets from
				// rewriting the field the user is typing in. The listener is added back right away
				// so that later events still reach the page.
				fWorkingCopy.removeListener(fChangeListener);
				fWorkingCopy.setTags(fTagsText.getText());
				fWorkingCopy.addListener(fChangeListener);
			}
		});
	
		// Description:
		Label descriptionLabel = toolkit.createLabel(detailsComposite, "Description:");
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(descriptionLabel);
	
		fDescriptionText = toolkit.createText(detailsComposite, "", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER); //$NON-NLS-1$
		fDescriptionText.setTextLimit(32*1024); // set max limit to 32KB
		// The height hint holds three lines of text, and the width hint of 1 stops the text's
		// content from widening the layout; the fill and grab settings still stretch the field.
		int h = calcTextHeight(fDescriptionText, 3);
		GridDataFactory.fillDefaults().grab(true, true).hint(1, h).span(2, 1).applyTo(fDescriptionText);
		updateDescriptionWidgets();
		
		fDescriptionText.addModifyListener(new ModifyListener() {
			// Temporarily remove the change listener so the update is not
			// reported back to this page.
			public void modifyText(ModifyEvent e) {
				// Same listener removal as for tags, here around setDescription and
				// updateDescriptionWidgets.
				fWorkingCopy.removeListener(fChangeListener);
				fWorkingCopy.setDescription(fDescriptionText.getText());
				fWorkingCopy.addListener(fChangeListener);
			}
		});
		
		return section;
	}
    
	/**
	 * Registers the two fields with the handler, so the text actions work on them. The null checks
	 * cover a call made before createFormContent has built the fields.
	 */
	public void addTextControls(TextActionHandler textActionHandler) {
        fTextActionHandler = textActionHandler;
        if (fTagsText != null) {
        	textActionHandler.addText(fTagsText);
        }
        if (fDescriptionText != null) {
        	textActionHandler.addText(fDescriptionText);
        }
    }

    /**
     * Each update method returns early when its widget is null, because it is not built yet, or
     * disposed, because listener events can arrive before creation or after teardown.
     */
    private void updateModifiedWidgets() {
        if (fModifiedOnLabel == null || fModifiedOnLabel.isDisposed())
            return;
        fModifiedOnLabel.setText(BaselineLabelProvider.getDate(fWorkingCopy.getBaselineWrapper().getBaseline().modified()));
    }

    private void updateTagWidgets() {
        if (fTagsText == null || fTagsText.isDisposed())
        	return;
        fTagsText.setText(fWorkingCopy.getTags());
    }
    
    private void updateDescriptionWidgets() {
        if (fDescriptionText == null || fDescriptionText.isDisposed())
        	return;
        fDescriptionText.setText(fWorkingCopy.getDescription());
    }
    
    /**
     * Creates the "Custom Attribute" section when displaying the overview page.
     */
	private Control createCustomAttributeSection(Composite parent) {
		FileSystemEditorToolkit toolkit = (FileSystemEditorToolkit)getManagedForm().getToolkit();
		// The section shares the page's runner and working copy. The call with false queues the
		// enablement check without refreshing the project area; COMPONENT_OWNER events later pass
		// true.
		fCustomAttributeSection = new CustomAttributeSectionForBaselineEditor(getOperationRunner(), parent, toolkit, fWorkingCopy);
		updateCustomAtributeSection(false);
		return fCustomAttributeSection.getControl();
	}
	
	/**
	 * When the component's ownership changes, we must update the display
	 * of the custom attributes section.
	 * @param refresh true to refresh the associated project area
	 */
	private void updateCustomAtributeSection(final boolean refresh) {
		// Does nothing until createCustomAttributeSection has built the section.
		if(fCustomAttributeSection != null) {
			getOperationRunner().enqueue(Messages.BaselineEditorOverviewPage_UpdateCustomAttributesSectionJobName, 
					new RepositoryOperation(fWorkingCopy.getRepository()) {
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
						OperationFailedException {
					// Runs on the operation's thread. The widgets are disabled when no associated
					// project area is found.
					final boolean disableActions = fCustomAttributeSection.getAssociatedProjectArea(refresh, monitor) == null;
					DisplayHelper.asyncExec(fCustomAttributeSection.getControl(), new Runnable() {
						public void run() {
							fCustomAttributeSection.setDisableAllWidgets(disableActions);
							
							// Show the message only while the widgets are disabled
							Label baselineCustomAttributeEnablementMessage = fCustomAttributeSection.getBaselineComponentOwnedByUserMessage();
							// The message is shown only while the widgets are disabled. gd.exclude
							// must be the opposite of disableActions. Example: disabled=true and
							// exclude=true gives a mismatch, so exclude becomes false and the form
							// reflows; disabled=true and exclude=false needs no change and no
							// reflow.
							if(baselineCustomAttributeEnablementMessage != null && !baselineCustomAttributeEnablementMessage.isDisposed()) {
								baselineCustomAttributeEnablementMessage.setVisible(disableActions);
								GridData gd = (GridData) baselineCustomAttributeEnablementMessage.getLayoutData();
								if(gd.exclude == disableActions) {
									gd.exclude = !disableActions;
									getManagedForm().reflow(true);
								}									
							}
						}
					});
				}
			});
		}
	}
    /**
     * Creates the "Baseline Hierarchy" section when displaying the overview page.
     */
	private Section createBaselineHierarchySection(Composite parent) {
		FileSystemEditorToolkit toolkit = (FileSystemEditorToolkit)getManagedForm().getToolkit();
		
		int sectionStyle = Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR;
		Section section = createSection(toolkit, parent, sectionStyle, Messages.BaselineEditorOverviewPage_BaselineHierarchySection);
        
        Composite hierarchyComposite = toolkit.createComposite(section);
        section.setClient(hierarchyComposite);
		GridLayoutFactory.fillDefaults().numColumns(1)
        .spacing(LayoutConstants.getSpacing()).applyTo(hierarchyComposite);
		
		//
		// First row label:
		//
		toolkit.createLabel(hierarchyComposite, Messages.BaselineEditorOverviewPage_BaselineHierarchyLabel);
		
		fHierarchyTreeViewer = new TreeViewer(hierarchyComposite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		fHierarchyTreeViewer.setContentProvider(new BaselineHierarchyTreeContentProvider());
		Tree tree = fHierarchyTreeViewer.getTree();
		int numRowsToShow = 6; // number of tree rows the initial height fits
		// The GC is used only to read the tree's font metrics and is disposed at once, because a
		// GC holds a native resource.
		GC gc = new GC(fHierarchyTreeViewer.getTree());
		FontMetrics fm = gc.getFontMetrics();
		gc.dispose();
		// Six rows plus 2 pixels; a font height of 15 gives 15*6+2 = 92 pixels, with a width hint
		// of 200.
		int height = fm.getHeight() * numRowsToShow + 2;
		GridDataFactory.defaultsFor(tree).hint(200, height).grab(true, true).span(1, 1).applyTo(tree);
		
		// Wrapping the label provider with the workbench decorator manager's decorator lets the
		// registered decorators apply to the tree labels.
		ILabelDecorator decorator= PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
		ILabelProvider labelProvider = new DecoratingLabelProvider(new BaselinePropertyTreeLabelProvider(), decorator);
		fHierarchyTreeViewer.setLabelProvider(labelProvider);
		fHierarchyTreeViewer.setComparator(new BaselineHierarchyTreeComparator());

		updateBaselineHierarchyWidgets();
		
		return section;
	}
	
	/**
	 * setInput passes the wrapper's HierarchyData, which the content provider turns into a single
	 * root. refresh and expandAll then show the whole hierarchy open after every hierarchy event.
	 */
	private void updateBaselineHierarchyWidgets() {
        if (fHierarchyTreeViewer == null || fHierarchyTreeViewer.getTree().isDisposed())
        	return;
                
        BaselineWrapper wrapper = fWorkingCopy.getBaselineWrapper();
        fHierarchyTreeViewer.setInput(wrapper.getHierarchyData());
        fHierarchyTreeViewer.refresh();
        fHierarchyTreeViewer.expandAll();
	}
    
	/**
	 * Returns focus to the part that last had it. Otherwise it falls back to the editor header,
	 * which requires the editor to be a BaselineEditor.
	 */
	public void setFocus() {
		if (getLastActivePart() != null)
			getLastActivePart().setFocus();
		else {
			// use titlePart
			ScmItemEditorHeader formPart = ((BaselineEditor)getEditor()).getEditorHeader();
			formPart.setFocus();
		}
	}
	
	/**
	 * Every event first re-runs updateEnablement, then at most one branch runs, chosen by identity
	 * comparison of the property. "busy" refreshes the modified date only once the working copy is
	 * no longer busy. COMPONENT_OWNER queues the custom attribute check with a refresh of the
	 * project area.
	 */
	private IChangeListener fChangeListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			updateEnablement();
			if (property == "busy") { //$NON-NLS-1$
				if (!fWorkingCopy.isBusy()) {
					updateModifiedWidgets();
				}
			} else if (property == BaselineEditorWorkingCopy.PROPERTY.BASELINE_TAGS) {
				updateTagWidgets();
			} else if (property == BaselineEditorWorkingCopy.PROPERTY.BASELINE_DESCRIPTION) {
				updateDescriptionWidgets();
			} else if (property == BaselineEditorWorkingCopy.PROPERTY.BASELINE_HIERARCHY) {
				updateBaselineHierarchyWidgets();				
			} else if (property == BaselineEditorWorkingCopy.PROPERTY.COMPONENT_OWNER) {
				// If component associated with this baseline has changed (e.g. ownership), update the custom attribute section
				updateCustomAtributeSection(true);
			}
		}
	};
    
	/**
	 * Returns unless the tags field is live. Both text fields stay disabled while the working copy
	 * is busy.
	 */
	private void updateEnablement() {
		if (fTagsText == null || fTagsText.isDisposed())
			return;
		boolean isBusy = fWorkingCopy.isBusy();
		if (fTagsText != null)
			fTagsText.setEnabled(!isBusy);
		if (fDescriptionText != null)
			fDescriptionText.setEnabled(!isBusy);
	}

	/**
	 * The listener is removed before the fields are cleared, so no later event reaches this page.
	 * The custom attribute section is disposed and set to null before initialize(null) and the
	 * superclass dispose.
	 */
	public void dispose() {
		fWorkingCopy.removeListener(fChangeListener);
		fWorkingCopy = null;
		fChangeListener = null;
		
		fTextActionHandler.setDeleteAction(null);
		
		if(fCustomAttributeSection != null) {
			fCustomAttributeSection.dispose();
			fCustomAttributeSection = null;
		}
		
		initialize(null);
		super.dispose();
	}

}
