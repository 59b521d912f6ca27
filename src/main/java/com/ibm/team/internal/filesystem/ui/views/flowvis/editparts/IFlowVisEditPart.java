/*
 * Edit-part contract combining Observer and GraphicalEditPart with a notification-driven refresh
 * and typed model and figure accessors.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.GraphicalEditPart;

public interface IFlowVisEditPart<Model, Figure extends IFigure> extends Observer, GraphicalEditPart {

    void refresh(Observable o, Object arg);

    Model getModel2();

    Figure getFigure2();

}
