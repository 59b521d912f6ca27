/*
 * Status line item for a plan item's due date. It shows either a "not set" message or the date in
 * the GDueDate_SET pattern, with the due date image. Its action opens a date picker below the
 * item, prefilled with the current due date. A picked date is stored through setDueDate as a
 * Timestamp; if no date comes back, nothing changes.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.jface.calendar.DatePicker;

import java.sql.Timestamp;
import java.util.Date;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class GDueDate extends GStatusLineItem {

	public static final int MAX_WIDTH = 100;

	private PlanItem fPlanItem;

	private class DueDateAction extends Action {
		public DueDateAction() {
		}
		/**
		 * Anchors the picker at the gadget's bottom-right corner, translated from outline
		 * coordinates to screen coordinates.
		 */
		public void run() {
			Outline outline = getOutline();
			Rectangle bounds = getBounds();
			Point point = new Point(bounds.x + bounds.width, bounds.y + bounds.height);
			point = outline.toDisplay(getOutline().getTransformation().toViewPort(point));

			DatePicker picker = new DatePicker(outline.getShell(), 2);
			picker.setLocation(point.x, point.y);
			if (fPlanItem.getDueDate() != null) {
				picker.setDate(fPlanItem.getDueDate());
			}
			picker.open();
			// A null date object means no date was chosen, so the due date is left unchanged.
			if (picker.getDateObject() != null) {
				fPlanItem.setDueDate(new Timestamp(picker.getDateObject().getTime()));
			}
		}
	}

	public GDueDate(GStatusLine parent, PlanItem planItem) {
		super(parent, Messages.GDueDate_LABEL, getImage(parent), getDueText(planItem), planItem,
				PlanItem.DUE_DATE);
		// The action reads fPlanItem only when run, so it is safe to assign the field just after.
		setAction(new DueDateAction());
		fPlanItem = planItem;
	}

	private static Image getImage(GStatusLine line) {
		return ((PlanOutlineResources) line.getOutlineResources()).getDueDateImage();
	}

	private static String getDueText(PlanItem planItem) {
		Date dueDate = planItem.getDueDate();
		if (dueDate == null) {
			return Messages.GDueDate_NOT_SET;
		}
		return MessageFormat.format(Messages.GDueDate_SET, new Object[] { dueDate });
	}

}
