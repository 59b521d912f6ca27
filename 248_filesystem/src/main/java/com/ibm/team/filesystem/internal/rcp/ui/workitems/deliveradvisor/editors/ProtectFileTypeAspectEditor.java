/*
 * Edits a file-type protection advisor configuration held in one shared config object.
 * restoreState reads the config from a memento, and creates a new default config if reading fails
 * or gives nothing. createControl then builds three parts: a component matcher, a radio pair for
 * allow-or-deny mode and a table of path match rules. The table is bound directly to the config's
 * pathMatchers list, and the button handlers change that config in place and call setDirty.
 * saveState copies the component picker's result into the config and serializes it back.
 * restoreState must run before createControl, because it creates both componentPicker and config.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.editors;

import com.ibm.team.filesystem.common.internal.process.config.ProtectFileTypeAdvisorConfig;
import com.ibm.team.filesystem.common.internal.process.config.ProtectFileTypeAdvisorConfig.Mode;
import com.ibm.team.filesystem.common.internal.process.config.ProtectFileTypeAdvisorConfig.VersionableMatchRule;
import com.ibm.team.filesystem.ide.ui.process.ComponentMatchBlockPart;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.process.IFauxXmlNode;
import com.ibm.team.scm.common.internal.process.MementoFauxXmlNode;
import com.ibm.team.scm.common.internal.process.ProcessConfigDeserializer;
import com.ibm.team.scm.common.internal.process.ProcessConfigSerializer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class ProtectFileTypeAspectEditor extends OperationDetailsAspectEditor {

	/**
	 * Created in restoreState; its current choice reaches the config only when saveState copies
	 * its result.
	 */
	private ComponentMatchBlockPart componentPicker;
	/**
	 * Its input is config.pathMatchers itself, so add, edit and remove change that list and then
	 * only need refresh to redraw.
	 */
	private TableViewer ruleList;
	/**
	 * Not null once restoreState has run, even when deserialization fails.
	 */
	private ProtectFileTypeAdvisorConfig config;

	public void restoreState(IMemento memento) {
		componentPicker = new ComponentMatchBlockPart(this);
		ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
		try {
			// The memento is wrapped as a faux XML node so the generic deserializer can fill a
			// ProtectFileTypeAdvisorConfig from it.
			config = (ProtectFileTypeAdvisorConfig) deserializer.deserialize(new MementoFauxXmlNode(memento), ProtectFileTypeAdvisorConfig.class);
		} catch (ProcessConfigDeserializer.DeserializationException e) {
			StatusUtil.log("com.ibm.team.filesystem.rcp.ui.workitems", e);
		}
		// Covers both a logged failure and a deserializer that returns null, so later code can use
		// config without null checks.
		if (config == null) {
			config = new ProtectFileTypeAdvisorConfig();
		}
	}

	public boolean saveState(IMemento memento) {
		// Without this copy, saving would keep the matcher that was loaded rather than the one the
		// user picked.
		config.compMatcher = componentPicker.getResult();
		IFauxXmlNode node = new MementoFauxXmlNode(memento);
		ProcessConfigSerializer serializer = new ProcessConfigSerializer();
		try {
			serializer.serialize(node, config);
			return true;
		} catch (ProcessConfigSerializer.SerializationException e) {
			StatusUtil.log("com.ibm.team.filesystem.rcp.ui.workitems", e);
			// The error is logged, and false is returned so the caller learns the state was not
			// saved.
			return false;
		}
	}

	public void createControl(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory layoutFactory = GridLayoutFactory.fillDefaults();
		Composite matcherRoot = toolkit.createComposite(parent);
		// The picker starts from the loaded matcher and owns its widgets inside matcherRoot.
		componentPicker.createControl(config.compMatcher, matcherRoot, toolkit);
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(matcherRoot);

		Composite ruleParent = toolkit.createComposite(parent);
		Label heading = toolkit.createLabel(ruleParent, Messages.ProtectFileTypeAspectEditor_RULE_HEADING);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(heading);
		heading.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		Composite behaviourParent = toolkit.createComposite(ruleParent);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(behaviourParent);
		toolkit.createLabel(behaviourParent, Messages.ProtectFileTypeAspectEditor_ADVISOR_MODE);
		final Button allow = toolkit.createButton(behaviourParent, Messages.ProtectFileTypeAspectEditor_ADVISOR_MODE_ALLOWED, SWT.RADIO);
		allow.setToolTipText(Messages.ProtectFileTypeAspectEditor_ADVISOR_MODE_ALLOWED_DESC);
		allow.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				config.mode = Mode.ALLOW_MATCHES;
				setDirty();
			}
		});
		final Button prevent = toolkit.createButton(behaviourParent, Messages.ProtectFileTypeAspectEditor_ADVISOR_MODE_PREVENTED, SWT.RADIO);
		prevent.setToolTipText(Messages.ProtectFileTypeAspectEditor_ADVISOR_MODE_PREVENTED_DESC);
		prevent.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				config.mode = Mode.DENY_MATCHES;
				setDirty();
			}
		});
		// Any mode other than ALLOW_MATCHES, including null, shows the prevent button as selected.
		if (config.mode == Mode.ALLOW_MATCHES) {
			allow.setSelection(true);
		} else {
			prevent.setSelection(true);
		}
		// copy() leaves the shared factory unchanged, so applying it to parent later still uses
		// its default single column.
		layoutFactory.copy().numColumns(3).applyTo(behaviourParent);
		
		ruleList = new TableViewer(ruleParent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		ruleList.setContentProvider(new ArrayContentProvider());
		ruleList.setLabelProvider(new VersionableMatchRuleLabelProvider(ruleParent.getDisplay()));
		ruleList.setInput(config.pathMatchers);
		// Sizes the table to two rows. For example, an item height of 18 gives 36, and computeTrim
		// then adds border and scrollbar space to reach the height hint.
		int h = ruleList.getTable().getItemHeight() * 2;
		h = ruleList.getTable().computeTrim(0, 0, 500, h).height;
		// Spans two of ruleParent's three columns; the button column takes the third.
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).hint(200, h).applyTo(ruleList.getTable());
		
		Composite buttonComposite = toolkit.createComposite(ruleParent);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).grab(false, true).applyTo(buttonComposite);
		GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(buttonComposite);
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(ruleParent);
		layoutFactory.copy().numColumns(3).applyTo(ruleParent);
		layoutFactory.applyTo(parent);

		Button addRuleButton = toolkit.createButton(buttonComposite, Messages.ProtectFileTypeAspectEditor_ADD_RULE_BUTTON_TEXT, SWT.FLAT);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(addRuleButton);
		addRuleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addRule(e.widget.getDisplay().getActiveShell());
			}
		});

		final Button editRuleButton = toolkit.createButton(buttonComposite, Messages.ProtectFileTypeAspectEditor_EDIT_RULE_BUTTON_TEXT, SWT.FLAT);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(editRuleButton);
		editRuleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection sel = (StructuredSelection) ruleList.getSelection();
				// Editing acts on exactly one rule; any other selection makes the click do
				// nothing.
				if (sel.size() != 1) {
					return;
				}
				VersionableMatchRule rule = (VersionableMatchRule) sel.getFirstElement();
				modifyRule(e.widget.getDisplay().getActiveShell(), rule);
			}
		});

		final Button removeRuleButton = toolkit.createButton(buttonComposite, Messages.ProtectFileTypeAspectEditor_REMOVE_RULE_BUTTON_TEXT, SWT.FLAT);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(removeRuleButton);
		removeRuleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection sel = (StructuredSelection) ruleList.getSelection();
				setDirty();
				// Removes each selected rule from the config list by equality. refresh then drops
				// the rows, because the viewer reads that same list.
				for (Object rule : sel.toArray()) {
					config.pathMatchers.remove(rule);
				}
				ruleList.refresh();

			}
		});
		// Starts disabled; the selection listener below enables it once at least one rule is
		// selected.
		removeRuleButton.setEnabled(false);

		ruleList.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection sel = (StructuredSelection) event.getSelection();
				// Edit needs exactly one selected rule, while remove accepts one or more.
				editRuleButton.setEnabled(sel.size() == 1);
				removeRuleButton.setEnabled(!sel.isEmpty());
			}
		});
		// Starts with no rule selected, so the buttons begin in their no-selection state.
		ruleList.setSelection(null);
	}

	protected void modifyRule(Shell shell, VersionableMatchRule rule) {
		// The dialog edits a copy, so Cancel leaves the listed rule untouched. On OK, setValues
		// copies the result into the original object, which keeps its place in pathMatchers.
		PathMatcherEditDialog dialog = new PathMatcherEditDialog(shell, new VersionableMatchRule(rule));
		dialog.setBlockOnOpen(true);
		final int returnValue = dialog.open();
		if (returnValue == Window.OK) {
			setDirty();
			rule.setValues(dialog.getRule());
			ruleList.refresh();
		}
	}

	protected void addRule(Shell shell) {
		// A blank rule is offered, and it is added to the list only if the dialog returns OK.
		PathMatcherEditDialog dialog = new PathMatcherEditDialog(shell, new VersionableMatchRule());
		dialog.setBlockOnOpen(true);
		final int returnValue = dialog.open();
		if (returnValue == Window.OK) {
			setDirty();
			config.pathMatchers.add(dialog.getRule());
			ruleList.refresh();
		}
	}

	public void dispose() {
		// Nothing to do
	}

}
