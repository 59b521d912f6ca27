/*
 * Declares the query model for Git commit descriptor items: a reference to a repository descriptor
 * plus string fields for the SHA-1 id, the comment, and the committer's and author's names and
 * emails. The single form carries a ROOT instance made with a null extent and field. The many form
 * adds only the many-item contract.
 */
package com.ibm.team.git.common.internal.model.query;

import com.ibm.team.git.common.internal.model.query.impl.GitCommitDescriptorQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseGitCommitDescriptorQueryModel extends BaseSimpleItemQueryModel {

    public interface GitCommitDescriptorQueryModel extends BaseGitCommitDescriptorQueryModel, ISingleItemQueryModel {
    	public static final BaseGitCommitDescriptorQueryModel.GitCommitDescriptorQueryModel ROOT = new GitCommitDescriptorQueryModelImpl(null, null);
    }

    public interface ManyGitCommitDescriptorQueryModel extends BaseGitCommitDescriptorQueryModel, IManyItemQueryModel {
    }

	public BaseGitRepositoryDescriptorQueryModel.GitRepositoryDescriptorQueryModel repository();
	public IStringField sha1Id();
	public IStringField comment();
	public IStringField committerName();
	public IStringField committerEmail();
	public IStringField authorName();
	public IStringField authorEmail();
}
