/*
 * Builds an SWT panel of radio buttons through which the user picks the read scope (visibility) of
 * a workspace, stream, component or query, and turns that choice into an IReadScope. The
 * constructor uses the picker mode and owner to decide which sections to create. Public and
 * private sections appear for workspaces, and for components or queries whose owner is not a
 * process area; a process-area section (either a table of project areas or a project/team combo)
 * and an access-group section are created in every case. setInput supplies the repository,
 * starting scope and areas. After that, each widget event goes through updateSelection, which
 * rebuilds selectedReadScope, and then updateEnablement, which enables dependent widgets and tells
 * the subclass through setPartComplete whether a usable scope exists. Widgets for sections that
 * were not created stay null, so every update method checks each widget for null before using it.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.rcp.ui.internal.util.DialogUtil;
import com.ibm.team.internal.filesystem.ui.picker.VisibilityPicker.PickerMode;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.ide.ui.accessgroups.dialogs.AccessGroupSelectionDialog;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.dto.IAccessGroupScope;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IProcessAreaScope;
import com.ibm.team.scm.common.dto.IPublicScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ITeamAreaPrivateScope;
import com.ibm.team.scm.common.internal.dto.PrivateScope;
import com.ibm.team.scm.common.internal.util.ReadScopeUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A part for picking the visibility (read scope) of a workspace, stream, component or query.
 */
public abstract class VisibilityPart {	
    /**
     * Preferred width in pixels for every wrapping description label, the project area table and
     * the combo. Without a width hint, an SWT.WRAP label asks for its whole text on one line.
     */
    public static final int DEFAULT_WIDTH_HINT = 275;
    
    /**
     * Horizontal indent that places each description label and picker under its radio button.
     */
    public static final int DEFAULT_INDENT_WIDTH = 17;
	
	/**
	 * Kept after construction so the access-group Browse button is created through the same
	 * factory context as the rest of the part.
	 */
	private WidgetFactoryContext widgetFactoryContext;
	
	/** Mode in which the picker operates. */
	private PickerMode pickerMode;
	
	/** Owner of the component. */
	private IAuditable owner;
	
	/** Runner used to run operations. */
	private IOperationRunner runner;
	
	/**
	 * Last scope accepted by setInput. Widget events never change it. setInput compares each new
	 * scope against it with ReadScopeUtils.equals, so passing an equal scope again does not
	 * overwrite the user's current choice.
	 */
	private IReadScope inputReadScope;

	/** The currently selected read scope. */
	private IReadScope selectedReadScope;
	
	/** Registry that tracks which project areas are considered connected. */
	private static ConnectedProjectAreaRegistry fgRegistry  = ConnectedProjectAreaRegistry.getDefault();
	
	/** Connected repository. */
	private ITeamRepository repo;

