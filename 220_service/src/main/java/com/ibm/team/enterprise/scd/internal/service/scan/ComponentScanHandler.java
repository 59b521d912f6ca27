/*
 * Collects the outcome of a component scan: scanned, skipped and deleted file items in separate
 * lists, plus the component itself when one is reported. Outside preview mode each scanned file's
 * model is also kept and written into the component's stored metadata through the stream helper.
 * init must run before a file is reported scanned, since the fallback component lookup and the
 * metadata write read the stored context and properties.
 */
package com.ibm.team.enterprise.scd.internal.service.scan;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.enterprise.scd.internal.service.resource.ComponentHelper;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ComponentScanHandler implements IScanHandler {
	private static Log log = LogFactory.getLog(ComponentScanHandler.class);
	
	private IComponent component;
	
	private List<IFileItem> deletedFileItems;
	
	private List<IFileItem> skippedFileItems;
	
	private List<IFileItem> scannedFileItems;
	
	private boolean isPreview;
	
	private List<Model> scannedModels;
	
	private ScanContext scanContext;
	
	private ScanProperties scanProperties;
	
	public ComponentScanHandler(boolean isPreview) {
		this.deletedFileItems = new ArrayList<IFileItem>();
		this.skippedFileItems = new ArrayList<IFileItem>();
		this.scannedFileItems = new ArrayList<IFileItem>();
		this.isPreview = isPreview;
		if (isPreview) {
			// An immutable empty list in preview mode; itemScanned never adds to it then, because
			// the add is guarded by isPreview.
			scannedModels = Collections.emptyList();
		} else {
			scannedModels = new ArrayList<Model>();
		}
	}

	public void init(ScanContext scanContext, ScanProperties scanProperties) {
		this.scanContext = scanContext;
		this.scanProperties = scanProperties;
	}

	public void itemDeleted(Object object) {
		// Deleted, scanned and skipped notices for a component all set the same field, so the last
		// one reported wins.
		if (object instanceof IComponent) {
			component = (IComponent)object;
		}
		else if (object instanceof IFileItem) {
			deletedFileItems.add((IFileItem)object);
		}
	}
	
	public void itemScanned(Object object, Model fileModel) {
		if (object instanceof IComponent) {
			component = (IComponent)object;
		}
		else if (object instanceof IFileItem) {
			scannedFileItems.add((IFileItem)object);
			if (!isPreview) {
				scannedModels.add(fileModel);
				
				// Falls back to the component that the component scan places in the properties
				// when no component has been reported yet.
				if (component == null) {
					component = (IComponent) scanProperties.get("IScanProperty.Component");
				}
				
				if (component != null) {
					try {
						ComponentHelper componentHelper = scanContext.getStreamHelper().openComponent(component.getItemId().getUuidValue());
						componentHelper.putFileMetadata(((IFileItem)object).getItemId().getUuidValue(), fileModel);
					} catch (TeamRepositoryException e) {
						log.error(e.getMessage(), e);
					}
				}
			}
		}
	}

	public void itemSkipped(Object object) {
		if (object instanceof IComponent) {
			component = (IComponent)object;
		}
		else if (object instanceof IFileItem) {
			skippedFileItems.add((IFileItem)object);
		}
	}

	public IComponent getComponent() {
		return component;
	}

	public List<IFileItem> getDeletedFileItems() {
		return deletedFileItems;
	}

	public List<IFileItem> getSkippedFileItems() {
		return skippedFileItems;
	}

	public List<IFileItem> getScannedFileItems() {
		return scannedFileItems;
	}

	public List<Model> getScannedModels() {
		return scannedModels;
	}
}
