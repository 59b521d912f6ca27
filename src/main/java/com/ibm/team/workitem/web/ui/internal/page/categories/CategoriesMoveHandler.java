/*
 * Decides whether dragged category rows may be dropped on a target row, and carries out the
 * accepted drops. canMove works out the new parent category from the drop location and builds one
 * MoveResponseData per category that may move. It gives a DENY response when nothing qualifies.
 * move later takes that same response and hands each record to CategoriesActionHelper.moveItem in
 * order, so move depends on canMove having produced the response.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.List;

public class CategoriesMoveHandler extends DojoObject implements
		IMoveHandler {

	/**
	 * The target must itself be a category row, or the whole request is denied; each source entry
	 * is then checked on its own, so some can be skipped while others move.
	 */
	@Override
	public IMoveResponse canMove(IMoveRequest request,
			IViewModelReader readAccessor) {
		Object targetElement = request.getTarget().getElement();
		boolean isCategoryTarget = targetElement instanceof CategoriesModel.CategoryEntry;
		if (!isCategoryTarget) {
			return CategoriesMoveResponse.DENY;
		} else {
			IViewEntry<CategoriesModel.CategoryEntry> newParent = null;
			// A Child drop puts the sources under the target; any other location makes them
			// siblings of the target, so the new parent is the target's own parent and stays null
			// when that parent is not a category.
			if (request.getLocation() == IModificationPolicy.Location.Child) {
				newParent = (IViewEntry<CategoriesModel.CategoryEntry>) request.getTarget();
			} else {
				IViewEntry<CategoriesModel.CategoryEntry> categoryParent = null;
				IViewEntry<?> target = request.getTarget();
				IViewEntry<?> targetParent = readAccessor.getParent(target);
				if (targetParent.getElement() instanceof CategoriesModel.CategoryEntry) {
					categoryParent = (IViewEntry<CategoriesModel.CategoryEntry>) targetParent;
				}
				newParent = categoryParent;
			}
			if (newParent != null) {
				// Collects one record per source entry that passes every check below; the records
				// become the response data.
				final MoveResponseData[] dataItems = new MoveResponseData[0];
				final IViewEntry<CategoriesModel.CategoryEntry> newParentfinal = newParent;
				List<IViewEntry<?>> source = request.getSource();
				for (IViewEntry<?> viewEntry : source) {
					IViewEntry<CategoriesModel.CategoryEntry> oldParent = null;
					if (viewEntry.getElement() instanceof CategoriesModel.CategoryEntry) {
						CategoriesModel.CategoryEntry categoryItem = (CategoriesModel.CategoryEntry) viewEntry.getElement();
						if (categoryItem != null) {
							if (categoryItem.isRootCategory()) {
								// The root category cannot be moved
								continue;
							} else {
								IViewEntry<?> sourceParent = readAccessor.getParent(viewEntry);
								if (sourceParent != null) {
									if (sourceParent.getElement() instanceof CategoriesModel.CategoryEntry) {
										oldParent = (IViewEntry<com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry>) sourceParent;
										// A source that already sits under the new parent is
										// skipped without denying the other sources.
										if (oldParent.getElement().getIdentifier() == newParentfinal.getElement().getIdentifier()) {
											// Direct move onto itself
											continue;
										}
										// Walks from the new parent up through its category
										// ancestors; e.g. dragging A onto its child B visits B,
										// then A, finds A and denies the whole request instead of
										// skipping just this entry.
										IViewEntry<?> ptr = newParentfinal;
										while (ptr.getElement() instanceof CategoriesModel.CategoryEntry) {
											if (((CategoriesModel.CategoryEntry) ptr.getElement()).getIdentifier().equals(
													categoryItem.getIdentifier())) {
												// Attempting to move to descendant
												return CategoriesMoveResponse.DENY;
											}
											ptr = readAccessor.getParent(ptr);

										}
										// Skips the source when the new parent already lists a
										// category child with the same identifier.
										boolean addEntry = true;
										List<IViewEntry<?>> children = readAccessor.getChildren(newParentfinal);
										if (children != null) {
											for (IViewEntry<?> child : children) {
												if ((child.getElement() instanceof CategoriesModel.CategoryEntry && ((CategoriesModel.CategoryEntry) child.getElement()).getIdentifier().equals(
														((CategoriesModel.CategoryEntry) viewEntry.getElement()).getIdentifier()))) {
													addEntry = false;
													break;
												}
											}
										}
										if (addEntry && oldParent != null && newParentfinal != null && viewEntry != null) {
											CategoriesMoveHandler.MoveResponseData data = new CategoriesMoveHandler.MoveResponseData(
													newParentfinal, oldParent,
													(IViewEntry<com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry>) viewEntry);
											JSArrays.push(dataItems, data,
													new CategoriesMoveHandler.MoveResponseData[0]);
										}
									}
								}
							}
						}
					}
				}
				// If every source was skipped, the drop is denied rather than answered with an
				// empty move.
				if (dataItems.length != 0) {
					return new CategoriesMoveResponse(dataItems);
				} else {
					return CategoriesMoveResponse.DENY;
				}
			}
		}
		return CategoriesMoveResponse.DENY;
	}

	/**
	 * Expects the CategoriesMoveResponse built by canMove and applies its records one by one in
	 * the order they were collected.
	 */
	@Override
	public void move(IMoveResponse response, IViewModelUpdater updateAccessor) {
		assert response instanceof CategoriesMoveResponse;
		final CategoriesMoveResponse baseResponse = (CategoriesMoveResponse) response;
		final CategoriesMoveHandler.MoveResponseData[] data = (CategoriesMoveHandler.MoveResponseData[]) baseResponse.getData();
		CategoriesMoveHandler.MoveResponseData[] datas = data;
		int length = data.length;
		for (int i = 0; i < length; i++) {
			CategoriesMoveHandler.MoveResponseData responseData = datas[i];
			CategoriesActionHelper.moveItem(updateAccessor, responseData);
		}
	}

	/**
	 * Every drop location is accepted here; the real filtering happens in canMove.
	 */
	@Override
	public boolean isSupported(IModificationPolicy.Location location) {
		return true;
	}

	/**
	 * Immutable record of one planned move: the category row, its current parent row and its
	 * destination parent row.
	 */
	public static class MoveResponseData extends DojoObject {
		private final  IViewEntry<CategoriesModel.CategoryEntry> fNewParent;

		private final  IViewEntry<CategoriesModel.CategoryEntry> fOldParent;

		private final  IViewEntry<CategoriesModel.CategoryEntry> fCategoryElement;

		public MoveResponseData(
				IViewEntry<CategoriesModel.CategoryEntry> newParent,
				IViewEntry<CategoriesModel.CategoryEntry> oldParent, IViewEntry<CategoriesModel.CategoryEntry> categoryElement) {
			this.fNewParent = newParent;
			this.fOldParent = oldParent;
			this.fCategoryElement = categoryElement;
		}

		public final IViewEntry<CategoriesModel.CategoryEntry> getNewParent() {
			return this.fNewParent;
		}

		public final IViewEntry<CategoriesModel.CategoryEntry> getOldParent() {
			return this.fOldParent;
		}

		public final IViewEntry<CategoriesModel.CategoryEntry> getCurrentElement() {
			return this.fCategoryElement;
		}
	}
}
