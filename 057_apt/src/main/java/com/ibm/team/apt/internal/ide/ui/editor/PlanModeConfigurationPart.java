package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.util.Empty;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Configuration composite for {@link PlanModeState} info.
 * Provides hosting for several {@link AbstractPlanModeTab tab pages}.
 */
public class PlanModeConfigurationPart extends Composite {

	/** Special event value indicate user press on OK button in part */
	public static final Object OK = "save"; //$NON-NLS-1$
	/** Special event value indicate user press on Cancel button in part */
	public static final Object CANCEL = "cancel"; //$NON-NLS-1$

	/** Composite specific MultiStatus implementation */
	private final class MessageMultiStatus extends MultiStatus {
		private MessageMultiStatus() {
			// The empty message is used only when no child carries the worst severity, which
			// happens when every child is OK.
			super(PlanningClientPlugin.getPluginId(), 0, "", null); //$NON-NLS-1$
		}
		@Override
		public String getMessage() {
			
			for (final IStatus child : getChildren()) {
				// A MultiStatus takes the highest severity among its children, so this returns the
				// message of the first child at that worst severity. An OK severity never matches,
				// so an all-OK status falls back to the empty message from the constructor.
				if (child.matches(getSeverity())) {
					return child.getMessage();
				}
			}
			return super.getMessage();
		}
	}
	/** Name text dirty state listener implementation */
	private class DirtyStateListener implements ModifyListener {
		@Override
		public void modifyText(final ModifyEvent e) {
			// Without an input there is nothing to validate, so edits made before setInput do not
			// update the status.
			if (fInput != null) {
				updateStatus();
			}
		}
	};
	
	// dirty state listener
	private DirtyStateListener fDirtyListener = new DirtyStateListener();
	
	// name decoration resources 
	private ControlDecoration fDecoNameText;
	
	// name text widget 
	private Text fNameText;
	
	// info decoration image 
	private Image fInfoImage;
	
	// error decoration image 
	private Image fErrorImage;
	
	// tabs folder 
	private CTabFolder fTabsFolders;
	
	// tab list
	private Map<String,AbstractPlanModeTab> fTabs =	new HashMap<String,AbstractPlanModeTab>();
	
	// input
	private PlanModeState fInput;
	
	// toolkit, use to create widgets
	private FormToolkit fToolkit;
	
	/**
	 * Create instance.
	 * @param parent
	 * @param toolkit
	 * @param style
	 */
	public PlanModeConfigurationPart(final Composite parent, final FormToolkit toolkit, final int style) {
		super(parent, style);
		fToolkit = toolkit;
		createResources();
		createControl(toolkit);
	}
	
	/**
	 * Assign input state.
	 * @param state
	 */
	public void setInput(final PlanModeState state) {
		checkWidget();
		fInput = state;
		// fInput is assigned first because setText fires the modify listener, which validates only
		// when an input is set. The state must not be null.
		fNameText.setText(fInput.getDisplayName());
		for (final AbstractPlanModeTab tab : fTabs.values()) {
			tab.setInput(state);
		}
		updateStatus();
	}
	
	/**
	 * @return state
	 */
	public PlanModeState getInput() {
		checkWidget();
		// The trimmed name is written back into the state on every call, so setInput must have
		// been called before.
		fInput.setDisplayName(fNameText.getText().trim());
		return fInput;
	}
	
	/**
	 * Get action registered by current visible {@link AbstractPlanModeTab}
	 * @param id
	 * @return
	 */
	public Action getAction(final String id) {
		final CTabItem item = fTabsFolders.getSelection();
		if (item == null) {
			return null;
		}
		// addTab stores the tab as the item's data. Items without data yield no action.
		final AbstractPlanModeTab tab = (AbstractPlanModeTab) item.getData();
		if (tab == null) {
			return null;
		}
		return tab.getAction(id);
	}
	
	/**
	 * Create UI controls. Set layout and add listeners.
	 * @param toolkit
	 */
	protected void createControl(final FormToolkit toolkit) {
		toolkit.adapt(this);
		GridLayoutFactory.fillDefaults().margins(0, 0).extendedMargins(6, 6, 10, 3).spacing(0, 10).applyTo(this);
		Composite composite = createSummaryPart(this, toolkit);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		composite = createTabsPart(this, toolkit);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
	}
	
	/**
	 * Create UI resources.
	 */
	protected void createResources() {
		fInfoImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage();
		fErrorImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
	}

