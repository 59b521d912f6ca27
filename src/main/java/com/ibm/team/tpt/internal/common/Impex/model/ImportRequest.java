package com.ibm.team.tpt.internal.common.Impex.model;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.tpt.internal.common.Impex.IImportRequest;

public interface ImportRequest extends SimpleItem, ImportRequestHandle, IImportRequest {

	public String getImportRequestID();

	public void setImportRequestID(String value);

	public void unsetImportRequestID();

	public boolean isSetImportRequestID();

	public IContent getContent();

	public void setContent(IContent value);

	public void unsetContent();

	public boolean isSetContent();
}
