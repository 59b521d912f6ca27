package com.ibm.team.enterprise.smpe.ui.elements;

import java.util.EventListener;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Elements dialog interface.
 */
public interface IDialogItem<T> {

    /**
     * Getter.
     * 
     * @return the decoration.
     */
    public ControlDecoration getDecoration();

    /**
     * Getter.
     * 
     * @return the grid data.
     */
    public GridData getGridData();

    /**
     * Getter.
     * 
     * @return the listener.
     */
    public EventListener getListener();

    /**
     * Getter.
     * 
     * @return the wrap data.
     */
    public TableWrapData getWrapData();

    /**
     * Getter.
     * 
     * @return the label.
     */
    public Label getLabel();

    /**
     * Getter.
     * 
     * @return the item.
     */
    public Control getItem();

    /**
     * Setter.
     * 
     * @param decoral
     *            the decoration to set.
     */
    public void setDecoration(final ControlDecoration decoral);

    /**
     * Setter.
     * 
     * @param grdat
     *            Grid Data.
     */
    public void setGridData(final GridData grdat);

    /**
     * Setter.
     * 
     * @param listnr
     *            Listener.
     */
    public void setListener(final EventListener listnr);

    /**
     * Setter.
     * 
     * @param wrapdat
     *            Wrap Data.
     */
    public void setWrapData(final TableWrapData wrapdat);

    /**
     * Setter.
     * 
     * @param lbel
     *            Label.
     */
    public void setLabel(final Label lbel);

    /**
     * Setter.
     * 
     * @param itm
     *            Item.
     */
    public void setItem(final Control itm);

    /**
     * Reset item value.
     * 
     * @param value
     *            new value.
     */
    public void reset(final T value);

}
