/*
 * Groups plan items by tag. The label is the tag, adopting a plan item sets its primary tag, and
 * equality and hashing rest on the tag string. Sorting places the no-tags group after every other
 * tag.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.icu.text.Collator;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.util.Tags;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public class TagElement extends GroupElement {

	private final String fTag;

	public TagElement(String tag) {
		// A null tag is rejected as an illegal argument. Any other string, including an empty one,
		// is accepted.
		Assert.isLegal(tag != null);

		fTag= tag;
	}

	public String getTag() {
		return fTag;
	}

	@Override
	public String getLabel() {
		return fTag;
	}

	@Override
	public boolean adopt(PlanElement toAdopt, OutlineEntry<? extends GroupElement> groupEntry, IProgressMonitor monitor) {
		if (!(toAdopt instanceof PlanItem)) {
			return false;
		}

		PlanItem planItem= (PlanItem) toAdopt;
		planItem.setPrimaryTag(fTag);

		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		// Only plain TagElement instances can be equal; subclasses are excluded.
		if (obj == null || !obj.getClass().equals(TagElement.class)) {
			return false;
		}

		return fTag.equals(((TagElement) obj).fTag);
	}

	@Override
	public int hashCode() {
		return fTag.hashCode();
	}

	@Override
	public int compareTo(GroupElement o) {
		if (o instanceof TagElement) {
			Collator collator= Collator.getInstance();
			// Uses collator equality with Tags.NO_TAGS, which follows locale rules rather than
			// exact string comparison.
			boolean isUnassigned= collator.equals(Tags.NO_TAGS, fTag);
			boolean isOtherUnassigned= collator.equals(Tags.NO_TAGS, ((TagElement) o).fTag);

			if (isUnassigned || isOtherUnassigned) {
				// If only this tag is unassigned, the result is 1 and it sorts last. If only the
				// other is, the result is -1, and if both are, 0. When neither is unassigned, or
				// the other element is not a tag, the superclass order applies.
				return (isUnassigned ? 1 : 0) - (isOtherUnassigned ? 1 : 0);
			}
		}

		return super.compareTo(o);
	}
}
