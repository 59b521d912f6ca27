/*
 * Labels repository workspace nodes in a viewer. Each node shows its workspace name, plus a
 * missing-dependency count against the model's total to load, and every node gets one shared
 * workspace image.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.internal.filesystem.ui.ImagePool;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class RepositoryWorkspaceLabelProvider extends LabelProvider
{
	private Image /* @owned */workspaceImage;
	private final SparseLoadModel model;

	public RepositoryWorkspaceLabelProvider(SparseLoadModel model)
	{
		this.model = model;
	}

	@Override
	public String getText(Object element)
	{
		if (element instanceof RepositoryWorkspaceNode)
		{
			RepositoryWorkspaceNode rwsNode = (RepositoryWorkspaceNode) element;

			int totalToLoad = model.getTotalNumberToLoad();
			// For example, 3 missing with 10 to load binds the name, "3" and "10" into the
			// message; if either count is zero, only the name is shown.
			if (rwsNode.numDependenciesMissing > 0 && totalToLoad > 0)
			{
				return NLS.bind(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_RWSMissingDeps, new String[] { rwsNode.workspace.getName(),
						Integer.toString(rwsNode.numDependenciesMissing), Integer.toString(totalToLoad) });
			}
			return rwsNode.workspace.getName();
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element)
	{
		if (element instanceof RepositoryWorkspaceNode)
		{
			// The image is created once on first request and then reused; this provider owns it
			// and frees it in dispose.
			if (workspaceImage == null)
			{
				workspaceImage = ImagePool.WORKSPACE.createImage();
			}
			return workspaceImage;
		}
		return super.getImage(element);
	}

	@Override
	public void dispose()
	{
		super.dispose();
		if (workspaceImage != null)
		{
			workspaceImage.dispose();
		}
	}
}
