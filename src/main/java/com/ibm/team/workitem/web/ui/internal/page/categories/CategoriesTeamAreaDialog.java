/*
 * Shows a dialog where the user picks which team area, or the project area itself, a selected
 * category is associated with. postCreate builds a quick search box and a grid of team areas from
 * the categories model, then wires the associate, cancel and search handlers. The grid is sorted
 * by name and filtered by a word matcher. On associate, the chosen team area id is reported
 * through the onOK callback together with the id that was current when the dialog opened. show
 * wraps the widget's DOM node in a Dialog. Closing it clears the dialog reference and destroys the
 * widget, which also disconnects the handlers and the grid.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.api.ui.tags.UnfilteredChildrenTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.workitem.web.ui.internal.CategoriesMessages;
import com.ibm.team.workitem.web.ui2.internal.grid.view.query.model.ScopeFolder;

public class CategoriesTeamAreaDialog extends _Widget implements _Templated {

	/**
	 * Construction inputs: the callback for a confirmed choice, the model that supplies the team
	 * areas, and the category whose association is being edited.
	 */
	public static class CategoriesTeamAreaDialogParameters extends _Widget._WidgetParameters {

		public ICategoriesTeamAreaDialogCallback onOK;

		public CategoriesModel categoriesModel;

		public CategoriesModel.CategoryEntry selectedCategory;

	}

	/**
	 * Receives the team area id recorded when the dialog opened and the newly chosen one; the new
	 * id is null when the project area is chosen.
	 */
	public interface ICategoriesTeamAreaDialogCallback extends IJSFunction {

		void invoke(String oldTeamAreaId, String newTeamAreaId);
	}

	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web",
			"ui/internal/page/templates/CategoriesTeamAreaDialog.html");

	public Class<CategoriesMessages> fCMessages = CategoriesMessages.class;

	private Dialog fDialog;

	private HTMLInputElement fQuickSearch;

	private HTMLButtonElement fAssociateButton;

	private HTMLButtonElement fCancelButton;

	private GridViewer fTeamAreaGridViewer;

	private ConnectHandle fClickAssociateHandler;

	private ConnectHandle fClickCancelHandler;

	private ConnectHandle fQuickSearchHandler;

	private CategoriesModel fCategoriesModel;

	private HTMLElement fTeamAreaTableContainer;

	private HTMLElement fSearchViewContainer;

	private ICategoriesTeamAreaDialogCallback fOkCallback;

	private ViewModel fViewModel;

	private CategoriesModel.CategoryEntry fSelectedCategory;

	/**
	 * Starts as an empty string in the constructor and is replaced in postCreate with the
	 * category's current team area id; it is both the transformer's initial selection and the
	 * value a new choice is compared against.
	 */
	private String fInitialSelectedTeamArea;

	/**
	 * Shared between the view model, which applies it, and the key-up handler, which updates its
	 * criteria; it stays null until postCreate runs.
	 */
	private SearchQueryFilter fFilter;

	public CategoriesTeamAreaDialog(CategoriesTeamAreaDialogParameters params) {
		this.fOkCallback = params.onOK;
		this.fCategoriesModel = params.categoriesModel;
		this.fSelectedCategory = params.selectedCategory;
		this.fInitialSelectedTeamArea = "";
	}

	@Override
	public void postCreate() {
		super.postCreate();

		fQuickSearch = (HTMLInputElement) dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs().type(
				"search").className("filter"), fSearchViewContainer);
		fQuickSearch.focus();
		this.connectHandlers();

		// Requires a non-null selected category in the parameters.
		fInitialSelectedTeamArea = fSelectedCategory.getCurrentTeamAreaId();
		this.fCategoriesModel.updateTeamAreasTimeLineView();

		fTeamAreaGridViewer = new GridViewer(new GridViewer.GridViewerAttrs(new CategoriesTeamAreaGadgetFactory()));
		this.fViewModel = new ViewModel();
		this.fViewModel.setViewer(this.fTeamAreaGridViewer);
		fTeamAreaGridViewer.placeAt(this.fTeamAreaTableContainer);

		// The transformer and input are set only after the viewer is attached to the view model
		// and placed in the container.
		this.fViewModel.setModelTransformer(new CategoriesTeamAreaTransformer(fInitialSelectedTeamArea));
		this.fViewModel.setInput(fCategoriesModel);

		this.fViewModel.addComparator(new CategoriesViewModelArchiveFilter.SortEntriesByNameFilter());
		fFilter = new SearchQueryFilter();
		this.fViewModel.addFilter(fFilter);
		// After each model update, collects the entries changed by that update that carry
		// UnfilteredChildrenTag; once the update finishes, it expands them in the grid.
		this.fViewModel.addPostUpdateRunnable(new IViewModelUpdateFunction<Void, RuntimeException>() {

			@Override
			public Void run(final IViewModelUpdater updateAccessor) throws RuntimeException {
				final JSArray<IViewEntry<?>> toExpand = new JSArray<IViewEntry<?>>();
				updateAccessor.accept(new IViewEntryVisitor() {

					@Override
					public boolean visit(IViewEntry<?> entry) {
						if (updateAccessor.isModified(entry) && entry.hasTag(UnfilteredChildrenTag.INSTANCE)) {
							toExpand.push(entry);
						}
						// Returning true keeps the visitor going into the rest of the tree.
						return true;
					}
				}, null);

				updateAccessor.executeAfterUpdate(new IViewModelFunction() {

					@Override
					public void run() {
						for (IViewEntry<?> entry : (IViewEntry<?>[]) toExpand.toArray()) {
							fViewModel.setEntryExpandState(entry, true);
						}
					}
				});

				return null;
			}
		}, false);

	}

	/**
	 * The connect handles are kept in fields so that disconnectHandlers can remove them when the
	 * widget is destroyed.
	 */
	private void connectHandlers() {
		final CategoriesTeamAreaDialog toplevThisfinal = this;
		fClickAssociateHandler = this.connect(fAssociateButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

			public void handle(MouseEvent event) {
		
		@SuppressWarnings("unchecked")
		IViewEntry<CategoriesModel.TeamAreaEntry>[] selectedEntries = (IViewEntry<CategoriesModel.TeamAreaEntry>[]) CategoriesTeamAreaDialog.this.fViewModel
					.getSelectedEntries().toArray();
			// only act on a single selected entry
			if (selectedEntries.length == 1) {
				CategoriesModel.TeamAreaEntry selectedEntry = (CategoriesModel.TeamAreaEntry) selectedEntries[0].getElement();
				// check to see if we have actually selected a different team area
				if (fInitialSelectedTeamArea != (selectedEntry.fTeamArea.itemId)) {
					// if the current item id is that of the project area then we should pass null value as 
					// new team area value
					if (selectedEntry.fTeamArea.itemId.equals(CategoriesTeamAreaDialog.this.fCategoriesModel.getProjectAreaId())) {
						fOkCallback.invoke(fInitialSelectedTeamArea, null);
					} else {
						fOkCallback.invoke(fInitialSelectedTeamArea, selectedEntry.fTeamArea.itemId);
					}
					// The dialog closes only after the callback has run; choosing the team area
					// that was already associated leaves the dialog open and reports nothing.
					toplevThisfinal.hide();
				}
			}
			}
		});

		final CategoriesTeamAreaDialog toplevThis = this;
		fClickCancelHandler = this.connect(fCancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

			public void handle(MouseEvent event) {
				toplevThis.onCancel(event);

			}
		});
		fQuickSearchHandler = this.connect(fQuickSearch, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {

			@Override
			public void handle(KeyboardEvent event) {
				// Key presses before postCreate has created the filter are ignored.
				if (CategoriesTeamAreaDialog.this.fFilter == null) {
					return;
				}
				HTMLInputElement input = (HTMLInputElement) event.target;
				// Each key-up rebuilds the matcher from the whole input value, then re-runs the
				// view model's filters so the grid reflects the new text.
				CategoriesTeamAreaDialog.this.fFilter.setFilterCriteria(input.value);
				CategoriesTeamAreaDialog.this.fViewModel.refreshFilters();
			}
		});
	}

	/**
	 * Stops the click event before closing the dialog.
	 */
	private void onCancel(MouseEvent event) {
		dojo.stopEvent(event);
		this.hide();
	}
	

	/**
	 * Each handle is cleared after it is disconnected, so repeated calls do nothing.
	 */
	private void disconnectHandlers() {
		if (fClickAssociateHandler != null) {
			this.disconnect(fClickAssociateHandler);
			fClickAssociateHandler = null;
		}
		if (fClickCancelHandler != null) {
			this.disconnect(fClickCancelHandler);
			fClickCancelHandler = null;
		}
		if (fQuickSearchHandler != null) {
			this.disconnect(fQuickSearchHandler);
			fQuickSearchHandler = null;
		}
	}

	/**
	 * Call only after the widget has been created, since the dialog takes this.domNode as its
	 * content; returning true from onClose lets the close go ahead and tears the widget down.
	 */
	public void show() {
		Dialog.DialogParameters args = new Dialog.DialogParameters();
		args.contentNode = this.domNode;
		final CategoriesTeamAreaDialog toplevThis = this;
		args.primaryTitle = "Associated Project/Team Area";
		args.onClose = new StyledBox.IStyledBoxCallback() {

			public boolean invoke() {
				toplevThis.onDialogClosed();
				return true;
			}
		};
		fDialog = new Dialog(args);
	}

	/**
	 * Does nothing when no dialog is open, for example after onDialogClosed has already cleared
	 * fDialog.
	 */
	public void hide() {
		if (fDialog != null) {
			fDialog.close(null);
		}
	}
	
	private void onDialogClosed() {
		this.fDialog = null;
		this.destroy(false);
	}

	/**
	 * Relies on postCreate having created fTeamAreaGridViewer; handlers and grid are torn down
	 * before the widget itself.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		this.disconnectHandlers();
		this.fTeamAreaGridViewer.destroy(preserveDom);
		super.destroy(preserveDom);
	}

	/**
	 * Grid filter driven by the quick search text; it has no matcher until criteria are set, and
	 * with no matcher every entry is shown.
	 */
	public static class SearchQueryFilter extends DojoObject implements
			IViewEntryFilter {

		private WordMatcher fMatcher;

		/**
		 * Blank or null criteria give a null matcher, which clears the filter.
		 */
		public void setFilterCriteria(String filterCriteria) {
			this.fMatcher = WordMatcher.create(filterCriteria);
		}

		@Override
		public boolean isFilterProperty(IViewEntry<?> entry, String property) {
			// Reports every property as relevant to the filter.
			return true;
		}

		/**
		 * While a search is active, a team area row stays only when its name matches, ScopeFolder
		 * rows are hidden, and other rows stay.
		 */
		@Override
		public boolean select(IViewEntry<?> entry,
				IViewModelReader readAccessor) {
			if (this.fMatcher == null) {
				return true;
			}
			Object element = entry.getElement();
			if (element instanceof CategoriesModel.TeamAreaEntry) {
				if (this.fMatcher.matches(((CategoriesModel.TeamAreaEntry) element).fTeamArea.name)) {
					return true;
				} else {
					return false;
				}
			} else if (element instanceof ScopeFolder) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Matches a candidate either by case-insensitive substring or by camel-case word starts.
		 */
		private static class WordMatcher extends DojoObject {

			private String fInput = null;

			private JSRegExp fCamelCaseMatcher = null;

			/**
			 * Splits the input into portions that each start at some character and run over the
			 * following characters that equal their lower-case form; e.g. "FooBar" gives the
			 * portions "Foo" and "Bar" and the pattern ^Foo[^A-Z]*Bar[^A-Z]*.*$, which also
			 * matches "FooxBarbaz".
			 */
			private WordMatcher(String input) {
				if (input != null && input.length() > 0) {
					String camelCaseRegExp = "^";
					for (int iter1 = 0; iter1 < (input.length()); iter1++) {
						int start = iter1;
						// extend the portion over the following lower case letters
						do {
							iter1++;
						} while (iter1 < input.length()
								&& String.valueOf(input.charAt(iter1)) == String.valueOf(input.charAt(iter1)).toLowerCase());
						// The post-decrement steps back one character so that the outer loop's
						// increment lands on the first character of the next portion.
						String portion = escapeString(input.substring(start,
								iter1--));
						camelCaseRegExp += portion;
						camelCaseRegExp += "[^A-Z]*";
					}
					camelCaseRegExp += ".*$";
					this.fCamelCaseMatcher = new JSRegExp(camelCaseRegExp);
					// The lower-cased input is kept for the plain substring test in matches.
					this.fInput = input.toLowerCase();
				}
			}

			/**
			 * Returns null for null or whitespace-only input, so a cleared search box lifts the
			 * filter.
			 */
			public static WordMatcher create(String input) {
				if (input != null && dojo.trim(input).length() != 0) {
					return new WordMatcher(input);
				}
				return null;
			}

			/**
			 * The substring test runs first; the camel-case pattern is tried only when the
			 * lower-cased input does not occur in the lower-cased candidate.
			 */
			public boolean matches(String candidate) {
				if (fInput == null) {
					return true;
				}
				if (candidate.toLowerCase().indexOf(fInput) != -1) {
					return true;
				} else {
					return fCamelCaseMatcher.test(candidate);
				}
			}

			/**
			 * Escapes regular-expression special characters so that the search text is matched
			 * literally inside the camel-case pattern.
			 */
			@Inline("@{dojo.regexp}.escapeString(${in})")
			private native String escapeString(String text);
		}
	}
}
