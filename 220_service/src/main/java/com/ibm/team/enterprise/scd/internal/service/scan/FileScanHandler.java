/*
 * Records the outcome of processing one file item: which of deleted, scanned or skipped was
 * reported, the item, and the model if one was scanned. Callbacks for objects that are not
 * IFileItem are ignored. Callbacks only set flags, so reset must run between items.
 */
package com.ibm.team.enterprise.scd.internal.service.scan;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.filesystem.common.IFileItem;

public class FileScanHandler implements IScanHandler {
    protected boolean isDeleted;
    protected boolean isScanned;
    protected boolean isSkipped;
    protected IFileItem fileItem;
    protected Model model;

    protected ScanContext scanContext;
    protected ScanProperties scanProperties;
    
    @Override
    public void init(ScanContext scanContext, ScanProperties scanProperties) {
    	this.scanContext = scanContext;
    	this.scanProperties = scanProperties;
    }
    
	@Override
	public void itemDeleted(Object item) {
		if (item instanceof IFileItem) {
			fileItem = (IFileItem) item;
			isDeleted = true;
			model = null;
		}
	}

	@Override
	public void itemScanned(Object item, Model model) {
		if (item instanceof IFileItem) {
			fileItem = (IFileItem) item;
			this.model = model;
			isScanned = true;
		}
	}

	@Override
	public void itemSkipped(Object item) {
		if (item instanceof IFileItem) {
			fileItem = (IFileItem) item;
			isSkipped = true;
			model = null;
		}
	}

    public boolean isDeleted() {
        return isDeleted;
    }
    
    public boolean isScanned() {
        return isScanned;
    }

    public boolean isSkipped() {
        return isSkipped;
    }

    public IFileItem getFileItem() {
        return fileItem;
    }

    public Model getModel() {
        return model;
    }

    /**
     * Clears all outcome state and closes any held model, so the handler owns a model from
     * itemScanned until reset.
     */
    public void reset() {
        isDeleted = false;
        isSkipped = false;
        isScanned = false;
        fileItem = null;
        if (model != null)
            model.close();
        model = null;
    }
}
