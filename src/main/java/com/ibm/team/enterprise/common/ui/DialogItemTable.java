/*
 * Holds a mutable specification for a table with an optional column of action buttons, to be read
 * by the code that builds the widgets. Every setting is a public field with a default, and each
 * one has a matching setter. Columns are described by the nested Column type. The caller fills in
 * the columns, the content and the label provider, and may add button listeners. Calling validate
 * then checks the combination before the specification is used.
 */
package com.ibm.team.enterprise.common.ui;

import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;

import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;

/**
 * Every setter returns void except those on Column, so configuration is done with separate
 * statements rather than a chain.
 */
public class DialogItemTable {

	/**
	 * Inner, non-static class, so each instance needs an enclosing specification, as in spec.new
	 * Column("Name", 20).
	 */
	public class Column {

		public String name; 
		public int style = SWT.NONE;
		public int weight = 10;
		public boolean resizable = true;
		
		public Column() {
			
		}
		
		/**
		 * Sets only the name and weight; style stays SWT.NONE and resizable stays true.
		 */
		public Column(String name, int weight) {
			
			this.name = name;
			this.weight = weight;
		}
		
		/**
		 * These setters return this so they can be chained, e.g. spec.new
		 * Column().setName("Id").setWeight(5).setResizable(false) gives a fixed-size column with
		 * weight 5.
		 */
		public final Column setName(String name) { this.name = name; return this;}
		public final Column setStyle(int style) { this.style = style; return this;}
		public final Column setWeight(int weight) { this.weight = weight; return this;}
		public final Column setResizable(boolean resizable) { this.resizable = resizable; return this;}
	}
	
	public int borderStyle = SWT.BORDER;
	
	/**
	 * The defaults give one layout column, no horizontal spacing and a vertical spacing of 2.
	 */
	public int tableLayoutColumns = 1;
	public int tableLayoutSpacingH = 0;
	public int tableLayoutSpacingV = 2;

	public int tableCompositeStyle = 0;
	public int tableCompositeGridStyle = GridData.FILL_HORIZONTAL;
	
	/**
	 * Style bits are combined with OR, so extra flags are added by OR-ing them with this default
	 * rather than replacing it.
	 */
	public int tableStyle = SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION;
	public int tableBorderStyle = SWT.BORDER;
	
	/**
	 * SWT.DEFAULT means no size hint is given, so the computed size applies.
	 */
	public int tableHeightHint = SWT.DEFAULT;
	public int tableWidthHint = SWT.DEFAULT;
	
	/**
	 * Both stay null unless a setter assigns them; nothing in this class invokes them.
	 */
	public Consumer<DialogTableItem> tableHeightHintConsumer;
	public Consumer<DialogTableItem> tableWidthHintConsumer;
	
	public boolean tableVisibleH = true;
	public boolean tableVisibleL = true;

	/**
	 * Required by validate. content is typed as Object, so any input value is accepted here.
	 */
	public Column columns[];
	public Object content;
	
	/**
	 * Only the label provider is checked by validate; the open and selection-changed listeners may
	 * stay null.
	 */
	public ILabelProvider viewerLabelProvider;
	public IOpenListener viewerOpenLister;
	public ISelectionChangedListener viewerChangedListener;
	
	public int buttonLayoutColumns = 1;
	public int buttonLayoutSpacingH = 0;
	public int buttonLayoutSpacingV = 2;

	public int buttonCompositeStyle = 0;
	public int buttonCompositeGridStyle = GridData.FILL_HORIZONTAL;
	
	/**
	 * All five start false. Setting one to true without a matching listener makes validate fail.
	 */
	public boolean buttonAdd = false;
	public boolean buttonEdit = false;
	public boolean buttonRemove = false;
	public boolean buttonUp = false;
	public boolean buttonDown = false;
	
	public SelectionListener buttomListenerAdd;
	public SelectionListener buttomListenerEdit;
	public SelectionListener buttomListenerRemove;
	public SelectionListener buttomListenerUp;
	public SelectionListener buttomListenerDown;
	
	public final void setBorderStyle(int borderStyle) { this.borderStyle = borderStyle; }
	
	public final void setTableLayoutColumns(int tableLayoutColumns) { this.tableLayoutColumns = tableLayoutColumns; }
	public final void setTableLayoutSpacingH(int tableLayoutSpacingH) { this.tableLayoutSpacingH = tableLayoutSpacingH; }
	public final void setTableLayoutSpacingV(int tableLayoutSpacingV) { this.tableLayoutSpacingV = tableLayoutSpacingV; }

	public final void setTableCompositeStyle(int tableCompositeStyle) { this.tableCompositeStyle = tableCompositeStyle; }
	public final void setTableCompositeGridStyle(int tableCompositeGridStyle) { this.tableCompositeGridStyle = tableCompositeGridStyle; }
	
	public final void setTableStyle(int tableStyle) { this.tableStyle = tableStyle; }
	public final void setTableBorderStyle(int tableBorderStyle) { this.tableBorderStyle = tableBorderStyle; }
	
	public final void setTableHeightHint(int tableHeightHint) { this.tableHeightHint = tableHeightHint; }
	public final void setTableWidthHint(int tableWidthHint) { this.tableWidthHint = tableWidthHint; }
	
