/*
 * Shows a project area's work item categories as a tree in a grid and lets the user filter them by
 * timeline and archived state, then saves the edited ones. postCreate builds the viewer, view
 * model and toolbar, then reloadCategoryPage starts a chain of three service calls (timelines,
 * then team areas, then categories), where each success handler starts the next and all of them
 * fill one fresh CategoriesModel. When categories arrive, the view model gets its input, the
 * timeline combo is shown or hidden, toolbar items are rebound and the description text is chosen.
 * Saving posts only categories flagged as modified and reloads on success.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.jazz.ui.SimpleToolbar;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.process.web.ui.internal.admin.projects.AbstractProjectAreaEditorPage;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer.GridViewerAttrs;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;
import com.ibm.team.workitem.web.client.dtos.WorkItemCategoryDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemTeamAreaDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemTimeLineDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.client.internal.WorkItemClient.ParmsGetWorkItemCategories;
import com.ibm.team.workitem.web.client.internal.WorkItemClient.ParmsGetWorkItemTeamAreas;
import com.ibm.team.workitem.web.client.internal.WorkItemClient.ParmsGetWorkItemTimelines;
import com.ibm.team.workitem.web.client.internal.WorkItemClient.ParmsPostWorkItemCategories;
import com.ibm.team.workitem.web.ui.internal.CategoriesMessages;
import com.ibm.team.workitem.web.ui.internal.page.CategoriesToolbarActionItem.ShowArhivedCategories;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesArchiveUnArchiveAllAction;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesGadgetFactory;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.ICategoriesModelModificationCallBack;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesTreeTransformer;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesViewModelArchiveFilter;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

public class CategoriesPage extends AbstractProjectAreaEditorPage
{
	/**
	 * Resolved through dojo.moduleUrl to the HTML template that supplies the container,
	 * description and combo box fields below.
	 */
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/page/templates/CategoriesPage.html"); //$NON-NLS-1$ //$NON-NLS-2$

	public Class<CategoriesMessages> fCMessages = CategoriesMessages.class;

	// Template variables
	private HTMLElement fCategoriesTableContainer;

	/**
	 * Holds a single text node, which is replaced after each successful category load.
	 */
	private HTMLElement fCategoriesDescription;

	/**
	 * Created in postCreate and set to null in destroy, so handlers that run after destroy would
	 * find it null.
	 */
	private ViewModel fViewModel;

	private GridViewer fTreeViewer;

	/**
	 * Replaced on every reload; callbacks read this field when they run, so they always write into
	 * the latest model.
	 */
	private CategoriesModel fCategoryModel;

	private HTMLElement fSimpleToolBarContainer;

	private SimpleToolbarManager fToolBarManager;

	/**
	 * Its options are rebuilt by populateTimeline: "(any)" first, then one option per timeline.
	 */
	private HTMLSelectElement fCategoriesTimeLineComboBox;

	/**
	 * Kept so that disconnectHandlers can release the change listener exactly once.
	 */
	private ConnectHandle fTimeLineComboBoxHandler;

	/**
	 * Reset to false on each reload and set by the model's modification callback; changesPending
	 * reports it.
	 */
	private boolean fPendingChanges;

	/**
	 * Stays null until createSimpleToolBar runs; loadCategories checks for null before reading its
	 * checked state.
	 */
	private ShowArhivedCategories fShowArchived;

	/**
	 * One instance is shared by the view model and the show-archived toggle, so both act on the
	 * same filter.
	 */
	private CategoriesViewModelArchiveFilter fViewModelArchiveFilter;

	private boolean fIsDestroyed;

	/**
	 * connectHandlers may run before fViewModel exists because its handler only uses the field
	 * when a change event fires. The archive filter must be built before createSimpleToolBar,
	 * which passes it to the toggle.
	 */
	public void postCreate()
	{
		super.postCreate();
		connectHandlers();
		fTreeViewer = new GridViewer(new GridViewerAttrs(new CategoriesGadgetFactory(),
				new JazzTableStyle()));
		fViewModel = new ViewModel();
		fViewModel.setViewer(fTreeViewer);
		fViewModel.setModelTransformer(new CategoriesTreeTransformer());
		fViewModel.addComparator(new CategoriesViewModelArchiveFilter.SortEntriesByNameFilter());
		fViewModelArchiveFilter = new CategoriesViewModelArchiveFilter();
		createSimpleToolBar();
		reloadCategoryPage();
	}

	/**
	 * The flag is set first so late category responses return early, and the combo listener is
	 * removed before the fields its handler uses are set to null.
	 */
	public void destroy(boolean preserveDom)
	{
		fIsDestroyed = true;
		disconnectHandlers();
		fCategoryModel = null;
		fViewModel = null;
		fCategoriesTimeLineComboBox = null;
		fTreeViewer.destroy(preserveDom);
		fToolBarManager.destroy(preserveDom);
		super.destroy(preserveDom);
	}

	/**
	 * Setting the handle to null makes a second call do nothing.
	 */
	private void disconnectHandlers()
	{
		if (fTimeLineComboBoxHandler != null)
		{
			disconnect(fTimeLineComboBoxHandler);
			fTimeLineComboBoxHandler = null;
		}
	}

	public boolean changesPending()
	{
		return fPendingChanges;
	}

	/**
	 * After the superclass handling, the modified categories are posted; the page reloads only
	 * once the server answers.
	 */
	public void doSave(ISaveCallback callback)
	{
		super.doSave(callback);
		saveCategories();
	}

	public void refresh()
	{
		reloadCategoryPage();
	}

	/**
	 * Sends only DTOs whose isModified flag is set: with three categories of which one was edited,
	 * the JSON array holds one element. If none were modified, an empty array is still posted.
	 */
	private void saveCategories()
	{
		WorkItemCategoryDTO[] categoryDTOs = fCategoryModel.getCategoriesDTO();
		JSArray<WorkItemCategoryDTO> categoriesToSave = new JSArray<WorkItemCategoryDTO>();
		for (WorkItemCategoryDTO category : categoryDTOs)
		{
			if (category.isModified)
			{
				categoriesToSave.push(category);
			}
		}
		// Reloading rebuilds the model from the server, which also resets fPendingChanges.
		IServiceResponseCallback<Void> onSuccess = new IServiceResponseCallback<Void>()
		{
			public void invoke(Void ignored)
			{
				reloadCategoryPage();
			}
		};
		// Marks the page dirty again so the unsaved edits stay flagged after the error is shown.
		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>()
		{
			public void invoke(TeamRepositoryExceptionData result)
			{
				setDirty();
				displayErrorMessage(result.message);
			}
		};
		ParmsPostWorkItemCategories params = new ParmsPostWorkItemCategories();
		params.projectAreaItemId = itemUUID;
		// The second argument turns off pretty-printing, so the array is sent as compact JSON.
		params.categories = dojo.toJson(categoriesToSave.toArray(), false);
		ServiceResponseHandler<Void> handler = new ServiceResponseHandler<Void>(onSuccess, onFailure);
		WorkItemClient.postWorkItemCategories(handler, params);
	}

	/**
	 * On a selection change, the combo's index is copied into the model and the view is refreshed.
	 * Index 0 is the "(any)" option, so timeline i sits at index i + 1.
	 */
	private void connectHandlers()
	{
		fTimeLineComboBoxHandler = connect(fCategoriesTimeLineComboBox, EventType.CHANGE, new IEventHandler<Event>()
		{
			public void handle(Event event)
			{
				dojo.stopEvent(event);
				fCategoryModel.setTimeLineIndex(fCategoriesTimeLineComboBox.selectedIndex);
				fViewModel.refresh();
			}
		});
	}

	/**
	 * With no project area id the method returns early and keeps the previous model. Otherwise the
	 * new model's callback sets the page dirty only when changes are pending.
	 */
	private void reloadCategoryPage()
	{
		fPendingChanges = false;
		if (itemUUID == null || itemUUID.length() == 0)
		{
			return;
		}
		fCategoryModel = new CategoriesModel(itemUUID, new ICategoriesModelModificationCallBack()
		{
			public void setPageDirty(boolean isPendingChanges)
			{
				fPendingChanges = isPendingChanges;
				if (isPendingChanges)
				{
					setDirty();
				}
			}
		});
		loadTimeLineComboBox();
	}

	/**
	 * Last step of the load chain; it runs only after timelines and team areas have been stored in
	 * the current model.
	 */
	private void loadCategories()
	{
		IServiceResponseCallback<WorkItemCategoryDTO[]> onSuccess = new IServiceResponseCallback<WorkItemCategoryDTO[]>()
		{

			public void invoke(WorkItemCategoryDTO[] result)
			{
				// Drops responses that arrive after destroy, when the viewer and fields are no
				// longer usable.
				if (fIsDestroyed)
					return;
				clearMessage();
				fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>()
				{

					public Void run(IViewModelUpdater updateAccessor) throws RuntimeException
					{
						// The archive filter is added only while the toggle is unchecked, so
						// archived categories stay hidden by default.
						if (fShowArchived != null)
						{
							if (!fShowArchived.isChecked())
								fViewModel.addFilter(fViewModelArchiveFilter);
						}
						// Clears the previous content before the viewer is placed again, so
						// repeated loads do not stack tables.
						if (fCategoriesTableContainer.hasChildNodes())
						{
							fCategoriesTableContainer.removeChild(fCategoriesTableContainer.firstChild);
						}
						fTreeViewer.placeAt(fCategoriesTableContainer);
						fViewModel.setModelTransformer(new CategoriesTreeTransformer());
						if (result != null)
						{
							fCategoryModel.loadCategories(result);
							if (dojo.hasClass((Element) fCategoriesTimeLineComboBox.parentNode, "hide"))
							{
								dojo.removeClass((Element) fCategoriesTimeLineComboBox.parentNode, "hide");
							}
							// The combo is shown only when there is more than one timeline. With 1
							// timeline it is hidden; with 3 timelines it gets 4 options.
							if (fCategoryModel.timelineSize() > 1)
							{
								populateTimeline();
							}
							else
							{
								dojo.addClass((Element) fCategoriesTimeLineComboBox.parentNode, "hide");
							}
							fViewModel.setInput(fCategoryModel);
						}
						// Runs after setInput so every toolbar item is bound to the view model
						// that now holds the loaded categories.
						updateSimpleToolBarModel();
						return null;
					}
				});
				if (fCategoriesDescription.hasChildNodes())
				{
					fCategoriesDescription.removeChild(fCategoriesDescription.firstChild);
				}
				// The longer text, which mentions team area associations, is used only when more
				// than one non-archived team area exists.
				if (fCategoryModel.teamAreaSizeExcludingArchived() > 1)
				{
					fCategoriesDescription.appendChild(dojo.doc
							.createTextNode("Define the categories that work items are filed against, and associate categories with the team areas responsible for those categories. The team area associated to the top-level category is the default team area used when no other team area association takes precedence. Use drag and drop to change the category hierarchy. Each category can be configured to be visible to members of the team only (Restrict Category Visibility). In addition, each category can be configured so that work items filed against the category are only accessible from members of the associated team (Restrict Work Item Access)."));
				}
				else
				{
					fCategoriesDescription.appendChild(dojo.doc
							.createTextNode("Define the categories that work items are filed against. Use drag and drop to change the category hierarchy. Each category can be configured to be visible to members of the team only (Restrict Category Visibility). In addition, each category can be configured so that work items filed against the category are only accessible from members of the associated team (Restrict Work Item Access)."));
				}
			}
		};
		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>()
		{
			public void invoke(TeamRepositoryExceptionData result)
			{
				if (fIsDestroyed)
					return;
				displayErrorMessage(result.message);
			}
		};

		ServiceResponseHandler<WorkItemCategoryDTO[]> handler = new ServiceResponseHandler<WorkItemCategoryDTO[]>(
				onSuccess, onFailure);
		// All three load steps show the same pending text, so the user sees one loading message
		// for the whole chain.
		displayPendingMessage("Loading Categories...");
		ParmsGetWorkItemCategories parms = new ParmsGetWorkItemCategories();
		parms.projectAreaItemId = itemUUID;
		WorkItemClient.getWorkItemCategories(handler, parms);
	}

	/**
	 * First step of the load chain. A null result skips setTimelines but still moves on to team
	 * areas; a failure shows the error and stops the chain.
	 */
	private void loadTimeLineComboBox()
	{
		IServiceResponseCallback<WorkItemTimeLineDTO[]> onSuccess = new IServiceResponseCallback<WorkItemTimeLineDTO[]>()
		{
			public void invoke(WorkItemTimeLineDTO[] result)
			{
				clearMessage();
				if (result != null)
				{
					fCategoryModel.setTimelines(result);
				}
				loadTeamArea();
			}
		};
		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>()
		{
			public void invoke(TeamRepositoryExceptionData result)
			{
				displayErrorMessage(result.message);
			}
		};
		ServiceResponseHandler<WorkItemTimeLineDTO[]> handler = new ServiceResponseHandler<WorkItemTimeLineDTO[]>(
				onSuccess, onFailure);
		displayPendingMessage("Loading Categories...");
		ParmsGetWorkItemTimelines parms = new ParmsGetWorkItemTimelines();
		parms.projectAreaItemId = itemUUID;
		WorkItemClient.getWorkItemTimeLines(handler, parms);
	}

	/**
	 * An option count of timelineSize + 1 means the options already match the model, so only the
	 * selected index is copied into the new model. For example, 2 timelines and 3 options skip the
	 * rebuild.
	 */
	private void populateTimeline()
	{
		if (fCategoriesTimeLineComboBox.options.length == fCategoryModel.timelineSize() + 1)
		{
			fCategoryModel.setTimeLineIndex(fCategoriesTimeLineComboBox.selectedIndex);
			return;
		}
		int optionLength = fCategoriesTimeLineComboBox.options.length;
		// Removes options from the last index down, so each remaining index stays valid while the
		// list shrinks.
		for (int i = optionLength; i > 0; --i)
		{
			fCategoriesTimeLineComboBox.remove(i - 1);

		}
		// "(any)" is the default selection, which keeps the option indexes offset by one from the
		// timeline indexes.
		fCategoriesTimeLineComboBox.appendChild(createComboBoxOption("(any)", true)); //$NON-NLS-1$
		int count = fCategoryModel.timelineSize();
		for (int i = 0; i < count; ++i)
		{
			fCategoriesTimeLineComboBox.appendChild(createComboBoxOption(fCategoryModel.getTimeline(i), false));
		}
	}

	/**
	 * Builds a detached option element; defaultSelected sets which option the select shows
	 * initially.
	 */
	private HTMLOptionElement createComboBoxOption(String value, boolean isDefault)
	{
		HTMLOptionElement option = (HTMLOptionElement) dojo.doc.createElement("option"); //$NON-NLS-1$
		option.appendChild(dojo.doc.createTextNode(value));
		option.defaultSelected = isDefault;
		return option;
	}

	/**
	 * Second step of the load chain; a null result still goes on to loadCategories, while a
	 * failure stops the chain.
	 */
	private void loadTeamArea()
	{
		IServiceResponseCallback<WorkItemTeamAreaDTO[]> onSuccess = new IServiceResponseCallback<WorkItemTeamAreaDTO[]>()
		{
			public void invoke(WorkItemTeamAreaDTO[] result)
			{
				clearMessage();
				if (result != null)
				{
					fCategoryModel.loadTeamAreas(result);
				}
				loadCategories();
			}
		};
		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>()
		{
			public void invoke(TeamRepositoryExceptionData result)
			{
				displayErrorMessage(result.message);
			}
		};
		ServiceResponseHandler<WorkItemTeamAreaDTO[]> handler = new ServiceResponseHandler<WorkItemTeamAreaDTO[]>(
				onSuccess, onFailure);
		displayPendingMessage("Loading Categories...");
		ParmsGetWorkItemTeamAreas parms = new ParmsGetWorkItemTeamAreas();
		parms.projectAreaItemId = itemUUID;
		WorkItemClient.getWorkItemTeamAreas(handler, parms);
	}

	/**
	 * Adds the menu wrapper, the unarchive and archive actions, and the show-archived toggle, in
	 * that order. The toggle receives the shared archive filter.
	 */
	private void createSimpleToolBar()
	{
		fToolBarManager = new SimpleToolbarManager();
		fToolBarManager.addAction(new CategoriesToolbarActionItem.CategoriesActionMenuWrapper());
		CategoriesToolbarActionItem action = new CategoriesToolbarActionItem(CategoriesArchiveUnArchiveAllAction.class,
				"Unarchive Selected", //$NON-NLS-1$
				ImagePool.UNARCHIVE_CATEGORY.toUri(), 1);
		fToolBarManager.addAction(action);
		action = new CategoriesToolbarActionItem(CategoriesArchiveUnArchiveAllAction.class, "Archive Selected", //$NON-NLS-1$
				ImagePool.ARCHIVE_CATEGORY.toUri(), 1);
		fToolBarManager.addAction(action);
		fShowArchived = new ShowArhivedCategories(fViewModelArchiveFilter);
		fToolBarManager.addAction(fShowArchived);
		SimpleToolbar toolBar = fToolBarManager.createToolbar(fSimpleToolBarContainer);
		toolBar.addSeparator(1);
	}

	/**
	 * Gives each known toolbar item type the current view model; items of any other type are left
	 * unchanged.
	 */
	private void updateSimpleToolBarModel()
	{
		for (IToolBarItem item : fToolBarManager.getItems())
		{
			if (item instanceof ShowArhivedCategories)
			{
				((ShowArhivedCategories) item).updateViewModel(fViewModel);
			}
			else if (item instanceof CategoriesToolbarActionItem)
			{
				((CategoriesToolbarActionItem) item).updateViewModel(fViewModel);
			}
			else if (item instanceof CategoriesToolbarActionItem.CategoriesActionMenuWrapper)
			{
				((CategoriesToolbarActionItem.CategoriesActionMenuWrapper) item).setModel(fViewModel);
			}

		}
	}
}
