/*
 * Renders a grid row's selection cell, which holds a row drag handle and a checkbox, and toggles
 * row selection when the checkbox is clicked. doCreate registers Alt key-down and key-up listeners
 * with the platform key binding service to keep fAltKeyIsPressed current, and doDestroy
 * deregisters both, so creation must come before destruction. onMouseClick reads that flag. A
 * plain click toggles only this row, while an Alt click toggles every visible entry the model
 * reader visits starting from this row. The new selection is written back as one list through
 * setSelectedEntries.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.Platform;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.INativeDragDataProvider;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.RowDragGadget;
import com.ibm.team.rtc.foundation.web.ui.service.IKeyBindingService;

import java.util.ArrayList;
import java.util.List;

public class SelectionCell extends CellGadget implements IMouseClickHandler {

	/**
	 * Passed on to the RowDragGadget built in doCreateCellContent.
	 */
	private final INativeDragDataProvider fNativeDragDataProvider;
	/**
	 * Handles returned by registerKey. They are set only once doCreate runs, and doDestroy
	 * dereferences them on the assumption that the cell was created.
	 */
	private IKeyBindingService.IKeyListenerHandle fOnAltDownKeyHandler;
	private IKeyBindingService.IKeyListenerHandle fOnAltUpKeyHandler;
	/**
	 * Written only by the two Alt listeners, so it stays false until the first Alt key-down after
	 * creation.
	 */
	private boolean fAltKeyIsPressed;
	
	public SelectionCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer, INativeDragDataProvider nativeDragDataProvider) {
		super(column, rowEntry, viewer);
		fNativeDragDataProvider = nativeDragDataProvider;
	}
	
	@Override
	protected HTMLElement doCreate() {
		// 18 is the key code of the Alt key
		fOnAltDownKeyHandler = Platform.getInstance().getService(IKeyBindingService.class).registerKey(18, KeyboardEventType.KEY_DOWN, new IKeyBindingService.IKeyListener() {
			@Override
			public void handle(KeyboardEvent event) {
				fAltKeyIsPressed = true;
			}
		});
		fOnAltUpKeyHandler = Platform.getInstance().getService(IKeyBindingService.class).registerKey(18, KeyboardEventType.KEY_UP, new IKeyBindingService.IKeyListener() {
			@Override
			public void handle(KeyboardEvent event) {
				fAltKeyIsPressed = false;
			}
		});
	    return super.doCreate();
	}
	
	@Override
	protected void doDestroy() {
		fOnAltDownKeyHandler.deregister();
		fOnAltUpKeyHandler.deregister();
		super.doDestroy();
	}
	
	public boolean onMouseClick(MouseEvent mouseEvent) {
		// Clicks anywhere else in the cell, such as on the drag handle, return false so other
		// handlers can process them.
		if (dojo.hasClass((Element) mouseEvent.target, "checkbox")) { //$NON-NLS-1$
			List<IViewEntry<?>> selectedEntries = getViewModel().getSelectedEntries();
			// Used as a set: each entry maps to itself, so an entry is stored once even if visited
			// twice, and contains() checks membership.
			final TypedJSMap<IViewEntry<?>, IViewEntry<?>> focusedEntries = new TypedJSMap<IViewEntry<?>, IViewEntry<?>>();
			if (fAltKeyIsPressed) {
				getViewModel().readModel(new IViewModelReadFunction<Void, RuntimeException>() {
					public Void run(IViewModelReader readAccessor) throws RuntimeException {
						readAccessor.accept(new IViewEntryVisitor() {
							// Returning true keeps the walk going; entries that are not visible
							// are walked past but not collected.
							public boolean visit(IViewEntry<?> entry) {
								if (entry.isVisible()) {
									focusedEntries.put(entry, entry);
								}
								return true;
							}
						}, fRowEntry);
						return null;
					}
				});
			} else {
				focusedEntries.put(fRowEntry, fRowEntry);
			}
			List<IViewEntry<?>> entriesToSelect;
			// The clicked row's own state sets the direction for the whole group. If it is
			// selected, every focused entry is dropped from the selection; otherwise they are all
			// added. For example, with A and B selected, an Alt click on A whose visited visible
			// entries are A and C gives [B].
			if (getViewModel().isSelected(fRowEntry)) {
				entriesToSelect = new ArrayList<IViewEntry<?>>();
				for (IViewEntry<?> entry : selectedEntries) {
					if (!focusedEntries.contains(entry)) {
						entriesToSelect.add(entry);
					}
				}
			} else {
				entriesToSelect = selectedEntries;
				for (IViewEntry<?> entry : focusedEntries.values()) {
					entriesToSelect.add(entry);
				}
			}
			getViewModel().setSelectedEntries(entriesToSelect); 
			// Returning true marks the click as handled here.
			return true;
		}
		return false;
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		dojo.addClass(cellContainer, "selection"); //$NON-NLS-1$
		// The drag gadget is registered through registerChild and placed first, ahead of the div
		// whose "checkbox" class onMouseClick matches.
		dojo.place(registerChild(new RowDragGadget(fRowEntry, fViewer, fNativeDragDataProvider)).createGadget(), cellContainer);
		dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("checkbox"), cellContainer); //$NON-NLS-1$
	}

}
