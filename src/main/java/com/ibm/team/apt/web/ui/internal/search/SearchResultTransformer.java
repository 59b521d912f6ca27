package com.ibm.team.apt.web.ui.internal.search;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.ICallable;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.ui.essentials.IMarker;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.internal.query.SearchResult;
import com.ibm.team.apt.web.client.internal.query.SearchResult.ResultEntry;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn.Unit;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel.Domain;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel.IPostUpdateRunnerHandle;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.List;

/**
 * Transform a {@link SearchResult} into a view/model hierarchy.
 */
public class SearchResultTransformer extends DojoObject implements IViewModelTransformer {
	/** How many plans should be loaded at a time */
	private static final int PROGRESS_BATCH_SIZE = 3;

	/** Current search result */
	private SearchResult fSearchResult;

	/** Info for the plan columns */
	private ColumnTag fPlanColumnInfo;

	/** Info for the iteration columns */
	private ColumnTag fIterationGroupColumnInfo;

	/** Current model */
	private IViewModel fViewModel;

	/** Generation of the current progress load. */
	private int fGeneration= 0;

	/** Mapping from iteration ID to {@link IterationGroupElement} */
	private JSMap<IterationGroupElement> fIterationElements= new JSMap<IterationGroupElement>();

	/** Flag to determine if the progress of the plans is calculated */
	private boolean fDoResolveProgress;

	/** Progress service to use for loading data */
	private final IProgressService fProgressService;

	/** Callback invoked after a plan was deleted */
	private ICallable<Undefined, Exception> fOnPlanDeleted;

