/*
 * Cell gadget for an accumulated-time column that lets the user choose which eras the column sums:
 * current, planned and, for traditional process projects, proposed. The constructor loads the
 * three boolean column parameters into the bit mask fEraMask. doFillCellContent creates the
 * toolbar and adds one toggle action per era once the project configuration arrives. Each toggle
 * updates the mask, re-checks which toggles may be used, and stores a cloned column description in
 * the plan mode.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.ProjectConfiguration;
import com.ibm.team.apt.web.ui.internal.parts.ProjectConfigurationUtil;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;

class AccumulatedTimeColumnGadget extends ColumnGadget {

	/**
	 * A toggle for one era that is identified by its flag; handle must run only after the toolbar
	 * exists.
	 */
	private static class EraAction extends AbstractAction {

		private final int fIdentifier;
		private final AccumulatedTimeColumnGadget fOuter;

		public EraAction(AccumulatedTimeColumnGadget outer, String label, boolean checked, int identifier) {
			fOuter = outer;
			fIdentifier = identifier;
			setName(label);
			setChecked(checked);
			setCanHandle(true);
		}

		@Override
		public String getId() {
			// The flag's decimal text is the action id; updateEnableState relies on it to find the
			// action again, for example "2" for planned.
			return String.valueOf(fIdentifier);
		}

		@Override
		public void handle() {
			boolean checked = !isChecked();
			setChecked(checked);
			fOuter.toogleEra(checked, fIdentifier);
			fOuter.updateEnableState();
			fOuter.updateConfigurationElement();
		}

		public int getStyle() {
			return 4;
		}

	}

	/**
	 * The bit flags combined in fEraMask and reused as action ids.
	 */
	private static final int LIVE = 0x0001;
	private static final int PLANNED = 0x0002;
	private static final int PROPOSED = 0x0004;

	private int fEraMask;
	private SimpleToolbarManager fToolbar;
	private final IColumnDescription fColunmDesciption;

	public AccumulatedTimeColumnGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
		fColunmDesciption = (IColumnDescription) fItem;
		// Without parameters, current defaults to on and the others to off, so the mask starts at
		// LIVE (1).
		toogleEra(getBooleanValue(fColunmDesciption, IPlanItem.ACCUMULATED_TIME.getId(), true), LIVE);
		toogleEra(getBooleanValue(fColunmDesciption, IPlanItem.PLANNED_TIME.getId(), false), PLANNED);
		toogleEra(getBooleanValue(fColunmDesciption, IPlanItem.PROPOSED_TIME.getId(), false), PROPOSED);
	}

	/**
	 * Reads a column parameter as a boolean and falls back to defaultValue when the parameter is
	 * absent.
	 */
	private static boolean getBooleanValue(IColumnDescription desc, String key, boolean defaultValue) {
		String value = desc.getParameter(key);
		return value == null ? defaultValue : value.toLowerCase() == String.valueOf(true);
	}

	@Override
	protected void doFillCellContent(HTMLElement container) {
		dojo.addClass(container, "com-ibm-team-apt-web-ui-internal-editor-config-AccumulatedTimeColumnGadget");
		super.doFillCellContent(container);
		fToolbar = new SimpleToolbarManager();
		HTMLElement eraContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("era-selection"), container);
		fToolbar.createToolbar(eraContainer);
		final AccumulatedTimeColumnGadget gadget = this;
		// Runs once the project configuration is available. Until then the toolbar is empty, and
		// the proposed toggle is added only for traditional process projects.
		final IFuture.IResultCallback<ProjectConfiguration> onProjectNature = new IFuture.IResultCallback<ProjectConfiguration>() {

			public void call(ProjectConfiguration result) {
				fToolbar.addAction(new EraAction(gadget, "Current", (fEraMask & LIVE) != 0, LIVE));
				fToolbar.addAction(new EraAction(gadget, "Planned", (fEraMask & PLANNED) != 0, PLANNED));
				if (result.getProcessNature().isTraditional()) {
					fToolbar.addAction(new EraAction(gadget, "Proposed", (fEraMask & PROPOSED) != 0, PROPOSED));
				}
				// Enablement is computed after all toggles exist, because it looks them up by id.
				updateEnableState();
			}
		};
		// The project area comes from the plan model and is used to fetch that project's
		// configuration.
		IProjectArea projectArea = (IProjectArea) fInput.planModel.getAttributeValue(IPlanItem.PROJECT_AREA);
		ProjectConfigurationUtil configurationUtil = ProjectConfigurationUtil.getInstance(UIItemHandle.itemHandleFor(projectArea));
		configurationUtil.withProjectConfiguration(Future.newInstance(onProjectNature, null, null));
	}

	/**
	 * Sets or clears a single bit. For example, mask 3 with PLANNED (2) cleared gives 1.
	 */
	private void toogleEra(boolean add, int flag) {
		if (add) {
			fEraMask |= flag;
		} else {
			fEraMask &= ~flag;
		}
	}

	/**
	 * Writes all three flags as "true"/"false" under the attribute ids and replaces the original
	 * description in the plan mode with a clone that carries them.
	 */
	private void updateConfigurationElement() {
		JSMap<String> params = new JSMap<String>();
		params.put(IPlanItem.ACCUMULATED_TIME.getId(), String.valueOf((fEraMask & LIVE) != 0));
		params.put(IPlanItem.PLANNED_TIME.getId(), String.valueOf((fEraMask & PLANNED) != 0));
		params.put(IPlanItem.PROPOSED_TIME.getId(), String.valueOf((fEraMask & PROPOSED) != 0));
		IColumnDescription newColumnDesc = fColunmDesciption.cloneWithParameters(params);
		fInput.planMode.replaceConfigurationElement(fColunmDesciption, newColumnDesc);
	}

	/**
	 * When exactly one era is checked, only its toggle is disabled, so the last era cannot be
	 * unchecked. For example, mask 1 disables action "1", while mask 3 or 0 re-enables every
	 * toggle.
	 */
	private void updateEnableState() {
		int disable = 0;
		switch (fEraMask) {
		case LIVE:
			disable = LIVE;
			break;
		case PLANNED:
			disable = PLANNED;
			break;
		case PROPOSED:
			disable = PROPOSED;
			break;
		}
		if (disable == 0) {
			IToolBarItem[] items = fToolbar.getItems();
			for (int i = 0; i < items.length; i++) {
				((AbstractAction) items[i]).setCanHandle(true);
			}
		} else {
			((AbstractAction) fToolbar.getAction(String.valueOf(disable))).setCanHandle(false);
		}
	}

}
