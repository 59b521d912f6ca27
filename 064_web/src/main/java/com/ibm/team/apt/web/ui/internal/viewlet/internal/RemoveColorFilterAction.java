/*
 * Action that deletes one color filter. Inside a single model update, handle removes the element
 * from the ColorFiltersList held as the viewer's model input, then drops the matching top-level
 * content entry.
 */
package com.ibm.team.apt.web.ui.internal.viewlet.internal;

import com.ibm.team.apt.web.ui.internal.editor.config.EditorConfigImagePool;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

class RemoveColorFilterAction extends AbstractAction {

	private final GridViewer fViewer;
	private Object fElement;

	public RemoveColorFilterAction(GridViewer viewer, Object element) {
		fViewer= viewer;
		fElement= element;
		// A null element leaves the action unable to run.
		setCanHandle(fElement != null);
		setName(Messages.ColorFiltersDialog_Remove_Action_NAME);
		setIcon(EditorConfigImagePool.REMOVE);
	}
	
	public String getId() {
		return "apt.colorFilter.remove"; //$NON-NLS-1$;
	}
	
	public int getStyle() {
		return 1;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction#handle()
	 */
	public void handle() {
		fViewer.getViewModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				((ColorFiltersList)fViewer.getViewModel().getInput()).removeColorFilter(fElement);
				// The empty path matches the top-level path at which the transformer adds filter
				// entries.
				updateAccessor.removeElement(IViewModel.Domain.Content, new Object[0], fElement);
				return null;
			}
		});

	}


}
