/*
 * Supplies the text and image that process viewers show for project areas, team areas, development
 * lines, iterations, access groups, repositories and a few fixed tree nodes. updateLabel drives
 * both halves. getProcessText builds the raw string in getRawProcessText and wraps it for
 * bidirectional display, while getProcessImage picks an ImagePool image through the inherited
 * resources. Both halves test types in a fixed order, so an object matching several interfaces
 * gets the first branch that fits. The constructor flag changes only project area text, adding the
 * label getText produces for the area's origin.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.INamed;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.common.ProcessDefinition;
import com.ibm.team.process.internal.ide.ui.views.ProcessCustomizationItem;
import com.ibm.team.process.internal.ide.ui.views.ProcessSpecificationItem;
import com.ibm.team.process.internal.ide.ui.views.ProcessStateItem;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Locale;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class ProcessLabelProvider extends TypeLabelProvider {
    
    /**
     * Characters that TextProcessor.process treats as delimiters when it inserts directional
     * markers, which it does only under a bidirectional locale.
     */
    private static final String TEXT_PROCESSING_DELIMITERS = "()[]";
    
    /**
     * When true, project area messages are bound with the origin repository's label as a second
     * argument; when false, only the name is bound. It is fixed at construction.
     */
    private boolean fShowRepositoryLabel;
    
    public ProcessLabelProvider() {
        // The no-argument form shows the repository label.
        this(true);
    }
    
    public ProcessLabelProvider(boolean showRepositoryLabel) {
        fShowRepositoryLabel = showRepositoryLabel;
    }

    protected String getProcessText(Object obj) {
        // Every label passes through here, so raw text from getRawProcessText is adjusted for
        // bidirectional display before the viewer gets it.
        return TextProcessor.process(getRawProcessText(obj), TEXT_PROCESSING_DELIMITERS);
    }
    
    /**
     * Returns a label for any non-null object. It checks named items first, then handles, fixed
     * tree nodes, repositories, error nodes and access groups, and finally falls back to toString.
     * For INamed objects the name is the default, and each branch either returns early or replaces
     * it before the shared return at the end.
     */
    protected String getRawProcessText(Object obj) {
        if (obj instanceof INamed) {
            INamed named = (INamed) obj;
            String name = named.getName();
            
            if (named instanceof IProjectArea) {
                IProjectArea area = (IProjectArea) named;
                // The second message argument whenever fShowRepositoryLabel is true.
                String extra = getText(area.getOrigin());
                // Uninitialized areas are handled before initialized ones, and archived before
                // active, so an area that is both uninitialized and archived gets the archived
                // uninitialized form. Each form exists with and without the repository label.
                if (! area.isInitialized()) {
                    if (area.isArchived()) {
                        if (fShowRepositoryLabel)
                            return NLS.bind(Messages.ProcessLabelProvider_0, new Object[] {name, extra});
                        else
                            return NLS.bind(Messages.ProcessLabelProvider_1, new Object[] {name});
                    }
                    if (fShowRepositoryLabel)
                        return NLS.bind(Messages.ProcessLabelProvider_2, new Object[] {name, extra});
                    else
                        return NLS.bind(Messages.ProcessLabelProvider_3, new Object[] {name});
                }

                if (area.isArchived()) {
                    if (fShowRepositoryLabel)
                        return NLS.bind(Messages.ProcessLabelProvider_4, new Object[] {name, extra});
                    else
                        return NLS.bind(Messages.ProcessLabelProvider_5, new Object[] {name});
                }

                // With the flag false, an initialized, active area leaves the branch and shows its
                // plain name.
                if (fShowRepositoryLabel)
                    return NLS.bind(Messages.ProcessLabelProvider_6, new Object[] {name, extra});
            } else if (named instanceof ITeamArea && ((ITeamArea) named).isArchived()) {
                // Only archived team areas get a bound message. Active team areas fail this test,
                // pass the remaining else-if tests and return their plain name.
                return NLS.bind(Messages.ProcessLabelProvider_7, new Object[] {name});
            } else if (named instanceof IDevelopmentLine) {
                String projectDevLine = Messages.ProcessLabelProvider_16;
                IDevelopmentLine devLine = (IDevelopmentLine) named;
                // Development lines and iterations show getLabel rather than getName.
                name = devLine.getLabel();
				if (devLine.isArchived()) {
					// There are four cases. An archived project line uses ProcessLabelProvider_14,
					// any other archived line uses _8, an active project line uses _15, and an
					// active ordinary line keeps its bare label.
					if (isProjectDevelopmentLine(devLine)) {
						name = NLS.bind(Messages.ProcessLabelProvider_14,
								new Object[] { name, projectDevLine });
                    } else {
						name = NLS.bind(Messages.ProcessLabelProvider_8,
								new Object[] { name });
                    }
                } else if (isProjectDevelopmentLine(devLine)) {
					name = NLS.bind(Messages.ProcessLabelProvider_15,
							new Object[] { name, projectDevLine });
                }
            } else if (named instanceof IIteration) {
                IIteration iteration = (IIteration) named;
                name = iteration.getLabel();
                if (iteration.isArchived()) {
                    return NLS.bind(Messages.ProcessLabelProvider_9, new Object[] {name});
                }
            } else if (named instanceof ProcessDefinition) {
                // Prefer the translation for the default locale, then the untranslated label.
                ProcessDefinition definition = (ProcessDefinition) named;
                // Locale.getDefault().toString() yields a key such as en_US. If neither lookup
                // gives text, the definition's ordinary name is returned.
                String translatedName = definition.getTranslatedName(Locale.getDefault().toString());
                if (translatedName == null) {
                    translatedName = definition.getTranslatedName(null);
                }
                if (translatedName != null) {
					return translatedName;
                }
            }
            
            return name;
        } 
        
        // Handles reach here only when they are not INamed. When the registry knows no name, the
        // handle falls through the later checks and ends at toString unless a later type matches.
        if (obj instanceof IProjectAreaHandle)  {
            IProjectAreaHandle handle = (IProjectAreaHandle) obj;
            String name = ConnectedProjectAreaRegistry.getDefault().getProjectAreaName(handle);
            if (name != null) {
                return NLS.bind(Messages.ProcessLabelProvider_10, new Object[] {name, getText(handle.getOrigin())});
            }
        }

        if (obj instanceof ProcessCustomizationItem) {
            return Messages.ProcessLabelProvider_11;
        }

        if (obj instanceof ProcessStateItem) {
            return Messages.ProcessLabelProvider_12;
        }

        if (obj instanceof ProcessSpecificationItem) {
            return Messages.ProcessLabelProvider_13;
        }
        
        if (obj instanceof PendingUpdateAdapter) {
            PendingUpdateAdapter adapter = (PendingUpdateAdapter) obj;
            // Pending placeholders supply their own label, with themselves passed as the element.
            return adapter.getLabel(adapter);
        }

        if (obj instanceof ITeamRepository) {
        	ITeamRepository repository = (ITeamRepository) obj;
        	String label = repository.getName();
        	// A null, empty or whitespace-only name is replaced by the repository URI. For
        	// example, "  " trims to length 0.
        	if (label == null || label.trim().length() <= 0) {
				label = repository.getRepositoryURI();
        	}
        	return label;
        }
        
        if (obj instanceof TeamRepositoryExceptionNode) {
            TeamRepositoryExceptionNode node = (TeamRepositoryExceptionNode) obj;
            return node.getMessage();
        }

        if (obj instanceof IAccessGroup) {
            String name = ((IAccessGroup)obj).getName();
            if (((IAccessGroup)obj).isArchived()) {
				name = NLS.bind(Messages.ProcessLabelProvider_17, new Object[] { name });
			}
			return name;
        }

        // This is the fallback for every other type. updateLabel never passes null here.
        return obj.toString();
    }
    
    private boolean isProjectDevelopmentLine(IDevelopmentLine devLine) {
        // Asks the origin repository's item manager for the shared copy of the owning project
        // area, if it is known, and compares that area's project development line by item id. When
        // null comes back, the line counts as ordinary, so both text and image use the non-project
        // forms.
        IProjectArea projectArea = (IProjectArea) ((ITeamRepository) devLine.getOrigin())
                .itemManager().getSharedItemIfKnown(devLine.getProjectArea());
        if (projectArea != null) {
			return devLine.sameItemId(projectArea
					.getProjectDevelopmentLine());
        }
        return false;
    }

    /**
     * Chooses an image by type in a fixed order and returns null when nothing matches.
     */
    private Image getProcessImage(Object obj) {
        if (obj instanceof IProjectArea) {
            IProjectArea area = (IProjectArea) obj;
            ITeamRepository repository = (ITeamRepository) area.getOrigin();
            // A project area whose repository is not logged in gets no image here and continues to
            // the later checks. Archived is tested before initialized, so an archived
            // uninitialized area still gets the archived image.
            if (repository.loggedIn()) {
                if (area.isArchived()) {
					return getResources().createImageWithDefault(ImagePool.PROJECT_AREA_ARCHIVED);
                }
                if (area.isInitialized()) {
					return getResources().createImageWithDefault(ImagePool.PROJECT_AREA);
                }
				return getResources().createImageWithDefault(ImagePool.UNINITIALIZED_PROJECT_AREA);
            }
        }

        if (obj instanceof ITeamArea) {
            ITeamArea area = (ITeamArea) obj;
            // A team area counts as customized when its process data has an entry under the
            // settings XML key. Customized-or-not and archived-or-not together select one of four
            // images.
            boolean isCustomized = area.getProcessData().get("com.ibm.team.internal.process.settings.xml") != null; //$NON-NLS-1$
            if (isCustomized) {
                if (area.isArchived()) {
                    return getResources().createImageWithDefault(ImagePool.TEAM_AREA_ARCHIVED);
                } else {
                    return getResources().createImageWithDefault(ImagePool.TEAM_AREA);
                }
            } else {
                if (area.isArchived()) {
					return getResources().createImageWithDefault(ImagePool.TEAM_AREA_NOT_CUSTOMIZED_ARCHIVED);
                } else {
					return getResources().createImageWithDefault(ImagePool.TEAM_AREA_NOT_CUSTOMIZED);
                }
            }
        }

        if (obj instanceof IProjectAreaHandle) {
            IProjectAreaHandle handle = (IProjectAreaHandle) obj;
            String name = ConnectedProjectAreaRegistry.getDefault().getProjectAreaName((IProjectAreaHandle) obj);
            ITeamRepository repository = (ITeamRepository) handle.getOrigin();
            // A handle gets the normal project area image only while its repository is logged in
            // with an error state of zero. Otherwise a name known to the registry gives the
            // uninitialized image, and an unknown handle falls through.
            if (repository.loggedIn() && repository.getErrorState() == 0) {
				return getResources().createImageWithDefault(ImagePool.PROJECT_AREA);
			}
            if (name != null)
                return getResources().createImageWithDefault(ImagePool.UNINITIALIZED_PROJECT_AREA);
        }

        if (obj instanceof ProcessCustomizationItem) {
            return getResources().createImageWithDefault(ImagePool.PROCESS_SETTINGS);
        }

        if (obj instanceof ProcessStateItem) {
            return getResources().createImageWithDefault(ImagePool.PROCESS_STATE);
        }

        if (obj instanceof ProcessSpecificationItem) {
            return getResources().createImageWithDefault(ImagePool.PROCESS_SPECIFICATION);
        }
        
        if (obj instanceof IDevelopmentLine) {
            IDevelopmentLine devLine = (IDevelopmentLine) obj;
			// This is the same four-way split as the text: project line or not, archived or not.
			if (isProjectDevelopmentLine(devLine)) {
				if (devLine.isArchived()) {
					return getResources().createImageWithDefault(ImagePool.PROJECT_DEVELOPMENT_LINE_ARCHIVED);
				} else {
					return getResources().createImageWithDefault(ImagePool.PROJECT_DEVELOPMENT_LINE);
				}
			} else if (devLine.isArchived()) {
                return getResources().createImageWithDefault(ImagePool.PROCESS_DEVELOPMENT_LINE_ARCHIVED);
            } else {
                return getResources().createImageWithDefault(ImagePool.PROCESS_DEVELOPMENT_LINE);
            }
        }

        if (obj instanceof IIteration) {
            IIteration iteration= (IIteration)obj;
            if (iteration.isArchived()) {
                return getResources().createImageWithDefault(ImagePool.PROCESS_ITERATION_ARCHIVED);
            }
            return getResources().createImageWithDefault(ImagePool.PROCESS_ITERATION);
        }
        
        if (obj instanceof IProcessDefinitionHandle) {
            // Any IProcessDefinitionHandle gets one image, whatever its state.
            return getResources().createImageWithDefault(ImagePool.PROCESS_DEFINITION);
        }
        
        if (obj instanceof TeamRepositoryExceptionNode) {
            return getResources().createImageWithDefault(ImagePool.PROCESS_ERROR_STATUS);
        }

        if (obj instanceof IAccessGroup) {
            if (((IAccessGroup)obj).isArchived()) {
                return getResources().createImageWithDefault(ImagePool.ACCESS_GROUP_ARCHIVED);
            }
            return getResources().createImageWithDefault(ImagePool.ACCESS_GROUP);
        }

        return null; 
    }

    public void updateLabel(ViewerLabel label, Object element) {
        // A null element gets empty text, and its image is left untouched.
        if (element != null) {
            String text = getProcessText(element);
            label.setText(text);
            label.setImage(getProcessImage(element));
        } else label.setText("");
    }

}
