/*
 * Edits the settings that decide which work item approval types and states still allow linking,
 * limited to a set of components. restoreState builds the component picker and loads the config
 * from the memento, falling back to a fresh config. So it must run before createControl, which
 * reads both. createControl shows the picker and a read-only table of allowed approval types. The
 * Edit button replaces the config's allowed links from a dialog and marks the editor dirty.
 * saveState copies the picker's current result into the config before writing it out, and dispose
 * frees the icon images held by the resource manager.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.editors;

import com.ibm.team.filesystem.common.workitems.internal.process.config.PreventLinkToApprovedWorkItemConfig;
import com.ibm.team.filesystem.ide.ui.process.ComponentMatchBlockPart;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.process.IFauxXmlNode;
import com.ibm.team.scm.common.internal.process.MementoFauxXmlNode;
import com.ibm.team.scm.common.internal.process.ProcessConfigDeserializer;
import com.ibm.team.scm.common.internal.process.ProcessConfigSerializer;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.util.ArrayList;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PreventLinkToApprovedWorkItemAspectEditor extends OperationDetailsAspectEditor {

	/**
	 * Created in restoreState and read in createControl and saveState, so it is only valid after
	 * restoreState has run.
	 */
	private ComponentMatchBlockPart componentPicker;
	private TableViewer allowedApprovalStates;
	/**
	 * Shared by the content provider, label provider, dialog and serializer; never null once
	 * restoreState returns.
	 */
	PreventLinkToApprovedWorkItemConfig config;
	/**
	 * Owns the icon images made for table rows, so they live until dispose releases them together.
	 */
	private ResourceManager resourceMan = new LocalResourceManager(JFaceResources.getResources());

	private class AllowedApprovalStatesContentProvider implements IStructuredContentProvider {
		public void dispose() {
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			viewer.refresh();
		}
		/**
		 * Ignores the viewer input and reads the config field directly. Rows keep the order of
		 * WorkItemApprovals.getTypes(), dropping any type the config does not allow linking to.
		 */
		public Object[] getElements(Object inputElement) {
			ArrayList<IApprovalType> toReturn = new ArrayList<IApprovalType>();
			for (IApprovalType type : WorkItemApprovals.getTypes()) {
				if (config.allowsLinkToType(type)) {
					toReturn.add(type);
				}
			}
			return toReturn.toArray();
		}
	}

	private class AllowedApprovalStatesLabelProvider extends StyledCellLabelProvider {
		private final TextStyle STYLE_APPROVAL = new TextStyle();
		private final TextStyle STYLE_STATE = new TextStyle();
		/**
		 * Approval names keep the default style, while the state list is drawn in gray.
		 */
		AllowedApprovalStatesLabelProvider(Display display) {
			STYLE_STATE.foreground = new Color(display, 0xAA, 0xAA, 0xAA);
		}
		public void update(ViewerCell cell) {
			IApprovalType type = (IApprovalType)cell.getElement();
			// The resource manager caches the image per descriptor, so repeated updates reuse it
			// instead of creating new images.
			cell.setImage((Image)resourceMan.get(ImageDescriptor.createFromURL(type.getIconURL())));
			StyleRange[] style = {new StyleRange(STYLE_APPROVAL), new StyleRange(STYLE_STATE)};
			StringBuffer buf = new StringBuffer();
			buf.append(type.getDisplayName());

			// The first range covers the type name and the second covers everything after it. For
			// a name of length 6 with states A and B, the text is "Name (A, B)" of length 12:
			// range 0 is 0..6 and range 1 starts at 6 with length 12 - 6 = 6.
			style[0].start = 0;
			style[0].length = buf.length();
			style[1].start = buf.length();
			buf.append(" (");
			boolean needsComma = false;
			for (IApprovalState state : config.getApprovalsFor(type)) {
				if (needsComma) buf.append(", ");
				needsComma = true;
				buf.append(state.getDisplayName());
			}
			buf.append(")");
			style[1].length = buf.length() - style[0].length;
			cell.setText(buf.toString());
			cell.setStyleRanges(style);
		}
	}

	@Override
	public void restoreState(IMemento memento) {
		componentPicker = new ComponentMatchBlockPart(this);
		ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
		try {
			// A malformed memento is logged instead of thrown; config then keeps its previous
			// value, which is null on first use, and is replaced below.
			config = (PreventLinkToApprovedWorkItemConfig) deserializer.deserialize(new MementoFauxXmlNode(memento), PreventLinkToApprovedWorkItemConfig.class);
		} catch (ProcessConfigDeserializer.DeserializationException e) {
			StatusUtil.log("com.ibm.team.filesystem.rcp.ui.workitems", e);
		}
		if (config == null) {
			config = new PreventLinkToApprovedWorkItemConfig();
		}
	}

	@Override
	public boolean saveState(IMemento memento) {
		// The picker holds the user's component choice separately, so it must be pushed into the
		// config here or it would be lost on save.
		config.compMatcher = componentPicker.getResult();
		IFauxXmlNode node = new MementoFauxXmlNode(memento);
		ProcessConfigSerializer serializer = new ProcessConfigSerializer();
		try {
			serializer.serialize(node, config);
			return true;
		} catch (ProcessConfigSerializer.SerializationException e) {
			StatusUtil.log("com.ibm.team.filesystem.rcp.ui.workitems", e);
			// Returning false reports the failed save to the caller after the error is logged.
			return false;
		}
	}

	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory layoutFactory = GridLayoutFactory.fillDefaults();

		Composite matcherRoot = toolkit.createComposite(parent);
		// Relies on restoreState having set both componentPicker and config; otherwise this line
		// throws NullPointerException.
		componentPicker.createControl(config.compMatcher, matcherRoot, toolkit);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(matcherRoot);

		// Allowed Approvals title
		Label label = toolkit.createLabel(parent, Messages.PreventLinkToApprovedWorkItemAspectEditor_ALLOWED_STATE_TITLE);
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
		
		// Allowed Approval states
		Composite allowedRoot = toolkit.createComposite(parent);
		allowedApprovalStates = new TableViewer(allowedRoot);
		allowedApprovalStates.setContentProvider(new AllowedApprovalStatesContentProvider());
		allowedApprovalStates.setLabelProvider(new AllowedApprovalStatesLabelProvider(allowedRoot.getDisplay()));
		allowedApprovalStates.setInput(config);
		// Sizes the table to fit one row per known approval state; for example, an item height of
		// 18 with 4 states gives a minimum of 72 pixels.
		int height = allowedApprovalStates.getTable().getItemHeight() * WorkItemApprovals.getStates().size();
		allowedApprovalStates.getTable().setToolTipText(Messages.PreventLinkToApprovedWorkItemAspectEditor_EDITOR_EXPLANATION);

		GridDataFactory.fillDefaults().grab(true, false).grab(true, true).indent(30, 0).minSize(-1, height).applyTo(allowedApprovalStates.getControl());
		Button editButton = new Button(allowedRoot, SWT.PUSH);
		editButton.setText("E&dit...");
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				AllowedApprovalStateDialog dialog = new AllowedApprovalStateDialog(editButton.getShell(), new AllowedApprovalStateDialog.AllowedApprovalStatesInput(config));
				dialog.setBlockOnOpen(true);
				int open = dialog.open();
				if (open == Window.OK) {
					// Only an OK result changes the config, so cancelling leaves both the stored
					// links and the dirty flag untouched.
					config.allowedLink = dialog.getAllowedStates();
					setDirty();
					allowedApprovalStates.refresh();
				}
			}
		});
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(false, true).applyTo(editButton);

		GridDataFactory.fillDefaults().grab(true, false).applyTo(allowedRoot);
		
		layoutFactory.applyTo(parent);
		layoutFactory.numColumns(2).applyTo(allowedRoot);
		
		// The table is display only: it is kept out of tab order and cannot be selected, so the
		// Edit dialog is the only way to change it.
		SwtUtil.removeFromTabOrder(parent, allowedApprovalStates.getTable());
		SwtUtil.preventSelection(allowedApprovalStates.getTable());
	}

	@Override
	public void dispose() {
		resourceMan.dispose();
	}
}
