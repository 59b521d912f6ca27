package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;

/**
 * Handler for content assist; does the real work for content assist.
 *
 */
public class ContentAssistHandler extends AbstractHandler {

	private final ITextOperationTarget fTextOperationTarget;

	/**
	 * Constructs a new instance of <code>ContentAssistHandler</code>.
	 *
	 * @param textOperationTarget
	 *            The text operation target for the editor; it may be
	 *            <code>null</code> if disposed.
	 */
	public ContentAssistHandler(final ITextOperationTarget textOperationTarget) {
		super();
		fTextOperationTarget = textOperationTarget;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// Both an operation code and a target are needed; with no target the command runs and does
		// nothing.
		if ((getOperationCode() != -1) && (fTextOperationTarget != null)) {

			// The target decides whether proposals are available right now; if not, the request is
			// dropped silently.
			if (!fTextOperationTarget.canDoOperation(getOperationCode())) {
				return null;
			}

			fTextOperationTarget.doOperation(getOperationCode());
		}

		return null;
	}

	/**
	 * Gets the operation code for the source viewer.
	 *
	 * @return The operation code to perform; or <code>-1</code> if none.
	 */
	private int getOperationCode() {
		return ISourceViewer.CONTENTASSIST_PROPOSALS;
	}

	/**
	 * Installs a content assist handler for the given source viewer on the handler updater.
	 * @param sourceViewer
	 * @param handlerUpdater
	 */
	public static void install(SourceViewer sourceViewer, HandlerUpdater handlerUpdater) {
		// The SourceViewer serves as the text operation target. The handler is only registered
		// here; it takes effect when the updater activates its handlers.
		handlerUpdater.addHandler("org.eclipse.ui.edit.text.contentAssist.proposals", new ContentAssistHandler(sourceViewer));
	}

}
