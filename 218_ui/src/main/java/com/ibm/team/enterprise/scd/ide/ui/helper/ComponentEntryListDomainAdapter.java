/*
 * Renders a ComponentEntryList as an HTML preview, with the list's label as a section title and a
 * one-column table of its component names sorted alphabetically. generateContentAsHTML builds an
 * anonymous HTMLGenerator and asks it to write into the caller's head map and body buffer. Its
 * generateHead adds a shared style entry, and its createControl builds the body. Inputs of any
 * other type produce no content, an empty title and no domain object.
 */
package com.ibm.team.enterprise.scd.ide.ui.helper;

import com.ibm.team.enterprise.scd.common.model.IComponentEntry;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ComponentEntryListDomainAdapter extends DomainAdapter {
	
	/**
	 * Key under which the stylesheet is stored in the head map. generateHead returns early when
	 * the key is already present, so the style is added once per head map.
	 */
	private static final String SCD_CSS = "scdcss"; //$NON-NLS-1$

	public ComponentEntryListDomainAdapter() {
		super();
	}
	
	@SuppressWarnings("unchecked")
	public void generateContentAsHTML(HashMap head, final StringBuffer body, Object input, IDomainAdapter.Info info) {
		if (!(input instanceof ComponentEntryList)) {
			return;
		}
		
		final ComponentEntryList componentInfos = (ComponentEntryList)input;
		HTMLGenerator html = new HTMLGenerator() {
			protected void createControl(Composite contentContainer) {
				if (componentInfos.getComponents().size() > -1) {
					Label componentInfoLabel = new Label(this, componentInfos.getLabel());
					Section section = new Section(this, contentContainer, componentInfoLabel);
					Table tableLayout = new Table(this, section, 1);
					tableLayout.setCSSClass("layout");
					
					// Names are resolved first and then sorted as plain strings, so the rows
					// follow case-sensitive String order rather than the order of the entry list.
					List<String> componentNames = new ArrayList<String>();
					for (IComponentEntry componentEntry : componentInfos.getComponents()) {
						componentNames.add(componentInfos.resolveName(componentEntry));
					}
					
					Collections.sort(componentNames);
					
					for (String componentName : componentNames) {
						new Label(this, tableLayout, componentName);
					}
				}
			}

			protected void generateHead(HashMap headDefinitions) {
				if (headDefinitions.containsKey(SCD_CSS))
					return;

				StringBuilder css = new StringBuilder();
				css.append("<style type=\"text/css\">"); //$NON-NLS-1$
				css.append("table.layout");//$NON-NLS-1$
				css.append(" { empty-cells:hide; margin-left: -1px; ").append(MarkupUtil.getDefaultFont()).append(" }\n");//$NON-NLS-1$ //$NON-NLS-2$
				css.append("</style>");//$NON-NLS-1$

				headDefinitions.put(SCD_CSS, css.toString());
			}
		};

		if (html != null)
			html.generate(head, body, info);
	}

	public String generateJobInfo(Object input, IDomainAdapter.Info info) {
		return Messages.ScanResultDomainAdapter_PENDING;
	}

	public String generateTitle(Object input) {
		if (input instanceof ComponentEntryList) {
			ComponentEntryList componentInfos = (ComponentEntryList)input;
			return componentInfos.getLabel();
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Only ComponentEntryList objects pass through unchanged; any other object maps to null.
	 */
	protected Object convertToDomainObject(Object object) {
		if (object instanceof ComponentEntryList) {
			return object;
		}
		return null;
	}
}
