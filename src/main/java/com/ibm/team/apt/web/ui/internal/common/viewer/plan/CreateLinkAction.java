/*
 * An OpenPickerAction offered as a popup menu item for creating a linked work item. Its label and
 * icon depend on direction: child creation on the target end, sibling creation otherwise. It has a
 * fixed id and no default action or submenu. A single-valued link disables the action during
 * construction, and setCanHandle fires an Enabled property change only when the flag really
 * changes.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.web.ui.internal.editor.actions.DynamicLabelParameters;
import com.ibm.team.apt.web.ui.internal.editor.actions.EditorActionsImagePool;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.actions.Property;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class CreateLinkAction extends OpenPickerAction implements IPopupMenuItem {

	private DynamicLabelParameters fParams;

	public CreateLinkAction(ILinkType linkType,
			Endpoint endpoint, 
			IServiceProvider serviceProvider, 
			IPlanElement[] entries,
			DynamicLabelParameters params,
			boolean isTarget) {

		super(linkType, endpoint, serviceProvider, entries);

		fParams = params;

		if( isTarget ) {
			// The link label fills ${0} for the child case; the sibling case uses the inverse
			// label instead.
			setName(NLS.bind("Create Child Work Item (${0})", fParams.getLabel(), new Object []{}));
			setIcon(ImageSource.fromIconUri(fParams.getIconUri()));
		}
		else {
			setName(NLS.bind("Create Sibling Work Item (${0})", fParams.getInverseLabel(), new Object []{}));
			setIcon(EditorActionsImagePool.NEW_WORK_ITEM);
		}
		
		fParams = params;
		
		if (fParams != null) {
			if (fParams.fIsSingleValued) {
				// Starts disabled for single-valued links; setCanHandle below raises an Enabled
				// event for this change.
				setCanHandle(false);
			}
		}

	}

	@Override
	public String getId() {
		return "link.link"; //$NON-NLS-1$
	}

	@Override
	public IAbstractItem getDefaultAction() {
		return null;
	}

	@Override
	public IPopupMenuManager getPopupMenu() {
		return null;
	}
	

    @Override
    public void setCanHandle(boolean canHandle) {
        // Comparing first suppresses events for no-op calls; for example, calling
        // setCanHandle(false) twice in a row fires one event.
        if (fCanHandle != canHandle) {
            fCanHandle = canHandle;
            firePropertyChangeEvent(Property.Enabled, fCanHandle);
        }
    }


}
