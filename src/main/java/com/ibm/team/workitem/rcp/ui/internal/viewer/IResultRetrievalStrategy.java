/*
 * Contract for filling an IResultModel: retrieval can be started, checked and cancelled per item,
 * and listeners hear status changes.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.workitem.common.query.ResultSize;

public interface IResultRetrievalStrategy {

	public IResultModel getResultModel();
	
	public void refresh();

	public boolean isRetrieving(Object item);

	public void cancelRetrieval(Object item);

	public int retrieve(Object item);

	public void addListener(IRetrievalListener listener);

	public void removeListener(IRetrievalListener listener);

	public void connect();

	public void disconnect();

	public ResultSize getExpectedResultSize();
	
	public boolean hasRun();

}
