/*
 * Binds a Note model to a NoteFigure in a GEF diagram and keeps the figure in step with the model.
 * Model change notices arrive through refresh(Observable, Object), which picks a property id out
 * of the argument and re-applies just that property, while registerVisuals applies all of them
 * once. Text is edited in place: a create request on the note or a direct-edit request opens a
 * cell editor, typed text resizes the figure as it changes, and the committed value becomes a
 * SetPropertyCommand that also stores the figure bounds as the new constraint. One lazily built
 * anchor serves every connection end.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.SetPropertyCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.UpdateArg;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies.NoteComponentEditPolicy;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies.NoteGraphicalEditPolicy;
import com.ibm.team.internal.filesystem.ui.views.flowvis.figures.NoteFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Note;

import java.util.List;
import java.util.Observable;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Font;

public class NoteEditPart extends FlowVisEditPart<Note, NoteFigure> implements NodeEditPart {
    
    /**
     * Given by the caller and passed to the figure, the graphical node policy and every color and
     * font lookup in this class.
     */
    private ResourceManager fResourceManager;
    private AccessibleEditPart fAccessibleEditPart;

    /**
     * Built on first use by getAnchor and then shared by all source and target connections.
     */
    private ConnectionAnchor anchor;

    public NoteEditPart(ResourceManager resourceManager) {
        fResourceManager = resourceManager;
    }

    public ResourceManager getResourceManager() {
        return fResourceManager;
    }

    protected IFigure createFigure() {
        return new NoteFigure(fResourceManager);
    }

    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE,
                new DirectEditPolicy() {
                    // The commit command sets the text and, in the same command, stores the
                    // figure's current bounds as the note's CONSTRAINT, so the size reached while
                    // typing is kept together with the text.
                    protected Command getDirectEditCommand(DirectEditRequest request) {
                        String text = (String) request.getCellEditor().getValue();
                        NoteEditPart noteEditPart = (NoteEditPart)getHost();
                        Note note = (Note)noteEditPart.getModel();
                        SetPropertyCommand command = new SetPropertyCommand(note, Note.PropertyId.TEXT, text, Messages.NoteEditPart_0); 
                        command.add(new UpdateArg(note, Note.PropertyId.CONSTRAINT, noteEditPart.getFigure().getBounds()));
                        return command;
                    }

                    // Runs while the user types, before anything is committed, so the figure shows
                    // the new text and grows with it.
                    protected void showCurrentEditValue(DirectEditRequest request) {
                        String value = (String) request.getCellEditor()
                                .getValue();
                        NoteEditPart noteEditPart = (NoteEditPart)getHost();
                        NoteFigure noteFigure = (NoteFigure)noteEditPart.getFigure();
                        noteFigure.setText(value);
                        // The width and height of this model rectangle are adjusted below before
                        // it is handed to the parent layout.
                        Rectangle bounds = noteEditPart.getModel2().getConstraint();
                        int figureWidth = noteFigure.getBounds().width;
                        // A height hint of -1 leaves the height open, giving the height the text
                        // needs when wrapped at the figure's present width.
                        Dimension preferredSize = noteFigure.getPreferredSize(figureWidth, -1);
                        // A negative width means no fixed width, so the figure's actual width is
                        // used to keep wrapping at that width.
                        if(bounds.width < 0)
                            bounds.width = figureWidth;
                        // Only when the text outgrows the stored height is the height set to -1,
                        // letting the layout use the preferred height; for example a stored 40
                        // with text needing 55 becomes -1, while a stored 80 is kept.
                        if( bounds.height < preferredSize.height ) {
                            bounds.height = -1;
                            noteFigure.getParent().setConstraint(noteFigure, bounds);
                        }
                        // Runs the pending layout and repaint at once so the change is visible
                        // during typing.
                        noteFigure.getUpdateManager().performUpdate();
                      }
                });
        
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new NoteComponentEditPolicy());
        
        installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new NoteGraphicalEditPolicy(fResourceManager));
        // The layout role serves only creation: it gives children no policies and has no move
        // command, and a create request just opens the text editor on this note.
        installEditPolicy(EditPolicy.LAYOUT_ROLE, new LayoutEditPolicy() {
            protected EditPolicy createChildEditPolicy(EditPart child) {
                return null;
            }

            protected Command getCreateCommand(CreateRequest request) {
                return new Command() {
                    public void execute() {
                        // Show the in-place cell editor
                        NoteEditPart.this.performRequest(new DirectEditRequest());
                    }
                };
            }

            protected Command getMoveChildrenCommand(Request request) {
                return null;
            }
        });
    }

    /**
     * A direct-edit request opens an editor seeded with the figure's current text and stops there;
     * every other request goes to the superclass.
     */
    public void performRequest(Request req) {
        if (req.getType() == RequestConstants.REQ_DIRECT_EDIT) {
            new AbstractDirectEditManager(this) {
                protected String getText() {
                    NoteFigure noteFigure = ((NoteEditPart)getEditPart()).getFigure2();
                    return noteFigure.getText();
                }
            }.show();
            return;
        }
        super.performRequest(req);
    }

    /**
     * Note property ids are checked before FlowVisNode ids, and only when neither is in the
     * argument does the superclass handle it; ids missing from the switches are ignored.
     */
    public void refresh(Observable o, Object arg) {
        Note.PropertyId propertyId = (Note.PropertyId) getArg(Note.PropertyId.class, arg);
        FlowVisNode.PropertyId flowVisNodePropertyId = (FlowVisNode.PropertyId)getArg(FlowVisNode.PropertyId.class, arg);
        if (propertyId != null) {
            switch (propertyId) {
            case CONSTRAINT:
                refreshConstraint();
                break;
            case TEXT:
                refreshText();
                break;
            case OPAQUE:
                refreshOpaque();
                break;
            case BACKGROUND_COLOR:
                refreshBackground();
                break;
            case BORDER:
                refreshBorder();
                break;
            // The border color is applied as the figure's foreground color.
            case BORDER_COLOR:
                refreshForeground();
                break;
            case FONT:
                refreshFont();
                break;
            case FONT_COLOR:
                refreshFontColor();
                break; 
            }
        } else if (flowVisNodePropertyId != null) {
            switch (flowVisNodePropertyId) {
            case INCOMING_CONNECTION:
                refreshTargetConnections();
                break;
            case OUTGOING_CONNECTION:
                refreshSourceConnections();
                break;
            }
        } else {
            super.refresh(o, arg); 
        }
    }

    /**
     * Applies each note property once after the superclass registration; refreshConstraint needs
     * the figure to already have a parent.
     */
    protected void registerVisuals() {
        super.registerVisuals();
        refreshText();
        refreshConstraint();
        refreshBackground();
        refreshBorder();
        refreshForeground();
        refreshFont();
        refreshFontColor();
        refreshOpaque();
    }
    
    private void refreshBackground() {
        NoteFigure noteFigure = getFigure2();
        int[] rgb = getModel2().getBackgroundColor();
        noteFigure.setBackgroundColor(createColor(fResourceManager, rgb));
    }
    
    private void refreshForeground() {
        NoteFigure noteFigure = getFigure2();
        int[] rgb = getModel2().getBorderColor();
        noteFigure.setForegroundColor(createColor(fResourceManager, rgb));
    }
    
    private void refreshFontColor() {
        NoteFigure noteFigure = getFigure2();
        int[] rgb = getModel2().getFontColor();
        noteFigure.setFontColor(createColor(fResourceManager, rgb));
    }

    public void refreshFont() 
    {
        Font font = getModel2().getFont().getFont(fResourceManager);
        getFigure2().setFont(font);
    }
    
    public void refreshBorder() 
    {
        getFigure2().setOpaqueBorder(getModel2().isOpaqueBorder());
    }
    
    public void refreshOpaque() 
    {
        getFigure2().setOpaque(getModel2().isOpaque());
    }
    
    /**
     * The parent figure's layout takes the model rectangle as this figure's constraint, so the
     * figure must be attached to a parent before this is called.
     */
    protected void refreshConstraint() {
        NoteFigure figure = getFigure2();
        figure.getParent().setConstraint(figure, getModel2().getConstraint());
    }
    
    protected void refreshText() {
        NoteFigure figure = getFigure2();
        figure.setText(getModel2().getText());
    }
    
    /**
     * Outgoing connections make this note their source; GEF builds connection edit parts from this
     * list and the incoming one.
     */
    protected List getModelSourceConnections() {
        return getModel2().getOutgoingFlowVisConnections();
    }

    protected List getModelTargetConnections() {
        return getModel2().getIncomingFlowVisConnections();
    }
    
    /**
     * A chopbox anchor ends a connection where the line toward the figure's center crosses its
     * box, here shrunk by 2 pixels on each side: a 100x60 box at (0,0) becomes 96x56 at (2,2).
     * Shrinking a copy leaves the figure's own bounds untouched.
     */
    private ConnectionAnchor getAnchor() {
        if (anchor == null) {
            anchor = new ChopboxAnchor(getFigure()) {
                protected Rectangle getBox() {
                    return super.getBox().getCopy().shrink(2, 2);
                }
            };
        }
        return anchor;
    }

    public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
        return getAnchor();
    }

    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        return getAnchor();
    }

    public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
        return getAnchor();
    }

    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        return getAnchor();
    }

    /**
     * Built once and reused; the name joins the note type label with the figure's current text.
     */
    protected AccessibleEditPart getAccessibleEditPart() {
        if (fAccessibleEditPart == null) {
            fAccessibleEditPart = new AccessibleGraphicalEditPart() {
                public void getName(AccessibleEvent e) {
                    String editPartType = Messages.NoteEditPart_2; 
                    e.result = NLS.bind(Messages.NoteEditPart_1, editPartType, getFigure2().getText());
                }
            };
        }
        return fAccessibleEditPart;
    }
}
