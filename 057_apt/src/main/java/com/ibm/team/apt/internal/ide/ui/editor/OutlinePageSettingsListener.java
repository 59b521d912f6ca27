/*
 * Applies changes to the plan outline's settings by turning each one (plan mode, columns, view or
 * group mode, sort, filters, colorizers, progress mode) into script-backed objects and installing
 * them in the outline page's view model. Most handlers work in two steps: they record the planning
 * attributes their new objects read through addDependency, then hand the UI work to runPrepared.
 * runPrepared first has the editor prepare any of those attributes the plan model lacks, in a
 * deferred resolve. It then posts the work to the page's UI thread. The pending attribute set is
 * shared by all handlers and emptied by each resolve.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.IPlanningAttributeDependency;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.util.IDeferredResolveListener;
import com.ibm.team.apt.internal.client.util.IDeferredResolver;
import com.ibm.team.apt.internal.common.LegacyHelper;
import com.ibm.team.apt.internal.common.ProgressMode;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IColorizeDescription;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.util.Collections2;
import com.ibm.team.apt.internal.ide.ui.common.OutlineSettingChangeEvent;
import com.ibm.team.apt.internal.ide.ui.common.PlanningUICustomizationSupport;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.structure.JavaScriptItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.common.structure.JavaScriptPlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.OwnerElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.MyFolderItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanOutlineSettingsListener;
import com.ibm.team.apt.internal.ide.ui.quickquery.QuickQueryParser;
import com.ibm.team.apt.internal.ide.ui.scripting.interfaces.ScriptableFilter;
import com.ibm.team.apt.internal.ide.ui.scripting.interfaces.ScriptableSorter;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.foundation.api.ui.model.IUnlockedViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntrySorter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.swt.custom.BusyIndicator;

/* default */class OutlinePageSettingsListener extends PlanOutlineSettingsListener {
	/**
	 * Page whose plan model, view model, move policy and colorizers the handlers read and replace.
	 */
	OutlinePage fOutlinePage; 

	/* default */OutlinePageSettingsListener(OutlinePage outlinePage) {
		super(outlinePage.getPlanOutlineSettings());
		fOutlinePage = outlinePage;
	}

	/**
	 * Prepare code which may update the plan model and run it in the outline page's UI
	 * thread to update the page's view model (or just to update stuff in the UI like column
	 * settings).
	 * 
	 * Note: you need to add any dependencies on planning attributes via {@link #addDependency(Object...)} before calling this method!
	 */
	protected void runPrepared(Runnable code) {
		// On failure the status is shown on the page and on cancel nothing happens. On success the
		// code is posted asynchronously to the page control's UI thread, so it never runs inline,
		// even when nothing needed preparing.
		IDeferredResolveListener<Void> resolveListener = new IDeferredResolveListener<Void>() {
			public void canceled() {
			}
			public void failed(IStatus state) {
				fOutlinePage.displayErrorStatus(state);
			}
			public void resolved(Void result) {
				UI.asyncExec(fOutlinePage.getPartControl(), code);
			}
		};
		IDeferredResolver<Void> resolver = new IDeferredResolver<Void>() {
			public Void resolve(IProgressMonitor monitor) throws TeamRepositoryException {
				// Without a plan model nothing is prepared, yet the resolver still returns
				// normally and the code is still scheduled.
				if (fOutlinePage.getPlanModel() != null) {
					Collection<IPlanningAttributeIdentifier> attr = new HashSet<IPlanningAttributeIdentifier>();
					// Copy and clear under the lock, so attributes added while preparation runs
					// stay pending for a later call instead of being cleared unprepared.
					synchronized (fDependantAttributes) {
						attr.addAll(fDependantAttributes);
						fDependantAttributes.clear();
					}
					fOutlinePage.getPlanModel().prepare(fOutlinePage.getPlanModel(), attr, monitor);
				}
				return null;
			}
		};
		// The deferred resolve is used only when some pending attribute is not yet prepared.
		// Otherwise the success path is taken at once and the pending set is left as is.
		if (!fOutlinePage.getPlanModel().isPrepared(fDependantAttributes)) {
			fOutlinePage.getIterationPlanEditor().deferredResolve(resolver, resolveListener, true);
		} else {
			resolveListener.resolved(null);
		}
	}

	/**
	 * Attributes the next runPrepared must have prepared; every access synchronizes on the set
	 * itself.
	 */
	private final Collection<IPlanningAttributeIdentifier> fDependantAttributes = new HashSet<IPlanningAttributeIdentifier>();
	/**
	 * Accepts mixed elements: collections are flattened recursively (the lock is reentrant), and
	 * nulls are skipped. Any type not listed throws IllegalArgumentException naming its class. An
	 * array argument such as columns is spread as the varargs array itself.
	 */
	protected void addDependency(Object... elements) {
		synchronized (fDependantAttributes) {
			for (Object element : elements) {
				if ((element instanceof Collection<?>)) {
					addDependency(((Collection<?>)element).toArray());
				} else if (element instanceof IPlanningAttributeDependency) {
					fDependantAttributes.addAll(((IPlanningAttributeDependency)element).getDependantAttributes());
				} else if (element instanceof IAttributeDefinitionDescriptor) {
					fDependantAttributes.add(PlanningAttributeIdentifier.create(((IAttributeDefinitionDescriptor)element).getId()));
				} else if (element instanceof IColorizeDescription) {
					// The parse result is not kept; only the attributes the parser reports after
					// parsing this colour expression are added.
					QuickQueryParser parser = fOutlinePage.getQuickQueryParser();
					parser.getParseTree(((IColorizeDescription)element).getExpression());
					fDependantAttributes.addAll(parser.getDependantAttributes());
				} else if (element != null) {
					throw new IllegalArgumentException(element.getClass().getName());
				}
			}
		}
	}

	@Override
	public void refresh(IPlanModeDescription newValue, final IPlanModeDescription oldValue) {
		final IScriptEnvironment scriptEnvironment = fOutlinePage.getIterationPlanEditor().getScriptEnvironment();
		final ResolvedIterationPlan plan = fOutlinePage.getViewModel().getInput();
		final IAttributeDefinitionDescriptor[] columns = PlanningUICustomizationSupport.handleV3Columns(newValue.getColumns(), plan);
		final JavaScriptPlanModelTransformer transformer = new JavaScriptPlanModelTransformer(scriptEnvironment, columns, newValue.getViewMode(), newValue.getGroupMode(), fOutlinePage.getScriptStore());
		addDependency(transformer.getGroupProvider());
		
		Collections2.IMapping<IFilterDescription, ScriptableFilter> filterCtor = new Collections2.IMapping<IFilterDescription, ScriptableFilter>() {
			public ScriptableFilter map(IFilterDescription element) {
				return new ScriptableFilter(element, scriptEnvironment);
			}
		};
		// New filters are built once, before preparation, so the same instances are both
		// registered as dependencies and added to the view model.
		final List<ScriptableFilter> filtersAdd = Collections2.map(Arrays.asList(newValue.getFilters()), filterCtor);
		addDependency(filtersAdd);
		final ScriptableSorter sorter = new ScriptableSorter(fOutlinePage.getIterationPlanEditor().getScriptEnvironment(), newValue.getSortMode(), fOutlinePage.getScriptStore());
		addDependency(sorter);
		addDependency(newValue.getColors());
		addDependency(columns);

		runPrepared(new Runnable() {
			public void run() {
				fOutlinePage.getViewModel().executeUnlocked(new IUnlockedViewModelFunction<Void, RuntimeException>() {
					public Void run() throws RuntimeException {
						// The transformer must go first: the later sort step calls
						// updateSorterComparators again and so hands the new sorter the new
						// transformer's comparator.
						doUpdatePlanModel(transformer);

						doHandleSortModeChanged(sorter);
						if (oldValue != null) {
							// Old filters are rebuilt from oldValue's descriptions, because no
							// instances from the previous mode are held here.
							List<ScriptableFilter> filtersRemove = Collections2.map(Arrays.asList(oldValue.getFilters()), filterCtor);
							for (ScriptableFilter filter : filtersRemove) {
								doHandleFilterChanged(false, filter);
							}
						}
						for (ScriptableFilter filter : filtersAdd) {
							doHandleFilterChanged(true, filter);
						}
						if (oldValue != null) {
							for (IColorizeDescription color : oldValue.getColors()) {
								fOutlinePage.removeColorizer(color);
							}
						}
						for (IColorizeDescription color : newValue.getColors()) {
							fOutlinePage.addColorizer(color);
						}
						handleProgressModeChanged(newValue.getProgressMode());
						return null;
					}
				});
			}
		});
	}

	@Override
	public void handleColumnsChanged(IAttributeDefinitionDescriptor[] columns) {
		// The passed columns are ignored; the view model is rebuilt from the page's current plan
		// mode. The view and group mode handlers below do the same.
		updateViewModel(fOutlinePage.getPlanMode());
	}

	@Override
	public void handleViewModeChanged(IViewModeDescription mode) {
		updateViewModel(fOutlinePage.getPlanMode());
	}

	@Override
	public void handleGroupModeChanged(IGroupModeDescription mode) {
		updateViewModel(fOutlinePage.getPlanMode());
	}

	/**
	 * Replaces only the model transformer and move policy; sorter, filters and colorizers stay
	 * installed. The colour dependencies are still registered so they are prepared along with the
	 * columns.
	 */
	private void updateViewModel(IPlanModeDescription planMode) {
		final IScriptEnvironment scriptEnvironment = fOutlinePage.getIterationPlanEditor().getScriptEnvironment();
		final ResolvedIterationPlan plan = fOutlinePage.getViewModel().getInput();
		final IAttributeDefinitionDescriptor[] columns = PlanningUICustomizationSupport.handleV3Columns(planMode.getColumns(), plan);
		final JavaScriptPlanModelTransformer modelTransformer = new JavaScriptPlanModelTransformer(scriptEnvironment, columns, planMode.getViewMode(), planMode.getGroupMode(), fOutlinePage.getScriptStore());
		addDependency(columns);
		addDependency(planMode.getColors());
		addDependency(modelTransformer.getGroupProvider());

		runPrepared(new Runnable() {
			public void run() {
				fOutlinePage.getViewModel().executeUnlocked(new IUnlockedViewModelFunction<Void, RuntimeException>() {
					public Void run() throws RuntimeException {
						doUpdatePlanModel(modelTransformer);
						return null;
					}
				});
			}
		});
	}

	/**
	 * Folder grouping gets a MyFolderItemMovePolicy and every other group mode a
	 * JavaScriptItemMovePolicy. The new policy receives the transformer's view mode and group
	 * provider before the transformer is installed in the view model.
	 */
	private void doUpdatePlanModel(JavaScriptPlanModelTransformer modelTransformer) {
		if (LegacyHelper.isFolderGroupMode(fOutlinePage.getPlanMode().getGroupMode())) {
			fOutlinePage.setItemMovePolicy(new MyFolderItemMovePolicy(fOutlinePage.getIterationPlanEditor().getScriptEnvironment()));
		} else {
			fOutlinePage.setItemMovePolicy(new JavaScriptItemMovePolicy(fOutlinePage.getIterationPlanEditor().getScriptEnvironment()));
		}
		fOutlinePage.getItemMovePolicy().setViewMode(modelTransformer.getViewMode());
		fOutlinePage.getItemMovePolicy().setGroupProvider(modelTransformer.getGroupProvider());
		fOutlinePage.getViewModel().setModelTransformer(modelTransformer);
		updateSorterComparators();
	}

	@Override
	public void handleSortModeChanged(ISortModeDescription mode) {
		final ScriptableSorter sorter = new ScriptableSorter(fOutlinePage.getIterationPlanEditor().getScriptEnvironment(), mode, fOutlinePage.getScriptStore());
		addDependency(sorter);
		runPrepared(new Runnable() {
			public void run() {
				fOutlinePage.getViewModel().executeUnlocked(new IUnlockedViewModelFunction<Void, RuntimeException>() {
					public Void run() throws RuntimeException {
						doHandleSortModeChanged(sorter);
						return null;
					}
				});
			}
		});
	}

	private void doHandleSortModeChanged(ScriptableSorter sorter) {
		// The sorter goes to both the view model and the current move policy, so a move policy
		// must already be set.
		fOutlinePage.getViewModel().setSorter(sorter);
		fOutlinePage.getItemMovePolicy().setEntrySorter(sorter);
		updateSorterComparators();
	}

	/**
	 * A scripted sorter gets the comparator of the installed transformer when that is a
	 * JavaScriptPlanModelTransformer, and null otherwise. Sorters of other types are left
	 * untouched.
	 */
	private void updateSorterComparators() {
		IViewEntrySorter sorter = fOutlinePage.getViewModel().getSorter();
		if (sorter instanceof ScriptableSorter) {
			org.mozilla.javascript.Function comparator = null;
			PlanModelTransformer modelTransformer = (PlanModelTransformer) fOutlinePage.getViewModel().getModelTransformer();
			if (modelTransformer instanceof JavaScriptPlanModelTransformer) {
				comparator = ((JavaScriptPlanModelTransformer) modelTransformer).getComparator();
			}
			((ScriptableSorter)sorter).setComparator(comparator);
		}
	}

	@Override
	public void handleFilterChanged(IFilterDescription filter, final boolean added) {
		final ScriptableFilter scriptableFilter = new ScriptableFilter(filter, fOutlinePage.getIterationPlanEditor().getScriptEnvironment());
		addDependency(scriptableFilter);
		runPrepared(new Runnable() {
			public void run() {
				doHandleFilterChanged(added, scriptableFilter);
			}
		});
	}

	private void doHandleFilterChanged(final boolean added, final ScriptableFilter scriptableFilter) {
		if (added) {
			fOutlinePage.getViewModel().addFilter(scriptableFilter);
		} else {
			fOutlinePage.getViewModel().removeFilter(scriptableFilter);
		}
	}

	@Override
	public void handlePlanCheckChanged(final IPlanCheckDescription descriptor, final boolean added) {
		// ignore
	}

	@Override
	public void colorizeConfigAdded(final IColorizeDescription config) {
		addDependency(config);
		runPrepared(new Runnable() {
			public void run() {
				fOutlinePage.addColorizer(config);
			}
		});
	}

	@Override
	public void colorizeConfigUpdated(final IColorizeDescription config) {
		addDependency(config);
		runPrepared(new Runnable() {
			public void run() {
				fOutlinePage.updateColorizer(config);
			}
		});
	}

	@Override
	public void colorizeConfigRemoved(final IColorizeDescription config) {
		// Removing a colorizer needs no attributes, so it runs at once on the calling thread
		// without runPrepared.
		fOutlinePage.removeColorizer(config);
	}

	@Override
	public void colorizeEnablementChanged(final IColorizeDescription config, boolean enabled) {
		addDependency(config);
		runPrepared(new Runnable() {
			public void run() {
				fOutlinePage.updateColorizer(config);		
			}
		});		
	}

	@Override
	public void handleProgressModeChanged(final ProgressMode newValue) {
		fOutlinePage.getViewModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			public Void run(final IViewModelUpdater updateAccessor) throws RuntimeException {
				updateAccessor.accept(new IViewEntryVisitor() {
					public boolean visit(IViewEntry<?> entry) {
						if (EntryUtils.isType(entry, OwnerElement.class)) {
							updateAccessor.update(entry, new String[] { "progress" });
							return false;
						}
						return true;
					}
				}, null);
				return null;
			}
		});
	}

	@Override
	public void settingChanged(final OutlineSettingChangeEvent event) {
		BusyIndicator.showWhile(fOutlinePage.getPartControl().getShell().getDisplay(), new Runnable() {
			public void run() {
				SafeRunner.run(fOutlinePage.new ViewModelSafeRunnable() {
					public void doRun() throws Exception {
						fOutlinePage.getViewModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
							public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
								fireSettingChanged(event);
								return null;
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Reaches the inherited settingChanged from the nested update function, bypassing this class's
	 * override so the busy indicator and model update are not entered again.
	 */
	final void fireSettingChanged(OutlineSettingChangeEvent event) {
		super.settingChanged(event);
	}
}
