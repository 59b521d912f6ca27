/*
 * Base preference page that turns PrefInfo descriptors into JFace field editors, making a checkbox
 * for CheckPrefInfo and a radio group for RadioPrefInfo, inside titled SWT groups. Each editor
 * takes its store from the descriptor or, failing that, the UI or core store of UiPlugin chosen by
 * isUiPref. Every editor is recorded both with the superclass and in the local fields list.
 * initialize then binds each recorded editor to this page and loads its value. Editors never
 * passed to addField are left to subclasses to manage.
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

    public PrefInfoPreferencePage() {
        super();
    }

    public PrefInfoPreferencePage(int style) {
        super(style);
    }

    public PrefInfoPreferencePage(String title, int style) {
        super(title, style);
    }

    public PrefInfoPreferencePage(String title, ImageDescriptor image, int style) {
        super(title, image, style);
    }

    /**
     * Mirrors the editors given to the superclass so that the overridden initialize can iterate
     * them.
     */
    protected List<FieldEditor> fields = new ArrayList<FieldEditor>();
    protected Map<Button, PrefInfo> buttonFields = new HashMap<Button, PrefInfo>();
    
    /**
     * Editors are added in the order of infos. The group layout is applied only after all of them
     * exist.
     */
    protected Group createPreferencesGroup(Composite composite, String groupName, PrefInfo[] infos) {
        Group group = new Group(composite, SWT.NONE);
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
     * @param parent
     * @param prefInfo
     */
    protected FieldEditor setPrefInfo(Composite parent, PrefInfo prefInfo) {
        // Any PrefInfo that is neither kind gets no editor. In that case null is returned and
        // nothing is registered.
        FieldEditor editor = null;
        
        if (prefInfo instanceof CheckPrefInfo) {
            editor = new BooleanFieldEditor(prefInfo.getPrefKey(), prefInfo.getLabel(), parent);
        } else if (prefInfo instanceof RadioPrefInfo) {
            RadioPrefInfo radioPref = (RadioPrefInfo)prefInfo;
            ArrayList<String[]> prefKeys = radioPref.getOptions();
            String title = prefInfo.getLabel();
            int length = prefKeys.size();
            // RadioGroupFieldEditor expects rows of {label, value}. Each row here is the array
            // object taken from the options list.
            String [][] str = new String[length][2];
            for (int i = 0; i < length; i++) {
                str[i] = prefKeys.get(i);
            }
            // More than two options are stacked in one column, and two or fewer sit side by side.
            // For example, two options give 2 columns, while three options give 1 column.
            editor = new RadioGroupFieldEditor(prefInfo.getPrefKey(), title, length > 2 ? 1 : 2, str, parent);
        }
        if (editor != null) {
            // A store set on the descriptor wins. Otherwise isUiPref picks the UI store (true) or
            // the core store (false).
            if (prefInfo.getPrefStore() == null) {
                editor.setPreferenceStore(prefInfo.isUiPref() ? UiPlugin.getDefault().getPreferenceStore() :
                        UiPlugin.getDefault().getCorePreferenceStore());
            } else {
                editor.setPreferenceStore(prefInfo.getPrefStore());
            }
            addField(editor);
        }
        
        return editor;
    }
    
    /**
     * Replaces the superclass's initialize. Each editor gets this page as its page and listener,
     * falls back to the page store only if it has none, and then loads its stored value.
     */
    protected void initialize() {
        if (fields != null) {
            for (FieldEditor pe: fields) {
                pe.setPage(this);
                pe.setPropertyChangeListener(this);
                if (pe.getPreferenceStore() == null)
                    pe.setPreferenceStore(getPreferenceStore());
                pe.load();
            }
        }
    }
    
    /**
     * Registers with the superclass so it is included in storing and defaults, and records the
     * editor locally for initialize.
     */
    protected void addField(FieldEditor editor) {
        super.addField(editor);
        fields.add(editor);
    }

}
