/*
 * Shows the page's stream status message as a label next to a read-only text field in a two-column
 * layout. The text is filled once, when the page is created. Nothing is fetched in the background
 * and there are no controls to disable, so both hooks are empty.
 */
package com.ibm.team.connector.scm.cc.ide.ui.properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConnectorStreamPropertyPage extends AbstractConnectorPropertyPage {

	public ConnectorStreamPropertyPage() {
		super();
	}

	@Override
	protected Control createContentsImpl(Composite parent) {

		final Composite panel = new Composite(parent, SWT.NONE);
		// With no stream an empty panel is returned.
		if (m_stream == null) return panel;	

		Label label = new Label(panel, SWT.NONE);
		label.setText(Messages.ConnectorStreamPropertyPage_LAST_OPERATION_STATUS_LABEL);

		Text text = new Text(panel, SWT.BORDER | SWT.READ_ONLY);
		// The message is read only here, so the page does not refresh it later.
		text.setText(m_stream.getStatusMsg());

		GridLayoutFactory.fillDefaults().numColumns(2).margins(LayoutConstants.getMargins()).generateLayout(panel);
		return panel;

	}

	@Override
	protected void fetchRealValues(IProgressMonitor monitor, boolean bFirstTime) {
		// nothing to do.
	}

	@Override
	protected void disablePageControls(boolean bDisable) {
		// nothing to do. There are no controls.
	}

}
