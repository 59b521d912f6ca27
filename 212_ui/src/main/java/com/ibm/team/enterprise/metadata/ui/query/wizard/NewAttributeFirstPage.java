/*
 * Collects the name, namespace and type of a custom attribute as the first step of
 * NewAttributeWizard. The setters only store seed values, and createControl copies them into the
 * widgets when it builds them, so the setters must run before that. Every edit to any of the three
 * fields reruns validate through checkPageComplete, which sets the error message and decides
 * whether the page may complete. The getters read the live widget text, and the wizard reads them
 * on finish.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute.AttributeType;
import com.ibm.team.enterprise.metadata.ui.query.dialog.AttributeContentProvider;
import com.ibm.team.enterprise.metadata.ui.query.dialog.AttributeNamespace;
import com.ibm.team.enterprise.metadata.ui.query.util.Utils;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NewAttributeFirstPage extends WizardPage {

	private Text nameField;
	private Combo namespaceField;
	private Combo typeField;

	/**
	 * Seed values held until createControl. They stay null when no existing attribute is being
	 * edited or when a setter is passed null.
	 */
	private String initialName;
	private String initialNamespace;
	private IAttribute.AttributeType initialType;

	public NewAttributeFirstPage() {
		super("NewAttributeFirstPage"); //$NON-NLS-1$
		setTitle(Messages.NewAttributeFirstPage_Title);
		setDescription(Messages.NewAttributeFirstPage_NewDescription);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

		Label label = new Label(composite, SWT.LEFT);
		label.setText(Messages.NewAttributeFirstPage_NameLabel);
		nameField = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nameField);
		if (initialName != null)
			nameField.setText(initialName);
		nameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkPageComplete();
			}
		});

		label = new Label(composite, SWT.LEFT);
		label.setText(Messages.NewAttributeFirstPage_NamespaceLabel);
		// The combo is editable, so the user can pick a listed namespace or type a new one;
		// getNamespace returns whatever text is shown.
		namespaceField = new Combo(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(namespaceField);
		// This cast means the page works only inside NewAttributeWizard, whose content provider
		// supplies the namespace list.
		AttributeContentProvider provider = ((NewAttributeWizard) getWizard()).getAttributeContentProvider();

		List<AttributeNamespace> namespaces = provider.getNamespaces();
		for (AttributeNamespace namespace : namespaces)
			namespaceField.add(namespace.getNamespace());
		if (initialNamespace != null)
			namespaceField.setText(initialNamespace);
		namespaceField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkPageComplete();
			}
		});

		label = new Label(composite, SWT.LEFT);
		label.setText(Messages.NewAttributeFirstPage_TypeLabel);
		typeField = new Combo(composite, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(typeField);
		AttributeType[] types = AttributeType.values();
		for (int i = 0; i < types.length; i++) {
			AttributeType type = types[i];
			// skip the COMPLEX attribute type
			if (type != AttributeType.COMPLEX) {
				String label2 = Attribute.getTypeLabel(type);
				typeField.add(label2);
				// Each label is also a data key that maps back to its enum value, which is how
				// getType turns the shown label into an AttributeType.
				typeField.setData(label2, type);
			}
		}
		// The initial type is matched by its label. If nothing matches, as with COMPLEX, which is
		// not listed, no item is selected and the read-only combo's text stays empty. getType then
		// finds no data and validate reports an invalid type.
		if (initialType != null) {
			for (int i = 0; i < typeField.getItemCount(); i++) {
				String type = typeField.getItem(i);
				if (type.equals(Attribute.getTypeLabel(initialType))) {
					typeField.select(i);
					break;
				}
			}
		} else {
			// With no initial type, the first listed type is preselected so the page can complete
			// without the user choosing a type.
			typeField.select(0);
		}
		typeField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkPageComplete();
			}
		});

		setControl(composite);

		// Completeness is computed at once for the seeded values, then the message is cleared, so
		// a new, empty page opens without an error shown even though it cannot complete yet.
		checkPageComplete();
		setErrorMessage(null);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.filesystem.ide.ui.wizard_newAttributePage1"); //$NON-NLS-1$
	}

	public void setInitialName(String name) {
		if (name != null)
			initialName = name;
	}

	public void setInitialNamespace(String namespace) {
		if (namespace != null)
			initialNamespace = namespace;
	}

	public void setInitialType(IAttribute.AttributeType type) {
		if (type != null)
			initialType = type;
	}

	public String getName() {
		return nameField.getText();
	}

	public String getNamespace() {
		return namespaceField.getText();
	}

	public AttributeType getType() {
		// Looks up the value stored under the selected label; returns null when the text matches
		// no label.
		return (AttributeType) typeField.getData(typeField.getText());
	}

	/**
	 * Checks run in order and the first failure is returned: a blank name (whitespace only counts
	 * as blank), then a name containing a character returned by Utils.findFirstNonLetterOrNumeric,
	 * shown in the message together with the name, then a blank namespace, then no type.
	 */
	private IStatus validate() {
		String name = getName();
		if (name.trim().length() == 0)
			return new Status(IStatus.ERROR, "com.ibm.team.enterprise.metadata.ui", Messages.NewAttributeFirstPage_InvalidName1); //$NON-NLS-1$
		Character ch = Utils.findFirstNonLetterOrNumeric(name);
		if (ch != null)
			return new Status(IStatus.ERROR, "com.ibm.team.enterprise.metadata.ui", //$NON-NLS-1$
					MessageFormat.format(Messages.NewAttributeFirstPage_InvalidName2, new String[] { ch + "", name })); //$NON-NLS-1$

		String namespace = getNamespace();
		if (namespace.trim().length() == 0)
			return new Status(IStatus.ERROR, "com.ibm.team.enterprise.metadata.ui", Messages.NewAttributeFirstPage_InvalidNamespace1); //$NON-NLS-1$

		AttributeType type = getType();
		if (type == null)
			return new Status(IStatus.ERROR, "com.ibm.team.enterprise.metadata.ui", Messages.NewAttributeFirstPage_InvalidType); //$NON-NLS-1$
		return Status.OK_STATUS;
	}

	private void checkPageComplete() {
		IStatus s = validate();
		if (s.isOK()) {
			setErrorMessage(null);
			setPageComplete(true);
		} else if (s.getSeverity() == IStatus.ERROR) {
			setErrorMessage(s.getMessage());
			setPageComplete(false);
		}
	}
}
