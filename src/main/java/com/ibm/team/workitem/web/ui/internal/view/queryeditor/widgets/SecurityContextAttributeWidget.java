/*
 * Query-editor list widget for security-context attributes. Its add action opens a security
 * context selection dialog scoped to the current project area. A confirmed choice becomes one list
 * entry, with the context id as its id and the context name as its label. That entry is added
 * through the inherited _addValues without being selected.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor.widgets;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.client.dtos.AccessContextDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.ui.internal.view.editor.SecurityContextSelectionDialog;

public class SecurityContextAttributeWidget extends AbstractListAttributeWidget implements _Templated {

	public static class SecurityContextAttributeWidgetParams extends AbstractListAttributeWidget.AbstractListAttributeWidgetParams {
	}

	public SecurityContextAttributeWidget(SecurityContextAttributeWidgetParams params) {
		super(params);
	}

	@Override
	protected void _openAddDialog() {
		SecurityContextSelectionDialog.SecurityContextSelectionDialogParams params = new SecurityContextSelectionDialog.SecurityContextSelectionDialogParams();
		params.currentAccessContext = null;
		params.projectAreaItemId = this._getProjectAreaItemId();
		params.workItemItemId = null;
		params.onCloseCallback = new SecurityContextSelectionDialog.IOnCloseCallback() {
			public void invoke(AccessContextDTO result) {
				// A null result means the dialog closed without a choice, so nothing is added.
				if (result != null) {
					JSArray<UIItemDTO> entries = JSArray.create();

					UIItemDTO item = new UIItemDTO();
					item.id = result.contextId;
					item.label = result.name;
					entries.push(item);

					SecurityContextAttributeWidget.this._addValues(entries.toArray(), false);
				}
			}
		};

		new SecurityContextSelectionDialog(params);
	}
}
