package com.ibm.team.reports.common.query;

import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.reports.common.internal.query.impl.SharableDescriptorQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Shared base for folder and report descriptor models. It exposes owner, shared state and both
 * process-area and project-area links. These are distinct references, so filtering on one does not
 * constrain the other. ISharableDescriptorQueryModel.ROOT lets a query span both descriptor kinds.
 */
public interface IBaseSharableDescriptorQueryModel extends BaseSimpleItemQueryModel {

	/**
	 * Get the owner.
	 * 
	 * @return the owner
	 */
	public BaseContributorQueryModel.ContributorQueryModel owner();

	/**
	 * Get the parent process area.
	 * 
	 * @return the parent process area
	 */
	public BaseProcessAreaQueryModel.ProcessAreaQueryModel processArea();

	/**
	 * Is the descriptor shared.
	 * 
	 * @return if it is shared
	 */
	public IBooleanField shared();

	/**
	 * Get the parent project area.
	 * 
	 * @return the parent project area
	 */
	public BaseProjectAreaQueryModel.ProjectAreaQueryModel projectArea();

	/**
	 * Root query model builder.
	 */
	public interface ISharableDescriptorQueryModel extends IBaseSharableDescriptorQueryModel, ISingleItemQueryModel {

		/**
		 * root sharable descriptor builder
		 */
		public final static ISharableDescriptorQueryModel ROOT = new SharableDescriptorQueryModelImpl(null, null);

	}

	/**
	 * Many interface.
	 */
	public interface IManySharableDescriptorQueryModel extends IBaseSharableDescriptorQueryModel, IManyItemQueryModel {

	}


}
