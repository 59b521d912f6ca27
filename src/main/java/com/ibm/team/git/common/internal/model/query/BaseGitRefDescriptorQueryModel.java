/*
 * Declares the query model for Git ref descriptors, a helper type rather than an item, so neither
 * variant declares a ROOT. It offers ref name, id and description strings, a team area owner, and
 * a repository descriptor reference, which lets a query go from a ref to its repository.
 */
package com.ibm.team.git.common.internal.model.query;

import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseGitRefDescriptorQueryModel extends BaseHelperQueryModel {

    public interface GitRefDescriptorQueryModel extends BaseGitRefDescriptorQueryModel, ISingleQueryModel {
    }

    public interface ManyGitRefDescriptorQueryModel extends BaseGitRefDescriptorQueryModel, IManyQueryModel {
    }

	public IStringField refName();
	public IStringField refId();
	public IStringField description();
	public BaseTeamAreaQueryModel.TeamAreaQueryModel owner();
	public BaseGitRepositoryDescriptorQueryModel.GitRepositoryDescriptorQueryModel repository();
}
