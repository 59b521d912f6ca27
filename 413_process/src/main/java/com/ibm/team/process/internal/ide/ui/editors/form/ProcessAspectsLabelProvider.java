/*
 * Provides the labels, icons, colors and fonts for nodes in the process-aspect tree. Icons are
 * picked by an instanceof chain and cached in a local resource manager, which dispose releases.
 * Text starts with the aspect name. It then gains the iteration type, a marker for the project
 * development line, or a marker for unconfigured aspects. Theme colors mark unconfigured aspects
 * and the current iteration, and configured aspects are shown in bold.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.ide.ui.ImagePool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class ProcessAspectsLabelProvider extends LabelProvider implements IColorProvider, IFontProvider {

	/**
	 * Owns the images and colors created here; they are all released together in dispose.
	 */
	private ResourceManager fResourceManager= new LocalResourceManager(JFaceResources.getResources());
	/**
	 * Taken from the shared font registry and cached; it is not disposed here.
	 */
	private Font fBoldFont;
	
	@Override
	public Image getImage(Object element) {
		ImageDescriptor imageDesc= getImageDescriptor(element);
		if (imageDesc != null) {
			// Looks up an image already created for this descriptor before creating one.
			// createImageWithDefault falls back to a default image if loading fails.
			Image image= (Image)fResourceManager.find(imageDesc);
			if (image == null) {
				image= fResourceManager.createImageWithDefault(imageDesc);
			}
			return image;
		}
		return super.getImage(element);
	}

	private ImageDescriptor getImageDescriptor(Object element) {
		// The first matching instanceof wins, so an element that is an instance of two listed
		// types gets the earlier icon.
		if (element instanceof RoleDefinitionAspect) {
			return ImagePool.PROCESS_ROLE_DEFINITIONS;
		} else if (element instanceof DevelopmentLinesAspect) {
			return ImagePool.PROCESS_DEVELOPMENT_LINES;
		} else if (element instanceof DevelopmentLineAspect) {
			DevelopmentLineAspect aspect= (DevelopmentLineAspect) element;
			return isArchived(aspect) ? ImagePool.PROCESS_DEVELOPMENT_LINE_ARCHIVED : ImagePool.PROCESS_DEVELOPMENT_LINE;
		} else if (element instanceof IterationTypesAspect) {
			return ImagePool.PROCESS_ITERATION_TYPES;
		} else if (element instanceof IterationTypeAspect) {
			return ImagePool.PROCESS_ITERATION_TYPE;
		} else if (element instanceof IterationAspect) {
			IterationAspect aspect= (IterationAspect)element;
			// Being on the path to the current iteration is checked before being completed. A
			// completed iteration on that path therefore gets the current-iteration icon, in its
			// archived form when archived.
			if (isOnPathToCurrentIteration(aspect)) {
				return isArchived(aspect) ? ImagePool.PROCESS_CURRENT_ITERATION_ARCHIVED : ImagePool.PROCESS_CURRENT_ITERATION;
			} else if (isCompletedIteration(aspect)) {
				return isArchived(aspect) ? ImagePool.PROCESS_COMPLETED_ITERATION_ARCHIVED : ImagePool.PROCESS_COMPLETED_ITERATION;
			} else {
				return isArchived(aspect) ? ImagePool.PROCESS_ITERATION_ARCHIVED : ImagePool.PROCESS_ITERATION;
			}			
		} else if (element instanceof AbstractPermissionsAspect) {
			return ImagePool.PROCESS_PERMISSIONS;
		} else if (element instanceof AbstractOperationsAspect) {
			return ImagePool.PROCESS_OPERATION;
		} else if (element instanceof AbstractChangeEventsAspect || element instanceof ChangeEventAspect) {
			return ImagePool.PROCESS_EVENT_SERVER;
		} else if (element instanceof ProjectConfigurationAspect) {
			return ImagePool.PROCESS_PROJECT_CONFIG;
		} else if (element instanceof DataAspect) {
			return ImagePool.PROCESS_CONFIG_DATA;
		} else if (element instanceof ConfigurationDataCategoryAspect) {
			return ImagePool.PROCESS_CONFIG_DATA_CATEGORY;
		} else if (element instanceof ConfigurationDataAspect) {
			return ImagePool.PROCESS_STATIC_CONFIGURATION_DATA;
		} else if (element instanceof ProjectInitializationAspect) {
			return ImagePool.PROCESS_INITIALIZATION;
		} else if (element instanceof TeamConfigurationAspect) {
			return ImagePool.PROCESS_TEAM_CONFIG;
		}
		return null;
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof AbstractProcessAspect) {
			AbstractProcessAspect aspect= (AbstractProcessAspect)element;
			String text= aspect.getName();
			if (aspect instanceof IterationAspect) {
				IterationAspect iterationAspect= (IterationAspect)aspect;
				IIterationTypeProxy iterationType= getIterationType(iterationAspect);
				if (iterationType != null) {
					// Combines the iteration's name and its type name through the message pattern.
					text= NLS.bind(Messages.ProcessAspectsLabelProvider_0, new Object[] { text, iterationType.getName() }); 
				}
			} else if (aspect instanceof DevelopmentLineAspect) {
				DevelopmentLineAspect lineAspect= (DevelopmentLineAspect)aspect;
				if (isProjectDevelopmentLine(lineAspect)) {
					text= NLS.bind(Messages.ProcessAspectsLabelProvider_1, text);
				}
			}
			// Applied last, so the unconfigured marker wraps text already extended with the
			// iteration type or development-line marker.
			if (aspect.isConfigurable() && !aspect.isConfigured()) {
				text= NLS.bind(Messages.ProcessAspectsLabelProvider_2, text); 
			}
			return text;
		} else if (element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) element;
			IWorkbenchAdapter adapter= (IWorkbenchAdapter)adaptable.getAdapter(IWorkbenchAdapter.class);
			return adapter.getLabel(element);
		} 
		return super.getText(element);
	}

	private boolean isProjectDevelopmentLine(DevelopmentLineAspect line) {
		IDevelopmentLineProxy lineProxy= line.getDevelopmentLine();
		IIterationStructureProxy iterationStructureProxy= line.getIterationStructure();
		// The iteration structure decides whether this line is the project's development line.
		return iterationStructureProxy.isProjectDevelopmentLine(lineProxy);
	}

	private IIterationTypeProxy getIterationType(IterationAspect iterationAspect) {
		IIterationProxy iteration = iterationAspect.getIteration();
		if (iteration != null) {
			return iteration.getIterationType();
		}
		return null;
	}

	public Color getBackground(Object element) {
		// Null keeps the viewer's default background.
		return null;
	}

	public Color getForeground(Object element) {
		if (element instanceof AbstractProcessAspect) {
			AbstractProcessAspect aspect= (AbstractProcessAspect)element;
			// The unconfigured check comes first, so an unconfigured current iteration gets the
			// empty-configuration color.
			if (aspect.isConfigurable() && !aspect.isConfigured()) {
				RGB rgb= PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().getRGB("com.ibm.team.process.ide.ui.processConfiguration.emptyConfigurations.color"); //$NON-NLS-1$
				// The color comes from the resource manager, so dispose frees it along with the
				// images.
				return fResourceManager.createColor(rgb);
			}
			if (element instanceof IterationAspect) {
				if (isCurrentIteration((IterationAspect) element)) {
					RGB rgb= PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().getRGB("com.ibm.team.process.ide.ui.currentIterationColor"); //$NON-NLS-1$
					return fResourceManager.createColor(rgb);
				}
			}
		}
		return null;
	}
	
	@Override
	public void dispose() {
		if (fResourceManager != null) {
			fResourceManager.dispose();
			// Setting the field to null makes a repeated dispose skip the release.
			fResourceManager= null;
		}
		super.dispose();
	}

	/**
	 * Like the other helpers, this treats a missing proxy as false.
	 */
	private boolean isArchived(DevelopmentLineAspect aspect) {
	    IDevelopmentLineProxy developmentLine = aspect.getDevelopmentLine();
	    if (developmentLine != null) {
	    	return developmentLine.isArchived();
	    }
    	return false;
    }

	private boolean isArchived(IterationAspect aspect) {
	    IIterationProxy iteration = aspect.getIteration();
	    if (iteration != null) {
	    	return iteration.isArchived();
	    }
    	return false;
    }
	
	private boolean isCompletedIteration(IterationAspect aspect) {
	    IIterationProxy iteration= aspect.getIteration();
	    if (iteration != null) {
	    	return iteration.isCompleted();
	    }
    	return false;
    }
	
	private boolean isOnPathToCurrentIteration(IterationAspect aspect) {
	    IIterationProxy iteration= aspect.getIteration();
	    if (iteration != null) {
	    	return iteration.isOnPathToCurrentIteration();
	    }
    	return false;
    }
	
	private boolean isCurrentIteration(IterationAspect aspect) {
	    IIterationProxy iteration = aspect.getIteration();
	    if (iteration != null) {
	    	return iteration.isCurrentIteration();
	    }
    	return false;
    }
	
	public Font getFont(Object element) {
		if (element instanceof AbstractProcessAspect) {
			AbstractProcessAspect aspect= (AbstractProcessAspect)element;
			// Any configured aspect is bold, whether or not it is configurable.
			if (aspect.isConfigured()) {
				return getBoldFont();
			}
		}
		return null;
	}

	private Font getBoldFont() {
		if (fBoldFont == null) {
			// Fetched once from the font registry on first use, then reused.
			fBoldFont= JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		}
		return fBoldFont;
	}
}
