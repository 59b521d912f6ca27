/*
 * Query model for storage nodes. It exposes type, key and subKey as string fields that conditions
 * can compare, matching the three string attributes of StorageNodeImpl. Many and single variants
 * combine it with the framework's item interfaces, and ROOT is a shared single instance built with
 * null arguments.
 */
package com.ibm.team.reports.common.internal.query;

import com.ibm.team.reports.common.internal.query.impl.StorageNodeQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseStorageNodeQueryModel extends BaseSimpleItemQueryModel {
	public interface ManyStorageNodeQueryModel extends BaseStorageNodeQueryModel, IManyItemQueryModel {
	}
	
	public interface StorageNodeQueryModel extends BaseStorageNodeQueryModel, ISingleItemQueryModel {
		static public final StorageNodeQueryModel ROOT = new StorageNodeQueryModelImpl(null, null);
	}
	
	IStringField type();
	IStringField key();
	IStringField subKey();
}
