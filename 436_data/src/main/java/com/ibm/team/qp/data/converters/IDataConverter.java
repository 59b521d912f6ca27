package com.ibm.team.qp.data.converters;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.providers.WorkItemData;
import com.ibm.team.qp.transport.IQPContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.emf.ecore.EObject;

/**
 * Converter for domain-specific data, e.g. results of Team APIs calls, to EMF
 * {@link EObject}.
 */
public interface IDataConverter {
	
    /**
     * Chainable parameter holder: each setter returns this. The columns array is passed through
     * Arrays.asList by DataConverter, so leaving it unset makes conversion fail.
     */
    public static class WorkItemConverterParams {
		private String[] fColumns;
		private IProjectAreaHandle fProjectArea;

		public WorkItemConverterParams columns(String[] columns) {
			fColumns = columns;
			return this;
		}
		public WorkItemConverterParams projectArea(IProjectAreaHandle projectArea) {
			fProjectArea = projectArea;
			return this;
		}
		
		public String[] getColumns() {
			return fColumns;
		}
		public IProjectAreaHandle getProjectArea() {
			return fProjectArea;
		}
	}

	/**
	 * Converts given data to the corresponding EMF Model (through
	 * EObject's).
	 * 
	 * Data converted to EMF model might be wrapped in other model entity. In that case
	 * this object will also be returned.
	 * 
	 * @param data {@link PagedData} with a list of {@link WorkItemData}
	 * @return Whatever got produced as a result of conversion.
	 * @throws TeamRepositoryException 
	 */
	public EObject convertTreeDataDataToEObject(PagedData<WorkItemData> data, WorkItemConverterParams params, IQPContext context) throws TeamRepositoryException;
	
}
