/*
 * Login UI that lets the user pick a smart card alias from a single-selection list and builds
 * login info from that choice. The aliases come from a fresh SmartCardLoginInfo. The list's
 * selection listener and populate() both write the shared selectedAlias field, which
 * getLoginInfo() reads. isValid() always reports true, and getValidationStatus() returns null.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.rcp.ui.ILoginInfoUIProvider;
import com.ibm.team.process.rcp.ui.IUIValidationCallback;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.login.KeyStoreLoginInfo;
import com.ibm.team.repository.client.login.SmartCardLoginInfo;

import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class SmartCardLoginInfoUIProvider implements ILoginInfoUIProvider {

	/**
	 * Null until the user selects an entry or populate() sets it; clear() resets it to null.
	 */
	private String selectedAlias = null;
	/**
	 * Assigned in createContents and null before that, which makes updateListSelection return
	 * early.
	 */
	private ListViewer viewer;

	/**
	 * Yields the elements of a List input; any other input gives an empty list.
	 */
	private class AliasSelectionContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List)
			{
				List aliasList = (List)inputElement;
				return aliasList.toArray();
			}
			return new Object[]{};
		}
		public void dispose() {
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private class AliasSelectionLabelProvider extends LabelProvider
	{
		public String getText(Object element) {
			if ( element instanceof String )
			{
				return (String)element;
			}
			// Elements that are not strings get a null label.
			return null;
		}
	}

	public Control createContents(Composite parent, IUIValidationCallback validationCallback) {

		Composite composite = new Composite(parent, SWT.NONE);
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.SmartCardLoginInfoUIProvider_0);

		createAliasList(composite);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);

		return composite;
	}

	private void createAliasList(Composite parent) {
		viewer = new ListViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getList());
		viewer.setContentProvider(new AliasSelectionContentProvider());
		viewer.setLabelProvider(new AliasSelectionLabelProvider());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// SWT.SINGLE allows at most one selected alias, so the first element is the whole
				// selection. An emptied selection sets the field to null.
				selectedAlias = (String) ((IStructuredSelection)event.getSelection()).getFirstElement();
			}
		});
		List<String> aliases = getAliases();
		viewer.setInput(aliases);
	}

	private List<String> getAliases() {
		// A SmartCardLoginInfo without an alias is created here only to list the available
		// aliases.
		KeyStoreLoginInfo loginInfo = new SmartCardLoginInfo();
		return loginInfo.getAliases();
	}

	public void dispose() {
	}

	public IStatus getValidationStatus() {
		return null;
	}

	public boolean isValid() {
		return true;
	}

	public ILoginInfo2 getLoginInfo() {
		// Built from the current alias, which is still null if nothing was selected or populated.
		return new SmartCardLoginInfo(selectedAlias);
	}

	public void populate(ILoginInfo2 loginInfo) {
		// Delegates with rememberPassword set to true.
		populate(loginInfo, true);
	}

	public void populate(ILoginInfo2 loginInfo, boolean rememberPassword) {
		// The cast requires a SmartCardLoginInfo, and the alias is read from its userId login
		// property. The rememberPassword flag is not used.
		SmartCardLoginInfo smartLoginInfo = (SmartCardLoginInfo) loginInfo;
		Properties properties = smartLoginInfo.getLoginProperties();
		String loginAlias = properties.getProperty("userId"); //$NON-NLS-1$
		selectedAlias = loginAlias;
		updateListSelection();
	}

	private void updateListSelection() {
		// Does nothing before the list exists or when no alias is set, for example when populate()
		// is called before createContents.
		if ( selectedAlias == null || viewer == null ) return;
		int i=0;
		Object element = null;
		// Walks the indices from 0 until getElementAt returns null past the end. The entry equal
		// to the alias is selected and revealed, and the scan continues after a match.
		while((element = viewer.getElementAt(i++)) != null)
		{
			String s = (String)element;
			if ( s.equals(selectedAlias) )
			{
				viewer.setSelection(new StructuredSelection(element), true);
			}
		}
	}

	public void clear() {
		selectedAlias = null;
	}
}
