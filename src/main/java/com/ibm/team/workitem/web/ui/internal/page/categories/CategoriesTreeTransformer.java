/*
 * Builds a tree view from a categories model. inputChanged stores the view model and input.
 * refreshModel then registers the header columns and adds one entry per category path, tagging
 * each with the shared column tag. Each path from getCategoriesTree lists ancestors first, so its
 * last element becomes the new entry and the earlier ones its parent chain. Move and create
 * handlers are built on first request and reused afterwards.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.essentials.ICreateHandler;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationHandlerProvider;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel.Domain;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;

import java.util.List;

/**
 * Converts the categories model to a tree view.
 */
public class CategoriesTreeTransformer extends DojoObject implements IViewModelTransformer, IModificationHandlerProvider {

	private CategoriesModel fCategoryModel;
	/**
	 * Assigned in doRefreshHeader, so it stays null until refreshModel has run; every category
	 * entry receives this same instance, both as its tag and from provideColumnInfo.
	 */
	private ColumnTag fCategoryColumnInfo;
	private IViewModel fViewModel;
	private IMoveHandler fMoveHandler;
	private ICreateHandler fCreateHandler;

	/**
	 * Only direct children of the content root are returned, so categories below the first level
	 * start collapsed.
	 */
	public List<IViewEntry<?>> getElementsToExpandInitially() {
		return fViewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
			public List<IViewEntry<?>> run(IViewModelReader readAccessor) {
				return readAccessor.getChildren(readAccessor.getRootEntry(IViewModel.Domain.Content));
			}
		});
	}

	/**
	 * Must run before refreshModel or getElementsToExpandInitially, which use both fields; a
	 * non-CategoriesModel input fails the cast, while a null input makes refreshModel add only the
	 * header.
	 */
	public void inputChanged(IViewModel model, Object newInput) {
		fViewModel = model;
		fCategoryModel = (CategoriesModel) newInput;
	}

	public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
		Object element = entry.getElement();
		if (element instanceof CategoriesModel.CategoryEntry) {
			return fCategoryColumnInfo;
		}
		return null;
	}

	public void refreshModel(IViewModelUpdater updater) {
		// The header is built before the null check so the columns and root tag exist even when
		// there is no input.
		doRefreshHeader(updater);
		if (fCategoryModel == null)
			return;
		int catLength = fCategoryModel.categoriesSize();
		for (int i = 0; i < catLength; i++) {
			CategoriesModel.CategoryEntry[] categories = fCategoryModel.getCategoriesTree(i);
			if (categories != null && categories.length > 0) {
				//If first level child of root, set isRoot to true.
				//Be noted that it's child of root, instead of real root.
				IViewEntry<CategoryEntry> addEntry = null;
				// Example: path [A] adds A under the root with an empty parent chain and marks it
				// a root category; path [A, B, C] adds C with parent chain [A, B].
				if (categories.length == 1) {
					categories[0].setIsRootCategory(true);
					addEntry = updater.addEntry(Domain.Content, new Object[] {}, categories[categories.length - 1]);
				} else {
					// The end index is exclusive, so the slice drops only the last element, the
					// leaf being added.
					CategoriesModel.CategoryEntry[] parentCategories = (CategoriesModel.CategoryEntry[]) JSArrays.slice(categories, 0, categories.length - 1);
					addEntry = updater.addEntry(Domain.Content, parentCategories, categories[categories.length - 1]);
				}
				// The updater may return null, in which case no tag is set for that path.
				if (addEntry != null)
					updater.setTag(addEntry, fCategoryColumnInfo);
			}
		}

	}

	private void doRefreshHeader(IViewModelUpdater updateAccessor) {
		IEntryColumn rootColumn = updateAccessor.getRootColumn();
		IPropertyColumnList categoryColumns = rootColumn.addPropertyColumnList(Types.getName(CategoryEntry.class), updateAccessor);

		// Arguments are minimum size, optional maximum and weight. Only ACTIONS has a maximum, and
		// only CATEGORIES and ASSOCIATED_TEAM_AREA have nonzero weights (32 and 56).
		addColumn(categoryColumns, CategoriesColumns.ACTIONS, new IColumn.Size(75, IColumn.Unit.px), new IColumn.Size(90, IColumn.Unit.px), 0, updateAccessor);
		addColumn(categoryColumns, CategoriesColumns.MARKERS, new IColumn.Size(1, IColumn.Unit.em), null, 0, updateAccessor);
		addColumn(categoryColumns, CategoriesColumns.CATEGORIES, new IColumn.Size(150, IColumn.Unit.px), null, 32, updateAccessor);
		addColumn(categoryColumns, CategoriesColumns.ASSOCIATED_TEAM_AREA, new IColumn.Size(150, IColumn.Unit.px), null, 56, updateAccessor);
		addColumn(categoryColumns, CategoriesColumns.VISIBILITY, new IColumn.Size(200, IColumn.Unit.px), null, 0, updateAccessor);
		addColumn(categoryColumns, CategoriesColumns.READ_ACCESS, new IColumn.Size(200, IColumn.Unit.px), null, 0, updateAccessor);

		// Create root tag.
		fCategoryColumnInfo = new ColumnTag(categoryColumns, null);
		updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, new IColumnList[] { categoryColumns }));
	}

	private void addColumn(IPropertyColumnList columnList, CategoriesColumns column, IColumn.Size min, IColumn.Size max, double weight, IViewModelUpdater updateAccessor) {
		// The enum constant itself is passed along as the column's data, next to its identifier
		// and label.
		IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
		result.setSize(min, max, weight, updateAccessor);
	}

	public IMoveHandler getMoveHandler() {
		if (fMoveHandler == null) {
			fMoveHandler = new CategoriesMoveHandler();
		}
		return fMoveHandler;
	}

	public ICreateHandler getCreateHandler() {
		if (fCreateHandler == null) {
			fCreateHandler = new CreateHandler();
		}
		return fCreateHandler;
	}

	private static class CreateHandler extends DojoObject implements ICreateHandler {
		public void onCreate(ICreateResponse response, Object newItem, IViewModelUpdater updateAccessor) {
		}

		public ICreateResponse canCreate(ICreateRequest request, IViewModelReader readAccessor) {
			return null;
		}
	}
}
