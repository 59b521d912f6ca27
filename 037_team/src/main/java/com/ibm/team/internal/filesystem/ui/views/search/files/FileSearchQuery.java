/*
 * Runs a file search in the repository named by a FileSearchCriteria and gives the result set its
 * label. The limit is 1024 unless the criteria carry a positive maximum. fetchResult writes that
 * limit back into the criteria before passing them to SearchFilesUtil. The listener hooks attach
 * nothing.
 */
package com.ibm.team.internal.filesystem.ui.views.search.files;

import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.SearchFilesUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class FileSearchQuery extends RepositoryQuery<AbstractFileSystemItemWrapper>{

	private static final int DEFAULT_MAX_TO_SHOW = 1024;
	
	private int maxToShow;
	private FileSearchCriteria criteria;
	
	{
		// The instance initializer runs before the constructor body, so initMaxToShow only has to
		// override this value.
		maxToShow = DEFAULT_MAX_TO_SHOW;
	}
	
	private void initMaxToShow(){
		// A zero or negative limit keeps 1024, while a limit of 200 replaces it.
		if(criteria.getMaxResults() > 0) {
			maxToShow = criteria.getMaxResults();
		}
	}
	
	FileSearchQuery(IOperationRunner operationRunner, FileSearchCriteria searchCriteria) {
		super(searchCriteria.getRepo(), operationRunner);
		this.criteria = searchCriteria;
		initMaxToShow();
	}

	@Override
	protected void attachListeners() {
	}

	@Override
	protected void detachListeners() {
	}

	@Override
	protected List<AbstractFileSystemItemWrapper> fetchResult(boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {	
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Writes the effective limit back, so criteria built with 0 carry 1024 after the first
		// fetch.
		criteria.setMaxResults(maxToShow);
		// All 100 progress units go to this single search call.
		List<AbstractFileSystemItemWrapper> wrapperList = SearchFilesUtil.fetchFileListForCriteria(criteria,refresh,null,progress.newChild(100));
		return wrapperList;
	}

	@Override
	public String getName() {
		String result = Messages.FileSearchQuery_0;
		return result;
	}

}
