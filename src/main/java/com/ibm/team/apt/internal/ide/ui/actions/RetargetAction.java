/*
 * Stands in for whichever handler action is currently set. It forwards run and runWithEvent to
 * that handler and mirrors the handler's state. setHandler copies the handler's enabled, checked,
 * text, tooltip and image state, then listens to its property changes, and update copies each
 * later change onto this action. With no handler, it shows the default label and disabled image
 * and stays disabled.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Event;

public class RetargetAction extends Action {

    private IAction fHandler;
    private String fDefaultLabel;
    private ImageDescriptor fDefaultDisabledImage;

    /**
     * A single listener instance, so the same object can be removed from the old handler when
     * setHandler swaps handlers.
     */
    private IPropertyChangeListener fListener = new IPropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            update(event);
        }
    };

    public RetargetAction(String label, ImageDescriptor defaultDisabledImage, String actionDefinitionId) {
        fDefaultLabel = label;
        fDefaultDisabledImage = defaultDisabledImage;
        setActionDefinitionId(actionDefinitionId);
        setId(actionDefinitionId);
        setText(label);
        setEnabled(false);
        setDisabledImageDescriptor(defaultDisabledImage);
    }

    public String getActionDefinitionId() {
        return super.getActionDefinitionId();
    }

    public void setHandler(IAction handler) {
        // Detaches from the previous handler first, so it stops pushing changes here. Setting the
        // same handler again removes the listener and then adds it back once.
        if (fHandler != null) {
            fHandler.removePropertyChangeListener(fListener);
            fHandler = null;
        }

        fHandler = handler;
        if (fHandler == null) {
            setEnabled(false);
            // The style checked here is this action's own. Only check-box and radio actions carry
            // a checked state to reset.
            if (getStyle() == IAction.AS_CHECK_BOX || getStyle() == IAction.AS_RADIO_BUTTON) {
                setChecked(false);
            }
            setText(fDefaultLabel);
            setToolTipText(""); //$NON-NLS-1$
            // Without a handler, the normal image is also the default disabled image, so the
            // action looks disabled either way.
            setImageDescriptor(fDefaultDisabledImage);
        } else {
            setEnabled(fHandler.isEnabled());
            if (fHandler.getStyle() == IAction.AS_CHECK_BOX || fHandler.getStyle() == IAction.AS_RADIO_BUTTON) {
                super.setChecked(fHandler.isChecked());
            }
            // A handler with null text falls back to the default label. TEXT change events
            // arriving later are copied as they are.
            setText(fHandler.getText() != null ? fHandler.getText() : fDefaultLabel);
            setToolTipText(fHandler.getToolTipText());
            setImageDescriptor(fHandler.getImageDescriptor());
            setDisabledImageDescriptor(fHandler.getDisabledImageDescriptor());
            fHandler.addPropertyChangeListener(fListener);
        }
    }

    public void run() {
        if (fHandler != null) {
            fHandler.run();
        }
    }

    public void runWithEvent(Event event) {
        if (fHandler != null) {
            fHandler.runWithEvent(event);
        }
    }

    private void update(PropertyChangeEvent event) {
        if (IAction.ENABLED.equals(event.getProperty())) {
            Boolean bool = (Boolean) event.getNewValue();
            setEnabled(bool);
        } else if (IAction.TEXT.equals(event.getProperty())) {
            setText((String) event.getNewValue());
        } else if (IAction.TOOL_TIP_TEXT.equals(event.getProperty())) {
            setToolTipText((String) event.getNewValue());
        } else if (IAction.CHECKED.equals(event.getProperty())) {
            Boolean bool = (Boolean) event.getNewValue();
            setChecked(bool);
        } else if (IAction.IMAGE.equals(event.getProperty())) {
            // The event's values are not read for images. Both descriptors are fetched again from
            // the current handler.
            setImageDescriptor(fHandler.getImageDescriptor());
            setDisabledImageDescriptor(fHandler.getDisabledImageDescriptor());
        }
    }
}
