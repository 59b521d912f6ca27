/*
 * Drives creating or editing a custom metadata attribute across three pages. A null attribute
 * means create mode. Otherwise the attribute's fields seed the pages and its id picks which stored
 * attribute is replaced. On finish the page values are combined into a new Attribute and sent to
 * the repository's IMetadataQueryClient in a forked, cancelable progress run.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.enterprise.metadata.client.query.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.ui.query.dialog.AttributeContentProvider;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

public class NewAttributeWizard extends Wizard {

	private IAttribute attribute;
	private NewAttributeFirstPage page1;
	private NewAttributeSecondPage page2;
	private NewAttributeThirdPage page3;
	private AttributeContentProvider attributeContentProvider;

	public NewAttributeWizard(AttributeContentProvider provider) {
		this(null, provider);
	}

	public NewAttributeWizard(IAttribute attribute, AttributeContentProvider provider) {
		if (attribute == null)
			setWindowTitle(Messages.NewAttributeWizard_NewTitle);
		else
			setWindowTitle(Messages.NewAttributeWizard_EditTitle);
		this.attribute = attribute;
		attributeContentProvider = provider;
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		super.addPages();
		page1 = new NewAttributeFirstPage();
		addPage(page1);

		page2 = new NewAttributeSecondPage();
		addPage(page2);

		page3 = new NewAttributeThirdPage();
		addPage(page3);

		// The seeds are set after addPage but before the page controls exist, and the pages read
		// them only when those controls are built.
		if (attribute != null) {
			page1.setInitialName(attribute.getDisplayName());
			page1.setInitialNamespace(attribute.getNamespace());
			page1.setInitialType(attribute.getType());
			page1.setDescription(Messages.NewAttributeFirstPage_EditDescription);
			page2.setInitialOperator(attribute.getOperators());
			page3.setInitialAvailableValue(attribute.getPredefinedValues());
			// This cast assumes an edited attribute's value is a String or null.
			page3.setInitialInitialValue((String) attribute.getValue());
		}
	}

	@Override
	public boolean performFinish() {
		try {
			// All widget values are read here on the UI thread, because the forked run executes on
			// another thread where SWT widget access is not allowed.
			final IAttribute newAttribute = new Attribute(null, page1.getNamespace(), page1.getName(), page3.getInitialValue(), page1.getType(),
					page3.getAvailableValues(), page2.getCheckedOperators(), attributeContentProvider.getTeamRepository().getRepositoryURI());
			getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						IMetadataQueryClient mqclient = (IMetadataQueryClient) attributeContentProvider.getTeamRepository().getClientLibrary(
								IMetadataQueryClient.class);
						if (attribute == null) {
							mqclient.saveCustomAttribute(newAttribute, true, monitor);
						} else {
							// Edit mode sends the new attribute with the uuid of the original, so
							// the stored attribute is modified rather than a new one saved.
							mqclient.modifyCustomAttribute(newAttribute, attribute.getAttributeId().getUuidValue(), monitor);
						}
					} catch (TeamRepositoryException e) {
						// Wrapped so the checked exception fits the IRunnableWithProgress.run
						// signature; the outer catch then prints it.
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public AttributeContentProvider getAttributeContentProvider() {
		return attributeContentProvider;
	}

}
