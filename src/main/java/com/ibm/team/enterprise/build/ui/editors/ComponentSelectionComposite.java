package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.scm.LoadComponents;
import com.ibm.team.enterprise.build.ui.dialogs.ComponentSelectionDialog;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This composite provides programmatically managed composite which allows an
 * editor (or dialog) to create a widget which specifies the component load
 * rules for a particular build definition property.
 *
 */
public class ComponentSelectionComposite extends Composite {

	/**
	 * A description which describes the purpose of the feature area. If
	 * setEnabled is called a label can become greyed out if the setEnabled
	 * argument set to <code>false</code>.
	 */
	private Label descLabel;

	/**
	 * The component list field, disabled by default, displays the number of
	 * components specified
	 */
	private Text componentListField;

	/**
	 * The button triggers the selection of one or more components in the
	 * workspace
	 */
	private Button selectBtn;

	/**
	 * The button clears all component selections
	 */
	private Button clearBtn;

	/**
	 * The title text for the component selection dialog
	 */
	private String componentSelectionTitle = ""; //$NON-NLS-1$

	/**
	 * The description text for the component selection dialog
	 */
	private String componentSelectionDesc = ""; //$NON-NLS-1$

	/**
	 * The title for the confirmation dialog when user wants to clear component
	 * selections
	 */
	private String componentClearConfirmationTitle = ""; //$NON-NLS-1$

	/**
	 * The description for the confirmation dialog when user wants to clear
	 * component selections
	 */
	private String componentClearConfirmationDesc = ""; //$NON-NLS-1$

	/**
	 * The set of components currently selected (displayed in the widget),
	 * non-null.
	 */
	private LoadComponents selectedComponents;

	/**
	 * The build definition, non-null.
	 */
	private IBuildDefinition buildDefinition;

	/**
	 * The connected repository, non-null.
	 */
	private ITeamRepository teamRepository;

	/**
	 * The editor site for the editor which holds this control.
	 */
	private IEditorSite editorSite;

	/**
	 * The workspace. This may be null.
	 */
	private IWorkspaceHandle workspaceHandle;

	/**
	 * The build property used to store the value, non-null.
	 */
	private String configurationProperty;

	/**
	 * The configuration element which contains this component selection
	 * widget, non-null.
	 */
	private String configurationElementId;

	/**
	 * Stores a property change listener which should be notified whenever the
	 * state of the control's value changes.
	 */
	private List<IPropertyChangeListener> propertyListeners;