	/** The label provider used to render access groups. */
	private StandardLabelProvider standardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());

	/** Our main control. */
	private Composite visibilityPartComposite;
	
	/** Intent to publish the component to everyone option. */
	private Button publicScopeRadioButton;

	/** Intent to publish the component only to the current user option. */
	private Button privateScopeRadioButton;
	
	/** Intent to protect the component to the selected project area option. */
	private Button processAreaScopeRadioButton;
	
	/** Table viewer of project areas to protect the component to. */
	private SimpleTableViewer projectAreasTableViewer;
	
	/** Combo to pick the project area and team area to protect the component to. */
	private Combo processAreaCombo;
	
    /**
     * Indices into processAreaOptions. setInput puts the project area at 0 and, when one is given,
     * the team area at 1. updateSelection and selectProcessAreaInCombo both rely on this layout.
     */
    private static final int PROJECT_AREA = 0;
    private static final int TEAM_AREA = 1;
	
	/** The project and team area options. */
	private IProcessArea[] processAreaOptions;
	
    /** Intent to protect the component to the selected access group option. */
    private Button accessGroupScopeRadioButton;  
    
    /** Icon for the access group selection.*/
    private Label accessGroupScopeImage;
    
    /** Label for the access group selection.*/
    private Label accessGroupScopeLabel;
    
    /** Browse button for the access group selection */
    private Button accessGroupScopeBrowseButton;
    
    /**
     * Access group chosen in the browse dialog or fetched for an access-group input scope; null
     * until one of those happens. updateSelection can only build an access-group scope once this
     * is set. The background fetch in setCurrentAccessGroup applies its result only while this is
     * still null, so a group the user picked first is kept.
     */
    private IAccessGroup currentAccessGroup;
    
	/**
	 * Create a visibility part.
	 * 
	 * @param parent The container to create the widgets under.
	 * @param context The widget factory to use.
	 * @param pickerMode The mode in which to operate.
	 * @param owner The owner of the component.
	 */
	public VisibilityPart(Composite parent, WidgetFactoryContext context, PickerMode pickerMode, IAuditable owner) {

		this.widgetFactoryContext = context;
		this.pickerMode = pickerMode;
		this.owner = owner;
		
		// This one runner executes both the project-area table query and the access group lookup.
		runner = context.getBackgroundOperationRunner();

		visibilityPartComposite = context.getToolkit().createComposite(parent);
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(visibilityPartComposite);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(visibilityPartComposite);

		// Public and private radios are offered for every workspace, and for component and query
		// modes unless the owner is a process area. For example, STREAM mode, or a component owned
		// by a team area, gets only the process-area and access-group sections, and both
		// public/private button fields stay null.
		boolean showPublicPrivateSections = false;
		if(pickerMode == PickerMode.WORKSPACE) {
			showPublicPrivateSections = true;			
		} else if((pickerMode == PickerMode.COMPONENT || pickerMode == PickerMode.COMPONENTS || pickerMode == PickerMode.QUERY || pickerMode == PickerMode.QUERIES) && !(owner instanceof IProcessArea)) {
			showPublicPrivateSections = true;
		}
		
		if(showPublicPrivateSections) {
			createPublicScopeSection(visibilityPartComposite);
			createPrivateScopeSection(visibilityPartComposite);			
		}
		// All sections go into the same single-column grid, so creation order is the top-to-bottom
		// order on screen.
		createProcessAreaScopeSection(visibilityPartComposite);		
		createAccessGroupScopeSection(visibilityPartComposite);		
		
		// Called after all children exist so the dialog font reaches every label and button
		// created above.
		Dialog.applyDialogFont(visibilityPartComposite);
	}

	/**
	 * Create the public-scope radio button and description label.
	 * 
	 * @param parent The container to create the widgets under.
	 */
	private void createPublicScopeSection(Composite parent) {
		
		// All four radio buttons share visibilityPartComposite as parent, which is what makes SWT
		// treat them as one mutually exclusive group.
		publicScopeRadioButton = new Button(parent, SWT.RADIO);
		publicScopeRadioButton.setText(Messages.VisibilityPart_PUBLIC_RADIO_LABEL);
		GridDataFactory.swtDefaults().indent(0, 5).applyTo(publicScopeRadioButton);
		// SWT sends widgetSelected to both the button being selected and the one being deselected,
		// so updateSelection can run twice per click. It reads every button's state each time, so
		// both runs produce the same scope.
		publicScopeRadioButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSelection();
			}
		});

		Label publicScopeLabel = new Label(parent, SWT.WRAP);
		String publicScopeDescription = ""; //$NON-NLS-1$ 
		// The description depends on the mode; a mode not listed leaves it empty. The constructor
		// never creates this section in STREAM mode, so that case is not reached from there.
		switch (pickerMode) {
			case COMPONENT :
				publicScopeDescription = Messages.VisibilityPart_COMPONENT_PUBLIC_MESSAGE;
				break;
			case COMPONENTS :
				publicScopeDescription = Messages.VisibilityPart_COMPONENTS_PUBLIC_MESSAGE;
				break;
			case WORKSPACE :
				publicScopeDescription = Messages.VisibilityPart_PUBLIC_RADIO_DESCRIPTION;
				break;
			case STREAM :
				publicScopeDescription = Messages.VisibilityPart_PUBLIC_RADIO_DESCRIPTION;
				break;
			case QUERY :
				publicScopeDescription = Messages.VisibilityPart_PUBLIC_QUERY_RADIO_DESCRIPTION;
				break;
			case QUERIES :
				publicScopeDescription = Messages.VisibilityPart_PUBLIC_QUERIES_RADIO_DESCRIPTION;
			default :
				break;
		}
		publicScopeLabel.setText(publicScopeDescription);
		// Gives screen readers the same text that the visible label shows.
		DialogUtil.setAccessibleDescription(publicScopeRadioButton, publicScopeDescription);
		GridDataFactory.fillDefaults().indent (DEFAULT_INDENT_WIDTH, 0).grab(true, false).hint(DEFAULT_WIDTH_HINT, SWT.DEFAULT).applyTo(publicScopeLabel);
	}

	/**
	 * Create the private-scope radio button and description label.
	 * 
	 * @param parent The container to create the widgets under.
	 */
	private void createPrivateScopeSection(Composite parent) {
		
		// Mirrors the public section: picking this radio makes updateSelection fall through to its
		// private-scope branch.
		privateScopeRadioButton = new Button(parent, SWT.RADIO);
		privateScopeRadioButton.setText(Messages.VisibilityPart_PRIVATE_RADIO_LABEL);
		GridDataFactory.swtDefaults().indent(0, 5).applyTo(privateScopeRadioButton);
		privateScopeRadioButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSelection();
			}
		});
		
		Label privateScopeLabel = new Label(parent, SWT.WRAP);
		String privateScopeDescription = ""; //$NON-NLS-1$ 
		// Texts are chosen per mode like the public section's; WORKSPACE and STREAM share one
		// description.
		switch (pickerMode) {
			case COMPONENT :
				privateScopeDescription = Messages.VisibilityPart_PRIVATE_COMPONENT_MESSAGE;
				break;
			case COMPONENTS :
				privateScopeDescription = Messages.VisibilityPart_PRIVATE_COMPONENTS_MESSAGE;
				break;
			case WORKSPACE :
				privateScopeDescription = Messages.VisibilityPart_PRIVATE_RADIO_DESCRIPTION;
				break;
			case STREAM :
				privateScopeDescription = Messages.VisibilityPart_PRIVATE_RADIO_DESCRIPTION;
				break;
			case QUERY :
				privateScopeDescription = Messages.VisibilityPart_PRIVATE_QUERY_MESSAGE;
				break;
			case QUERIES :
				privateScopeDescription = Messages.VisibilityPart_PRIVATE_QUERIES_MESSAGE;
			default :
				break;
		}
		privateScopeLabel.setText(privateScopeDescription);
		DialogUtil.setAccessibleDescription(privateScopeRadioButton, privateScopeDescription);
		GridDataFactory.fillDefaults().indent(DEFAULT_INDENT_WIDTH, 0).grab(true, false).hint(DEFAULT_WIDTH_HINT, SWT.DEFAULT).applyTo(privateScopeLabel);
	}
		
	/**
	 * Create the process-area-scope-section radio button, description label, and either the project area
	 * table or the process area combo.
	 * 
	 * @param parent The container to create the widgets under.
	 */
	private void createProcessAreaScopeSection(Composite parent) {
	    
	    processAreaScopeRadioButton = new Button(parent, SWT.RADIO);
        // Owners that are team areas get the protected label. Every other owner, including null,
        // gets the project-areas label.
        String processAreaScopeRadioButtonText =  owner instanceof ITeamArea ? Messages.VisibilityPart_PROTECTED_RADIO_LABEL : Messages.VisibilityPart_PROJECT_AREAS_RADIO_LABEL;
        processAreaScopeRadioButton.setText(processAreaScopeRadioButtonText);
        GridDataFactory.swtDefaults().indent(0, 5).applyTo(processAreaScopeRadioButton);
        processAreaScopeRadioButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateSelection();
            }
        });

        Label processAreaScopeDescriptionLabel = new Label(parent, SWT.WRAP);
        String processAreaScopeDescription = ""; //$NON-NLS-1$
        // In component, stream and query modes, a team-area owner gets a team-area variant of the
        // text. WORKSPACE uses one description regardless of owner.
        switch (pickerMode) {
            case COMPONENT :
                if(owner instanceof ITeamArea) {
                    processAreaScopeDescription = Messages.VisibilityPart_COMPONENT_PROTECTED_WITH_TEAM_AREA_MESSAGE;
                } else {
                    processAreaScopeDescription = Messages.VisibilityPart_COMPONENT_PROTECTED_MESSAGE;
                }
                break;
            case COMPONENTS :
                if(owner instanceof ITeamArea) {
                    processAreaScopeDescription = Messages.VisibilityPart_COMPONENTS_PROTECTED_WITH_TEAM_AREA_MESSAGE;
                } else {
                    processAreaScopeDescription = Messages.VisibilityPart_COMPONENTS_PROTECTED_MESSAGE;
                }
                break;
            case WORKSPACE :
                processAreaScopeDescription = Messages.VisibilityPart_PROTECTED_RADIO_DESCRIPTION;
                break;
            case STREAM :
                if(owner instanceof ITeamArea) {
                    processAreaScopeDescription = Messages.VisibilityPart_PROTECTED_RADIO_STREAM_WITH_TEAM_AREA_DESCRIPTION;
                } else {
                    processAreaScopeDescription =  Messages.VisibilityPart_PROTECTED_RADIO_STREAM_DESCRIPTION;
                }
                break;
            case QUERY :
                if(owner instanceof ITeamArea) {
                    processAreaScopeDescription = Messages.VisibilityPart_PROTECTED_RADIO_QUERY_WITH_TEAM_AREA_MESSAGE; 
                } else {
                    processAreaScopeDescription = Messages.VisibilityPart_PROTECTED_RADIO_QUERY_DESCRIPTION;
                }
                break;
            case QUERIES :
                if(owner instanceof ITeamArea) {
                    processAreaScopeDescription = Messages.VisibilityPart_PROTECTED_RADIO_QUERIES_WITH_TEAM_AREA_MESSAGE; 
                } else {
                    processAreaScopeDescription = Messages.VisibilityPart_PROTECTED_RADIO_QUERIES_DESCRIPTION;
                }
            default :
                break;
        }
        processAreaScopeDescriptionLabel.setText(processAreaScopeDescription);
        DialogUtil.setAccessibleDescription(processAreaScopeRadioButton, processAreaScopeDescription);
        GridDataFactory.fillDefaults().indent(DEFAULT_INDENT_WIDTH, 0).grab(true, false).hint(DEFAULT_WIDTH_HINT, SWT.DEFAULT).applyTo(processAreaScopeDescriptionLabel);				

        // Same test the constructor uses for the public/private sections, so the project area
        // table appears exactly when those radios do, and the combo appears otherwise. Later code
        // tells the two layouts apart by which of projectAreasTableViewer or processAreaCombo is
        // non-null.
        boolean canPickProjectAreas = pickerMode == PickerMode.WORKSPACE || ((pickerMode == PickerMode.COMPONENT || pickerMode == PickerMode.COMPONENTS || pickerMode == PickerMode.QUERY || pickerMode == PickerMode.QUERIES) && !(owner instanceof IProcessArea));
        if (canPickProjectAreas) {
            
            Table table = new Table(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    		table.setHeaderVisible(false);
    		// The single column has an empty header; each row shows a project area from the
    		// repository query set in setInput.
    		projectAreasTableViewer = new SimpleTableViewer(table, null, null);
    		new LabelColumn(projectAreasTableViewer, "", -1); //$NON-NLS-1$
    		
    		// Installed before the listener so the viewer already has its selection rule when the
    		// first input arrives.
    		setProjectAreaSelectionFilter();    		
            projectAreasTableViewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    updateSelection();
                }
            });
    		
    		Table projectAreaTable = projectAreasTableViewer.getTable();
            // Reserves at least three rows plus the border. For example, 18-pixel rows and a
            // 1-pixel border give a minimum height of 55 pixels, so the list stays usable in a
            // cramped dialog.
            int minHeight = projectAreaTable.getItemHeight() * 3 + projectAreaTable.getBorderWidth();
    		GridDataFactory.fillDefaults().grab(true, true).indent(DEFAULT_INDENT_WIDTH, 0).minSize(-1, minHeight).hint(DEFAULT_WIDTH_HINT, SWT.DEFAULT).applyTo(projectAreaTable);
        } else {
            // Read-only, so the user can only choose among the names setInput loads from
            // processAreaOptions.
            processAreaCombo = new Combo(parent, SWT.SINGLE | SWT.READ_ONLY);
            GridDataFactory.fillDefaults().grab(true, false).indent(DEFAULT_INDENT_WIDTH, 0).span(2, 1).hint(DEFAULT_WIDTH_HINT, SWT.DEFAULT).applyTo(processAreaCombo);
            processAreaCombo.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    updateSelection();
                }

                // Default selection, such as pressing Enter, is treated the same as a normal
                // selection.
                public void widgetDefaultSelected(SelectionEvent e) {
                    widgetSelected(e);
                }
            });
        }
	}
	
	/**
	 * Set the filter on the table viewer to filter by selected project area.
	 */
	private void setProjectAreaSelectionFilter() {
	    
        // The rule marks a row only in WORKSPACE mode, and only when the row's project area has
        // the same item id as the area held by a process-area or contributor-deferring
        // selectedReadScope. Any other scope matches no row. The anonymous filter reads
        // selectedReadScope each time it is asked, not when it is installed.
        projectAreasTableViewer.setSelectionCriteria(new IFilter() {
            public boolean select(Object object) {
                boolean select = false;
                if(pickerMode == PickerMode.WORKSPACE) {
                    // The cast relies on the rows being the IProjectArea items returned by the
                    // query that setInput installs.
                    IProcessArea projectArea = (IProcessArea)object;
                    if(selectedReadScope instanceof IProcessAreaScope) {
                        select = projectArea.sameItemId(((IProcessAreaScope)selectedReadScope).getProcessArea());
                    } else if(selectedReadScope instanceof IContributorDeferringScope) {
                        select = projectArea.sameItemId(((IContributorDeferringScope)selectedReadScope).getScope());
                    }
                }
                return select;
            }
        });
	}

    /**
     * Create the access-group-scope radio button and description label.
     * 
     * @param parent The container to create the widgets under.
     */
    private void createAccessGroupScopeSection(Composite parent) {
        
        accessGroupScopeRadioButton = new Button(parent, SWT.RADIO);
        accessGroupScopeRadioButton.setText(Messages.VisibilityPart_ACCESS_GROUP_LABEL);
        GridDataFactory.swtDefaults().indent(0, 5).applyTo(accessGroupScopeRadioButton);
        accessGroupScopeRadioButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateSelection();
            }
        });
        
        Label accessGroupScopeDescriptionLabel = new Label(parent, SWT.WRAP);
        String accessGroupScopeDescription = ""; //$NON-NLS-1$ 
        // Per-mode text, like the other sections.
        switch (pickerMode) {
            case COMPONENT :
                accessGroupScopeDescription = Messages.VisibilityPart_ACCESS_GROUP_DESCRIPTION_COMPONENT;
                break;
            case COMPONENTS :
                accessGroupScopeDescription = Messages.VisibilityPart_ACCESS_GROUP_DESCRIPTION_COMPONENTS;
                break;
            case WORKSPACE :
                accessGroupScopeDescription = Messages.VisibilityPart_ACCESS_GROUP_DESCRIPTION_WORKSPACE;
                break;
            case STREAM :
                accessGroupScopeDescription = Messages.VisibilityPart_ACCESS_GROUP_DESCRIPTION_STREAM;
                break;
            case QUERY :
                accessGroupScopeDescription = Messages.VisibilityPart_ACCESS_GROUP_DESCRIPTION_QUERY;
                break;
            case QUERIES :
                accessGroupScopeDescription = Messages.VisibilityPart_ACCESS_GROUP_DESCRIPTION_QUERIES;
            default :
                break;
        }
        accessGroupScopeDescriptionLabel.setText(accessGroupScopeDescription);
        DialogUtil.setAccessibleDescription(accessGroupScopeRadioButton, accessGroupScopeDescription);
        GridDataFactory.fillDefaults().indent(DEFAULT_INDENT_WIDTH, 0).grab(true, false).hint(DEFAULT_WIDTH_HINT, SWT.DEFAULT).applyTo(accessGroupScopeDescriptionLabel);              
        
        // Holds one row under the description: the group's icon, its wrapping name and the Browse
        // button.
        Composite accessGroupComposite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(accessGroupComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(accessGroupComposite);
        
        accessGroupScopeImage = new Label(accessGroupComposite, SWT.NONE);
        GridDataFactory.fillDefaults().indent(DEFAULT_INDENT_WIDTH, 0).align(SWT.BEGINNING, SWT.BEGINNING).applyTo(accessGroupScopeImage);
        accessGroupScopeLabel = new Label(accessGroupComposite, SWT.WRAP);
        // A fixed width hint lets a long group name wrap instead of widening the dialog.
        GridDataFactory.fillDefaults().hint(343, SWT.DEFAULT).grab(true, false).applyTo(accessGroupScopeLabel);
        
        // The dialog uses whatever repo holds at click time, which is set by setInput.
        accessGroupScopeBrowseButton = DialogUtil.createPushButton(widgetFactoryContext, accessGroupComposite, Messages.VisibilityPart_AccessGroupBrowseButtonLabel, new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                AccessGroupSelectionDialog groupSelection = new AccessGroupSelectionDialog(parent.getShell(), repo);
                if (groupSelection.open() == Dialog.OK) {
                    // On OK, the group, its icon, its name and selectedReadScope are all updated
                    // together. The scope is set directly here because the button is enabled only
                    // while the access-group radio is selected. updateEnablement then recomputes
                    // completeness.
                    currentAccessGroup = groupSelection.getSelectedAccessGroup();
                    accessGroupScopeImage.setImage(standardLabelProvider.getImage(currentAccessGroup));
                    accessGroupScopeLabel.setText(standardLabelProvider.getText(currentAccessGroup));
                    selectedReadScope = IReadScope.FACTORY.createAccessGroupScope(currentAccessGroup);
                    updateEnablement();
                    // Lays out again because the icon and the new name can change the row's size.
                    visibilityPartComposite.layout(true, true);
                }
            }
        });
        GridDataFactory.defaultsFor(accessGroupScopeBrowseButton).align(SWT.END, SWT.CENTER).applyTo(accessGroupScopeBrowseButton);  
    }
	
	/**
	 * Update each widget's selection state.
	 */
    private void updateWidgetStates() {
        
        if (publicScopeRadioButton != null) {
            // A null scope counts as public, so before any scope is given the public radio, when
            // present, starts selected.
            publicScopeRadioButton.setSelection(selectedReadScope == null || selectedReadScope instanceof IPublicScope);
        }

        if (privateScopeRadioButton != null) {
            // Tests the concrete PrivateScope class rather than an interface.
            privateScopeRadioButton.setSelection(selectedReadScope instanceof PrivateScope);
        }

        if (processAreaScopeRadioButton != null) {
            // Team-area private and contributor-deferring scopes also count as protected, so both
            // the combo layout and the table layout select this radio.
            boolean isProtected = (selectedReadScope instanceof IProcessAreaScope || selectedReadScope instanceof IContributorDeferringScope || selectedReadScope instanceof ITeamAreaPrivateScope);
            processAreaScopeRadioButton.setSelection(isProtected);
            if(projectAreasTableViewer != null) {
                // Installed again so the table judges its selected row against the new
                // selectedReadScope.
                setProjectAreaSelectionFilter();
            }
        }
        
        if (accessGroupScopeRadioButton != null) {
            accessGroupScopeRadioButton.setSelection(selectedReadScope instanceof IAccessGroupScope);
        }
    }

	/**
	 * Update the selected read scope.
	 */
	private void updateSelection() {
	    
		// The scope is derived only from which radio is selected, never from the previous
		// selectedReadScope. That is why every listener can simply call this method.
		IReadScope readScope = null;
		if (publicScopeRadioButton != null && publicScopeRadioButton.getSelection()) {
			readScope = IReadScope.FACTORY.createPublicScope();

		} else if (processAreaScopeRadioButton != null && processAreaScopeRadioButton.getSelection()) {
		    
    		if (projectAreasTableViewer != null) {
    		    // getFirstElement is null when no row is selected, so the scope can hold no
    		    // project area. updateEnablement reports that case as incomplete.
    		    IProjectAreaHandle projectArea = (IProjectAreaHandle)projectAreasTableViewer.getSelection().getFirstElement();
    		    readScope = IReadScope.FACTORY.createContributorDeferringScope();
    		    IContributorDeferringScope cScope = (IContributorDeferringScope)readScope;
    		    cScope.setScope(projectArea);
    		} else {
    		    // Combo indices match processAreaOptions because setInput builds the items in
    		    // option order. For example, with options [project, team], index 1 yields a
    		    // team-area private scope and index 0 a process-area scope.
    		    int i = processAreaCombo.getSelectionIndex();
    		    if (processAreaOptions != null && processAreaOptions.length >= i) {
    		        IProcessArea processArea = processAreaOptions[i];
    		        if (processArea instanceof ITeamArea) {
    		            readScope = IReadScope.FACTORY.createTeamAreaPrivateScope();
    		        } else {
    		            // For the project area entry, the scope is created from owner, cast to a
    		            // process area handle.
    		            readScope = IReadScope.FACTORY.createProcessAreaScope((IProcessAreaHandle) owner);
    		        } 
    		    }		        
    		}
		} else if (accessGroupScopeRadioButton != null && accessGroupScopeRadioButton.getSelection()) {
		    // With no group chosen yet the scope becomes null, which updateEnablement reports as
		    // incomplete.
		    if(currentAccessGroup != null) {
		        readScope = IReadScope.FACTORY.createAccessGroupScope(currentAccessGroup);
		    }
		    else {
		        readScope = null;
		    }
		}
		else {
			// Reached when none of the radios above is selected, including when no radio is
			// selected at all.
			readScope = IReadScope.FACTORY.createPrivateScope();
		}
		selectedReadScope = readScope;
		// Keeps enabled states and the completeness flag in step with the scope just built.
		updateEnablement();
	}

    /**
	 * Enable the access group browse button and the project area picker according to the selected
	 * radio button, and report whether a complete read scope has been chosen.
	 */
	private void updateEnablement() {

		if (accessGroupScopeRadioButton != null)
		{
		    // Browse can be pressed only while the access-group radio is selected.
		    accessGroupScopeBrowseButton.setEnabled(accessGroupScopeRadioButton.getSelection());
		}
	    if(projectAreasTableViewer != null) {
            projectAreasTableViewer.getTable().setEnabled(processAreaScopeRadioButton.getSelection());
            // When the table lists exactly one project area and nothing is selected, that row is
            // selected, so the user need not click the only choice.
            if (projectAreasTableViewer.getSelection().isEmpty() && projectAreasTableViewer.getTable().getItemCount() == 1) {
                TableItem item = projectAreasTableViewer.getTable().getItem(0);
                if (item.getData() instanceof IProjectAreaHandle)
                    projectAreasTableViewer.getTable().select(0);
            }
	    } else if (processAreaCombo != null) {
            // The combo is enabled only while its radio is selected and there is more than one
            // option; with only the project area there is nothing to choose.
            processAreaCombo.setEnabled(processAreaScopeRadioButton.getSelection() && processAreaOptions != null && processAreaOptions.length > 1);
	    }

        // Complete means a scope exists and, for a contributor-deferring scope, a project area row
        // is selected. For example, choosing the process-area radio before clicking any row gives
        // false.
        boolean finished =  selectedReadScope != null && !(selectedReadScope instanceof IContributorDeferringScope && projectAreasTableViewer.getSelection().isEmpty());
        
		setPartComplete(finished);
	}
	
	/**
	 * Returns the <code>IReadScope</code> that is currently selected.
	 * 
	 * @return An <code>IReadScope</code> indicating the visibility of the associated share item.
	 */
	public IReadScope getReadScope() {
		// Null when the access-group radio is selected but no group has been chosen or fetched.
		return selectedReadScope;
	}
	
	/**
	 * Looks up the group named by an access-group input scope on the runner, then shows it and
	 * rebuilds the selection on the display thread, so setInput returns without waiting for the
	 * server.
	 */
	private void setCurrentAccessGroup(final IAccessGroupScope accessGroupScope)
	{
        // The Display is captured on the calling UI thread because the background job needs it to
        // post the widget update back.
        final Display display = visibilityPartComposite.getDisplay();
        runner.enqueue(Messages.VisibilityPart_fetchingAccessGroup, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                final IAccessGroupClientService accessGroupService = (IAccessGroupClientService) repo.getClientLibrary(IAccessGroupClientService.class);
                final IAccessGroup newAccessGroup = accessGroupService.getAccessGroupForGroupContextId(accessGroupScope.getAccessGroupId(), monitor);
                // If no group comes back, currentAccessGroup stays null and the label stays empty.
                if(newAccessGroup == null)
                {
                    // If group not found then don't update
                    return;
                }
                // SWT widgets may only be touched on their display's thread, so the update is
                // handed to display.
                SWTUtil.greedyExec(display, new Runnable()
                {
                    public void run()
                    {
                        // The part may have been disposed while the lookup ran. A group the user
                        // picked in the meantime is not replaced.
                        if(!visibilityPartComposite.isDisposed() && currentAccessGroup == null)
                        {
                            currentAccessGroup = newAccessGroup;
                            accessGroupScopeImage.setImage(standardLabelProvider.getImage(newAccessGroup));
                            accessGroupScopeLabel.setText(standardLabelProvider.getText(newAccessGroup));
                            visibilityPartComposite.layout(true, true);
                            // Rebuilds the scope from the radios so the part becomes complete now
                            // that a group exists.
                            updateSelection();
                        }
                    }
                });               
            }
        });        
	}
	
	/**
	 * Set the current input of the part.
	 * 
	 * @param newRepo The repository from which the project areas are fetched.
	 * 
	 * @param newReadScope The scope that the associated share item should have.
	 * 
	 * @param projectArea The project area offered in the process area combo.
	 * 
	 * @param teamArea The team area offered in the process area combo, if any.
	 */
	public void setInput(ITeamRepository newRepo, IReadScope newReadScope, IProjectArea projectArea, ITeamArea teamArea) {
		
		// Determine if anything should change and, if so, what
		boolean hasInputChanged = false;
		
		// new repo
		if (newRepo != null && (repo == null || repo != newRepo)) {
			// The repository changes only for a non-null, different instance; passing null keeps
			// the current one.
			repo = newRepo;
			if (projectAreasTableViewer != null) {
    			// The table's rows come from this query, which runs on runner. newReadScope is
    			// read by the query from this call.
    			projectAreasTableViewer.setInput(new RepositoryQuery<IProjectArea>(repo, runner) {
    
    				// The query registers no listeners of its own.
    				protected void attachListeners() {}
    
    				protected void detachListeners() {}
    
    				protected List<IProjectArea> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
                        List<IProjectArea> areas = new ArrayList<IProjectArea>();
                        // Rows start from the project areas that the registry lists as connected
                        // for the query's repository.
                        List<IProjectAreaHandle> connectedAreas = fgRegistry.getConnectedProjectAreas(getRepository());
                        // Ensure that the deferred-to list contains the target area if applicable
                        if (newReadScope != null && newReadScope instanceof IContributorDeferringScope) {
                            IProjectAreaHandle deferredTo = (IProjectAreaHandle)((IContributorDeferringScope)newReadScope).getScope();
                            boolean found = false;
                            for (IProjectAreaHandle handle : connectedAreas) {
                                if (handle.sameItemId(deferredTo)) {
                                    found= true;
                                    break;
                                }
                            }
                            if (!found)
                                connectedAreas.add(deferredTo);
                        }
	    				  // The fetched list can contain nulls; the loop below keeps only the
	    				  // areas actually returned.
	    				  List<IProjectArea> projects = (List<IProjectArea>) getRepository().itemManager().fetchCompleteItems(connectedAreas, 0, monitor);
    					for (IProjectArea pa : projects) {
    						if (pa != null)
    							areas.add(pa);
    					}
    					return areas;
    				}
    
    				public String getName() {
                        return ""; //$NON-NLS-1$
    				}
    			});
            }
			hasInputChanged = true;
		}
		
		// new read scope
		if (newReadScope != null && !ReadScopeUtils.equals(newReadScope, inputReadScope)) {
			inputReadScope = newReadScope;
			// The user's selection is reset to the new input scope.
			selectedReadScope = newReadScope;
			if (selectedReadScope instanceof IAccessGroupScope)
			{
			    // Only the group id is known here; its name and icon arrive later through the
			    // background lookup.
			    setCurrentAccessGroup((IAccessGroupScope) selectedReadScope);
			}
			hasInputChanged = true;
		}
		
		// process area
		if (projectArea != null && processAreaCombo != null) {
            // The array gets two slots only when a team area exists, which puts it at index 1 as
            // TEAM_AREA.
            if(teamArea != null) {
                processAreaOptions = new IProcessArea[2];
                processAreaOptions[TEAM_AREA] = teamArea;
            } else {
                processAreaOptions = new IProcessArea[1];
            }
		    processAreaOptions[PROJECT_AREA] = projectArea;

		    // Combo items are built in option order, so a combo index is also a processAreaOptions
		    // index.
		    String[] items = new String[processAreaOptions.length];
		    for (int i = 0; i < processAreaOptions.length; i++)
		        items[i] = processAreaOptions[i].getName();
		    processAreaCombo.setItems(items);
		    // Given the new scope, not selectedReadScope, so a null newReadScope selects the
		    // project area.
		    selectProcessAreaInCombo(newReadScope);

			hasInputChanged = true;
		}

		// Radio states are set first so that updateEnablement reads the new selection when it
		// enables widgets and reports completeness.
		if (hasInputChanged) {
			updateWidgetStates();
			updateEnablement();
		}
	}

    /**
     * Selects index 1 for a team-area private scope when a team area is offered, and index 0
     * otherwise. For example, options [P, T] with a team-area private scope select 1, while
     * options [P] with the same scope select nothing. The guard skips the call when there are no
     * options or the combo is missing or disposed.
     */
    private void selectProcessAreaInCombo(IReadScope scope) {
        if (processAreaOptions == null || processAreaCombo == null || processAreaCombo.isDisposed())
            return;
        
        IAuditable selection = null;
        if (scope instanceof ITeamAreaPrivateScope) {
            // prefer the team area if it is included as an option
            if (processAreaOptions.length > 1)
                selection = processAreaOptions[1];
        } else {
            // prefer the project area otherwise
            if (processAreaOptions.length > 0)
                selection = processAreaOptions[0];
        }
        // The match is by item id; the first option with the same id is selected.
        if (selection != null) {
            for (int i = 0; i < processAreaOptions.length; i++) {
                if (processAreaOptions[i].sameItemId(selection)) {
                    processAreaCombo.select(i);
                    return;
                }
            }
        }
    }

	/**
	 * Indicate whether or not the part is complete.
	 * 
	 * @param complete <code>true</code> to indicate the part is complete, <code>false</code> otherwise.  
	 */
	protected abstract void setPartComplete(boolean complete);
}
