/*
 * Base GEF edit part that watches a FlowVisModel through java.util.Observable and redraws itself
 * when the model reports a change. The part registers as the model's observer when it is activated
 * and unregisters when it is deactivated. A notification arrives at update, is moved onto the SWT
 * UI thread if needed, and ends in refresh(Observable, Object), which here does a full GEF
 * refresh. Static helpers cast the model and figure to their generic types, pull typed values out
 * of notification arguments, and build colours.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts;

import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.UpdateArg;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisModel;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import java.util.Observable;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public abstract class FlowVisEditPart<Model extends FlowVisModel, Figure extends IFigure> extends AbstractGraphicalEditPart
        implements IFlowVisEditPart<Model, Figure> {

    /**
     * Helper method that updates a graphic edit part by invoking {@link IFlowVisEditPart#refresh(Observable, Object)} on the swt UI thread.
     * 
     * @param observer edit part observer
     * @param observable observable that notified the observer
     * @param arg parameter to pass to the update method
     */
    public static void update(final IFlowVisEditPart observer, final Observable observable, final Object arg) {
        // Display.getCurrent() is non-null only on a UI thread, so there the refresh runs at once;
        // any other thread must hand it off.
        if (Display.getCurrent() != null) {
            observer.refresh(observable, arg);
        } else {
            Display display = null;
            // Use the display that owns the viewer's control, falling back to the default display
            // when there is no control.
            Control control = observer.getViewer().getControl();
            if (control != null) {
                display = control.getDisplay();
            }
            if (display == null) {
                display = Display.getDefault();
            }
            SWTUtil.greedyExec(display, new Runnable() {
                @SuppressWarnings("unchecked")
                public void run() {
                    observer.refresh(observable, arg);
                }

            });
        }
    }

    /**
     * Both the observable and the argument are ignored; the whole part is refreshed.
     */
    public static void refresh(final IFlowVisEditPart observer, final Observable o, final Object arg) {
        observer.refresh();
    }

    @SuppressWarnings("unchecked")
    public static <Model> Model getModel2(IFlowVisEditPart<Model, ? extends IFigure> editPart) {
        // Unchecked cast: the result type is whatever the caller infers, so a mismatch shows up
        // only where the value is used.
        return (Model) editPart.getModel();
    }

    @SuppressWarnings("unchecked")
    public static <Figure extends IFigure> Figure getFigure2(IFlowVisEditPart<?, Figure> editPart) {
        return (Figure) editPart.getFigure();
    }

    /** {@inheritDoc} */
    public void update(Observable observable, final Object arg) {
        FlowVisEditPart.update(this, observable, arg);
    }

    public void refresh(Observable o, Object arg) {
        FlowVisEditPart.refresh(this, o, arg);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Model getModel2() {
        return (Model) FlowVisEditPart.getModel2(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Figure getFigure2() {
        return (Figure) FlowVisEditPart.getFigure2(this);
    }

    public static <T> T getArg(Class<T> cls, Object arg) {
        // Checks arg first, then the UpdateArg property id, then its new value. If both the id and
        // the new value are Strings, getArg(String.class, arg) returns the id. A null arg gives
        // null, because isInstance(null) is false.
        if (cls.isInstance(arg)) {
            return cls.cast(arg);
        } else if (arg instanceof UpdateArg) {
            UpdateArg updateArg = (UpdateArg) arg;
            if (cls.isInstance(updateArg.getPropertyId())) {
                return cls.cast(updateArg.getPropertyId());
            }
            if (cls.isInstance(updateArg.getNewValue())) {
                return cls.cast(updateArg.getNewValue());
            }
        }
        return null;
    }

    public void activate() {
        super.activate();
        // Observe only after GEF activation has finished.
        getModel2().addObserver(this);
    }
    
    public void deactivate() {
        // Stop observing before GEF deactivation, so no change notice reaches a part that is being
        // torn down.
        getModel2().deleteObserver(this);
        super.deactivate();
    }

    public static Color createColor(ResourceManager resourceManager, int[] rgb) {
        // rgb needs at least three entries, each from 0 to 255, or RGB throws; the colour belongs
        // to resourceManager.
        return resourceManager.createColor(new RGB(rgb[0], rgb[1], rgb[2]));
    }

}
