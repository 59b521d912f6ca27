package com.ibm.team.filesystem.ui.views;

import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;

/**
 * Abstract base for repository tree providers.
 */
@SuppressWarnings("restriction")
public abstract class AbstractRepositoryTreeProvider implements ITreeProvider{}
