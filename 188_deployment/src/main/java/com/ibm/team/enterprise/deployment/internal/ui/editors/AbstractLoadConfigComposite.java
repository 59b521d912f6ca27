/*
 * Base SWT composite for load-configuration forms, keyed by property ids. A subclass builds its
 * widgets and calls bind on each one, which tags the control with an id under the "id" data key
 * and hooks its edit events. setProperties pushes id/value string pairs back into the tagged
 * controls through getBoundControl and setValue. User edits on text fields and on check or radio
 * buttons reach every registered LoadConfigChangeListener as the property id plus the new value as
 * a string.
 */
package com.ibm.team.enterprise.deployment.internal.ui.editors;

import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.enterprise.deployment.internal.listeners.LoadConfigChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public abstract class AbstractLoadConfigComposite extends Composite {

	/**
	 * Created on the first addLoadConfigChangeListener call. While it is null, removal does
	 * nothing and fireLoadConfigChangeListener returns at once.
	 */
	private List<LoadConfigChangeListener> listeners;
	protected FormToolkit toolkit;
	protected AbstractConfigurationElementEditor editor;

	/**
	 * Constructor
	 */
	public AbstractLoadConfigComposite(Composite parent, AbstractConfigurationElementEditor editor, FormToolkit toolkit) {
		super(parent, SWT.NONE);
		this.editor = editor;
		this.toolkit = toolkit;
	}

	/**
	 * set the initial values from the given string matrix.
	 */
	public void setProperties(final String[][] properties) {
		
		// A null matrix is ignored, and rows that do not hold exactly two entries, or whose id has
		// no bound control, are skipped. For {{"x.flag","true"}} the control bound to "x.flag" is
		// found and, if it is a Button, it is selected.
		if (properties != null) { 
			for (int i = 0; i < properties.length; i++) {
				if (properties[i].length == 2) {
					String id = properties[i][0];
					String value = properties[i][1];
					Control control = getBoundControl(id);
					if (control != null) {
						setValue(control, value);
					}
				}
			}
		}
	}

	
	/**
	 * Matches direct children first, then looks one level into each child Composite through the
	 * two-argument overload, which does not recurse further. A control nested deeper is not found,
	 * and null comes back.
	 */
	protected Control getBoundControl(String id) {
		for (Control control : getChildren()) {
			if (id.equals(control.getData("id"))) { //$NON-NLS-1$
				return control;
			}
			Control controlFound = null;
			if (control instanceof Composite) {
				controlFound = getBoundControl(id, (Composite) control);
			}
			if (controlFound != null) {
				return controlFound;
			}
		}
		return null;
	}

	
	protected Control getBoundControl(String id, Composite composite) {
		for (Control control : composite.getChildren()) {
			if (id.equals(control.getData("id"))) { //$NON-NLS-1$
				return control;
			}
		}
		return null;
	}

	
	protected void bind(final Control control, final String propertyId) {
		control.setData("id", propertyId); //$NON-NLS-1$
		if (control instanceof Text) {
			final Text textfield = (Text) control;
			textfield.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					fireLoadConfigChangeListener(textfield, textfield.getText());
				}
			});
		} else if (control instanceof Button) {
			final Button button = (Button) control;
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Push buttons report no change. Check and radio buttons report "true" or
					// "false" from getSelection.
					if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
						fireLoadConfigChangeListener(button, String.valueOf(button.getSelection()));
						}
				}
			});
		} 
	}

	/**
	 * Button values are parsed with Boolean, so only "true" in any letter case selects the button,
	 * and any other text, null included, clears it. Controls that are neither Text nor Button are
	 * left unchanged.
	 */
	protected void setValue(Control control, String value) {
		if (control instanceof Text) {
			((Text) control).setText(value);
		} else if (control instanceof Button) {
			((Button) control).setSelection(new Boolean(value).booleanValue());
		}
		
	}

	public void addLoadConfigChangeListener(LoadConfigChangeListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<LoadConfigChangeListener>();
		}
		listeners.add(listener);
	}

	public void removeLoadConfigChangeListener(LoadConfigChangeListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	protected void fireLoadConfigChangeListener(final Control control, String newValue) {
		if (listeners == null) {
			return;
		}
		// The old value is always sent as an empty string, and controls without an id produce no
		// notification.
		String propertyId = (String) control.getData("id"); //$NON-NLS-1$
		if (propertyId != null) {
			for (LoadConfigChangeListener listener : listeners) {
				listener.configChange(propertyId, "", newValue); //$NON-NLS-1$
			}
		}
	}

	protected TableWrapLayout getTableWrapLayout(int numColumns) {
		TableWrapLayout newLayout = new TableWrapLayout();
		newLayout.numColumns = numColumns;
		newLayout.horizontalSpacing = 10;
		newLayout.leftMargin = 15;
		newLayout.rightMargin = 0;
		return newLayout;
	}

	
	
	public abstract void clearErrorMessages();

	public boolean validate() {
		return true;
	}

}