	/**
	 * Creates a component selection widget which can be used to select one or more components. The widget is laid out in 3 columns, with
	 * a three column span description label at the top, and two buttons
	 * underneath on the right.
	 *
	 * @param parent
	 *            the parent composite
	 * @param description
	 *            the description for the widget
	 * @param site
	 *            the parent's editor site
	 * @param buildConfigurationElementId
	 *            the parent's configuration element id
	 * @param configurationPropertyName
	 *            the property name used to store the components value in the
	 *            build definition
	 * @param buildDefinitionWorkingCopy
	 *            the current build definition, non-null
	 * @param workspace
	 *            the current workspace (may be <code>null</code>)
	 * @param repository
	 *            the connected repository, non-null
	 * @param toolkit
	 *            the toolkit used to create the widget, non-null
	 */
	public ComponentSelectionComposite(final Composite parent, final String description, final IEditorSite site, final String buildConfigurationElementId,
			final String configurationPropertyName, final IBuildDefinition buildDefinitionWorkingCopy, final IWorkspaceHandle workspace,
			final ITeamRepository repository, final FormToolkit toolkit) {
		super(parent, SWT.NONE);
		this.editorSite = site;
		this.buildDefinition = buildDefinitionWorkingCopy;
		this.teamRepository = repository;
		this.workspaceHandle = workspace;
		this.configurationProperty = configurationPropertyName;
		this.configurationElementId = buildConfigurationElementId;

		// The stored build property is read with an empty-string default, so a definition without
		// the property starts with whatever selection LoadComponents builds from "".
		selectedComponents = new LoadComponents(teamRepository, buildDefinition.getPropertyValue(configurationProperty, "")); //$NON-NLS-1$

		GridLayoutFactory.fillDefaults()
			.numColumns(3)
			.margins(0, 0)
			.applyTo(this);

		descLabel = toolkit.createLabel(this, description);
		GridDataFactory.fillDefaults()
			.span(3, 1)
			.applyTo(descLabel);

		componentListField = toolkit.createText(this, ""); //$NON-NLS-1$
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(componentListField);
		// The field only displays a count of the selected components; the value itself changes
		// only through the two buttons.
		componentListField.setEnabled(false);

		selectBtn = toolkit.createButton(this, Messages.FileAgentJazzScmConfigurationEditor_SELECT_COMPONENT_LOAD_RULES_BUTTON_TITLE, SWT.PUSH);
		selectBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				Collection<IComponentHandle> initialComponentHandleSelection;
				// A null selection is treated as an empty one, so the dialog opens with nothing
				// preselected.
				if (selectedComponents == null) { // i.e. in case of errors
					initialComponentHandleSelection = Collections.emptyList();
				} else {
					initialComponentHandleSelection = selectedComponents.getComponentHandles();
				}
				ComponentSelectionDialog selectionDialog = new ComponentSelectionDialog(editorSite.getShell(), teamRepository,
						workspaceHandle, componentSelectionTitle, componentSelectionDesc, initialComponentHandleSelection);
				// Cancelling the dialog leaves the selection, the build property and the listeners
				// untouched.
				if (selectionDialog.open() == Window.OK) {
					Object[] componentsSelected = selectionDialog.getResult();
					if (componentsSelected != null) {
						Collection<IComponentHandle> result = new ArrayList<IComponentHandle>(componentsSelected.length);
						// Each element of the dialog result is cast to IComponent, so any other
						// element type fails here with a ClassCastException.
						for (int i = 0; i < componentsSelected.length; ++i)
							result.add((IComponent) componentsSelected[i]);
						// The stored property, the count field and the listeners are updated in
						// that order, so listeners see the new selection already written to the
						// build definition.
						selectedComponents = new LoadComponents(result);
						buildDefinition.setProperty(configurationProperty, selectedComponents.getBuildProperty());
						updateSelectedComponentsField();
						firePropertyChangedEvent();
					}
				}
			}
		});

		clearBtn = toolkit.createButton(this, Messages.FileAgentJazzScmConfigurationEditor_CLEAR_COMPONENTRULES_BUTTON, SWT.PUSH);
		clearBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// The selection is cleared only after the user confirms. The stored property is
				// then rewritten from an empty LoadComponents rather than removed.
				if (MessageDialog.openConfirm(editorSite.getShell(),
						componentClearConfirmationTitle, componentClearConfirmationDesc)) {
					selectedComponents = new LoadComponents(Collections.<IComponentHandle> emptyList());
					buildDefinition.setProperty(configurationProperty, selectedComponents.getBuildProperty());
					updateSelectedComponentsField();
					firePropertyChangedEvent();
				}
			}
		});
		// This must run after all widgets and the selection exist, because the overridden
		// setEnabled reads descLabel, clearBtn, selectBtn and selectedComponents. Without a
		// workspace, components cannot be selected.
		setEnabled(workspace != null);
		updateSelectedComponentsField();
	}

	/**
	 * Each time the selected components set is updated, the display field must
	 * be updated. Even if the selected set is empty, the selected count field
	 * must be updated.
	 */
	private void updateSelectedComponentsField() {
		// Clear is enabled only when at least one component is selected.
		int numLoadComponents = selectedComponents.getComponentHandles().size();
		if (numLoadComponents == 0) {
			componentListField.setText(""); //$NON-NLS-1$
		} else {
			// The singular or plural message is chosen by count. For example, 3 components use the
			// MULTI message bound with 3, and 1 uses the single form.
			String messageId = (numLoadComponents > 1)
					? Messages.FileAgentJazzScmConfigurationEditor_NUMBER_OF_LOAD_COMPONENTS_TEXT_MULTI
					: Messages.FileAgentJazzScmConfigurationEditor_NUMBER_OF_LOAD_COMPONENTS_TEXT;

			componentListField.setText(NLS.bind(messageId, Integer.valueOf(numLoadComponents)));
		}

		clearBtn.setEnabled(numLoadComponents > 0);
	}

	/**
	 * Adds the specified listener to be notified when the model is updated.
	 * Null listeners are ignored.
	 *
	 * @param listener
	 */
	public void addPropertyListener(IPropertyChangeListener listener) {
		if (listener != null) {
			// The list is created lazily, so it stays null until the first listener is added.
			if (propertyListeners == null)
				propertyListeners = new ArrayList<IPropertyChangeListener>();

			// Duplicates are not filtered, so a listener added twice is notified twice.
			propertyListeners.add(listener);
		}
	}

	/**
	 * Removes the specified listener from the model. Null listeners are
	 * ignored.
	 *
	 * @param listener
	 */
	public void removePropertyListener(IPropertyChangeListener listener) {
		if ((listener != null) && (propertyListeners != null)) {
			propertyListeners.remove(listener);
		}
	}

	/**
	 * Property change notifications happen on behalf of the configuration
	 * element id to which this property belongs.
	 */
	private void firePropertyChangedEvent() {
		if (propertyListeners != null) {
			// The event is named by configurationProperty, not by the element id. Its old value is
			// always "" and its new value is the LoadComponents object.
			PropertyChangeEvent event = new PropertyChangeEvent(this, configurationProperty, "", selectedComponents); //$NON-NLS-1$
			// The list is iterated directly, so a listener that adds or removes listeners inside
			// propertyChange triggers a ConcurrentModificationException.
			for (IPropertyChangeListener propertyListener : propertyListeners) {
				propertyListener.propertyChange(event);
			}
		}
	}

	/**
	 *
	 * @param componentSelectionTitle
	 *            the component selection title set in the selection dialog,
	 *            non-null.
	 */
	public void setComponentSelectionTitle(String componentSelectionTitle) {
		this.componentSelectionTitle = componentSelectionTitle;
	}

	/**
	 *
	 * @param componentSelectionDesc
	 *            the component selection description set in the selection
	 *            dialog, non-null.
	 */
	public void setComponentSelectionDesc(String componentSelectionDesc) {
		this.componentSelectionDesc = componentSelectionDesc;
	}

	/**
	 *
	 * @param componentClearConfirmationTitle
	 *            the component clear confirmation dialog title, non-null.
	 */
	public void setComponentClearConfirmationTitle(String componentClearConfirmationTitle) {
		this.componentClearConfirmationTitle = componentClearConfirmationTitle;
	}

	/**
	 *
	 * @param componentClearConfirmationDesc
	 *            the component clear confirmation dialog description, non-null.
	 */
	public void setComponentClearConfirmationDesc(String componentClearConfirmationDesc) {
		this.componentClearConfirmationDesc = componentClearConfirmationDesc;
	}

	/**
	 * The workspace may be changed to <code>null</code>. Setting a
	 * <code>null</code> or a different workspace clears the selected
	 * components.
	 *
	 * @param workspace
	 *            a workspace, or null
	 */
	public void setWorkspace(IWorkspaceHandle workspace) {
		// Only the in-memory selection is reset here. The stored build property, the count field
		// and the listeners are not touched.
		if (workspace == null) {
			this.workspaceHandle = null;
			selectedComponents = new LoadComponents(Collections.<IComponentHandle> emptyList());
		} else {
			// Passing the same workspace again keeps the current selection.
			if (!workspace.sameItemId(workspaceHandle)) {
				this.workspaceHandle = workspace;
				selectedComponents = new LoadComponents(Collections.<IComponentHandle> emptyList());
			}
		}
	}

	@Override
	public void setEnabled(boolean value) {
		// This override changes only the label colour and the two buttons; the composite itself is
		// not disabled.
		if (value) {
			descLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			clearBtn.setEnabled(selectedComponents.getComponentHandles().size() > 0);
		} else {
			// A null foreground makes the label fall back to its default colour.
			descLabel.setForeground(null);
			clearBtn.setEnabled(false);
		}

		selectBtn.setEnabled(value);
	}

}
