/*
 * Gives preference pages a base that turns PrefInfo descriptors into JFace field editors:
 * CheckPrefInfo becomes a checkbox editor and RadioPrefInfo becomes a radio group. Each created
 * editor is bound to a store and passes through the overridden addField, which registers it with
 * the superclass and also keeps it in a local list. The overridden initialize walks that local
 * list to connect each editor to the page, fill in a missing store and load its value.
 */
package com.ibm.team.filesystem.ide.ui.internal.preferences;

import com.ibm.team.filesystem.ui.UiPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public abstract class PrefInfoPreferencePage extends FieldEditorPreferencePage {

	protected List<FieldEditor> fields = new ArrayList<FieldEditor>();
	protected Map<Button, PrefInfo> buttonFields = new HashMap<Button, PrefInfo>();

	public PrefInfoPreferencePage() {
	}

	public PrefInfoPreferencePage(int style) {
		super(style);
	}

	public PrefInfoPreferencePage(String title, int style) {
		super(title, style);
	}

	public PrefInfoPreferencePage(String title, ImageDescriptor image,
			int style) {
		super(title, image, style);
	}
	
	
	/**
	 * Creates one titled group that fills the width, then adds one editor per descriptor in array
	 * order, and sets the group layout only after all editors exist.
	 */
	protected Group createPreferencesGroup(Composite composite, String groupName, PrefInfo[] infos) {
		Group group = new Group(composite,SWT.NONE);
		group.setFont(JFaceResources.getDialogFont());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
		group.setText(groupName);
		
		for (PrefInfo prefInfo : infos) {
			setPrefInfo(group, prefInfo);
		}
		
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(group);
		return group;
	}
	
	
	/**
	 * Returns null for descriptor types other than check or radio, and in that case nothing is
	 * added to the page. The store is the descriptor's own if it has one, otherwise the UI or core
	 * plugin store, chosen by isUiPref.
	 */
	protected FieldEditor setPrefInfo(Composite parent, PrefInfo prefInfo) {
		FieldEditor editor=null;
		if (prefInfo instanceof CheckPrefInfo) {
			editor= new BooleanFieldEditor(prefInfo.getPrefKey(), prefInfo.getLabel(), parent);			
		} else if (prefInfo instanceof RadioPrefInfo) {
			RadioPrefInfo radioPref = ((RadioPrefInfo)prefInfo);
			ArrayList<String[]> prefKeys = radioPref.getOptions();
			String title = prefInfo.getLabel();
			final int length = prefKeys.size();
			String[][] labelAndValues= new String[length][2];
			for (int i = 0; i < length; i++) {
				labelAndValues[i] = prefKeys.get(i);
			}
			// With more than two options the radios stack in one column; with two or fewer they
			// sit side by side (for example, 3 options give 1 column and 2 give 2).
			editor= new RadioGroupFieldEditor(prefInfo.getPrefKey(), title, length > 2 ? 1 : 2, 
					labelAndValues,
					parent);
		}
		if (editor != null) {
			if (prefInfo.getPrefStore() == null) {
				editor.setPreferenceStore(prefInfo.isUiPref() ? UiPlugin.getDefault().getPreferenceStore():UiPlugin.getDefault().getCorePreferenceStore());
			} else {
				editor.setPreferenceStore(prefInfo.getPrefStore());
			}
			addField(editor);
		}
		return editor;
	}
	
	/**
	 * Only editors added through addField are connected and loaded here. An editor that already
	 * has a store keeps it, so the page store only fills a gap for editors added without one.
	 */
	protected void initialize() {
		if (fields != null) {
			for (FieldEditor field : fields) {
				field.setPage(this);
				field.setPropertyChangeListener(this);
				if (field.getPreferenceStore() == null) {
					field.setPreferenceStore(getPreferenceStore());
				}
				field.load();
			}
		}
	}
	
	/**
	 * Keeps the local list in step with the superclass so that initialize sees every registered
	 * editor.
	 */
	protected void addField(FieldEditor editor) {
		super.addField(editor);
		fields.add(editor);
	}

}
