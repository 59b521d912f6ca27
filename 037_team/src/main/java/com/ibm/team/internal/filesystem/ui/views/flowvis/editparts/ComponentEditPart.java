/*
 * Shows a component as a named figure in the flow diagram. The figure is created with the resource
 * manager given to the constructor. Its text is set from the model's name when visuals are
 * registered and again whenever a NAME change is notified. Selecting it gives highlight feedback
 * without handles, and dragging only selects it. The accessible name is read from the figure's
 * current text.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies.HighlightSelectionEditPolicy;
import com.ibm.team.internal.filesystem.ui.views.flowvis.figures.ComponentFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Component;

import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.tools.SelectEditPartTracker;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.accessibility.AccessibleEvent;

public class ComponentEditPart extends FlowVisEditPart<Component, ComponentFigure> {

    private ResourceManager fResourceManager;
    private AccessibleEditPart fAccessibleEditPart;

    public ComponentEditPart(ResourceManager resourceManager) {
        this.fResourceManager = resourceManager;
    }

    protected IFigure createFigure() {
        ComponentFigure componentFigure = new ComponentFigure(fResourceManager);
        return componentFigure;
    }

    protected void createEditPolicies() {
        // The highlight policy is kept for selection feedback, but it returns no handles, so a
        // selected component shows no resize or move handles.
        installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new HighlightSelectionEditPolicy() {
            @Override
            protected List createSelectionHandles() {
                return Collections.EMPTY_LIST;
            }
        });
    }

    public DragTracker getDragTracker(Request request) {
        // SelectEditPartTracker only selects on mouse press and drag, so components cannot be
        // moved this way.
        return new SelectEditPartTracker(this);
    }

    public void refresh(Observable o, Object arg) {
        // A null property id falls through to the superclass refresh. Of the property ids, only
        // NAME updates the figure and the rest are ignored.
        Component.PropertyId id = getArg(Component.PropertyId.class, arg);
        if (id != null) {
            switch (id) {
                case NAME:
                    refreshName();
                    break;
                default:
                    break;
            }

        } else {
            super.refresh(o, arg);
        }
    }

    protected void registerVisuals() {
        super.registerVisuals();
        // Sets the text when the part registers, so the name appears before any change
        // notification arrives.
        refreshName();
    }

    public void refreshName() {
        ComponentFigure componentFigure = getFigure2();
        componentFigure.setText(getModel2().getName());
    }

    protected AccessibleEditPart getAccessibleEditPart() {
        if (fAccessibleEditPart == null) {
            fAccessibleEditPart = new AbstractGraphicalEditPart.AccessibleGraphicalEditPart(this) {
                public void getName(AccessibleEvent e) {
                    String editPartType = Messages.ComponentEditPart_1;
                    // Reads the figure's text rather than the model, so the spoken name is
                    // whatever refreshName last set.
                    e.result = NLS.bind(Messages.ComponentEditPart_0, editPartType, getFigure2().getText());
                };
            };
        }
        return fAccessibleEditPart;
    }

}
