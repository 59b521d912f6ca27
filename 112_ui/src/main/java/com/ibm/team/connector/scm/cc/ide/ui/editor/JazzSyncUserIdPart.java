/*
 * Creates the labeled text field for the sync user ID and chooses its starting text. A non-empty
 * user ID stored on the given stream wins. Without a stream, the last user ID remembered by the
 * plug-in is used instead. If that source is empty, the caller's seed stays, or the built-in
 * default does when the seed is null or empty.
 */
package com.ibm.team.connector.scm.cc.ide.ui.editor;

import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class JazzSyncUserIdPart {
	private final TextWithLabelsPart m_syncUserIdPart;

	public JazzSyncUserIdPart(Composite composite,
									 FormToolkit toolkit,
									 String seedText,
									 ISynchronizedStream syncStream) {
		String actualSeedText = (seedText != null && seedText.length() != 0) ? seedText : "ccsync";
		if (syncStream != null) {
			String userid = syncStream.getSyncUserId(null);
			if (!TextWithLabelsPart.isStringEmpty(userid)) {
				actualSeedText = userid;
			}
		} else {
			String lastUserId = InteropPlugin.getDefault().getSyncUserId();
			if (!TextWithLabelsPart.isStringEmpty(lastUserId)) {
				actualSeedText = lastUserId;
			}
		}

		m_syncUserIdPart = new TextWithLabelsPart(composite,
				toolkit,
				Messages.SyncStreamJazzPage_SYNC_USER_ID_LABEL,
				actualSeedText,
				Messages.SyncStreamJazzPage_SYNC_USER_ID_TOOLTIP,
				false);

		// Selects the starting text so the user can overwrite it by typing.
		m_syncUserIdPart.setTextContentsSelection(0, actualSeedText.length() + 1);
	}

	public TextWithLabelsPart getTextWithLabelsPart() {
		return m_syncUserIdPart;
	}
}
