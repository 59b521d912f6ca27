/*
 * Runs a copy task as a FutureTask and records its lifecycle on a server split activity item,
 * which is saved through the item service at each step. The activity is set in progress on run,
 * failed on setException, cancelled on cancel and completed in done. The overrides of isCancelled,
 * isDone, get, set and runAndReset only delegate to FutureTask.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.dto.CopyResult;
import com.ibm.team.serversplit.common.model.ServerSplitState;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Deprecated
public class ServerSplitActivityFuture extends FutureTask<CopyResult> {

	private IServerSplitActivity activity;
	private IRepositoryItemService itemService;

	public ServerSplitActivityFuture(IServerSplitActivity activity, IRepositoryItemService itemService, Callable<CopyResult> callable) {
		super(callable);
		this.activity = activity;
		this.itemService = itemService;
	}

	public IServerSplitActivity getActivity() {
		return activity;
	}

	@Override
	public boolean isCancelled() {
		return super.isCancelled();
	}

	@Override
	public boolean isDone() {
		return super.isDone();
	}

	/**
	 * The activity is marked and saved before the task is cancelled; if the save fails, false is
	 * returned and the task is not cancelled.
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		try {
			activity.setState(ServerSplitState.CANCELLED_LITERAL);
			itemService.saveItem(activity);
		} catch (TeamRepositoryException e) {
			return false;
		}
		return super.cancel(mayInterruptIfRunning);
	}
	
	@Override
	public CopyResult get() throws InterruptedException, ExecutionException {
		return super.get();
	}
	
	@Override
	public CopyResult get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return super.get(timeout, unit);
	}

	/**
	 * FutureTask calls done after the task finishes by any route: normal, failed or cancelled. A
	 * save failure here is passed to setException.
	 */
	@Override
	protected void done() {
		try {
			activity.setState(ServerSplitState.COMPLETED_LITERAL);
			itemService.saveItem(activity);
		} catch (TeamRepositoryException e) {
			setException(e);
		}
		super.done();
	}

	@Override
	protected void set(CopyResult copyResult) {
		super.set(copyResult);
	}

	/**
	 * The stored error text is the throwable's toString. A failed save is ignored, so the
	 * exception is still recorded on the future.
	 */
	@Override
	protected void setException(Throwable t) {
		try {
			activity.setState(ServerSplitState.FAILED_LITERAL);
			t.fillInStackTrace();
			activity.setError(t.toString());
			itemService.saveItem(activity);
		} catch (TeamRepositoryException e) {
		}
		super.setException(t);
	}

	/**
	 * If saving the in-progress state fails, setException finishes the future with that error, and
	 * FutureTask.run then returns without calling the callable.
	 */
	@Override
	public void run() {
		try {
			activity.setState(ServerSplitState.IN_PROGRESS_LITERAL);
			itemService.saveItem(activity);
		} catch (TeamRepositoryException e) {
			setException(e);
		}
		super.run();
	}

	@Override
	protected boolean runAndReset() {
		return super.runAndReset();
	}
}