	/**
	 * Runnable that will be executed at the end of every refresh of the tree. It will immediately leave if the view
	 * isn't set up to show the progress of the plans. Otherwise it will search all plan nodes in the tree that have no
	 * progress information yet and trigger a progress calculation for them. The calculation will be done in batches.
	 */
	private final IViewModelUpdateFunction<Void, RuntimeException> fProgressUpdater= new IViewModelUpdateFunction<Void, RuntimeException>() {
		public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
			ensureProgressLoaded(updateAccessor);
			return null;
		}
	};

	/** Handle to the progress updater returned from the model */
	private IPostUpdateRunnerHandle fProgressUpdaterHandle;

	/** Index of the first result shown on page */
	private int fStart;

	/** How many results are shown per page */
	private int fPageSize;

	/**
	 * Create a new transformer.
	 * 
	 * @param progressService
	 *        progress service to use for loading data
	 * @param onPlanDeleted
	 *        callback to invoke when a plan was deleted
	 */
	public SearchResultTransformer(IProgressService progressService, ICallable<Undefined, Exception> onPlanDeleted) {
		fProgressService= progressService;
		fOnPlanDeleted= onPlanDeleted;
	}

	/**
	 * Needs a model from inputChanged first. The model is refreshed only when the page window
	 * actually changes.
	 */
	public void setPageView(int index, int pageSize) {
		if (fStart != index || fPageSize != pageSize) {
			fStart= index;
			fPageSize= pageSize;

			fViewModel.refresh();
		}
	}

	/**
	 * Set the flag if the progress of the plans should be loaded
	 * 
	 * @param doResolveProgress
	 *        <code>true</code> to include progress information
	 */
	public void setResolveProgress(boolean doResolveProgress) {
		// Nothing happens if the flag is unchanged. Otherwise the no-op update lets the
		// post-update runnable start loading, and the refresh rebuilds the header with or without
		// the progress column.
		if (fDoResolveProgress != doResolveProgress) {
			fDoResolveProgress= doResolveProgress;

			// trigger progress load
			triggerProgressLoad();

			fViewModel.refresh();
		}
	}

	/**
	 * Remove a plan (after it has been successfully deleted)
	 * 
	 * @param planHandle
	 *        handle of the plan to remove
	 */
	public void planDeleted(IUIItemHandle<IPlanRecord> planHandle) {
		// A plan that is not in the current result is ignored, and the deletion callback does not
		// run for it.
		int index= fSearchResult.getIndex(planHandle);
		if (index == -1) {
			return;
		}

		final ResultEntry resultEntry= fSearchResult.getResult(index);
		fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				List<IViewEntry<ResultEntry>> viewEntries= updateAccessor.getElementEntries(resultEntry);
				// refreshModel adds each result entry at most once, so at most one view entry is
				// expected.
				assert viewEntries.size() <= 1;

				for (IViewEntry<ResultEntry> viewEntry : viewEntries) {
					updateAccessor.removeEntry(viewEntry);
				}

				return null;
			}
		});

		// The entry is already removed from the model, so a failing callback is only logged and
		// not propagated.
		try {
			fOnPlanDeleted.call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// IViewModelTransformer
	// =================================================================================================================

	public void inputChanged(IViewModel model, Object newInput) {
		// Detach the progress runnable from the previous model so it no longer runs for a stale
		// input.
		if (fViewModel != null) {
			fViewModel.removePostUpdateRunnable(fProgressUpdaterHandle);
			fProgressUpdaterHandle= null;
		}

		fViewModel= model;
		fSearchResult= (SearchResult) newInput;

		if (fViewModel != null) {
			fProgressUpdaterHandle= fViewModel.addPostUpdateRunnable(fProgressUpdater, false);
		}
	}

	public void refreshModel(IViewModelUpdater updateAccessor) {
		doRefreshHeader(updateAccessor);

		// Clamp the page window to the result count. With fStart=30, page size 10 and 25 results,
		// end=25 and start=25, so no entries are added.
		int end= JSMath.min(fStart + fPageSize, fSearchResult.getResultCount());
		int start= JSMath.min(fStart, end);
		for (int i= start; i < end; i++) {
			ResultEntry resultEntry= fSearchResult.getResult(i);

			// Find the right parent for this element
			Object path[]= new Object[0];
			// Plans with an iteration are grouped under a shared iteration element. Other entries
			// sit directly under the root (empty path).
			if (resultEntry.fPlan != null) {
				JSArrays.push(path, getIterationGroupElement(resultEntry.fPlan.getIteration()));
			}

			IViewEntry<ResultEntry> entry= updateAccessor.addEntry(Domain.Content, path, resultEntry);
			updateAccessor.setTag(entry, fPlanColumnInfo);
		}
	}

	/**
	 * Elements other than plan results and iteration groups get no column info.
	 */
	public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
		Object element= entry.getElement();
		if (element instanceof ResultEntry) {
			return fPlanColumnInfo;
		} else if (element instanceof IterationGroupElement) {
			return fIterationGroupColumnInfo;
		} else {
			return null;
		}
	}

	/**
	 * Expands the root's direct children: iteration groups and ungrouped results.
	 */
	public List<IViewEntry<?>> getElementsToExpandInitially() {
		return fViewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
			public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
				return readAccessor.getChildren(readAccessor.getRootEntry(Domain.Content));
			}
		});
	}

	public IMarker calculateLocationMarker(IViewEntry<?> entry) {
		return null;
	}

	// Helpers
	// =================================================================================================================

	/**
	 * Add the columns to the header
	 * 
	 * @param updateAccessor
	 *        accessor to write the new headers
	 */
	private void doRefreshHeader(IViewModelUpdater updateAccessor) {
		// The header is rebuilt on every refresh. The progress column exists only while
		// fDoResolveProgress is set, and both column tags are replaced each time.
		IEntryColumn rootColumn= updateAccessor.getRootColumn();

		// Plan columns
		IPropertyColumnList planColumns= rootColumn.addPropertyColumnList(Types.getName(ResultEntry.class), updateAccessor);
		addColumn(planColumns, SearchResultColumns.PlanName, new IColumn.Size(2.0, Unit.em), null, 30.0, updateAccessor);
		addColumn(planColumns, SearchResultColumns.PlanOwner, new IColumn.Size(2.0, Unit.em), null, 20.0, updateAccessor);
		addColumn(planColumns, SearchResultColumns.PlanActions, new IColumn.Size(100.0, Unit.px), null, 0.0, updateAccessor);
		if (fDoResolveProgress) {
			addColumn(planColumns, SearchResultColumns.PlanProgress, new IColumn.Size(15.0, Unit.em), null, 50.0, updateAccessor);
		}

		// Iteration column
		IPropertyColumnList iterationColumns= rootColumn.addPropertyColumnList(Types.getName(IIteration.class), updateAccessor);
		addColumn(iterationColumns, SearchResultColumns.IterationLabel, null, null, 10.0, updateAccessor);

		fPlanColumnInfo= new ColumnTag(planColumns, null);
		// Iteration group rows carry the plan column list as their child list.
		fIterationGroupColumnInfo= new ColumnTag(iterationColumns, new IColumnList[] { planColumns });
	}

	/**
	 * Add one column to a column list.
	 * 
	 * @param columnList
	 *        list to add the column to
	 * @param column
	 *        column to add
	 * @param min
	 *        min. size
	 * @param max
	 *        max. size
	 * @param weight
	 *        column weight
	 * @param updateAccessor
	 *        accessor to use for the update
	 */
	private void addColumn(IPropertyColumnList columnList, SearchResultColumns column, IColumn.Size min, IColumn.Size max, double weight, IViewModelUpdater updateAccessor) {
		IPropertyColumn result= columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
		result.setSize(min, max, weight, updateAccessor);
	}

	/**
	 * Get some element used to group plans in the same iteration together
	 * 
	 * @param handle
	 *        handle of the iteration to use
	 * @return group element.
	 */
	private IterationGroupElement getIterationGroupElement(IUIItemHandle<IIteration> handle) {
		// Cached by iteration ID, so all plans of one iteration reuse the same group element
		// across refreshes.
		IterationGroupElement result= fIterationElements.get(handle.getItemId());
		if (result == null) {
			result= new IterationGroupElement(handle);
			fIterationElements.put(handle.getItemId(), result);
		}
		return result;
	}

	/**
	 * Trigger a progress load. Is done by performing a model update, which will run the post update runnables.
	 */
	private void triggerProgressLoad() {
		// The update does nothing itself. It exists only so that post-update runnables, including
		// fProgressUpdater, are run.
		if (fViewModel != null) {
			fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
				public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
					// nop
					return null;
				}
			});
		}
	}

	/**
	 * Make sure the progress for all plan entries is loaded. Will trigger a load for all plan entries in the model that
	 * don't have progress information yet.
	 * 
	 * @param readAccessor
	 *        accessor to use for reading from the tree
	 */
	private void ensureProgressLoaded(IViewModelReader readAccessor) {
		// Nothing to load when progress is off or no input is set.
		if (!fDoResolveProgress || fSearchResult == null) {
			return;
		}

		final JSArray<ResultEntry> toUpdate= new JSArray<ResultEntry>();
		readAccessor.accept(new IViewEntryVisitor() {
			public boolean visit(IViewEntry<?> entry) {
				Object element= entry.getElement();
				if (element instanceof ResultEntry) {
					// Only entries currently in the model, i.e. the shown page, are visited. Those
					// whose fLoadDTO is still null are queued.
					if (((ResultEntry) element).fLoadDTO == null) {
						toUpdate.push((ResultEntry) element);
					}
				}
				return true;
			}
		}, readAccessor.getRootEntry(Domain.Content));

		if (toUpdate.length > 0) {
			loadProgress(toUpdate);
		}
	}

	/**
	 * Load the progress of plan results.
	 * 
	 * @param toLoad
	 *        entries to load progress for
	 */
	private void loadProgress(final JSArray<ResultEntry> toLoad) {
		fProgressService.runWithProgress(new IProgressRunnable<Void, RuntimeException>() {
			public Void run(IProgressMonitor monitor) throws RuntimeException {
				monitor.beginTask("Loading plan progress", toLoad.length);
				// Incrementing the generation makes any running batch chain stop at its next step,
				// so only the newest load continues.
				doLoadProgress(toLoad, 0, fSearchResult, ++fGeneration, monitor);
				return null;
			}
		});
	}

	/**
	 * Load the progress of some of the entries in a batch
	 * 
	 * @param toLoad
	 *        entries to load progress for
	 * @param batchStart
	 *        first entry for this batch
	 * @param initialResult
	 *        search result that was active at the beginning.
	 * @param generation
	 *        generation of the progress load this batch belongs to.
	 * @param monitor
	 *        progress monitor to report work on
	 */
	private void doLoadProgress(final JSArray<ResultEntry> toLoad, final int batchStart, final SearchResult initialResult, final int generation, final IProgressMonitor monitor) {
		// Stop when progress was turned off, the input was replaced, or a newer load began. The
		// monitor is closed in every such case.
		if (fDoResolveProgress == false || initialResult != fSearchResult || fGeneration != generation) {
			monitor.done();
			return;
		}

		// Example: 7 entries in batches of 3 are loaded as [0,3), [3,6), [6,7).
		final int batchEnd= JSMath.min(batchStart + PROGRESS_BATCH_SIZE, toLoad.length);

		IResultCallback<JSArray<ResultEntry>> callback= new IResultCallback<JSArray<ResultEntry>>() {
			public void call(JSArray<ResultEntry> result) {
				monitor.worked(PROGRESS_BATCH_SIZE);
				// The next batch is requested only after the previous one completes, so at most
				// one batch per chain is in flight.
				if (batchEnd < toLoad.length) {
					// Batch complete and something left to process
					doLoadProgress(toLoad, batchEnd, initialResult, generation, monitor);
				} else {
					// Everything complete
					monitor.done();
				}
			}
		};

		// An error ends the chain: no later batch is requested.
		IResultCallback<Object> errorCallback= new IResultCallback<Object>() {
			public void call(Object result) {
				Console.error("Failed to resolve progress");
				Console.log(result);
			}
		};

		IFuture<JSArray<ResultEntry>, Object> future= Future.newInstance(callback, errorCallback, null);
		// fSearchResult equals initialResult here, as checked above.
		fSearchResult.loadProgress(toLoad.slice(batchStart, batchEnd), future);
	}
}
