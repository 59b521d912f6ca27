/*
 * Query model for folder descriptors, inheriting the sharable-descriptor fields. parent() moves to
 * a single folder descriptor model, so a condition can name a folder through its parent. Many and
 * single variants and a ROOT instance follow the same pattern.
 */
package com.ibm.team.reports.common.internal.query;

import com.ibm.team.reports.common.internal.query.impl.FolderDescriptorQueryModelImpl;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseFolderDescriptorQueryModel extends BaseSharableDescriptorQueryModel {
	public interface ManyFolderDescriptorQueryModel extends BaseFolderDescriptorQueryModel, IManyItemQueryModel {
	}
	
	public interface FolderDescriptorQueryModel extends BaseFolderDescriptorQueryModel, ISingleItemQueryModel {
		static public final FolderDescriptorQueryModel ROOT = new FolderDescriptorQueryModelImpl(null, null);
	}
	
	FolderDescriptorQueryModel parent();
}
