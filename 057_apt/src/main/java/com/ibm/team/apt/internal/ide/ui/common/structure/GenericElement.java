package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An element to be used in a tree
 *
 */
public class GenericElement extends GroupElement {

	public interface IElementComparator extends IJSFunction {
		/**
		 * Compare two objects, returning an integer that indicates if the first object is greater ({@literal > 0}), equal ({@literal 0}) or less
		 * ({@literal < 0}) than the second object.
		 *
		 * @param obj1 the first object
		 * @param obj2 the second object
		 * @return comparison result
		 */
		public int compare(Object obj1, Object obj2);
	}

	public interface IAdoptFunction extends IJSFunction {
		/**
		 * Run this function on the given item.
		 *
		 * @param item the item
		 * @return the result for the given item
		 */
		public boolean run(PlanItem item);
	}

	private final String fId;
	private final String fLabel;
	private final Object fValue;

	private IAdoptFunction fCanAdopt;
	private IAdoptFunction fAdopter;

	private IElementComparator fComparator;


	public GenericElement(String id, String label, Object value) {
		// The id must not be null, because equals and hashCode use it directly.
		Assert.isLegal(id != null);
		fId = id;
		fLabel = label;
		fValue = value;
	}

	/**
	 * Get the value this element represents
	 *
	 * @return the value
	 */
	public Object getValue() {
		return fValue;
	}

	public void setCanAdopt(IAdoptFunction canAdopt) {
		fCanAdopt = canAdopt;
	}

	public void setAdopter(IAdoptFunction adopter) {
		fAdopter = adopter;
	}

	public void setComparator(IElementComparator comparator) {
		fComparator = comparator;
	}

	@Override
	public String getId() {
		return fId;
	}

	@Override
	public String getLabel() {
		return fLabel;
	}

	@Override
	public boolean canAdopt(PlanElement toAdopt, IViewEntry<GroupElement> groupEntry) {
		// Adoption needs an adopter. A null element passes the type check and is handed to the
		// canAdopt function as null; without that function, any plan item or null is accepted.
		if (fAdopter != null && (toAdopt == null || toAdopt instanceof PlanItem) && (fCanAdopt == null || fCanAdopt.run((PlanItem)toAdopt))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean adopt(PlanElement toAdopt, IViewEntry<? extends GroupElement> groupEntry, IProgressMonitor monitor) {
		// Unlike canAdopt, adopt returns false for null or for anything that is not a plan item.
		if (toAdopt instanceof PlanItem && fAdopter != null) {
			return fAdopter.run((PlanItem)toAdopt);
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Classes must match exactly, so a FolderElement never equals a GenericElement with the
		// same id.
		if (obj == null || !obj.getClass().equals(getClass())) {
			return false;
		}
		return fId.equals(((GenericElement) obj).fId);
	}

    @Override
    public int hashCode() {
        return fId.hashCode();
    }

	@Override
	public int compareTo(GroupElement o) {
		if (fComparator != null) {
			// The comparator receives this element first and the other element second.
			return fComparator.compare(this, o);
		}
		return super.compareTo(o);
	}
}
