package com.ibm.team.repository.service.internal.permission.read.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;

public interface IContentReadPermissionChecker {
    void setRepositoryDataMediator(IRepositoryDataMediator repositoryDataMediator);

    void assertPermission(StoredContent storedContent) throws TeamRepositoryException;
}
