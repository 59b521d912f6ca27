/*
 * Holds the fixed identity and display data of one column in a view model, along with a size range
 * and weight that can change. Each size change raises a generation counter, so anyone comparing
 * generations can see that the sizing changed.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

public abstract class Column extends DojoObject implements IColumn {
	
	protected final ViewModel fViewModel;
	protected final IColumnList fContainer;

	private final String fPathId;
	private final String fId;
	private final String fLabel;
	private final String fIconUrl;
	private final boolean fCollapsible;
	

	private IColumn.Size fMinimalSize;
	private IColumn.Size fMaximalSize;
	private double fWeight;
	
	/**
	 * Starts at 1 and only rises, by one for each setSize call.
	 */
	private int fGeneration= 1;
	
	public Column(String id, String label, String iconUrl, boolean isCollapsible, IColumnList container, ViewModel viewModel) {
		fId= id;
		fLabel= label;
		fIconUrl= iconUrl;
		fCollapsible= isCollapsible;
		fContainer= container;
		fViewModel= viewModel;
		// The path identifier joins the container's identifier and this id: container "root/list"
		// and id "name" give "root/list/name", and with no container it is just the id.
		fPathId=  container != null ? container.getIdentifier()+"/"+id : id;
	}
	
	public String getId() {
		return fId;
	}
	
	public String getIdentifier() {
		return fPathId;
	}

	public Size getMinimalSize() {
		return fMinimalSize;
	}

	public Size getMaximalSize() {
		return fMaximalSize;
	}
	
	public double getWeight() {
		return fWeight;
	}

	public String getLabel() {
		return fLabel;
	}

	public String getIconUri() {
		return fIconUrl;
	}

	public boolean isCollapsible() {
		return fCollapsible;
	}
	
	public void setSize(Size minSize, Size maxSize, double weight, IViewModelUpdater updateAccessor) {
		// Rejects the call unless updateAccessor passes the view model's access check, before any
		// field changes.
		fViewModel.checkAccess(updateAccessor);
		fMinimalSize= minSize;
		fMaximalSize= maxSize;
		fWeight= weight;
		fGeneration++;
	}
	
	public int getGeneration() {
		return fGeneration;
	}
}
