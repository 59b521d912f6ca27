/*
 * Handles a single file scan and records whether the newly scanned model differs in structure from
 * the source code data already stored for that file in the given workspace and component.
 */
package com.ibm.team.enterprise.scd.internal.service.scan;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.enterprise.scd.internal.service.IInternalScdService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DetermineStructuredChangeScanHandler extends FileScanHandler implements IScanHandler {
	private static Log log = LogFactory.getLog(DetermineStructuredChangeScanHandler.class);
	
	private boolean isStructuredChanged;
	
	private IInternalScdService internalScdService;
	
	private IWorkspace workspace;
	
	private IComponent component;
	
	public DetermineStructuredChangeScanHandler(IWorkspace workspace, IComponent component, IInternalScdService internalScdService) {
		this.workspace = workspace;
		this.component = component;
		this.internalScdService = internalScdService;
	}
	
	public void itemScanned(Object object, Model fileModel) {
		super.itemScanned(object, fileModel);
		
		try {
			// Runs after the parent handling. A missing stored model counts as changed; otherwise
			// Jena's isomorphism check compares the two graphs, so the same statements under
			// different blank node labels still count as unchanged.
			Model model = internalScdService.getSourceCodeData(workspace, component, fileItem);
			isStructuredChanged = model == null || !model.isIsomorphicWith(fileModel);
		} catch (TeamRepositoryException e) {
			log.error(e.getMessage(), e);
			// A failed lookup is treated as a change.
			isStructuredChanged = true;
		}
	}

	public boolean isStructuredChanged() {
		return isStructuredChanged;
	}
	
	public void reset() {
		super.reset();
		isStructuredChanged = false;
	}
}
