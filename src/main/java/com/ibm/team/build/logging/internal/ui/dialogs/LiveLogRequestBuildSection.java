/*
 * Adds a live log section to the request build dialog, created through the nested Factory, with
 * one checkbox asking whether to monitor the build's output in the Build Console. The checkbox
 * starts from a plug-in preference, and each click updates the preference and saves it
 * immediately. applyProperties then copies the current choice as "true" or "false" into a
 * BuildLiveLog property on the site's build definition, adding that property if it is missing.
 */
package com.ibm.team.build.logging.internal.ui.dialogs;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.logging.ui.LiveLogUIPlugin;
import com.ibm.team.build.ui.dialogs.requestbuild.IRequestBuildSectionFactory;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.widgets.Section;

public class LiveLogRequestBuildSection extends RequestBuildSection {

	static public final String PREFERENCE_SHOW_BUILDS_VIEW = "showBuildsViewAfterRequest"; //$NON-NLS-1$
	/**
	 * Preference key holding the checkbox state between dialog openings.
	 */
	static public final String PREFERENCE_SHOW_BUILD_CONSOLE = "showBuildConsoleAfterRequest"; //$NON-NLS-1$

	/**
	 * Factory for creating the section
	 */
	public static class Factory implements IRequestBuildSectionFactory {

		/**
		 * Each call returns a new, independent section bound to the given site.
		 */
		public RequestBuildSection createRequestBuildSection(RequestBuildSectionSite site) {
			return new LiveLogRequestBuildSection(site);
		}
	}

	private IWorkbenchPartSite fPartSite;
	private Composite fLiveLogComposite;
	private Button fShowBuildConsoleCheckbox;
	/**
	 * Mirrors the checkbox; it is false until createSectionContent loads the saved preference.
	 */
	protected boolean fShowBuildConsole = false;
	
	protected LiveLogRequestBuildSection(RequestBuildSectionSite site) {
		super(site);
	}

	protected String getSectionName() {
		return "Build Live Log"; //$NON-NLS-1$
	}

	protected void createSectionContent(Section section) {
		// Disposes any earlier composite, so that rebuilding the section does not leave two copies
		// of its contents.
		if (fLiveLogComposite != null && !fLiveLogComposite.isDisposed()) {
			fLiveLogComposite.dispose();
		}

		fLiveLogComposite = new Composite(section, SWT.NONE);
		
		// Fill defaults with an extra 10-pixel left margin.
		GridLayoutFactory.fillDefaults().extendedMargins(10, 0, 0, 0).applyTo(fLiveLogComposite);
		section.setClient(fLiveLogComposite);

		// Live Log
		fShowBuildConsoleCheckbox = new Button(fLiveLogComposite, SWT.CHECK);
		fShowBuildConsoleCheckbox.setText("Monitor build output in the Build Console");
		// A preference that was never stored reads as false, so the box starts unchecked.
		fShowBuildConsole = LiveLogUIPlugin.getDefault().getPreferenceStore().getBoolean(PREFERENCE_SHOW_BUILD_CONSOLE);
		fShowBuildConsoleCheckbox.setSelection(fShowBuildConsole);
		fShowBuildConsoleCheckbox.addSelectionListener(getShowBuildConsoleListener());
		// Spans three grid columns with a 40-pixel left indent.
		GridDataFactory.fillDefaults().span(3, SWT.DEFAULT).indent(40, 0).grab(false, false).applyTo(fShowBuildConsoleCheckbox);
	}

	@Override
	protected boolean grabVertical() {
		return true;
	}

	public void setWorkbenchPartSite(IWorkbenchPartSite partSite){
		fPartSite = partSite;
	}

	private SelectionListener getShowBuildConsoleListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fShowBuildConsole = fShowBuildConsoleCheckbox.getSelection();
				// Saved on every click, so the choice persists even if the dialog is then
				// cancelled.
				LiveLogUIPlugin.getDefault().getPreferenceStore().setValue(PREFERENCE_SHOW_BUILD_CONSOLE, fShowBuildConsole);
				LiveLogUIPlugin.getDefault().savePluginPreferences();
			}
		};
	}
	
	private IBuildProperty getLiveLogBuildProperty() {
		// The list is scanned by name, and the first property named BuildLiveLog wins when
		// duplicates exist.
		List<IBuildProperty> buildProps = getSite().getBuildDefinition().getProperties();
		IBuildProperty buildProp = null;
		for (IBuildProperty prop : buildProps) {
			if (prop.getName().equals("BuildLiveLog")){ //$NON-NLS-1$
				buildProp = prop;
				break;
			}
		}
		if (buildProp == null) {
			// When no such property exists, a new one is created and appended to the definition's
			// property list, so this lookup also modifies the definition.
			buildProp = BuildItemFactory.createBuildProperty();
			buildProp.setName("BuildLiveLog"); //$NON-NLS-1$
			getSite().getBuildDefinition().getProperties().add(buildProp);
		}
		return buildProp;
	}
	
	public void applyProperties(IBuildDefinition buildDefinition) {
		IBuildProperty llBuildProp = getLiveLogBuildProperty();
		// Boolean.toString gives exactly "true" or "false", set on the property from the site's
		// build definition.
		llBuildProp.setValue(Boolean.toString(fShowBuildConsole));
	}
}
