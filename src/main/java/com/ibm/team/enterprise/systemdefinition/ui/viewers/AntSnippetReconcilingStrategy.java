package com.ibm.team.enterprise.systemdefinition.ui.viewers;

import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.IAntSnippetClientModel;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.swt.widgets.Display;

/**
 * Strategy that reconciles the snippet model of an {@link AntSnippetViewer}
 * asynchronously on the display thread.
 */
public class AntSnippetReconcilingStrategy implements IReconcilingStrategy {
	
	/**
	 * The delay in milliseconds before reconciling the model.
	 */
	public static final int DELAY= 500;
	
	/**
	 * The viewer whose model is reconciled
	 */
	private final AntSnippetViewer fViewer;
	
	/**
	 * Constructor
	 * 
	 * @param viewer the viewer whose model this strategy reconciles
	 */
	public AntSnippetReconcilingStrategy(AntSnippetViewer viewer) {
		fViewer= viewer;
	}
	
	/**
	 * Schedules a reconcile of the viewer's model on the display thread.
	 */
	private void internalReconcile(){
		try {
			// The model is looked up now, on the reconciler's thread. The parse runs later on the
			// display thread, so this method returns without waiting for it.
			final IAntSnippetClientModel model = fViewer.getModel();
			Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				model.reconcile();
				
			}});

		} catch (Exception e) {
			// Only failures in looking up the model and scheduling the runnable are caught here.
			// Exceptions thrown inside run occur later, on the display thread.
			Activator.log(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategy#reconcile(org.eclipse.jface.text.IRegion)
	 */
	public void reconcile(IRegion partition) {
		// The partition is ignored; every call reparses the whole snippet, and the model skips the
		// parse when nothing changed.
		internalReconcile();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategy#setDocument(org.eclipse.jface.text.IDocument)
	 */
	public void setDocument(IDocument document) {
		//ignore
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategy#reconcile(org.eclipse.jface.text.reconciler.DirtyRegion, org.eclipse.jface.text.IRegion)
	 */
	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
		// The dirty region is ignored for the same reason.
		internalReconcile();
	}
}
