/*
 * Builds the navigator label for an IBuildDefinition: its id as the text and an icon chosen from
 * its configuration element ids, with a status overlay applied when getStatus yields a status.
 * Other elements are left untouched.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;

import java.util.List;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

/**
 * Label Provider for build definition labels.
 * 
 */
public class BuildDefinitionLabelProvider extends TypeLabelProvider {
	/**
	 * updates the label
	 */
	public void updateLabel(ViewerLabel label, Object element) {
		if (element instanceof IBuildDefinition) {
			IBuildDefinition buildDefinition = (IBuildDefinition) element;
			List<? extends Object> configs = buildDefinition.getProperties();
			for (Object obj : configs) {
				if (obj instanceof IBuildProperty) {
					IBuildProperty buildProp = (IBuildProperty) obj;
					buildProp.getName();
					buildProp.getKind();
					buildProp.getLabel();
					buildProp.getValue();
				}
			}

			// The plain build definition icon is the default when no configuration element id
			// mentions promotion, packaging or deploy.
			Image icon = BuildUIPlugin.getImage("icons/obj16/build_type_obj.gif"); //$NON-NLS-1$
			List<? extends IBuildConfigurationElement> crumbs = buildDefinition.getConfigurationElements();
			// Every element is checked, and a later match replaces an earlier one. Ids containing
			// packaging and then promotion give the promotion icon. Within one id, the else-if
			// order prefers promotion, then packaging, then deploy.
			for (Object crumb : crumbs) {
				IBuildConfigurationElement aCrumb = (IBuildConfigurationElement) crumb;
				
				if (aCrumb.getElementId().contains("promotion")) { //$NON-NLS-1$
					icon = BuildUIPlugin.getImage("icons/obj16/promotion_obj.gif"); //$NON-NLS-1$
				} else if (aCrumb.getElementId().contains("packaging")) { //$NON-NLS-1$
					icon = BuildUIPlugin.getImage("icons/obj16/package_obj.gif"); //$NON-NLS-1$
				} else if (aCrumb.getElementId().contains("deploy")) { //$NON-NLS-1$
					icon = BuildUIPlugin.getImage("icons/obj16/deployment_obj.gif"); //$NON-NLS-1$
				}
			}
			
			label.setText(buildDefinition.getId());
			BuildStatus status = getStatus(buildDefinition);
			if (status != null) {
				// The overlay is composed on the chosen icon, so the promotion, package and
				// deployment icons keep their look when decorated.
				icon = BuildCompositeImageRegistry.getImage(icon, status);
			}
			label.setImage(icon);
		}
	}

	/**
	 * @param buildDefinition The build definition to look for.
	 * 
	 * @return The build status; currently always null
	 */
	private BuildStatus getStatus(IBuildDefinition buildDefinition) {
		return null;
	}

	

}
