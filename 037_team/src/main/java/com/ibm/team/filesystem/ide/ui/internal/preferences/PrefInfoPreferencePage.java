/*
 * Base for field-editor preference pages whose editors are built from PrefInfo descriptions rather
 * than coded one by one. Subclasses call createPreferencesGroup or setPrefInfo while building
 * their controls. Each check or radio PrefInfo becomes an editor bound to its own store or to one
 * of the plugin's two stores, and addField records it in fields. initialize later walks that list
 * to attach, configure and load every editor.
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public abstract class PrefInfoPreferencePage extends FieldEditorPreferencePage {

	/**
	 * Kept alongside the superclass's own editor list, because initialize is overridden here and
	 * can only reach the editors through this list.
	 */
	protected List<FieldEditor> fields;
	protected Map<Button, PrefInfo> buttonFields;
	
	/**
	 * Every constructor creates both collections; a new constructor must do the same or addField
	 * will throw NullPointerException.
	 */
	public PrefInfoPreferencePage() {
		super();
		fields = new ArrayList<FieldEditor>();
		buttonFields = new HashMap<Button, PrefInfo>();
	}

	public PrefInfoPreferencePage(int style) {
		super(style);
		fields = new ArrayList<FieldEditor>();
		buttonFields = new HashMap<Button, PrefInfo>();
	}

	public PrefInfoPreferencePage(String title, int style) {
		super(title, style);
		fields = new ArrayList<FieldEditor>();
		buttonFields = new HashMap<Button, PrefInfo>();
	}

	public PrefInfoPreferencePage(String title, ImageDescriptor image, int style) {
		super(title, image, style);
		fields = new ArrayList<FieldEditor>();
		buttonFields = new HashMap<Button, PrefInfo>();
	}
	
	/**
	 * Helper method to create preference fields or group of fields
	 * @param parent
	 * @param groupName
	 * @param infos
	 */
	protected Group createPreferencesGroup(Composite parent, String groupName, PrefInfo[] infos) {
		Group group = new Group(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
		group.setText(groupName);
		for(PrefInfo prefInfo: infos) {
			setPrefInfo(group, prefInfo);
		}
		// Applied after the editors are created, so this margin layout replaces whatever layout
		// the editors set on the group.
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(group);
		return group;
	}
	
	/**
	 * Returns null and registers nothing for a PrefInfo that is neither a CheckPrefInfo nor a
	 * RadioPrefInfo.
	 */
	protected FieldEditor setPrefInfo(Composite parent, PrefInfo prefInfo) {
		FieldEditor editor = null;
		
		if ( prefInfo instanceof CheckPrefInfo ) { 
			editor = new BooleanFieldEditor(prefInfo.getPrefKey(), prefInfo.getLabel(), parent);
		} else if ( prefInfo instanceof RadioPrefInfo ) {
			RadioPrefInfo radioPref = (RadioPrefInfo) prefInfo;
			ArrayList<String[]> prefKeys = radioPref.getOptions();
			String title = prefInfo.getLabel();
			int size = prefKeys.size();
			// Each preallocated row is replaced by the option's own array, so each option must
			// already be a label-then-value pair.
			String[][] labelAndValues = new String[size][2];
			for(int i=0 ;i<size;i++) {
				labelAndValues[i] = prefKeys.get(i);
			}
			// More than two options are stacked in one column; two or fewer sit side by side. For
			// example, three options give one column and two options give two columns.
			editor = new RadioGroupFieldEditor(prefInfo.getPrefKey(), title, (size > 2) ? 1 : 2, labelAndValues, parent);
		}
		
		if(editor != null) {
			// A store set on the PrefInfo wins; otherwise the UI flag chooses between the plugin's
			// UI store and its core store.
			if(prefInfo.getPrefStore() == null) {
				editor.setPreferenceStore(
						(prefInfo.isUiPref()) ? UiPlugin.getDefault().getPreferenceStore() :
												UiPlugin.getDefault().getCorePreferenceStore());
			} else {
				editor.setPreferenceStore(prefInfo.getPrefStore());
			}
			addField(editor);
		}
		
		return editor;
	}
	
	@Override
	protected void initialize() {
		if(fields != null) {
			for (FieldEditor pe : fields) {
				pe.setPage(this);
				pe.setPropertyChangeListener(this);
				// Editors from setPrefInfo already have a store, so this page-store fallback
				// covers only editors added to fields some other way.
				if (pe.getPreferenceStore() == null) {
					pe.setPreferenceStore(getPreferenceStore());
				}
				pe.load();
			}
		}
	}
	
	@Override
	protected void addField(FieldEditor editor) {
		// The superclass registration must still happen so that the inherited store, default and
		// validity handling include this editor.
		super.addField(editor);
		fields.add(editor);
	}
}
