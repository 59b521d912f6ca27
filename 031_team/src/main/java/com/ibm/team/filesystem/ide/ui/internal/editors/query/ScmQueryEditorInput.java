/*
 * Editor input for a query editor, opened either for a new query through the no-argument
 * constructor, which sets creation mode, or for an existing query given as a QueryItemWrapper. For
 * a new query it carries defaults the editor can use: repository, owner, read scope, parent
 * folder, a root-folder flag and a folder owner. The repository, owner and read scope setters
 * return this so calls can be chained. equals and hashCode make two inputs for the same existing
 * query compare equal, while an input in creation mode equals only itself.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query;

import com.ibm.team.containers.common.IItemContainer;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.dto.IReadScope;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public abstract class ScmQueryEditorInput implements IEditorInput {

    private QueryItemWrapper fQueryItemWrapper;
    private ITeamRepository  fDefaultRepository;
    private AbstractWrapper  fDefaultOwner;
    private IReadScope       fDefaultReadScope;
    private IItemContainer parentFolder;
    private boolean addToRootFolder = false;
    private IAuditable folderOwner;
    
    private boolean fIsCreation = false;

    public ScmQueryEditorInput() {
        fIsCreation = true;
    }
    
    public ScmQueryEditorInput(QueryItemWrapper queryWrapper) {
        // A null wrapper is rejected here with an exception instead of failing later when the
        // wrapper is read.
        Assert.isLegal(queryWrapper != null);
        // Builds a fresh wrapper from the caller's repository and query item and turns folder
        // actions off on that copy, so the caller's wrapper keeps its own setting.
        QueryItemWrapper newWrapper = QueryItemWrapper.newWrapper(queryWrapper.getRepository(), queryWrapper.getQueryItem());
        newWrapper.setAllowFolderActions(false);
        fQueryItemWrapper = newWrapper;
        fIsCreation = false;
    }
    
    public ITeamRepository getRepository() {
        // Uses the wrapper's repository when one is set; otherwise falls back to the default
        // repository, which is null unless setDefaultRepository was called.
        return (fQueryItemWrapper != null) ? fQueryItemWrapper.getRepository() : fDefaultRepository;
    }
    
    public IQueryItem getQueryItem() {
        // Null for a new query that has no wrapper yet.
        return (fQueryItemWrapper != null) ? fQueryItemWrapper.getQueryItem() : null;
    }
    
    public QueryItemWrapper getQueryItemWrapper() {
        return fQueryItemWrapper;
    }
    
    public ScmQueryEditorInput setQueryItemWrapper(QueryItemWrapper queryWrapper) {
        // Copies into a new wrapper with folder actions off, as the constructor does; fIsCreation
        // keeps its current value.
        QueryItemWrapper newWrapper = QueryItemWrapper.newWrapper(queryWrapper.getRepository(), queryWrapper.getQueryItem());
        newWrapper.setAllowFolderActions(false);
        fQueryItemWrapper = newWrapper;
        return this;
    }
    
    public ScmQueryEditorInput setDefaultRepository(ITeamRepository repo) {
        fDefaultRepository = repo;
        return this;
    }
    
    public AbstractWrapper getOwner() {
        return fDefaultOwner;
    }
    
    public ScmQueryEditorInput setOwner(AbstractWrapper owner) {
        fDefaultOwner = owner;
        return this;
    }
    
    public IReadScope getReadScope() {
        return fDefaultReadScope;
    }
    
    public final ScmQueryEditorInput setReadScope(IReadScope readScope) {
       fDefaultReadScope = readScope;
       return this;
    }
    
    public IItemContainer getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(IItemContainer parentFolder) {
		this.parentFolder = parentFolder;
	}
	
    public boolean shouldAddToRootFolder() {
		return addToRootFolder;
	}

	public void setAddToRootFolder(boolean shouldAddToRootFolder) {
		this.addToRootFolder = shouldAddToRootFolder;
	}

	public IAuditable getFolderOwner() {
		return folderOwner;
	}

	public void setFolderOwner(IAuditable folderOwner) {
		this.folderOwner = folderOwner;
	}
    
    /**
     * True if this is a query being created.
     * 
     * @return True if the query is being created.
     */
    public boolean isCreation() {
        return fIsCreation;
    }

    /**
     * Reports existence unconditionally, including for a query still being created.
     */
    public boolean exists() {
        // The query always exists
        return true;
    }

    public IPersistableElement getPersistable() {
        // Returning null means the workbench does not store this input, so a query editor is not
        // restored after a restart.
        return null;
    }

    public Object getAdapter(Class adapter) {
        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fQueryItemWrapper == null) ? 0 : fQueryItemWrapper.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses. A creation input with no wrapper
        // hashes to 31 * (31 * 1 + 0) + 1231 = 2192.
        result = prime * result + (fIsCreation ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ScmQueryEditorInput other = (ScmQueryEditorInput) obj;
        // If either input is in creation mode, Object identity decides, so two separate new-query
        // inputs are never equal even when their fields match.
        if (fIsCreation || other.fIsCreation) {
            return super.equals(obj);
        }
        // Two existing-query inputs are equal exactly when their wrappers are equal, or when both
        // wrappers are null.
        if (fQueryItemWrapper == null) {
            if (other.fQueryItemWrapper != null)
                return false;
        } else if (!fQueryItemWrapper.equals(other.fQueryItemWrapper))
            return false;
        return true;
    }
}
