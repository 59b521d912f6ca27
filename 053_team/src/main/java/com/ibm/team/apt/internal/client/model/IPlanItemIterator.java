/*
 * Walks plan items reached by following a reference attribute, as a tree the caller steps through
 * by hand. The factory looks the attribute up in the plan's registry and hands back a shared empty
 * iterator when it is missing or not a ReferenceAttribute. Each PlanIterator gathers the
 * references of its root and turns item references into plan items lazily, one lookahead at a
 * time. descent opens a child iterator over the most recently fetched item's references with this
 * iterator as parent, and ascent returns that parent, so a depth-first walk needs no separate
 * stack.
 */
package com.ibm.team.apt.internal.client.model;

import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ReferenceAttribute;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public interface IPlanItemIterator extends Iterator<PlanItem> {

	public Factory FACTORY = new Factory();

	public static class Factory {
		private Factory() {
		}

		/**
		 * Shared terminal iterator: next returns null instead of throwing, and descent and ascent
		 * return itself so a walk that reaches it stays there.
		 */
		private static final IPlanItemIterator EMPTY = new IPlanItemIterator() {
			public boolean hasNext() {
				return false;
			}

			public PlanItem next() {
				return null;
			}

			public IPlanItemIterator descent() {
				return this;
			}

			public IPlanItemIterator ascent() {
				return this;
			}

			public void remove() {
				// NOP
			}
		};

		public IPlanItemIterator newInstance(PlanElement planElement, IPlanningAttributeIdentifier identifier) {
			IPlanningAttribute attribute = planElement.getPlan().getAttributeRegistry().getAttribute(identifier);
			if (attribute == null || !(attribute instanceof ReferenceAttribute))
				return EMPTY;

			return new PlanIterator(planElement, (ReferenceAttribute) attribute, null);
		}
	}

	public IPlanItemIterator descent();

	public IPlanItemIterator ascent();

	static abstract class ReadOnlyIterator<T> implements Iterator<T> {
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	class PlanIterator extends ReadOnlyIterator<PlanItem> implements IPlanItemIterator {

		private Iterator<PlanItem> fDelegate;
		PlanItem fCurrent;
		private ReferenceAttribute fAttribute;
		private PlanIterator fParent;

		private PlanIterator(final PlanElement root, ReferenceAttribute attribute, PlanIterator parent) {
			fAttribute = attribute;
			fParent = parent;
			List<IReference> list;
			// A root that is not a PlanItem stands for the whole plan: the reference lists of all
			// its plan items are concatenated in collection order, keeping duplicates.
			if (!(root instanceof PlanItem)) {
				list = new ArrayList<IReference>();
				Collection<PlanItem> allItems = root.getPlan().getAllPlanItems();
				for (PlanItem item : allItems) {
					list.addAll(attribute.getValue(item));
				}
			} else {
				list = attribute.getValue((PlanItem) root);
			}

			final Iterator<IReference> iter = list.iterator();

			fDelegate = new ReadOnlyIterator<PlanItem>() {
				private PlanItem fNext;

				// hasNext only fills the one-item lookahead; calling it repeatedly does not
				// consume further references.
				public boolean hasNext() {
					computeNext();
					if (fNext != null)
						return true;
					else
						return false;
				}

				public PlanItem next() {
					computeNext();
					PlanItem result = fNext;
					fNext = null;
					return result;
				}

				// Consumes at most one reference per call; a reference that is not an item
				// reference is skipped and leaves fNext null.
				private void computeNext() {
					if (fNext != null)
						return;
					if (!iter.hasNext())
						return;
					IReference next = iter.next();
					if (next.isItemReference()) {
						fNext = root.getPlan().getPlanItem(((IItemReference) next).getReferencedItem().getItemId());
						// fCurrent is set when an item is fetched ahead, including by hasNext, so
						// descent works from the most recently fetched item.
						fCurrent = fNext;
					}
				}
			};
		}

		@Override
		public boolean hasNext() {
			if (fDelegate != null && fDelegate.hasNext())
				return true;
			else
				return false;
		}

		@Override
		public PlanItem next() {
			return fDelegate != null ? fDelegate.next() : null;
		}

		/**
		 * Before anything has been fetched fCurrent is null and descent yields the empty iterator.
		 */
		public IPlanItemIterator descent() {
			return fCurrent != null ? new PlanIterator(fCurrent, fAttribute, this) : Factory.EMPTY;
		}

		public IPlanItemIterator ascent() {
			return fParent != null ? fParent : Factory.EMPTY;
		}
	}

}