	/**
	 * Create Summary part.
	 * @param parent
	 * @param toolkit
	 * @return created summary part
	 */
	protected Composite createSummaryPart(final Composite parent, final FormToolkit toolkit) {
		Composite composite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().numColumns(4).margins(0, 0).spacing(6, 0).applyTo(composite);
		toolkit.createLabel(composite, Messages.PlanModeConfigurationPart_NAME_LABEL);
		fNameText = toolkit.createText(composite, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
		fNameText.setFont(JazzResources.getFont("com.ibm.team.jface.itemview.TitleFont")); //$NON-NLS-1$
		fNameText.setForeground(JazzResources.getColor("com.ibm.team.jface.itemview.TitleColor")); //$NON-NLS-1$
		fNameText.addModifyListener(fDirtyListener);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fNameText);

		// The decoration sits left of the text. updateStatus reserves room for it through the
		// text's horizontal indent.
		fDecoNameText = new ControlDecoration(fNameText, SWT.LEFT | SWT.CENTER);

		Button button = toolkit.createButton(composite, Messages.PlanModeConfigurationPart_LABEL_SAVE, SWT.PUSH);
		button.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				// The button's Selection event is re-sent from this composite. Listeners added
				// through addSelectionListener tell Save from Cancel by event.data (OK or CANCEL).
				event.data = OK;
				PlanModeConfigurationPart.this.notifyListeners(event.type, event);
			}
		});

		button = toolkit.createButton(composite, Messages.PlanModeConfigurationPart_LABEL_CANCEL, SWT.PUSH);
		button.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				event.data = CANCEL;
				PlanModeConfigurationPart.this.notifyListeners(event.type, event);
			}
		});
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(button);
		return composite;
	}
	
	/**
	 * Create folder for specific tabs
	 * @param parent
	 * @param toolkit
	 * @return
	 */
	protected Composite createTabsPart(final Composite parent, final FormToolkit toolkit) {
		fTabsFolders = new CTabFolder(this, SWT.BOTTOM);
		toolkit.adapt(fTabsFolders);
		return fTabsFolders;
	}
	
	/**
	 * Add tab page
	 * @param tab
	 * @return
	 */
	public Control addTab(final AbstractPlanModeTab tab) {
		checkWidget();
		
		tab.setConfigurationPart(this);
		
		final Control control = tab.createControl(fTabsFolders, fToolkit);
		if (fInput != null) {
			tab.setInput(fInput);
		}
		
		final CTabItem tabItem = new CTabItem(fTabsFolders, SWT.NONE);
		tabItem.setData(tab);
		tabItem.setText(tab.getName());
		tabItem.setControl(control);
		
		// Tabs are kept by identifier, and updateStatus validates each of them.
		fTabs.put(tab.getIdentifier(), tab);
		
		// This lays out the whole subtree so the newly added control gets a size.
		layout(true, true);
		
		return control;
	}
	
	/**
	 * Validate name text
	 * @return
	 */
	public IStatus validate() {
		checkWidget();
		
		final String value = fNameText.getText().trim();

		// there is no name
		if (Empty.is(value)) {
			return new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), 
					Messages.PlanModeConfigurationPart_MSG_NO_NAME);
		}
		// starts with a number
		if (value.matches("\\d.*")) { //$NON-NLS-1$
			return new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), Messages.PlanModeConfigurationPart_MSG_ILLEGAL_NAME_NUMBER);
		}
		// starts with a punctuation character
		if (value.matches("\\p{Punct}.*")) { //$NON-NLS-1$
			return new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), NLS.bind(Messages.PlanModeConfigurationPart_MSG_ILLEGAL_NAME_PUNCT, value.substring(0, 1), new Object[0]));
		}
		// starts with "xml"
		if (value.length() > 2 && value.substring(0, 3).equalsIgnoreCase("xml")) { //$NON-NLS-1$
			return new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), NLS.bind(Messages.PlanModeConfigurationPart_MSG_ILLEGAL_NAME, value, new Object[0]));
		}
		// everything is fine
		return Status.OK_STATUS;
	}
	
	/**
	 * Update part status
	 */
	public void updateStatus() {
		checkWidget();
		
		final MultiStatus status = new MessageMultiStatus();
		// update name status
		status.add(validate());
		// update tabs status
		for (final AbstractPlanModeTab tab : fTabs.values()) {
			status.add(tab.update());
		}

		final GridData gridData = (GridData) fNameText.getLayoutData();
		final int oldHIndent = gridData.horizontalIndent;
		if (status.isOK()) {
			gridData.horizontalIndent = 0;
			fDecoNameText.hide();
		} else {
			// The indent uses the wider of the two images, so the text does not shift when the
			// status switches between error and info.
			gridData.horizontalIndent = Math.max(fErrorImage.getBounds().width, fInfoImage.getBounds().width);
			
			// Any ERROR child shows the error image. Warnings and info show the info image.
			fDecoNameText.setImage(status.matches(IStatus.ERROR) ? fErrorImage : fInfoImage);
			fDecoNameText.setDescriptionText(status.getMessage());
			
			fDecoNameText.show();
		}
		// The layout is redone only when the indent changes, not on every keystroke.
		if (oldHIndent != gridData.horizontalIndent) {
			layout(new Control[] { fNameText, fDecoNameText.getControl() });
			redraw();
			update();
		}
	}
	
	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		if (!visible) {
			return;
		}
		updateStatus();
		if (!fTabs.isEmpty()) {
			// The first tab is selected each time the part is shown, but only when at least one
			// tab exists.
			fTabsFolders.setSelection(0);
		}
		fNameText.setFocus();
		fNameText.selectAll();
	}

	/**
	 * Adds the listener to receive events.
	 * @param listener
	 */
	public void addSelectionListener(final SelectionListener listener) {
		checkWidget();
		// Following the SWT convention, a null listener raises ERROR_NULL_ARGUMENT.
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection,typedListener);
		addListener(SWT.DefaultSelection,typedListener);
	}
}