	public final void setTableHeightHintConsumer(Consumer<DialogTableItem> tableHeightHintConsumer) { this.tableHeightHintConsumer = tableHeightHintConsumer; }
	public final void setTableWidthHintConsumer(Consumer<DialogTableItem> tableWidthHintConsumer) { this.tableWidthHintConsumer = tableWidthHintConsumer; }
	
	public final void setTableVisibleH(boolean tableVisibleH) { this.tableVisibleH = tableVisibleH; }
	public final void setTableVisibleL(boolean tableVisibleL) { this.tableVisibleL = tableVisibleL; }

	public final void setColumns(Column[] columns) { this.columns = columns; }
	public final void setContent(Object content) { this.content = content; }
	
	public final void setViewerLabelProvider(ILabelProvider viewerLabelProvider) { this.viewerLabelProvider = viewerLabelProvider; }
	public final void setViewerOpenLister(IOpenListener viewerOpenLister) { this.viewerOpenLister = viewerOpenLister; }
	public final void setViewerChangedListener(ISelectionChangedListener viewerChangedListener) { this.viewerChangedListener = viewerChangedListener; }
	
	public final void setButtonLayoutColumns(int buttonLayoutColumns) { this.buttonLayoutColumns = buttonLayoutColumns; }
	public final void setButtonLayoutSpacingH(int buttonLayoutSpacingH) { this.buttonLayoutSpacingH = buttonLayoutSpacingH; }
	public final void setButtonLayoutSpacingV(int buttonLayoutSpacingV) { this.buttonLayoutSpacingV = buttonLayoutSpacingV; }

	public final void setButtonCompositeStyle(int buttonCompositeStyle) { this.buttonCompositeStyle = buttonCompositeStyle; }
	public final void setButtonCompositeGridStyle(int buttonCompositeGridStyle) { this.buttonCompositeGridStyle = buttonCompositeGridStyle; }

	public final void setButtonAdd(boolean buttonAdd) { this.buttonAdd = buttonAdd; }
	public final void setButtonEdit(boolean buttonEdit) { this.buttonEdit = buttonEdit; }
	public final void setButtonRemove(boolean buttonRemove) { this.buttonRemove = buttonRemove; }
	public final void setButtonUp(boolean buttonUp) { this.buttonUp = buttonUp; }
	public final void setButtonDown(boolean buttonDown) { this.buttonDown = buttonDown; }
	
	/**
	 * Each overload also turns its button flag on, so providing a listener is enough to request
	 * the button. A Consumer is wrapped by widgetSelectedAdapter, so it receives only
	 * widgetSelected events and default-selection events are ignored. Calling the flag setter with
	 * false afterwards keeps the listener but turns the button off.
	 */
	public final void setButtomListenerAdd(SelectionListener buttomListenerAdd) { this.buttomListenerAdd = buttomListenerAdd; this.buttonAdd = true; }
	public final void setButtomListenerAdd(Consumer<SelectionEvent> c) { this.buttomListenerAdd = SelectionListener.widgetSelectedAdapter(c); this.buttonAdd = true; }
	public final void setButtomListenerEdit(SelectionListener buttomListenerEdit) { this.buttomListenerEdit = buttomListenerEdit; this.buttonEdit = true; }
	public final void setButtomListenerEdit(Consumer<SelectionEvent> c) { this.buttomListenerEdit = SelectionListener.widgetSelectedAdapter(c); this.buttonEdit = true; }
	public final void setButtomListenerRemove(SelectionListener buttomListenerRemove) { this.buttomListenerRemove = buttomListenerRemove; this.buttonRemove = true; }
	public final void setButtomListenerRemove(Consumer<SelectionEvent> c) { this.buttomListenerRemove = SelectionListener.widgetSelectedAdapter(c); this.buttonRemove = true; }
	public final void setButtomListenerUp(SelectionListener buttomListenerUp) { this.buttomListenerUp = buttomListenerUp; this.buttonUp = true; }
	public final void setButtomListenerUp(Consumer<SelectionEvent> c) { this.buttomListenerUp = SelectionListener.widgetSelectedAdapter(c); this.buttonUp = true; }
	public final void setButtomListenerDown(SelectionListener buttomListenerDown) { this.buttomListenerDown = buttomListenerDown; this.buttonDown = true; }
	public final void setButtomListenerDown(Consumer<SelectionEvent> c) { this.buttomListenerDown = SelectionListener.widgetSelectedAdapter(c); this.buttonDown = true; }
	
	public final boolean isButtons() {

		// Boxes the five flags into a stream and returns true as soon as one is set. For example,
		// only buttonUp set gives true, and all five false gives false.
		return Stream.of(buttonAdd, buttonEdit, buttonRemove, buttonUp, buttonDown).anyMatch(x -> x);
	}
	
	/**
	 * Each Assert.isNotNull throws an AssertionFailedException on null, so the first missing value
	 * stops the check. An empty columns array still passes, because only null is rejected.
	 */
	public final void validate() {
		
		Assert.isNotNull(columns);
		Assert.isNotNull(content);
		Assert.isNotNull(viewerLabelProvider);
		
		if (buttonAdd) { Assert.isNotNull(buttomListenerAdd); }
		if (buttonEdit) { Assert.isNotNull(buttomListenerEdit); }
		if (buttonRemove) { Assert.isNotNull(buttomListenerRemove); }
		if (buttonUp) { Assert.isNotNull(buttomListenerUp); }
		if (buttonDown) { Assert.isNotNull(buttomListenerDown); }
	}
}
