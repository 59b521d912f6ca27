package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.smpe.ui.nls.Messages;

import java.util.EventListener;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Dialog item: table.
 */
public class DialogTableItem implements IDialogItem<String> {

    /*
     * Constants.
     */
    public static final String AddLabel = Messages.DialogItem_Label_Add;
    /**
     * These labels copy the Messages values once, at class initialization, like AddLabel; nothing
     * in this class applies them to a button.
     */
    public static final String DownLabel = Messages.DialogItem_Label_Down;
    public static final String EditLabel = Messages.DialogItem_Label_Edit;
    public static final String RemoveLabel = Messages.DialogItem_Label_Remove;
    public static final String UpLabel = Messages.DialogItem_Label_Up;

    /*
     * Attributes.
     */
    public ControlDecoration decoration;
    /**
     * This class never builds widgets. Every field stays null until a caller assigns it, either
     * directly or through its setter.
     */
    public GridData grid;
    /**
     * chgs is only held for callers; no method here registers it on the table.
     */
    public EventListener chgs;
    public TableWrapData wrap;
    public Label label;
    /**
     * Holds a Table only, because setItem casts to Table. reset never touches this table and
     * ignores the value it is given.
     */
    public Table item;
    public Button add;
    public Button down;
    public Button edit;
    public Button remove;
    public Button up;
    /**
     * The viewer is stored apart from item, and nothing here checks that it wraps the same table.
     */
    public TableViewer viewer;

    /**
     * Getter.
     * 
     * @return the decoration.
     */
    @Override
    public final ControlDecoration getDecoration() {
        return decoration;
    }

    /**
     * Getter.
     * 
     * @return the grid data.
     */
    @Override
    public final GridData getGridData() {
        return grid;
    }

    /**
     * Getter.
     * 
     * @return the listener.
     */
    @Override
    public final EventListener getListener() {
        return chgs;
    }

    /**
     * Getter.
     * 
     * @return the wrap data.
     */
    @Override
    public final TableWrapData getWrapData() {
        return wrap;
    }

    /**
     * Getter.
     * 
     * @return the label.
     */
    @Override
    public final Label getLabel() {
        return label;
    }

    /**
     * Getter.
     * 
     * @return the item.
     */
    @Override
    public final Table getItem() {
        return item;
    }

    /**
     * Getter for Add button.
     * 
     * @return add button.
     */
    public final Button getAdd() {
        return add;
    }

    /**
     * Getter for Down button.
     * 
     * @return down button.
     */
    public final Button getDown() {
        return down;
    }

    /**
     * Getter for Edit button.
     * 
     * @return edit button.
     */
    public final Button getDdit() {
        return edit;
    }

    /**
     * Getter for Remove button.
     * 
     * @return remove button.
     */
    public final Button getRemove() {
        return remove;
    }

    /**
     * Getter for Up button.
     * 
     * @return up button.
     */
    public final Button getUp() {
        return up;
    }

    /**
     * Getter for table viewer.
     * 
     * @return table viewer.
     */
    public final TableViewer getViewer() {
        return viewer;
    }

    /**
     * Setter.
     * 
     * @param decoral
     *            the decoration to set.
     */
    public final void setDecoration(final ControlDecoration decoral) {
        this.decoration = decoral;
    }

    /**
     * Setter.
     * 
     * @param grdat
     *            Grid Data.
     */
    public final void setGridData(final GridData grdat) {
        this.grid = grdat;
    }

    /**
     * Setter.
     * 
     * @param listnr
     *            Listener.
     */
    public final void setListener(final EventListener listnr) {
        this.chgs = listnr;
    }

    /**
     * Setter.
     * 
     * @param wrapdat
     *            Wrap Data.
     */
    public final void setWrapData(final TableWrapData wrapdat) {
        this.wrap = wrapdat;
    }

    /**
     * Setter.
     * 
     * @param lbel
     *            Label.
     */
    public final void setLabel(final Label lbel) {
        this.label = lbel;
    }

    /**
     * Setter.
     * 
     * @param itm
     *            Item.
     */
    public final void setItem(final Control itm) {
        // The cast runs before the assignment. A control that is not a Table throws
        // ClassCastException here and leaves the previous table in place.
        this.item = (Table) itm;
    }

    /**
     * Setter.
     * 
     * @param btn
     *            Add Button.
     */
    public final void setAdd(final Button btn) {
        this.add = btn;
    }

    /**
     * Setter.
     * 
     * @param btn
     *            Down Button.
     */
    public final void setDown(final Button btn) {
        this.down = btn;
    }

    /**
     * Setter.
     * 
     * @param btn
     *            Edit Button.
     */
    public final void setEdit(final Button btn) {
        this.edit = btn;
    }

    /**
     * Setter.
     * 
     * @param btn
     *            Remove Button.
     */
    public final void setRemove(final Button btn) {
        this.remove = btn;
    }

    /**
     * Setter.
     * 
     * @param btn
     *            Up Button.
     */
    public final void setUp(final Button btn) {
        this.up = btn;
    }

    /**
     * Setter.
     * 
     * @param view
     *            Viewer.
     */
    public final void setViewer(final TableViewer view) {
        this.viewer = view;
    }

    /**
     * Reset table; nothing to reset.
     */
    @Override
    public final void reset(String value) {
    }

}
