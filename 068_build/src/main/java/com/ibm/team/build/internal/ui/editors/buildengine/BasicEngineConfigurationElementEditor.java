/*
 * Binds SWT form widgets to properties of a build engine working copy, so each engine
 * configuration element editor can build its form from the same helpers. setWorkingCopy must run
 * before any create or property helper, because all of them read or write fWorkingCopy under this
 * element's id from getId(). The text and checkbox helpers first read the stored value to set up
 * the widget. They then add a listener that can call validate(), writes the new value back to the
 * working copy, and marks the editor dirty. Sections get a TableWrapLayout, two columns unless
 * stated. Each field puts its label in one column and its control in the next, with an optional
 * gray description placed after a spacer.
 */
package com.ibm.team.build.internal.ui.editors.buildengine;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.ui.editors.buildengine.AbstractEngineConfigurationElementEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public abstract class BasicEngineConfigurationElementEditor extends AbstractEngineConfigurationElementEditor {

    /**
     * Used as the horizontal gap between the columns of every section client created by
     * createSection.
     */
    public static final int FIELD_SPACING = 10;
    
    /**
     * Holds null until setWorkingCopy is called, and every property read or write in this class
     * goes through it.
     */
    protected IBuildEngine fWorkingCopy;
    
    public BasicEngineConfigurationElementEditor(String elementId, String sectionHeading) {
        super(elementId, sectionHeading);
    }
    
    @Override
    public void setWorkingCopy(IBuildEngine workingCopy) {
        fWorkingCopy = workingCopy;
    }
    
    @Override
    protected void createFormContent(IManagedForm managedForm) {
        super.createFormContent(managedForm);
        // The base class has just added its controls, so the form is laid out again. The false
        // argument keeps cached layout sizes rather than flushing them.
        getManagedForm().reflow(false);
    }
    
    protected Section createSection(Composite parent, String title, String description, boolean isExpandable) {
        // Two columns fit one label and one control per row.
        return createSection(parent, title, description, isExpandable, 2);
    }
    
    protected String getConfigProperty(String name, String defaultValue) {
        // The element id scopes the lookup, so two elements can each store a property with the
        // same name without a clash.
        return fWorkingCopy.getConfigurationPropertyValue(getId(), name, defaultValue);
    }
    
    protected void setConfigProperty(String name, String value) {
        fWorkingCopy.setConfigurationProperty(getId(), name, value);
    }
    
    protected Section createSection(Composite parent, String title, String description, boolean isExpandable, int numColumns) {
        FormToolkit formToolkit = getManagedForm().getToolkit();
        // Every section gets a title bar and a description area. Expandable sections also get a
        // twistie and start open.
        int style = Section.TITLE_BAR | Section.DESCRIPTION;
        if (isExpandable) {
            style = style | Section.TWISTIE | Section.EXPANDED;
        }
        Section section = formToolkit.createSection(parent, style);
        section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        section.setText(title);
        // With a null description the description area is left blank.
        if (description != null) {
            section.setDescription(description);
        }
        
        Composite sectionClient = formToolkit.createComposite(section);
        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = numColumns;
        layout.topMargin = 12;
        layout.horizontalSpacing = FIELD_SPACING;
        sectionClient.setLayout(layout);
        
        // The client composite is the parent that callers should pass to the field helpers,
        // reached through section.getClient().
        section.setClient(sectionClient);
        return section;
    }
    
    protected Text createConfigPropertyTextField(Composite parent, final String propertyName, String label, String description, final boolean validateOnModify) {
        // Passing -1 and SWT.SINGLE asks for the default single-line field.
        return createConfigPropertyTextField(parent, propertyName, label, description, validateOnModify, -1, SWT.SINGLE); 
    }
    
    protected Text createConfigPropertyTextField(Composite parent, final String propertyName, String label, String description, final boolean validateOnModify, int textHeight, int style) {
        final String elementId = getId();
        // An empty default means an unset property shows as an empty field rather than as null.
        String propertyValue = fWorkingCopy.getConfigurationPropertyValue(elementId, propertyName, ""); //$NON-NLS-1$
        // Only the exact pair -1 and SWT.SINGLE takes the short overload, and that overload calls
        // the long one with these same values, so both branches build the same widget.
        final Text text = (textHeight == -1 && style == SWT.SINGLE) ? createLabeledText(parent, label, description, propertyValue) : 
            createLabeledText(parent, label, description, propertyValue, textHeight, style);
        text.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (validateOnModify) {
                    // validate() runs before the new value is stored in the working copy.
                    validate();
                }
                // The stored value is trimmed but the widget text is not. For example, typing "
                // abc " stores "abc" while the field still shows the spaces.
                fWorkingCopy.setConfigurationProperty(elementId, propertyName, text.getText().trim());
                // Every edit marks the editor dirty, even one that puts back the original text.
                setDirty(true);
            }
        });
        return text;
    }
        
    protected Button createConfigPropertyCheckboxField(Composite parent, final String propertyName, boolean selectedByDefault, String label, String checkboxLabel, String description,
            final boolean validateOnModify) {
        final String elementId = getId();
        // The default is stored as "true" or "false". Boolean.valueOf returns true only for "true"
        // in any letter case, so a stored value such as "yes" shows as unchecked.
        boolean propertyValue = Boolean.valueOf(fWorkingCopy.getConfigurationPropertyValue(elementId, propertyName, Boolean.toString(selectedByDefault)));
        
        FormToolkit formToolkit = getManagedForm().getToolkit();
        // The plain label fills the first column and the checkbox the second.
        formToolkit.createLabel(parent, label);
        final Button button = formToolkit.createButton(parent, checkboxLabel, SWT.CHECK);
        button.setLayoutData(new TableWrapData());
        button.setSelection(propertyValue);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (validateOnModify) {
                    validate();
                }
                // The selection is always written back as the string "true" or "false", under this
                // element's id.
                fWorkingCopy.setConfigurationProperty(elementId, propertyName, Boolean.toString(button.getSelection()));
                setDirty(true);
            }
        });
        
        // Add the description
        if (description != null) {
            // The spacer fills the first column so that, in a two-column section, the description
            // sits under the checkbox.
            createSpacer(parent, -1, 1);
            Label descriptionLabel = formToolkit.createLabel(parent, description, SWT.WRAP);
            descriptionLabel.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
            descriptionLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        }
        
        return button;
    }
    
    protected Button createPropertyCheckboxField(Composite parent, final String propertyName, boolean selectedByDefault, String label, String checkboxLabel, String description,
            final boolean validateOnModify) {
        // Unlike createConfigPropertyCheckboxField, this reads an engine-level property with no
        // element id, so the value is shared with anything else that uses the same name.
        boolean propertyValue = Boolean.valueOf(fWorkingCopy.getPropertyValue(propertyName, Boolean.toString(selectedByDefault)));
        
        FormToolkit formToolkit = getManagedForm().getToolkit();
        formToolkit.createLabel(parent, label);
        final Button button = formToolkit.createButton(parent, checkboxLabel, SWT.CHECK);
        button.setLayoutData(new TableWrapData());
        button.setSelection(propertyValue);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (validateOnModify) {
                    validate();
                }
                // Writes to the engine-level property, not to this element's configuration.
                fWorkingCopy.setProperty(propertyName, Boolean.toString(button.getSelection()));
                setDirty(true);
            }
        });
        
        // Add the description
        if (description != null) {
            createSpacer(parent, -1, 1);
            Label descriptionLabel = formToolkit.createLabel(parent, description, SWT.WRAP);
            descriptionLabel.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
            descriptionLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        }
        
        return button;
    }
    
    protected void createSpacer(Composite parent, int height, int columnSpan) {
        FormToolkit formToolkit = getManagedForm().getToolkit();
        // An empty label holds a grid cell so that later widgets move to the next column.
        Label label = formToolkit.createLabel(parent, ""); //$NON-NLS-1$
        // The arguments are horizontal fill, middle vertical alignment, a row span of 1 and the
        // given column span. A height of -1 leaves the height to the layout.
        TableWrapData tableWrapData = new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, columnSpan);
        tableWrapData.heightHint = height;
        label.setLayoutData(tableWrapData);
    }
    
    protected Text createLabeledText(Composite parent, String labelName, String description, String text) {
        return createLabeledText(parent, labelName, description, text, -1, SWT.SINGLE);
    }
    
    protected Text createLabeledText(Composite parent, String labelName, String description, String text, int height, int style) {
        FormToolkit formToolkit = getManagedForm().getToolkit();
        Label label = formToolkit.createLabel(parent, labelName);
        // A default-height field keeps its label centred. A field with an explicit height, usually
        // multi-line, aligns its label to the top.
        int valign = (height == -1) ? TableWrapData.MIDDLE : TableWrapData.TOP;
        label.setLayoutData(new TableWrapData(TableWrapData.LEFT, valign));
        Text t = formToolkit.createText(parent, text, style);
        TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB);
        // The field grows with the form but never grows wider than 200 pixels.
        layoutData.maxWidth = 200;
        layoutData.heightHint = height;
        t.setLayoutData(layoutData);
        if (description != null) {
            createSpacer(parent, -1, 1);
            Label descriptionLabel = formToolkit.createLabel(parent, description, SWT.WRAP);
            descriptionLabel.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
            descriptionLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        }
        return t;
    }
}
