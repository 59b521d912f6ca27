/*
 * Preference page with one checkbox, for RSS_FEED_ACCURATE, placed inside a titled group and
 * backed by the plugin's preference store. init binds the store and sets the key's default to true
 * before the field editors load. performOk lets the field editors store their values and then logs
 * the result. performDefaults writes the default value straight into the store.
 */
package com.ibm.team.process.internal.rcp.ui.preferences;

import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;
import com.ibm.team.repository.common.LogFactory;

import org.apache.commons.logging.Log;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class RssUiPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * The logger uses this fixed category name, not this class's name, so its output is filed
	 * under that category.
	 */
	private static final Log LOGGER = LogFactory.getLog("com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry"); //$NON-NLS-1$
	private ResourceManager fResourceManager;

	public RssUiPreferencePage() {
		// GRID makes the page lay out its field editors in a grid.
		super(GRID);
		// Backed by the shared JFace resource registry; it is released in dispose.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	}

	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}

	@Override
	protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();
		// Dialog units are set up from the parent's font before any controls are built, and the
		// dialog font is applied once all of them exist.
		initializeDialogUnits(parent);
		//additional options
		addRssOptionalGroup(parent);
		applyDialogFont(parent);
	}


	private void addRssOptionalGroup(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_ETCHED_OUT);
		group.setText(Messages.ProcessPreferencePage_0);
		// Spans two columns of the page grid and fills it horizontally; its own two-column layout
		// is what createComposite reads.
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, 
				false, 2, 1));
		group.setLayout(new GridLayout(2, false));

		// The editor gets its own composite, which spans both columns of the group, so its
		// controls do not take up the group's grid cells.
		addField(new BooleanFieldEditor(RssRcpUiConstants.RSS_FEED_ACCURATE, Messages.ProcessPreferencePage_1,
				createComposite(group)));
	}



	@Override
	public void dispose() {
		fResourceManager.dispose();
		super.dispose();
	}

	public void init(IWorkbench workbench) {
		// The store must be set before the field editors load. Because of the default, a store
		// with no saved value shows the checkbox ticked.
		setPreferenceStore(ProcessRCPUIPlugin.getDefault().getPreferenceStore());
		IPreferenceStore store = getPreferenceStore();
		store.setDefault(RssRcpUiConstants.RSS_FEED_ACCURATE, true);

	}

	private Composite createComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data= new GridData(GridData.FILL_HORIZONTAL);
		// The cast assumes the parent uses a GridLayout; for the group this gives a span of 2.
		data.horizontalSpan= ((GridLayout) parent.getLayout()).numColumns;
		composite.setLayoutData(data);
		return composite;
	}

	@Override
	public boolean performOk() {
		// The value is read after super.performOk has stored the field editor values, so the log
		// shows the choice just applied; super's result is returned unchanged.
		boolean b = super.performOk();		
		IPreferenceStore store = getPreferenceStore();
		boolean rssFeedPreference = store.getBoolean(RssRcpUiConstants.RSS_FEED_ACCURATE);
		
		LOGGER.info("The RSS Feed preference value is: " + rssFeedPreference); //$NON-NLS-1$

		return b;
	}

	@Override
	protected void performDefaults() {
		IPreferenceStore store = getPreferenceStore();

		store.setValue(
				RssRcpUiConstants.RSS_FEED_ACCURATE, 
				store.getDefaultBoolean(RssRcpUiConstants.RSS_FEED_ACCURATE)
				);

	}

}
