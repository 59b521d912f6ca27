/*
 * Shared base for the folder and report descriptor query models. It exposes the owning
 * contributor, a process area, a boolean shared field and a project area, on top of the
 * simple-item fields. Each navigation returns a single-valued model of the linked item, so
 * conditions can reach that item's own fields. ROOT is a shared single instance built with two
 * null arguments.
 */
package com.ibm.team.reports.common.internal.query;

import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.reports.common.internal.query.impl.SharableDescriptorQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseSharableDescriptorQueryModel extends BaseSimpleItemQueryModel {
	public interface ManySharableDescriptorQueryModel extends BaseSharableDescriptorQueryModel, IManyItemQueryModel {
	}
	
	public interface SharableDescriptorQueryModel extends BaseSharableDescriptorQueryModel, ISingleItemQueryModel {
		static public final SharableDescriptorQueryModel ROOT = new SharableDescriptorQueryModelImpl(null, null);
	}
	
	BaseContributorQueryModel.ContributorQueryModel owner();
	BaseProcessAreaQueryModel.ProcessAreaQueryModel processArea();
	/**
	 * A boolean field, so conditions can select shared or unshared descriptors.
	 */
	IBooleanField shared();
	BaseProjectAreaQueryModel.ProjectAreaQueryModel projectArea();
}
