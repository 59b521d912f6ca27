/*
 * Edits a setting that asks for a comment, a work item, either or both. When a work item is
 * involved, two sub-options set its owner and its iteration. Three int codes in a Model are read
 * from a "requires" memento child with an optional nested "workitem" child, are changed through
 * radio buttons, and are written back by saveState. The calls must come in order: init creates the
 * Model, restoreState fills it, and createControl builds the widgets and syncs them from it
 * through updateUI. Each radio click updates one code, marks the editor dirty and, for the
 * requires group, turns the owner and target groups on or off.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.editors;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class RequireWorkItemAspectEditor extends OperationDetailsAspectEditor {

	//---- Xml Tags/Values ----------------------------------------------------------------------

	private static final String TAG_REQUIRES		= "requires";
	/**
	 * The "requires" element carries the chosen value, and its nested "workitem" element carries
	 * the owner and target attributes.
	 */
	private static final String TAG_WORKITEM		= "workitem";

	private static final String ATTR_VALUE			= "value";
	private static final String ATTR_OWNER			= "owner";
	private static final String ATTR_TARGET			= "target";

	private static final String VAL_COMMENT			= "comment";
	private static final String VAL_WORKITEM		= "workitem";
	private static final String VAL_WORKITEM_OR_COMMENT	= "workitem-or-comment";
	private static final String VAL_WORKITEM_AND_COMMENT= "workitem-and-comment";
	/**
	 * Owner and target share "optional" and "required"; only their third choice differs between
	 * contributor and iteration.
	 */
	private static final String VAL_OPTIONAL		= "optional";
	private static final String VAL_REQUIRED		= "required";
	private static final String VAL_CURRENT_CONTRIBUTOR	= "current-contributor";
	private static final String VAL_CURRENT_ITERATION	= "current-iteration";

	//---- Model --------------------------------------------------------------------------------

	private static final int COMMENT	= 0;
	private static final int WORKITEM	= 1;
	private static final int EITHER		= 2;
	private static final int BOTH		= 3;

	/**
	 * Shared by owner and target, and used as indexes into fOwnerButtons and fTargetButtons.
	 */
	private static final int OPTIONAL	= 0;
	private static final int REQUIRED	= 1;
	private static final int CURRENT	= 2;

	/**
	 * Holds the three codes and converts them to and from their memento strings.
	 */
	private static class Model {

		int requires;
		int owner;
		int target;

		/**
		 * If there is no "requires" child, the defaults stay: requires is REQUIRED, which is code
		 * 1 and so shows as the WORKITEM choice, and owner and target are OPTIONAL. If "requires"
		 * has no "workitem" child, owner and target stay OPTIONAL.
		 */
		public void readFrom(IMemento memento) {
			requires = REQUIRED;
			owner = OPTIONAL;
			target = OPTIONAL;

			IMemento requiresMemento = memento.getChild(TAG_REQUIRES);
			if (requiresMemento != null) {
				// A null or unknown value fails every equals check and falls through to COMMENT.
				requires = parseRequires(requiresMemento.getString(ATTR_VALUE));
				IMemento workitemMemento = requiresMemento.getChild(TAG_WORKITEM);
				if (workitemMemento != null) {
					owner = parseOwner(workitemMemento.getString(ATTR_OWNER));
					target = parseTarget(workitemMemento.getString(ATTR_TARGET));
				}
			}
		}

		private int parseRequires(String val) {
			if (VAL_COMMENT.equals(val))
				return COMMENT;
			if (VAL_WORKITEM.equals(val))
				return WORKITEM;
			if (VAL_WORKITEM_OR_COMMENT.equals(val))
				return EITHER;
			if (VAL_WORKITEM_AND_COMMENT.equals(val))
				return BOTH;
			// unspecified or unrecognized values default to VAL_COMMENT
			return COMMENT;
		}

		private int parseOwner(String val) {
			if (VAL_OPTIONAL.equals(val))
				return OPTIONAL;
			if (VAL_REQUIRED.equals(val))
				return REQUIRED;
			if (VAL_CURRENT_CONTRIBUTOR.equals(val))
				return CURRENT;
			// unspecified or unrecognized values default to VAL_OPTIONAL
			return OPTIONAL;
		}

		private int parseTarget(String val) {
			if (VAL_OPTIONAL.equals(val))
				return OPTIONAL;
			if (VAL_REQUIRED.equals(val))
				return REQUIRED;
			if (VAL_CURRENT_ITERATION.equals(val))
				return CURRENT;
			// unspecified or unrecognized values default to VAL_OPTIONAL
			return OPTIONAL;
		}

		/**
		 * Reverses parseRequires. Only a code outside 0 to 3 reaches the exception.
		 */
		public String getRequiresString() {
			switch (requires) {
				case COMMENT:	return VAL_COMMENT;
				case WORKITEM:	return VAL_WORKITEM;
				case EITHER:	return VAL_WORKITEM_OR_COMMENT;
				case BOTH:		return VAL_WORKITEM_AND_COMMENT;
				default:		throw new IllegalStateException();
			}
		}

		public String getOwnerString() {
			switch (owner) {
				case OPTIONAL:	return VAL_OPTIONAL;
				case REQUIRED:	return VAL_REQUIRED;
				// Code 2 is written as "current-contributor" for owner, but getTargetString writes
				// "current-iteration" for the same code.
				case CURRENT:	return VAL_CURRENT_CONTRIBUTOR;
				default:		throw new IllegalStateException();
			}
		}

		public String getTargetString() {
			switch (target) {
				case OPTIONAL:	return VAL_OPTIONAL;
				case REQUIRED:	return VAL_REQUIRED;
				case CURRENT:	return VAL_CURRENT_ITERATION;
				default:		throw new IllegalStateException();
			}
		}

	}

	//---- Widgets ------------------------------------------------------------------------------

	private Model fModel;
	/**
	 * Each array is indexed by the codes of its group.
	 */
	private Button[] fRequiresButtons;
	private Button[] fOwnerButtons;
	private Button[] fTargetButtons;
	/**
	 * Kept as fields so updateEnablement can grey them out along with their buttons.
	 */
	private Label fTargetLabel;
	private Label fOwnerLabel;

	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		// The default single column stacks each label and button group vertically.
		GridLayoutFactory.fillDefaults().spacing(5, 8).applyTo(parent);

		// Part 1:  Prompt and radio buttons for "Requires..."
		Label heading = toolkit.createLabel(parent, Messages.RequireWorkItemAspectEditor_0);
		heading.setFont(getBoldFont());
		toolkit.createLabel(parent, Messages.RequireWorkItemAspectEditor_1);
		Composite requiresComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().margins(10, 0).spacing(5, 8).numColumns(4).applyTo(requiresComposite);
		// Four buttons, one for each requires code from 0 to 3, in index order.
		fRequiresButtons = new Button[4];
		fRequiresButtons[0] = createRadioButton(toolkit, requiresComposite, Messages.RequireWorkItemAspectEditor_2, ATTR_VALUE, COMMENT);
		fRequiresButtons[1] = createRadioButton(toolkit, requiresComposite, Messages.RequireWorkItemAspectEditor_3, ATTR_VALUE, WORKITEM);
		fRequiresButtons[2] = createRadioButton(toolkit, requiresComposite, Messages.RequireWorkItemAspectEditor_4, ATTR_VALUE, EITHER);
		fRequiresButtons[3] = createRadioButton(toolkit, requiresComposite, Messages.RequireWorkItemAspectEditor_5, ATTR_VALUE, BOTH);

		// Part 2:  Prompt and radio buttons for "Owner..." sub-option
		fOwnerLabel = toolkit.createLabel(parent, Messages.RequireWorkItemAspectEditor_6);
		Composite ownerComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().margins(10, 0).spacing(5, 8).numColumns(3).applyTo(ownerComposite);
		fOwnerButtons = new Button[3];
		fOwnerButtons[0] = createRadioButton(toolkit, ownerComposite, Messages.RequireWorkItemAspectEditor_7, ATTR_OWNER, OPTIONAL);
		fOwnerButtons[1] = createRadioButton(toolkit, ownerComposite, Messages.RequireWorkItemAspectEditor_8, ATTR_OWNER, REQUIRED);
		fOwnerButtons[2] = createRadioButton(toolkit, ownerComposite, Messages.RequireWorkItemAspectEditor_9, ATTR_OWNER, CURRENT);

		// Part 3:  Prompt and radio buttons for "in Iteration..." sub-option
		fTargetLabel = toolkit.createLabel(parent, Messages.RequireWorkItemAspectEditor_10);
		Composite targetComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().margins(10, 0).spacing(5, 8).numColumns(3).applyTo(targetComposite);
		fTargetButtons = new Button[3];
		fTargetButtons[0] = createRadioButton(toolkit, targetComposite, Messages.RequireWorkItemAspectEditor_11, ATTR_TARGET, OPTIONAL);
		fTargetButtons[1] = createRadioButton(toolkit, targetComposite, Messages.RequireWorkItemAspectEditor_12, ATTR_TARGET, REQUIRED);
		fTargetButtons[2] = createRadioButton(toolkit, targetComposite, Messages.RequireWorkItemAspectEditor_13, ATTR_TARGET, CURRENT);

		// Reflects the model loaded by restoreState, which must already have run.
		updateUI();
	}

	/**
	 * An SWT radio group also fires widgetSelected on the button that loses selection. Checking
	 * getSelection means only the newly chosen button's value reaches the model.
	 */
	private Button createRadioButton(FormToolkit toolkit, Composite parent, String text, final String attr, final int val) {
		final Button button = toolkit.createButton(parent, text, SWT.RADIO);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (button.getSelection()) {
					handleChoice(attr, val);
				}
			}
		});
		return button;
	}

	private void handleChoice(String attr, int val) {
		// attr is always one of the three constants passed in by createRadioButton, so the
		// reference comparison matches them.
		if (ATTR_VALUE == attr) {
			fModel.requires = val;
			setDirty();
			// Only the requires choice changes whether the owner and target groups are enabled.
			updateEnablement();
		} else if (ATTR_OWNER == attr) {
			setDirty();
			fModel.owner = val;
		} else if (ATTR_TARGET == attr) {
			setDirty();
			fModel.target = val;
		} else {
			Assert.isTrue(false, Messages.RequireWorkItemAspectEditor_14);
		}
	}

	private Font getBoldFont() {
		FontRegistry registry = JFaceResources.getFontRegistry();
		return registry.getBold(JFaceResources.DEFAULT_FONT);
	}

	//---- Manage UI State ----------------------------------------------------------------------

	public void updateUI() {
		// Set radio buttons to matching choices
		for (int i = 0; i < fRequiresButtons.length; i++) {
			// Exactly one button per group ends up selected while the code is in range; a code
			// outside the range leaves none selected.
			fRequiresButtons[i].setSelection(i == fModel.requires);
		}
		for (int i = 0; i < fOwnerButtons.length; i++) {
			fOwnerButtons[i].setSelection(i == fModel.owner);
		}
		for (int i = 0; i < fTargetButtons.length; i++) {
			fTargetButtons[i].setSelection(i == fModel.target);
		}

		updateEnablement();
	}
	
	private void updateEnablement() {
		// Enable owner and target sections if other than COMMENT is chosen for requires
		boolean enable = fModel.requires != COMMENT;
		// Push the enablement down to children as well
		fOwnerLabel.setEnabled(enable);
		for (int i = 0; i < fOwnerButtons.length; i++) {
			fOwnerButtons[i].setEnabled(enable);
		}
		fTargetLabel.setEnabled(enable);
		for (int i = 0; i < fTargetButtons.length; i++) {
			fTargetButtons[i].setEnabled(enable);
		}
	}

	@Override
	public void dispose() {
		// No-op
	}

	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		// Created here because restoreState and createControl both use fModel and run after init.
		fModel = new Model();
	}

	@Override
	public void restoreState(IMemento memento) {
		fModel.readFrom(memento);
	}

	@Override
	public boolean saveState(IMemento memento) {
		IMemento requiresMemento = memento.createChild(TAG_REQUIRES);
		requiresMemento.putString(ATTR_VALUE, fModel.getRequiresString());
		// With COMMENT, no "workitem" child is written, so reloading gives OPTIONAL for owner and
		// target whatever they were set to before.
		if (fModel.requires != COMMENT) {
			IMemento workitemMemento = requiresMemento.createChild(TAG_WORKITEM);
			workitemMemento.putString(ATTR_OWNER, fModel.getOwnerString());
			workitemMemento.putString(ATTR_TARGET, fModel.getTargetString());
		}
		// Always reports success, since writing the strings has no failure path here.
		return true;
	}

}
