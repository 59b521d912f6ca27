package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Text;

/**
 * Select all handler.
 *
 */
public class SelectAllHandler extends AbstractHandler {

	/**
	 * The text operation target this handler works against. This value may be
	 * <code>null</code>.
	 */
	private ITextOperationTarget fTextOperationTarget;
	
	/**
	 * Text operation target is text instead.
	 */
	private Text fText;

	/**
	 * Constructs a new instance of <code>SelectAllHandler</code> for the
	 * given text operation target.
	 *
	 * @param textOperationTarget
	 *            The text operation target for which this handler should
	 *            operate; may be <code>null</code>.
	 */
	public SelectAllHandler(final ITextOperationTarget textOperationTarget) {
		super();
		// Only one of the two targets is set per instance; the other stays null.
		fTextOperationTarget = textOperationTarget;
	}

	public SelectAllHandler(Text text) {
		fText = text;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// Each non-null target is asked to select all; with neither set the command does nothing.
		if (fTextOperationTarget != null) {
			fTextOperationTarget.doOperation(ITextOperationTarget.SELECT_ALL);
		}
		if (fText != null) {
			fText.selectAll();
		}

		return null;
	}

	public static void install(SourceViewer sourceViewer, HandlerUpdater handlerUpdater) {
		// Both install variants use the same command id, so installing both on one updater leaves
		// only the later handler.
		handlerUpdater.addHandler("org.eclipse.ui.edit.selectAll", new SelectAllHandler(sourceViewer));
	}
	
	public static void install(Text text, HandlerUpdater handlerUpdater) {
		handlerUpdater.addHandler("org.eclipse.ui.edit.selectAll", new SelectAllHandler(text));
	}
}
