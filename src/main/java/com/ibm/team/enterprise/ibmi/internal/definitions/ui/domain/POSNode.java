/*
 * Supplies a fixed icon and a localised label for a plain enterprise-extensions tree node that
 * holds no data of its own.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls.Messages;

import org.eclipse.swt.graphics.Image;

/**
 * POS node implementation
 */
public class POSNode extends AbstractEnterpriseExtensionsNode {

	public Image getIcon() {
		return DefUIPlugin.getImage("icons/obj16/zos_obj.gif");//$NON-NLS-1$
	}

	public String getLabel() {
		return Messages.pOS_label;
	}
}
