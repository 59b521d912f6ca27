/*
 * Toolbar action that appends a new default color filter to the list being edited. Within one view
 * model update, it also adds a matching row to the grid.
 */
package com.ibm.team.apt.web.ui.internal.viewlet.internal;

import com.ibm.jdojo.base.Color;
import com.ibm.team.apt.web.client.internal.items.planning.ColorizeDescription;
import com.ibm.team.apt.web.ui.internal.editor.config.EditorConfigImagePool;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

class AddColorFilterAction extends AbstractAction {

	private final IViewModel fViewModel;

	public AddColorFilterAction(GridViewer viewer) {
		fViewModel= viewer.getViewModel();
		setName("Add Filter");
		setIcon(EditorConfigImagePool.ADD);
		setCanHandle(true);
	}

	@Override
	public String getId() {
		return "apt.colorFilter.add";
	}

	public int getStyle() {
		return 1;
	}

	@Override
	public void handle() {
		// Each click builds a new ColorizeDescription labelled Colors, with silver as its hex
		// color. addColorFilter drops an element whose identifier already matches one in the list.
		final ColorizeDescription newElement= new ColorizeDescription("Colors", null, new Color(Color.named.silver).toHex(), true, 0);
		fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				((ColorFiltersList) fViewModel.getInput()).addColorFilter(newElement);
				// The entry is added to the content domain with an empty path, so the new filter
				// appears as a row right away.
				updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], newElement);
				return null;
			}
		});
	}

}
