/*
 * Declares the query model for Git repository descriptor items: name, url and key strings, a
 * process area owner, configuration content, and an ownerPresent flag. refDescriptors is typed as
 * the many form of the ref descriptor model, so it stands for a collection of refs, and each ref
 * model points back to this type through repository(). The single form supplies a ROOT built with
 * a null extent and field.
 */
package com.ibm.team.git.common.internal.model.query;

import com.ibm.team.git.common.internal.model.query.impl.GitRepositoryDescriptorQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;
import com.ibm.team.repository.common.model.query.BaseContentQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseGitRepositoryDescriptorQueryModel extends BaseSimpleItemQueryModel {

    public interface GitRepositoryDescriptorQueryModel extends BaseGitRepositoryDescriptorQueryModel, ISingleItemQueryModel {
    	public static final BaseGitRepositoryDescriptorQueryModel.GitRepositoryDescriptorQueryModel ROOT = new GitRepositoryDescriptorQueryModelImpl(null, null);
    }

    public interface ManyGitRepositoryDescriptorQueryModel extends BaseGitRepositoryDescriptorQueryModel, IManyItemQueryModel {
    }

	public IStringField name();
	public IStringField url();
	public IStringField key();
	public BaseProcessAreaQueryModel.ProcessAreaQueryModel owner();
	public BaseGitRefDescriptorQueryModel.ManyGitRefDescriptorQueryModel refDescriptors();
	public BaseContentQueryModel.ContentQueryModel configurationData();
	public IBooleanField ownerPresent();
}
