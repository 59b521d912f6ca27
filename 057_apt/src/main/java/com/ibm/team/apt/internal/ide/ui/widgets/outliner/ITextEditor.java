/*
 * An in-place text editor owned by a GText. It stores its data back, adjusts its bounds to a
 * transformation, can pass ownership to another gadget, and exposes the selection as a Point.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemGadget;

import org.eclipse.swt.graphics.Point;

public interface ITextEditor extends IGadgetEditor {


	public abstract void adjustBounds(Transformation transformation);

	public abstract void storeData();

	public abstract void transferOwnership(PlanItemGadget newOwner);

	public abstract void setFocus();

	public abstract Point getSelection();

	public abstract void setSelection(Point selection);

	public abstract void setFullSelection();

	public abstract GText getOwner();


	

}
