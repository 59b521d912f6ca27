/*
 * Builds the labeled text field for the sync user password, which always starts empty. It passes
 * true where the user ID part passes false as the last TextWithLabelsPart argument, and callers
 * reach the field through getTextWithLabelsPart.
 */
package com.ibm.team.connector.scm.cc.ide.ui.editor;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class JazzSyncUserIdPwPart {
	private final TextWithLabelsPart m_syncUserIdPwPart;

	public JazzSyncUserIdPwPart(Composite composite,
									 FormToolkit toolkit) {

		String actualSeedText = InteropConstants.EMPTY_STRING;
		m_syncUserIdPwPart = new TextWithLabelsPart(composite,
				toolkit,
				Messages.SyncStreamJazzPage_SYNC_USER_PASSWORD_LABEL,
				actualSeedText,
				Messages.SyncStreamJazzPage_SYNC_USER_PASSWORD_TOOLTIP,
				true);
	}

	public TextWithLabelsPart getTextWithLabelsPart() {
		return m_syncUserIdPwPart;
	}
}
