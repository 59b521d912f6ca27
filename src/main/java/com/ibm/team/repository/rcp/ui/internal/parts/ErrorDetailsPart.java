/*
 * Shows the details of a failed operation. The input is cast to IOperationState, and a StatusPart
 * inside a new composite renders its status. The site is named from a formatted message that
 * includes the operation's name. A default grid layout with standard margins is then generated for
 * the site's parent.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.operations.IOperationState;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;

import java.text.MessageFormat;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.widgets.Composite;

public final class ErrorDetailsPart extends AbstractPart {
	public ErrorDetailsPart(IControlSite site, Object input) {
		super(site, input);
		Composite nested = new Composite(site.getParent(), 0);
		// The input must be an IOperationState; any other object causes a ClassCastException at
		// this cast.
		IOperationState status = (IOperationState) input;
		new StatusPart(nested, status.getStatus());
		site.getNameable().setName(MessageFormat.format(Messages.ErrorDetailsPart_0, new String[] { status.getName() }));

		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(site.getParent());
	}
}
