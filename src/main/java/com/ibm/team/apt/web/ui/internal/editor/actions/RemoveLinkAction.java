/*
 * Removes one reference from a reference attribute of a plan element. When run, it reads the
 * element's current references, removes the given one, and stores the outcome back through the
 * same attribute.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.web.client.internal.model.attributes.ReferenceAttribute;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

public class RemoveLinkAction extends AbstractAction {
	private final IReference fReference;
	private final IPlanElement fPlanElement;
	private final ReferenceAttribute fAttribute;

	public RemoveLinkAction(IPlanElement planElement, ReferenceAttribute attribute, IReference reference) {
		fPlanElement= planElement;
		fAttribute= attribute;
		fReference= reference;
		setName("Remove");
		setIcon(PlanImagePool.REMOVE);
		setCanHandle(true);
	}

	@Override
	public String getId() {
		// The id joins the class name, the element identifier, and the reference's item id, or its
		// URI when it has no item handle, so each link gets its own action id.
		String ref= fReference.getItemHandle() != null ? fReference.getItemHandle().getItemId() : fReference.getUri(); 
		return Types.getName(RemoveLinkAction.class) + fPlanElement.getIdentifier() + ref;
	}

	@Override
	public void handle() {
		IReferences references= (IReferences)fAttribute.getValue(fPlanElement);
		// The value returned by remove is what gets stored, so the attribute reflects the removal.
		fAttribute.setValue(fPlanElement, references.remove(fReference));
	}

	public int getStyle() {
		return 1;
	}
}
