/*
 * Builds and maintains a tree view of plan links in which each link sits under its link type,
 * requirement collections hold requirements, and requirements hold their implemented-by items,
 * with each kind of row getting its own column list. The view model first calls inputChanged to
 * supply the root element and then refreshModel. refreshModel clears the earlier link entries,
 * rebuilds the header column lists and their ColumnTags, and adds every link; provideColumnInfo
 * later hands those tags back by entry type. Children that arrive after the first pass reach the
 * tree through child-added listeners that call fViewModel.updateModel. Progress for related plans
 * comes from a nested loader that gathers requests over a short delay and fetches them in batches
 * of three under a progress monitor.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import static com.ibm.team.rtc.foundation.api.ui.model.IColumn.Unit.px;
import static com.ibm.team.rtc.foundation.web.ui.model.EntryUtils.isType;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.ui.essentials.IMarker;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.internal.query.SearchResult;
import com.ibm.team.apt.web.client.internal.query.SearchResult.ResultEntry;
import com.ibm.team.apt.web.ui.internal.calm.RequirementsCollectionLoader.RequirementInfo;
import com.ibm.team.apt.web.ui.internal.calm.RequirementsCollectionLoader.RequirementInfo.ImplementedByItem;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinkElement.IChildAddedEventListener;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinksGadgets.MessageElement;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn.Size;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel.Domain;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * State carried between calls: fViewModel and fInput from inputChanged, the ColumnTags from the
 * latest header refresh, and the progress loader created by refreshModel.
 */
public class PlanLinkTreeTransformer extends DojoObject implements IViewModelTransformer {

	/**
	 * Used by the child-added listeners and by resetChildrenElementsOf to start model updates, so
	 * inputChanged must have run before either of them fires.
	 */
	private IViewModel fViewModel;
	private PlanLinksRootElement fInput;

	/**
	 * The ColumnTag fields are assigned by doRefreshHeader on every refresh and returned by
	 * provideColumnInfo; they stay null until the first refresh.
	 */
	private ColumnTag fLinkColumnInfo;
	private ColumnTag fLinkTypeColumnInfo;
	private ColumnTag fRequirementLinkColumInfo;
	private ColumnTag fMessageColumnInfo;
	private ColumnTag fImplmentedByLinkColumnInfo;
	

    /**
     * Passed to each new RelatedPlansProgressLoader so that plan progress loading reports through
     * this service.
     */
    private IProgressService fProgressService;

    /**
     * Collects plans whose progress is wanted and asks the owning SearchResult to load it.
     * fPlansToLoad only grows, and fProcessed counts how many entries have already been handed to
     * loadProgress, so each flush sends only the newly queued tail.
     */
    static class RelatedPlansProgressLoader extends DojoObject {
        JSArray<ResultEntry> fPlansToLoad;
        int fProcessed = 0;
        SearchResult fRelatedPlans;
        private IProgressService fProgressService;
        /**
         * Id of the pending timer, -1 before the first request; under browser timer rules,
         * clearing an id that matches no timer does nothing.
         */
        private int fLoadTimeOut = -1;
        
        private RelatedPlansProgressLoader(SearchResult relatedPlans, IProgressService progressService) {
            this.fRelatedPlans = relatedPlans;
            this.fProgressService = progressService;
            fPlansToLoad = JSArray.create();
        }
        
