/*
 * Decorates plan records in viewers by adding their iteration's name as a label suffix, and by
 * giving a fixed colour to plans whose owning area lists the logged-in user among its members.
 * Both lookups fetch partial items through the plan's repository item manager. Colours are created
 * from a local resource manager that dispose releases. When the system default theme is active,
 * the decorator adds nothing at all.
 */
package com.ibm.team.apt.internal.ide.ui;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IterationMigration;

import java.util.Collections;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
* Plan decorator that appends the iteration name and colors plans owned by a team the current user is a member of.
*/
public class IterationPlanRecordDecorator extends LabelProvider implements ILightweightLabelDecorator {

	private static final ColorDescriptor MY_PLAN_COLOR = ColorDescriptor.createFrom(new RGB(0,
					0, 128));

	private ResourceManager fResources;
	private boolean fUseReducedColors;

    public IterationPlanRecordDecorator() {
        // The local manager sits on top of the display's shared JFace resources, so colours
        // created here are released by dispose without touching shared ones.
        fResources = new LocalResourceManager(JFaceResources.getResources(Display.getDefault()));
        // The theme is read once, at construction; a later theme change is not seen by an existing
        // instance.
        fUseReducedColors = "org.eclipse.ui.ide.systemDefault" //$NON-NLS-1$
                .equals(PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getId());
    }

	public void decorate(Object element, IDecoration decoration) {
		/* don't decorate when the foreground color won't show up anyway */
		if (fUseReducedColors) {
			// Returning here skips the iteration suffix as well as the colour.
			return;
		}

		IIterationPlanRecord plan = (IIterationPlanRecord) element;
		ITeamRepository repository = PlanningClientPlugin.getTeamRepository(plan);
		IItemManager itemManager = repository.itemManager();
		try {
			// Only the UI profile of the plan's iteration is fetched; its name, taken through
			// IterationMigration, becomes the suffix.
			IIteration iteration = (IIteration) itemManager.fetchPartialItem(plan.getIteration(), 0,
					Iterations.UI_PROFILE.getProperties(), null);
			decoration.addSuffix(NLS.bind(Messages.IterationPlanRecordDecorator_SUFFIX, IterationMigration.getName(iteration), new Object[0]));
			
			
			IContributor contributor = repository.loggedInContributor();
			// With no logged-in contributor, the plan keeps its default colour.
			if(contributor != null) {
				// Only the owner's team members property is fetched, and the loop stops at the
				// first member whose item id matches the logged-in user.
				IProcessArea owningArea = (IProcessArea) itemManager.fetchPartialItem(plan.getOwner(), 0, Collections.singletonList(ProcessCommon.getPropertyName(ITeamArea.class, "teamMembers")), null); //$NON-NLS-1$
				for (IContributorHandle owningMember : owningArea.getMembers()) {
					if (contributor.sameItemId(owningMember)) {
						decoration.setForegroundColor(JazzResources.getColor(fResources, MY_PLAN_COLOR));
						break;
					}
				}
			}
		} catch (TeamRepositoryException e) {
			// A fetch failure is logged and leaves any suffix already added in place.
			PlanningUIPlugin.log(e);
		}
	}

	@Override
	public void dispose() {
		fResources.dispose();
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return super.isLabelProperty(element, property);
	}
}
