/*
 * Describes the query being opened in an SCM query editor, either a new query (no-arg constructor,
 * creation mode) or an existing query item (wrapper constructor). For an existing item it keeps
 * its own copy of the wrapper with folder actions turned off, and repository lookups go through
 * that wrapper. Without a wrapper they fall back to the default repository set by the caller. The
 * owner, read scope, parent folder and folder-owner values are plain settings held for the editor,
 * and most setters return this so they can be chained. Equality treats creation inputs by identity
 * and other inputs by their wrapper.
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

    /**
     * Null in creation mode until setQueryItemWrapper is called; getQueryItem then returns null.
     */
    private QueryItemWrapper fQueryItemWrapper;
    private ITeamRepository fDefaultRepository;
    private AbstractWrapper fDefaultOwner;
    private IReadScope fDefaultReadScope;
    private IItemContainer parentFolder;
    private boolean addToRootFolder = false;
    private IAuditable folderOwner;
    /**
     * Fixed by the constructor and never changed, so setting a wrapper later does not turn a
     * creation input into an edit input.
     */
    private boolean fIsCreation;

    public ScmQueryEditorInput() {
        fIsCreation = true;
    }

    public ScmQueryEditorInput(QueryItemWrapper queryWrapper) {
        Assert.isLegal (queryWrapper != null);
        // A new wrapper is built from the same repository and item rather than keeping the
        // caller's instance, so turning off folder actions here does not change the caller's
        // wrapper.
        QueryItemWrapper newWrapper = QueryItemWrapper.newWrapper(queryWrapper.getRepository(), queryWrapper.getQueryItem());
        newWrapper.setAllowFolderActions(false);
        fQueryItemWrapper = newWrapper;
        fIsCreation = false;
    }

    public ITeamRepository getRepository() {
        // The wrapper's repository takes precedence; fDefaultRepository is only used while no
        // wrapper is set.
        return fQueryItemWrapper != null ? fQueryItemWrapper.getRepository() : fDefaultRepository;
    }

    public IQueryItem getQueryItem() {
        return fQueryItemWrapper != null ? fQueryItemWrapper.getQueryItem() : null;
    }

    public QueryItemWrapper getQueryItemWrapper() {
        return fQueryItemWrapper;
    }

    /**
     * Stores a fresh copy of the given wrapper with folder actions disabled.
     */
    public ScmQueryEditorInput setQueryItemWrapper(QueryItemWrapper queryWrapper) {
        // Same copy-and-disable step as the constructor; a null argument fails here with a
        // NullPointerException, since there is no Assert check.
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

    public boolean isCreation() {
        return fIsCreation;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public IPersistableElement getPersistable() {
        // Returning null tells the workbench this input cannot be saved and restored.
        return null;
    }

    @Override
    public Object getAdapter(Class adapter) {
        // No adapters are offered for any requested type.
        return null;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fQueryItemWrapper == null) ? 0 : fQueryItemWrapper.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false. This keeps
        // hashCode consistent with equals, because a creation input is only equal to itself.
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
        // Creation inputs have no stored item to compare, so Object identity decides. Two
        // new-query editors are therefore never treated as the same input.
        if (fIsCreation || other.fIsCreation) {
            return super.equals(obj);
        }
        if (fQueryItemWrapper == null) {
            if (other.fQueryItemWrapper != null)
                return false;
        } else if (!fQueryItemWrapper.equals(other.fQueryItemWrapper))
            return false;
        return true;
    }
}
