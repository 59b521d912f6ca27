/*
 * Base for the query editor's parts: it holds the editor input and forwards working-copy change
 * events to each subclass's update. init registers a shared listener with the site's
 * UIWorkingCopyAdapter and dispose removes that same listener, so init must run before dispose.
 * Subclasses read the input through getInput and react to changes in update.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.ui.query.event.IWorkingCopyListener;
import com.ibm.team.enterprise.metadata.ui.query.event.UIWorkingCopyAdapter;
import com.ibm.team.enterprise.metadata.ui.query.event.WorkingCopyChangeEvent;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormPart;

/**
 * Base class for Query editor parts
 * 
 */
@SuppressWarnings("restriction")
public abstract class QueryEditorFormPart extends TeamFormPart {

	/**
	 * Null until setInput receives a QueryEditorInput.
	 */
	private QueryEditorInput fInput;
	/**
	 * One listener object per part, so the instance removed in dispose is the one added in init.
	 */
	private IWorkingCopyListener fWorkingCopyListener = new IWorkingCopyListener() {
		public void workingCopyChanged(WorkingCopyChangeEvent event) {
			update(event);
		}
	};

	@Override
	public void init(ITeamFormPartSite site) {
		super.init(site);
		UIWorkingCopyAdapter adapter = (UIWorkingCopyAdapter) site
				.getAdapter(UIWorkingCopyAdapter.class);
		adapter.addListener(fWorkingCopyListener);
	}

	public void setInput(Object input) {
		// Input of any other type is ignored and the previous input stays.
		if (input instanceof QueryEditorInput) {
			fInput = (QueryEditorInput) input;
		}
	}

	protected QueryEditorInput getInput() {
		return fInput;
	}

	@Override
	public void dispose() {
		UIWorkingCopyAdapter adapter = (UIWorkingCopyAdapter) getSite()
				.getAdapter(UIWorkingCopyAdapter.class);
		// Removed before super.dispose while the site is still reachable.
		adapter.removeListener(fWorkingCopyListener);
		super.dispose();
	}

	protected abstract void update(WorkingCopyChangeEvent event);
}