        /**
         * Debounces requests: each call cancels the pending timer and restarts the 300 ms wait, so
         * a burst of calls gives one flush. Example: A, B and C queued within 300 ms cause one
         * flush that loads [A,B,C] and sets fProcessed to 3; a later D flushes slice(3), which is
         * [D].
         */
        public void loadProgressForPlan(ResultEntry plan) {
            BrowserEnvironment.window.clearTimeout(fLoadTimeOut);
            fPlansToLoad.push(plan);
            fLoadTimeOut = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
                @Override
                public void run() {
                    loadProgress(fPlansToLoad.slice(fProcessed));
                    fProcessed = fPlansToLoad.length;
                }
            }, 300);
        }

        /**
         * The monitor's total is the number of plans in toLoad. run returns as soon as the first
         * batch is requested, and the end is signalled asynchronously through monitor.done from
         * the batch chain.
         */
        final void loadProgress(final JSArray<ResultEntry> toLoad) {
            fProgressService.runWithProgress(new IProgressRunnable<Void, RuntimeException>() {
                @Override
                public Void run(IProgressMonitor monitor) throws RuntimeException {
                    monitor.beginTask("Loading plan progress", toLoad.length);
                    doLoadProgress(toLoad, 0, fRelatedPlans, monitor);
                    return null;
                }
            });
        }
        
        /**
         * Loads toLoad from index start onward in batches of step. The next batch is requested
         * only from the success callback of the previous one, so batches run strictly one after
         * another. Example: 7 plans give [0,3), [3,6), [6,7) and then done.
         */
        final void doLoadProgress(final JSArray<ResultEntry> toLoad, final int start, final SearchResult relatedPlans, final IProgressMonitor monitor) {
            // When the given result set is not this loader's fRelatedPlans, the monitor is closed
            // and nothing is loaded.
            if (relatedPlans != fRelatedPlans) {
                monitor.done();
                return;
            }
            final int step = 3;
            // Clamping to the array length makes the last batch shorter when needed, e.g. start 6
            // with 7 plans gives batchEnd 7.
            final int batchEnd = JSMath.min(start + step, toLoad.length);
            fRelatedPlans.loadProgress(
                    toLoad.slice(start, batchEnd),
                    Future.newInstance(new IFuture.IResultCallback<JSArray<ResultEntry>>() {
                        @Override
                        public void call(JSArray<ResultEntry> result) {
                            // Reports step units for every batch, including a shorter final one.
                            monitor.worked(step);
                            if (batchEnd < toLoad.length) {
                                doLoadProgress(toLoad, batchEnd, relatedPlans,
                                        monitor);
                            } else {
                                monitor.done();
                            }
                        }
                    }, new IFuture.IResultCallback<Object>() {
                        @Override
                        public void call(Object t) {
                            // On failure the error is logged and no further batch is requested.
                            Console.error("Failed to resolve progress");
                            Console.log(t);
                        }
                    }, null));
        }
    }

    /**
     * Recreated by refreshModel for the current input's related plans and set to null by
     * clearModel; while it is null, loadProgress ignores requests.
     */
    private RelatedPlansProgressLoader fProgressLoader;

	public PlanLinkTreeTransformer(IProgressService progressService) {
        fProgressService = progressService;
	}

	/**
	 * Only records the model and input; the tree is not rebuilt until refreshModel runs. The cast
	 * requires the input to be a PlanLinksRootElement or null.
	 */
	@Override
	public void inputChanged(IViewModel model, Object newInput) {
		assert fInput == null || fInput instanceof PlanLinksRootElement;
		this.fViewModel = model;
		this.fInput = (PlanLinksRootElement) newInput;			
	}

	/**
	 * The order matters: doRefreshHeader must come before the links are added, because it assigns
	 * the fLinkColumnInfo tag that each link receives. Each top-level link uses a hierarchy of
	 * just its link type, so it lands under that type's entry.
	 */
	@Override
	public void refreshModel(IViewModelUpdater updateAccessor) {
        clearModel(updateAccessor);
        doRefreshHeader(updateAccessor);
		if (fInput != null) {
            // A fresh loader per refresh binds progress requests to the related plans of the
            // current input.
            fProgressLoader = new RelatedPlansProgressLoader(fInput.getRelatedPlans(), fProgressService);
            PlanLinkElement[] links = fInput.getLinks();
            for (int k = 0; k < links.length; k++) {
                PlanLinkElement link = links[k];
                IViewEntry<? extends IMappable> addedEntry= addElementToTheTree(link, new Object[] {link.getLinkType()}, updateAccessor);
                // The link tag set here is the one clearModel clears on the next refresh.
                updateAccessor.setTag(addedEntry, fLinkColumnInfo);
            }
		}
	}

	/**
	 * Removes only the entries two levels below the content root, meaning the links under their
	 * type entries, and clears their link tag while the type entries themselves stay. It runs
	 * before the header is rebuilt, so it clears the tag from the previous refresh.
	 */
	private void clearModel(IViewModelUpdater updateAccessor) {
        IViewEntry<?> rootEntry = updateAccessor.getRootEntry(IViewModel.Domain.Content);
        if (rootEntry != null) {
            for (IViewEntry<?> typeEntry : updateAccessor.getChildren(rootEntry)) {
                for (IViewEntry<?> entry : updateAccessor.getChildren(typeEntry)) {
                    updateAccessor.removeEntry(entry);
                    updateAccessor.clearTag(entry, fLinkColumnInfo);
                }
            }
        }
        fProgressLoader = null;
    }

    /**
     * Registers one property column list per row element type, keyed by class name through
     * Types.getName, which matches the types that provideColumnInfo distinguishes. Columns given
     * Size(n, px) get a fixed pixel width; the others get only the numeric third argument.
     */
    protected void doRefreshHeader(IViewModelUpdater updateAccessor) {
        IPropertyColumn column;
        IEntryColumn rootColumn= updateAccessor.getRootColumn();
		IPropertyColumnList linkTypeColumns = rootColumn.addPropertyColumnList(Types.getName(PlanLinkTypeElement.class), updateAccessor);
		column= linkTypeColumns.addColumn(PlanLinkColumns.ACTION.getIdentifier(), PlanLinkColumns.ACTION.getLabel(), null, PlanLinkColumns.ACTION, updateAccessor);
		column.setSize(new Size(78, px), null, 0, updateAccessor);
		column= linkTypeColumns.addColumn(PlanLinkColumns.LINK_TYPE_INFO.getIdentifier(), PlanLinkColumns.LINK_TYPE_INFO.getLabel(), null, PlanLinkColumns.LINK_TYPE_INFO, updateAccessor);
		column.setSize(null, null, 90d, updateAccessor);
		
		IPropertyColumnList linkColumns = rootColumn.addPropertyColumnList(Types.getName(PlanLinkElement.class), updateAccessor);
		column= linkColumns.addColumn(PlanLinkColumns.ACTION.getIdentifier(), PlanLinkColumns.ACTION.getLabel(), null, PlanLinkColumns.ACTION, updateAccessor);
		column.setSize(new Size(78, px), null, 0, updateAccessor);
        column= linkColumns.addColumn(PlanLinkColumns.NAME.getIdentifier(), PlanLinkColumns.NAME.getLabel(), null, PlanLinkColumns.NAME, updateAccessor);
        column.setSize(null, null, 15, updateAccessor);
		column= linkColumns.addColumn(PlanLinkColumns.PROGRESS.getIdentifier(), PlanLinkColumns.PROGRESS.getLabel(), null, PlanLinkColumns.PROGRESS, updateAccessor);
		column.setSize(null, null, 30, updateAccessor);
		
		IPropertyColumnList requirementLinkColumns = rootColumn.addPropertyColumnList(Types.getName(RequirementElement.class), updateAccessor);
		column= requirementLinkColumns.addColumn(PlanLinkColumns.ACTION.getIdentifier(), PlanLinkColumns.ACTION.getLabel(), null, PlanLinkColumns.ACTION, updateAccessor);
		column.setSize(new Size(78, px), null, 0, updateAccessor);
		column= requirementLinkColumns.addColumn(PlanLinkColumns.NAME.getIdentifier(), PlanLinkColumns.NAME.getLabel(), null, PlanLinkColumns.NAME, updateAccessor);
		column.setSize(null, null, 15, updateAccessor);
		column= requirementLinkColumns.addColumn(PlanLinkColumns.IMPLEMENTED_ITEMS.getIdentifier(), PlanLinkColumns.IMPLEMENTED_ITEMS.getLabel(), null, PlanLinkColumns.IMPLEMENTED_ITEMS, updateAccessor);
		column.setSize(null, null, 30, updateAccessor);
		
		IPropertyColumnList implementedByLinkColumns = rootColumn.addPropertyColumnList(Types.getName(RequirementImplementedByItemElement.class), updateAccessor);
		column= implementedByLinkColumns.addColumn(PlanLinkColumns.EMPTY.getIdentifier(), PlanLinkColumns.EMPTY.getLabel(), null, PlanLinkColumns.EMPTY, updateAccessor);
		column.setSize(null, null, 25, updateAccessor);
		column= implementedByLinkColumns.addColumn(PlanLinkColumns.ACTION.getIdentifier(), PlanLinkColumns.EMPTY.getLabel(), null, PlanLinkColumns.ACTION, updateAccessor);
		column.setSize(new Size(30, px), null, 0, updateAccessor);

		column= implementedByLinkColumns.addColumn(PlanLinkColumns.IMPLEMENTED_ITEM_MARKER.getIdentifier(), PlanLinkColumns.IMPLEMENTED_ITEM_MARKER.getLabel(), null, PlanLinkColumns.IMPLEMENTED_ITEM_MARKER, updateAccessor);
		column.setSize(new Size(15, px), null, 0, updateAccessor);
		
		column= implementedByLinkColumns.addColumn(PlanLinkColumns.IMPLEMENTED_ITEMS.getIdentifier(), PlanLinkColumns.IMPLEMENTED_ITEMS.getLabel(), null, PlanLinkColumns.IMPLEMENTED_ITEMS, updateAccessor);
		column.setSize(null, null, 40, updateAccessor);
		
		
		IPropertyColumnList messageColumns = rootColumn.addPropertyColumnList(Types.getName(MessageElement.class), updateAccessor);
		column= messageColumns.addColumn(PlanLinkColumns.MESSAGE.getIdentifier(), PlanLinkColumns.MESSAGE.getLabel(), null, PlanLinkColumns.MESSAGE, updateAccessor);
		column.setSize(new Size(420, px), null, 0, updateAccessor);
		column= messageColumns.addColumn(PlanLinkColumns.ACTION.getIdentifier(), PlanLinkColumns.ACTION.getLabel(), null, PlanLinkColumns.ACTION, updateAccessor);
		column.setSize(new Size(30, px), null, 0, updateAccessor);
		column= messageColumns.addColumn(PlanLinkColumns.EMPTY.getIdentifier(), PlanLinkColumns.EMPTY.getLabel(), null, PlanLinkColumns.EMPTY, updateAccessor);
		column.setSize(null, null, 30, updateAccessor);
		
		// Wraps each list in a ColumnTag so provideColumnInfo can return it by entry type.
		fLinkTypeColumnInfo= new ColumnTag(linkTypeColumns, null);
		fLinkColumnInfo= new ColumnTag(linkColumns, null);
		fRequirementLinkColumInfo= new ColumnTag(requirementLinkColumns, null);
		fImplmentedByLinkColumnInfo= new ColumnTag(implementedByLinkColumns, null);
		fMessageColumnInfo= new ColumnTag(messageColumns, null);
		// The content root is tagged with only the link-type column list, so the top level of the
		// tree uses the link-type columns.
		updateAccessor.setTag(updateAccessor.getRootEntry(Domain.Content), new ColumnTag(null, new IColumnList[]{linkTypeColumns}));
	}

	/**
	 * Nothing is expanded at first; each call returns a new empty list.
	 */
	public List<IViewEntry<?>> getElementsToExpandInitially() {
		return new ArrayList<IViewEntry<?>>();
	}

	/**
	 * No location marker is computed for any entry.
	 */
	public IMarker calculateLocationMarker(IViewEntry<?> entry) {
		return null;
	}

	/**
	 * Maps an entry's element type to the tag built by the last doRefreshHeader; it returns null
	 * for other types and before the first refresh.
	 */
	public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
		if(isType(entry, RequirementElement.class)){
			return fRequirementLinkColumInfo;
		}
		if(isType(entry, PlanLinkElement.class)){
			return fLinkColumnInfo;
		}
		if(isType(entry, PlanLinkTypeElement.class)){
			return fLinkTypeColumnInfo;
		}
		if(isType(entry, RequirementImplementedByItemElement.class)){
			return fImplmentedByLinkColumnInfo;
		}
		if(isType(entry, MessageElement.class)){
		    return fMessageColumnInfo;
		}
		return null;
	}

	/**
	 * Always null; this transformer supplies its columns through the ColumnTags.
	 */
	public IPropertyColumnList calculatePropertyColumns(IViewEntry<?> viewEntry) {
		return null;
	}


	/**
	 * hierarchy lists the ancestor elements from the link type down to the direct parent, e.g.
	 * [linkType, collection, requirement] for an implemented-by item. After adding the entry, plan
	 * links get a child listener, collections get a loading placeholder, and requirements get
	 * their implemented-by rows by recursion. The returned entry is the one for element itself.
	 */
	public IViewEntry<? extends IMappable> addElementToTheTree(IMappable element, Object[] hierarchy, IViewModelUpdater updateAccessor) {
		final IViewEntry<? extends IMappable> addedEntry = updateAccessor.addEntry(Domain.Content, hierarchy, element);
		if (element instanceof PlanLinkElement) {
		    PlanLinkElement planLink = (PlanLinkElement) element;
		    // Only collections and requirements get a listener; any other link gets none.
		    IChildAddedEventListener childAddedEventListener = getChildAddedEventListener(planLink);
			if (childAddedEventListener != null) {
				planLink.addChildAddedEventListener(childAddedEventListener);				
			}
		// A collection starts with a loading message child at [linkType, collection], tagged with
		// the message columns.
		if(element instanceof RequirementCollectionElement){
            MessageElement loadingElement = planLink.createLoadingElementForChildren();
            final IViewEntry<? extends IMappable> messageEntry = addElementToTheTree(loadingElement, new Object[]{planLink.getLinkType(), planLink}, updateAccessor);           
            updateAccessor.setTag(messageEntry, fMessageColumnInfo);           
		}
        if (element instanceof RequirementElement) {
			RequirementElement requirement = (RequirementElement) element;
			// Add the implemented-by links of the requirement, if it has any
			RequirementInfo requirementInfo = requirement.getRequirementInfo();
			// Only when hasImplementedByLinks is set is each item wrapped and added beneath the
			// requirement.
			if (requirementInfo.hasImplementedByLinks) {
				for (ImplementedByItem implementedByItem : requirementInfo.implementedByItems) {
					addImplementedByLinkElement(requirement, implementedByItem, updateAccessor);
				}
			}
        }
		}
		return addedEntry;
    }
	    
	    
	/**
	 * Picks a listener by the parent's kind and returns null for any other link.
	 */
	private IChildAddedEventListener getChildAddedEventListener(PlanLinkElement parent) {
		if (parent instanceof RequirementCollectionElement) {
			return getChildAddedEventListenerForRequirementsCollection((RequirementCollectionElement) parent); 
		} else if (parent instanceof RequirementElement) {
			return getChildAddedEventListenerForRequirement((RequirementElement) parent);
		}
		return null;
	}

	/**
	 * Accepts only RequirementElement children and adds each in its own updateModel call under
	 * [linkType, collection]. Because the addition goes through addElementToTheTree, the new
	 * requirement also gets its own listener and its implemented-by rows.
	 */
	private IChildAddedEventListener getChildAddedEventListenerForRequirementsCollection(final RequirementCollectionElement requirementsCollection) {
		return new IChildAddedEventListener() {
			@Override
			public void onChildAdded(final IMappable child) {
				if (child instanceof RequirementElement) {
					fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
						@Override
						public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
							addElementToTheTree(child, new Object[]{requirementsCollection.getLinkType(), requirementsCollection}, updateAccessor);
							return null;
						}
					});
				}
			}
		};
	}
	
	
	/**
	 * Accepts only RequirementImplementedByItemElement children and places them under [linkType,
	 * collection, requirement].
	 */
	private IChildAddedEventListener getChildAddedEventListenerForRequirement(final RequirementElement requirement) {
		return new IChildAddedEventListener() {
			@Override
			public void onChildAdded(final IMappable child) {
				if (child instanceof RequirementImplementedByItemElement) {
					fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
						@Override
						public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
							addElementToTheTree(child, new Object[]{requirement.getLinkType(), requirement.getCollection(), requirement}, updateAccessor);
							return null;
						}
					});
				}
			}
		};
	}
	
    /**
     * Wraps the item, passing null as the third constructor argument, and adds it at the same path
     * the requirement listener uses.
     */
    private void addImplementedByLinkElement(RequirementElement requirement, RequirementInfo.ImplementedByItem implementedByItem, IViewModelUpdater updateAccessor) {
		RequirementImplementedByItemElement linkElement = new RequirementImplementedByItemElement(requirement, implementedByItem, null);
		addElementToTheTree(linkElement, new Object[]{requirement.getLinkType(), requirement.getCollection(), requirement}, updateAccessor);
	}
	
	
	
    /**
     * In a single model update, removes every descendant of parent but keeps parent itself. For a
     * requirement collection it then re-adds a loading placeholder, so the collection shows
     * loading until its children arrive again.
     */
    public void resetChildrenElementsOf(final IViewEntry<? extends IMappable> parent) {
		fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				removeChildrenFor(updateAccessor, parent);
				IMappable element = parent.getElement();
				if (element instanceof RequirementCollectionElement) {
				    RequirementCollectionElement requirementsCollection = (RequirementCollectionElement) element;
				    MessageElement loadingElement = requirementsCollection.createLoadingElementForChildren();
                    addElementToTheTree(loadingElement, new Object[]{requirementsCollection.getLinkType(), requirementsCollection}, updateAccessor);
                }
				return null;
			}
		});
	}

	/**
	 * Depth first: each child's subtree is removed before the child itself. The entry passed in is
	 * never removed, and a null or empty child list ends the recursion.
	 */
	private void removeChildrenFor(IViewModelUpdater updateAccessor, IViewEntry<?> entry) throws RuntimeException {
		List<IViewEntry<?>> children = updateAccessor.getChildren(entry);
		if (children != null && children.size() > 0) {
			for (IViewEntry<?> child : children) {
				removeChildrenFor(updateAccessor, child);
				updateAccessor.removeEntry(child);
			}
		}
	}
	
	
	/**
	 * Forwards the plan only when its fLoadDTO is null and a loader exists, which means
	 * refreshModel has run with a non-null input.
	 */
	public void loadProgress(ResultEntry plan) {
	    if (plan.fLoadDTO == null && fProgressLoader != null) {
            fProgressLoader.loadProgressForPlan(plan);
        }
    }
}
