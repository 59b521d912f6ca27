/*
 * Chooses and builds the label providers that draw work item attribute values in viewers, and
 * keeps a table of item profiles per item type. A caller passes an attribute to
 * createLabelProvider. The attribute's identifier is looked up first, then the enumeration checks
 * run, then the attribute type table is consulted, and the chosen nested provider class is created
 * by reflection, initialized, and given any workflow info. Each nested provider overrides
 * doUpdateLabel to turn an element, often a ResolvedWorkItem or a raw attribute value, into text
 * and an image on a ViewerLabel, and falls back to the base AttributeLabelProvider for values it
 * does not handle. Some providers hold delegates, caches, fonts or formatters for their own
 * lifetime and release delegates in dispose.
 */
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.IReadStateTracker;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableLinkAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.internal.util.SeparatedStringList;
import com.ibm.team.workitem.common.internal.workflow.InternalWorkflowKeys;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IESignatureRecord;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.AccessRestrictionLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.LinkLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;

/**
 * Holds only static tables and factory methods; createAttributeLabelProvider creates a new
 * instance on every call, so callers never share a provider.
 */
public class AttributeLabelProviderFactory {
    
    /**
     * Maps attribute identifiers to provider classes. An entry here takes precedence over the
     * attribute type, so the duration attribute gets DurationLabelProvider whatever its declared
     * type. Each registered class needs a no-argument constructor that newInstance can call.
     */
    private static final HashMap<String, Class> fgProvidersById;
    static {
        fgProvidersById = new HashMap<String, Class>();
        
        fgProvidersById.put(IItem.CONTEXT_ID_PROPERTY, ContextIdLabelProvider.class);
        fgProvidersById.put(IWorkItem.STATE_PROPERTY, StateLabelProvider.class);
        fgProvidersById.put(IWorkItem.SUMMARY_PROPERTY, SummaryLabelProvider.class);
        fgProvidersById.put(IWorkItem.RESOLUTION_PROPERTY, ResolutionLabelProvider.class);
        fgProvidersById.put(IWorkItem.DURATION_PROPERTY, DurationLabelProvider.class);
        fgProvidersById.put(IWorkItem.SUBSCRIPTIONS_PROPERTY, ItemLabelProvider.class);
        fgProvidersById.put(IWorkItem.APPROVALS_PROPERTY, ApprovalsLabelProvider.class);
        // Literal keys must match the identifier reported by the queryable attribute exactly,
        // because the lookup is a plain HashMap get.
        fgProvidersById.put("score", ScoreLabelProvider.class); //$NON-NLS-1$
        fgProvidersById.put("stateGroup", StateGroupLabelProvider.class); //$NON-NLS-1$
    }
    
    /**
     * Maps attribute type names to provider classes. This table is consulted only when the
     * identifier table has no entry and the type is neither an enumeration nor an enumeration
     * list. Several types share one class; for example, every item list type goes to
     * ItemListLabelProvider, which picks a delegate for each element at render time.
     */
    private static final HashMap<String, Class> fgProvidersByType;
    static {
        fgProvidersByType = new HashMap<String, Class>();

        fgProvidersByType.put("type", TypeLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("contributor", ItemLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("timestamp", TimestampLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("duration", DurationLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("mediumHtml", HTMLLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("html", HTMLLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("category", CategoryLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("interval", IterationLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("approvals", ApprovalsLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("approvalState", ApprovalStateLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("approvalType", ApprovalTypeLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("tags", TagsLabelProvider.class); //$NON-NLS-1$
        
        // All three process area types share ProcessItemLabelProvider, which keeps the item image
        // only when the attribute type is processArea.
        fgProvidersByType.put("teamArea", ProcessItemLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("processArea", ProcessItemLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("projectArea", ProcessItemLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("workItem", ItemLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("item", ItemLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("itemList", ItemListLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("workItemList", ItemListLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("processAreaList", ItemListLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("projectAreaList", ItemListLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("teamAreaList", ItemListLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("contributorList", ItemListLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("stringList", StringListLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("decimal", DecimalLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("reference", ReferenceLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("comments", CommentLabelProvider.class); //$NON-NLS-1$
        fgProvidersByType.put("eSignatureRecords", ESignatureRecordsLabelProvider.class); //$NON-NLS-1$
    }
    
    /**
     * Item profiles keyed by namespace URI plus type name. getItemProfile falls back to a full
     * profile for any item type missing here.
     */
    private static final HashMap<String, ItemProfile> fgLabelProviderProfiles;
    static {
        fgLabelProviderProfiles = new HashMap<String, ItemProfile>();
        fgLabelProviderProfiles.put(getItemTypeKey(IContributor.ITEM_TYPE), ItemProfile.CONTRIBUTOR_DEFAULT);
        fgLabelProviderProfiles.put(getItemTypeKey(ICategory.ITEM_TYPE), ICategory.SMALL_PROFILE);
        fgLabelProviderProfiles.put(getItemTypeKey(IIteration.ITEM_TYPE), ItemProfile.ITERATION_DEFAULT);
        fgLabelProviderProfiles.put(getItemTypeKey(IDeliverable.ITEM_TYPE), IDeliverable.SMALL_PROFILE);
        fgLabelProviderProfiles.put(getItemTypeKey(IWorkItem.ITEM_TYPE), IWorkItem.SMALL_PROFILE);
        fgLabelProviderProfiles.put(getItemTypeKey(IProjectArea.ITEM_TYPE), ItemProfile.PROJECT_AREA_DEFAULT);
        fgLabelProviderProfiles.put(getItemTypeKey(ITeamArea.ITEM_TYPE), ItemProfile.TEAM_AREA_DEFAULT);
    }
    
    /**
     * Builds the key by joining the namespace URI and the type name with no separator; table
     * entries and lookups match because both go through this method.
     */
    private static String getItemTypeKey(IItemType type) {
        return new StringBuilder(String.valueOf(type.getNamespaceURI())).append(type.getName()).toString();
    }


    /**
     * Returns the small or default profile registered for the type; for example, the work item
     * type yields IWorkItem.SMALL_PROFILE. An unregistered type gets a new full profile on every
     * call, and that profile is not added to the table.
     */
    public static ItemProfile getItemProfile(IItemType type) {
        ItemProfile profile = fgLabelProviderProfiles.get(getItemTypeKey(type));
        if (profile == null)
            profile = ItemProfile.createFullProfile(type);
        
        return profile;
    }
    
    /**
     * Creates the attribute label provider for the given attribute.
     */
    public static IAttributeLabelProvider createLabelProvider(IAttribute attribute) {
        // Wraps the plain attribute in a queryable adapter so it takes the same path as query
        // attributes, with workItemRelative defaulting to true through the single-argument
        // queryable overload.
        return createLabelProvider(new QueryableWorkItemAttribute(attribute));
    }

    /**
     * Creates the attribute label provider for the given attribute.
     */
    public static IAttributeLabelProvider createLabelProvider(IAttribute attribute, boolean workItemRelative) {
        // Same wrapping as above, but with an explicit workItemRelative flag and no workflow info.
        return createLabelProvider(new QueryableWorkItemAttribute(attribute), workItemRelative);
    }

    /**
     * Creates the attribute label provider for the given attribute
     * using the given workflow info.
     */
    public static IAttributeLabelProvider createLabelProvider(IAttribute attribute, IWorkflowInfo workflowInfo, boolean workItemRelative) {
        // The workflow info is the second argument here but the last one in the queryable overload
        // this calls.
        return createLabelProvider(new QueryableWorkItemAttribute(attribute), workItemRelative, workflowInfo);
    }

    /**
     * Creates the attribute label provider for the given queryable attribute.
     * The label provider is initialized as work item relative.
     */
    public static IAttributeLabelProvider createLabelProvider(IQueryableAttribute attribute) {
        // Defaults to work item relative and passes on no workflow info.
        return createLabelProvider(attribute, true);
    }

    /**
     * Creates the attribute label provider for the given queryable attribute
     * without a workflow info.
     */
    public static IAttributeLabelProvider createLabelProvider(IQueryableAttribute attribute, boolean workItemRelative) {
        // Passes a null workflow info; the three-argument overload accepts that because the info
        // is optional.
        return createLabelProvider(attribute, workItemRelative, null);
    }

    /**
     * Creates the attribute label provider for the given queryable attribute.
     *
     * @param workflowInfo optional
     */
    public static IAttributeLabelProvider createLabelProvider(IQueryableAttribute attribute, boolean workItemRelative, IWorkflowInfo workflowInfo) {
        // Construction, init and the workflow info assignment must happen in this order. init
        // hands the provider its attribute, which providers read later through getAttribute, and
        // EnumerationListLabelProvider builds its delegate inside init. Providers that do not
        // extend AttributeLabelProvider receive no workflow info.
        IAttributeLabelProvider labelProvider = createAttributeLabelProvider(attribute.getIdentifier(), attribute.getAttributeType());
        labelProvider.init(attribute, workItemRelative);
        if (labelProvider instanceof AttributeLabelProvider){
            AttributeLabelProvider attributeLabelProvider = (AttributeLabelProvider)labelProvider;
            attributeLabelProvider.setWorkflowInfo(workflowInfo);
        }
        return labelProvider;
    }

	/**
	 * Picks the provider class in three steps: the identifier table, then the enumeration and
	 * enumeration list checks, then the type table; a null id skips the first step. Example: an
	 * unlisted id with type contributorList resolves to ItemListLabelProvider, while an unlisted
	 * id with an unknown type gets a plain AttributeLabelProvider.
	 */
	private static IAttributeLabelProvider createAttributeLabelProvider(String id, String attributeType) {
        Class providerClass = null;
        if (id != null) {
            providerClass = fgProvidersById.get(id);
        }
        if (providerClass == null) {
            // Enumeration types are detected by predicate rather than by table lookup, and this
            // check runs before the type table, so an enumeration type never reaches that table.
            if (AttributeTypes.isEnumerationAttributeType(attributeType)) {
                providerClass = EnumerationLabelProvider.class;
            } else if (AttributeTypes.isEnumerationListAttributeType(attributeType)) {
                providerClass = EnumerationListLabelProvider.class;
            } else {
                providerClass = fgProvidersByType.get(attributeType);
            }
        }
        IAttributeLabelProvider labelProvider;
        if (providerClass == null) {
            labelProvider = new AttributeLabelProvider();
        }
        else {
            // Reflection requires an accessible no-argument constructor. A failure is rethrown
            // unchecked, so a bad table entry shows up when the first provider of that kind is
            // created, not when the class loads.
            try {
                labelProvider = (IAttributeLabelProvider)providerClass.newInstance();
            }
            catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
            catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return labelProvider;
	}

    /**
     * Formats timestamp values with an ICU date-time format; a null value yields empty text.
     */
    static class TimestampLabelProvider extends AttributeLabelProvider {
        /**
         * The format is built once per provider instance and reused for every label that instance
         * renders.
         */
        private DateFormat fDateFormat = DateFormat.getDateTimeInstance(2, 3);

        protected void doUpdateLabel(ViewerLabel label, Object element) {
            Timestamp timestamp = (Timestamp) getAttributeValue(element); 
            label.setText(timestamp == null ? "" : fDateFormat.format(timestamp)); //$NON-NLS-1$
        }   
    }

    /**
     * Renders tag values: a collection becomes one comma-separated string built by
     * SeparatedStringList, and any other value is shown through its toString.
     */
    static class TagsLabelProvider extends AttributeLabelProvider {
        protected void doUpdateLabel(ViewerLabel label, Object element) {
            Object value = getAttributeValue(element);
            if (value instanceof Collection) {
                label.setText(SeparatedStringList.toCommaSeparatedValue((Collection) value));
            }
            else {
                label.setText(value.toString());
            }
        }
    }

	/**
	 * Base for list-valued attributes. Each element of the collection is rendered into its own
	 * scratch ViewerLabel by updateItemLabel, and the texts are joined with commas. Subclasses
	 * supply only the rendering of a single item.
	 */
	abstract static class ListLabelProvider extends AttributeLabelProvider {
		protected void doUpdateLabel(ViewerLabel label, Object element) {
			Object value = getAttributeValue(element);
			StringBuilder builder = new StringBuilder();
			if (value instanceof Collection) {
				Collection<?> collection = (Collection<?>)value;
				// Sorting uses the attribute's comparator from AttributeComparatorFactory. When
				// one exists, the values are first copied into a new ArrayList, so the collection
				// returned by getAttributeValue is not reordered in place.
				Comparator comparator = getItemComparator();
				if (comparator != null){
					collection = new ArrayList<Object>(collection);
					Collections.sort((ArrayList)collection, comparator);
				}
				for (Iterator<?> it = collection.iterator(); it.hasNext();) {
					Object o = it.next();
					// A fresh label for each item keeps one item's text or image from leaking into
					// the next; only the text is kept.
					ViewerLabel l = new ViewerLabel("",null); //$NON-NLS-1$
					updateItemLabel(l, o);
					String itemLabel = l.getText();
					builder.append(itemLabel);
					// The separator is skipped after an item with empty text. Example: item texts
					// A, empty and B join as "A, B". A gets a comma because more items follow, the
					// empty item adds nothing, and B is last.
					if  (it.hasNext() && itemLabel.length() > 0) {
						builder.append(", ");  //$NON-NLS-1$
					}
				}
				// When every item rendered empty, the label keeps whatever image it already had.
				if (builder.length() > 0){
					// remove the image when there are entries
					label.setImage(null);
				}
				label.setText(builder.toString());
			}
			else {
				// A value that is not a collection is passed to updateItemLabel as the whole
				// element, not the extracted value, so subclasses receive both kinds of input.
				updateItemLabel(label, element);
			}
		}
		
		protected abstract void updateItemLabel(ViewerLabel label, Object element);
		
		/**
		 * A subclass can override this to return null, which keeps the collection's own order.
		 */
		protected Comparator getItemComparator(){
			return AttributeComparatorFactory.createComparator(getAttribute());
		}
	}

    /**
     * Renders enumeration list values by passing each Identifier item to an
     * EnumerationLabelProvider delegate, which resolves it to a literal name and icon.
     */
    static class EnumerationListLabelProvider extends ListLabelProvider {
        private EnumerationLabelProvider fLabelProvider;

        /**
         * The delegate is created here, so updateItemLabel depends on init having run;
         * createLabelProvider calls init right after construction. The delegate gets the same
         * attribute, so its enumeration lookup resolves against this attribute.
         */
        @Override
		public void init(IQueryableAttribute attribute, boolean workItemRelative) {
			super.init(attribute, workItemRelative);
            fLabelProvider = new EnumerationLabelProvider();
            fLabelProvider.init(attribute, workItemRelative);
		}

		protected void updateItemLabel(ViewerLabel label, Object item) {
            // Items that are not Identifiers leave the scratch label empty, so they add neither
            // text nor a separator to the joined list.
            if (item instanceof Identifier){
            	fLabelProvider.doUpdateLabel(label, item);
            }
		}
    }
    
	/**
	 * Renders lists of items by choosing a delegate for each element from its runtime type.
	 * Categories, iterations and process areas get their specialized providers; work items,
	 * contributors and everything else use ItemLabelProvider.
	 */
	static class ItemListLabelProvider extends ListLabelProvider {
		
		protected void updateItemLabel(ViewerLabel label, Object element) {
			// A new delegate is created for every item rendered, so nothing is cached between
			// items or between calls.
			AttributeLabelProvider labelProvider = null;
			if (element instanceof IWorkItem || element instanceof IContributor){
				labelProvider = new ItemLabelProvider();
			} else if (element instanceof ICategory){
				labelProvider = new CategoryLabelProvider();
			} else if (element instanceof IIteration){
				labelProvider = new IterationLabelProvider();
			} else if (element instanceof IProcessArea || element instanceof IProjectArea || element instanceof ITeamArea){
				labelProvider = new ProcessItemLabelProvider();
			} else {
				labelProvider = new ItemLabelProvider();
			}
			if (labelProvider != null){
				labelProvider.doUpdateLabel(label, element);
			}
		}
	}
    
	/**
	 * Uses each item's toString; a null item becomes empty text and therefore adds no separator.
	 */
	static class StringListLabelProvider extends ListLabelProvider {
		
		protected void updateItemLabel(ViewerLabel label, Object element) {
			label.setText(element != null ? element.toString() : ""); //$NON-NLS-1$
		}
	}

    /**
     * Renders work item summaries as plain text and decorates them. The active work item, or an
     * item owned by the logged-in user, gets its own color, and unread items get a bold font. The
     * font and colors are obtained from the provider's resources when it is constructed.
     */
    static class SummaryLabelProvider extends AttributeLabelProvider {
    	private Font fBold;
    	private Color fCurrentColor;
    	private Color fOwnerColor;
    	private boolean fUseReducedColors;
    	/**
    	 * Reads the current workbench theme, so constructing this provider needs a running
    	 * workbench. The theme is read only once, so a theme change after construction does not
    	 * affect an existing instance.
    	 */
    	public SummaryLabelProvider() {
    		FontDescriptor boldFontDescriptor = Utils.createRelativeHeightFontDescriptor(0, 1);
    		fBold = JazzResources.getFont(getResources(), boldFontDescriptor, JFaceResources.getDefaultFont());
    		fCurrentColor = JazzResources.getColor(getResources(), new RGB(6,97,240));
    		fOwnerColor   = JazzResources.getColor(getResources(), new RGB(0,0,128));
        	// Coloring is switched off when the system default theme is active; the bold font for
        	// unread items still applies.
        	fUseReducedColors = "org.eclipse.ui.ide.systemDefault".equals(PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getId()); //$NON-NLS-1$
    	} 

    	protected void doUpdateLabel(ViewerLabel label, Object element) {
            // A ResolvedWorkItem is unwrapped to its work item. Any element that is not a work
            // item is treated as XML text and shown as plain text.
            if (element instanceof ResolvedWorkItem) {
                updateSummaryLabel(label,
                                   ((ResolvedWorkItem) element).getWorkItem());
            } else if (element instanceof IWorkItem) {
                updateSummaryLabel(label, (IWorkItem) element);
            } else {
                label.setText(XMLString.createFromXMLText(element.toString()).getPlainText());
            }
        }   

    	private void updateSummaryLabel(ViewerLabel label, IWorkItem workItem) {
            // Display summary
            XMLString xmlSummary = workItem.getHTMLSummary();
            // getPlainText strips the markup from the HTML summary before it is displayed.
            label.setText(xmlSummary.getPlainText());

            if (!fUseReducedColors) {
                // The active work item is checked first, so an active item owned by the current
                // user shows the active color, not the owner color.
                if (isCurrentWorkItem(workItem)) {
                    label.setForeground(fCurrentColor);
                } else if (isOwnedByCurrentUser(workItem)) {
                    label.setForeground(fOwnerColor);
                }
            }

            // Bold unread items
            if (isUnread(workItem)) {
                label.setFont(fBold);
            }
        }

        /**
         * Asks the platform adapter manager for a read state tracker for the work item. When no
         * adapter is registered, the item counts as read and is not bolded.
         */
        private boolean isUnread(IWorkItem workItem) {
            // Get state tracker
            IAdapterManager manager = Platform.getAdapterManager();
            IReadStateTracker tracker = (IReadStateTracker) manager.getAdapter(workItem, IReadStateTracker.class);

            // Determine if this work item is unread
            boolean isUnread = false;
            if (tracker != null) {
                isUnread = !tracker.isMarkedRead();
            }

            return isUnread;
        }
        
		/**
		 * Compares the item ids of the owner and of the repository's logged-in contributor. The
		 * work item's origin is cast to ITeamRepository.
		 */
		private boolean isOwnedByCurrentUser(IWorkItem workItem) {
			IContributorHandle loggedInUser = ((ITeamRepository) workItem.getOrigin()).loggedInContributor();
			IContributorHandle owner = workItem.getOwner();

            return owner.sameItemId(loggedInUser);
		}

		/**
		 * Compares by item id against the work item currently activated in the client model.
		 */
		private boolean isCurrentWorkItem(IWorkItemHandle workItem) {
            IWorkItemHandle active = ClientModel.getWorkItemActivationManager().getActiveWorkItem();
            return workItem.sameItemId(active);
		}
    }

    /**
     * Converts an html or mediumHtml attribute value to plain text; null becomes empty text.
     */
    static class HTMLLabelProvider extends AttributeLabelProvider {
    	protected void doUpdateLabel(ViewerLabel label, Object element) {
            Object value = getAttributeValue(element);
            label.setText(value == null ? "" : XMLString.createFromXMLText(value.toString()).getPlainText()); //$NON-NLS-1$
        }	
    }

    /**
     * Formats the element itself, not an attribute value taken from it, with the default locale's
     * percent format, so 0.75 is shown as 75 percent in that locale's style. An element that is
     * not a number leaves the label untouched.
     */
    static class ScoreLabelProvider extends AttributeLabelProvider {
        NumberFormat fPercentFormat = NumberFormat.getPercentInstance();

        protected void doUpdateLabel(ViewerLabel label, Object element) {
            if (element instanceof Number) {
                String text = fPercentFormat.format(((Number) element).doubleValue());
                label.setText(text);
            }
        }    
    }


    /**
     * Shows numeric values as durations whose largest output unit is hours, so a long duration is
     * expressed in hours rather than larger units. Values that are not numbers fall back to the
     * base rendering.
     */
    static class DurationLabelProvider extends AttributeLabelProvider {
        private DurationFormat fDurationFormat = null;
        
        /**
         * The method is synchronized, so the formatter is created only once and every use of it is
         * serialized.
         */
        protected synchronized void doUpdateLabel(ViewerLabel label, Object element) {
            Object value = getAttributeValue(element);
            if (value instanceof Number) {
                if (fDurationFormat == null) {
                    fDurationFormat = new DurationFormat();
                    fDurationFormat.setUpperBoundOutputUnit(DurationFormat.Units.Hours);
                    // An unspecified duration renders as empty text.
                    fDurationFormat.setUnspecifiedString("");
                }
                label.setText(
                        fDurationFormat.format(new Duration(((Number) value).longValue())));
            } else {
                super.doUpdateLabel(label, element);
            }
        }    
    }


    /**
     * Renders link attributes of a ResolvedWorkItem. A single ordinary link is delegated to
     * LinkLabelProvider. Several links, or a time sheet entry link, show the end point icon and a
     * count message, with the linked item ids added when any can be extracted.
     */
    static class ReferenceLabelProvider extends AttributeLabelProvider {
        private final LinkLabelProvider fProvider;

        public ReferenceLabelProvider() {
            super();
            fProvider = new LinkLabelProvider();
        }
        
        public void updateLabel(ViewerLabel label, Object element) {
            // hijack these calls and update the label without filtering
            doUpdateLabel(label, element);
        }
        
        protected void doUpdateLabel(ViewerLabel label, Object element) {
        	if (element instanceof ResolvedWorkItem) {
        		// The cast requires the attribute to be a link attribute. Its end point descriptor
        		// selects which of the work item's references are shown.
        		IEndPointDescriptor end = ((IQueryableLinkAttribute) fAttribute).getEndPointDescriptor();
        		List<IReference> references = ((ResolvedWorkItem) element).getWorkItemReferences().getReferences(end);
        		// With no references the label is left untouched. Elements other than a
        		// ResolvedWorkItem are also left untouched, with no fallback to the base
        		// rendering.
        		if (!references.isEmpty()) {
        			// if there are no multiple links, and not a time sheet entry link, just use the regular label provider
        			if (references.size() == 1 && !"com.ibm.team.workitem.linktype.timeSheetEntry".equals(end.getLinkType().getLinkTypeId())){ //$NON-NLS-1$
        				fProvider.updateLabel(label, references.get(0));
        			} else {
        				label.setImage(getImage(end.getIcon()));

        				String description = createReferenceDescription(references);
        				if (description != null) {
        					// Example: three references whose ids are 12, 34 and 56 produce the
        					// many-links message bound with the count 3 and the description built
        					// by createReferenceDescription.
        					label.setText(NLS.bind(Messages.AttributeLabelProviderFactory_MANY_LINKS_WITH_DESCRIPTION, references.size(), description));
        				} else {
        					label.setText(NLS.bind(Messages.AttributeLabelProviderFactory_MANY_LINKS_NO_DESCRIPTION, references.size()));
        				}

        			}
        		}
                
            }

        }

		/**
		 * Folds the extracted ids into one string with the concatenation message, working pairwise
		 * from the left: for ids 12, 34 and 56 it binds 12 with 34, then binds that result with
		 * 56. References without an id are skipped. If none has an id, null is returned and the
		 * caller uses the message without a description.
		 */
		private String createReferenceDescription(List<IReference> references) {
			String label = null;
			for (IReference reference : references) {
				String id = Utils.extractItemId(reference);
				if (id != null) {
					if (label == null) {
						label = id;
					} else {
						label = NLS.bind(Messages.AttributeLabelProviderFactory_CONCATENATED_LINK_LABELS, label, id);
					}
				}
			}
			return label;
		}

        @Override
        public void dispose() {
            // dispose the delegate
            fProvider.dispose();
            super.dispose();
        }
    }


    /**
     * Formats BigDecimal values with a decimal format from LocalizationContext; other values,
     * including null, fall back to the base rendering.
     */
    static class DecimalLabelProvider extends AttributeLabelProvider {
        private NumberFormat fDecimalFormat = LocalizationContext.createDecimalFormat(null);

        public DecimalLabelProvider() {
            super();
        }
        
        protected void doUpdateLabel(ViewerLabel label, Object element) {
            Object value = getAttributeValue(element);
            if (value instanceof BigDecimal) {
                label.setText(fDecimalFormat.format((BigDecimal) value));
            } else {
                super.doUpdateLabel(label, element);
            }
        }
    }

    /**
     * Renders item values such as contributors, work items and subscriptions through a
     * StandardLabelProvider delegate. It also listens to the delegate so the delegate's change
     * events reach this provider's own listeners.
     */
    static class ItemLabelProvider extends AttributeLabelProvider implements ILabelProviderListener {
        private StandardLabelProvider fStdLp;

        public ItemLabelProvider() {
            super();
            // The delegate is registered with this provider as listener right after it is created;
            // the delegate belongs to this provider and is disposed together with it.
            fStdLp = new StandardLabelProvider(new ElementRemovedNotifierImpl());
            fStdLp.addListener(this);
        }
        
        protected void doUpdateLabel(ViewerLabel label, Object element) {
            Object value = getAttributeValue(element);
            if (value != null) {
                // The extracted value, not the element, is passed to the delegate; a null value
                // falls back to the base rendering.
                fStdLp.updateLabel(label, value);
            } else {
                super.doUpdateLabel(label, element);
            }
        }   

        @Override
        public void dispose() {
            fStdLp.dispose();
            super.dispose();
        }
        
        /**
         * Forwards each change event from the delegate, unchanged, to this provider's listeners.
         */
        public void labelProviderChanged(LabelProviderChangedEvent event) {
            fireLabelProviderChanged(event);
        }
    }

    /**
     * Follows the ItemLabelProvider pattern, but the delegate is an
     * AccessRestrictionLabelProvider; it is registered for the context id attribute.
     */
    static class ContextIdLabelProvider extends AttributeLabelProvider implements ILabelProviderListener {
        // standard label provider with an access filter
        private StandardLabelProvider fStdLp;
        
        public ContextIdLabelProvider() {
            super();
            fStdLp = new AccessRestrictionLabelProvider();
            fStdLp.addListener(this);
        }
        
        protected void doUpdateLabel(ViewerLabel label, Object element) {
            Object value = getAttributeValue(element);
            if (value != null) {
                // delegate
                fStdLp.updateLabel(label, value);
            } else {
                super.doUpdateLabel(label, element);
            }
        }   
        
        @Override
        public void dispose() {
            // dispose the delegate
            fStdLp.dispose();
            super.dispose();
        }
        
        public void labelProviderChanged(LabelProviderChangedEvent event) {
            fireLabelProviderChanged(event);
        }
    }

	/**
	 * Extends ItemLabelProvider for team, process and project area attributes. The base item
	 * rendering runs first, then the image is removed unless the attribute type is processArea,
	 * and a project area value gets its name as text.
	 */
	static class ProcessItemLabelProvider extends ItemLabelProvider {
		protected void doUpdateLabel(ViewerLabel label, Object element) {
			super.doUpdateLabel(label, element);
			// Display text without image unless the attribute is of process area type
			if (getAttribute() != null && !"processArea".equals(getAttribute().getAttributeType())){ //$NON-NLS-1$
				label.setImage(null);
			}
			// The value is extracted again here because the superclass does not hand it back; only
			// IProjectArea values have their text replaced.
			Object value = getAttributeValue(element);
			if (value instanceof IProjectArea){
				label.setText(((IProjectArea)value).getName());
			}
		}   
	}

	/**
	 * Renders resolutions. A work item, whether resolved or not, is read directly. Any other
	 * element goes through getResolution, then uses the workflow info set on the provider, then
	 * the combined workflow infos cached for the project area, and otherwise the base rendering.
	 */
	static class ResolutionLabelProvider extends AttributeLabelProvider {
        protected void doUpdateLabel(ViewerLabel label, Object element) {
            if (element instanceof ResolvedWorkItem) {
                ResolvedWorkItem resolved = (ResolvedWorkItem)element;
                IWorkflowInfo workflow = resolved.getWorkflowInfo();
                updateResolutionLabel(label, resolved.getWorkItem(), workflow);
            } else if (element instanceof IWorkItem) {
                IWorkItem workItem = (IWorkItem)element;
                updateResolutionLabel(label, workItem,  null);
            } else {
                IProjectAreaHandle projectAreaHandle = getProjectArea(element);
                Identifier<IResolution> resolution = getResolution(element);
                if (resolution != null) {
                    // Workflow info given at creation takes precedence over the project area
                    // lookup.
                    IWorkflowInfo workflowInfo = getWorkflowInfo();
                    if (workflowInfo != null) {
                        String name = workflowInfo.getResolutionName(resolution);
                        // When the workflow has no name for the identifier, its string identifier
                        // is shown instead.
                        label.setText(name != null ? name : resolution.getStringIdentifier());

                        label.setImage(getImage(workflowInfo.getResolutionIconName(resolution)));
                    } else if (projectAreaHandle != null) {
                    	// Without a provider workflow info, the name and icon come from the
                    	// combined workflow infos cached for the element's project area.
                    	IWorkItemClient workItemClient = getWorkItemClient(projectAreaHandle);
                    	ICombinedWorkflowInfos combinedWorkflowInfos = workItemClient.findCachedCombinedWorkflowInfos(projectAreaHandle);
                        String name = combinedWorkflowInfos.getResolutionName(resolution);
                        label.setText(name != null ? name : resolution.getStringIdentifier());

                        label.setImage(getImage(combinedWorkflowInfos.getResolutionIconName(resolution)));
					} else {
						super.doUpdateLabel(label, element);
					}
                } else {
                    super.doUpdateLabel(label, element);
                }
            }
        }   

        /**
         * Looks up the display name and icon of a work item's resolution in the given workflow, or
         * in the work item's cached workflow info when none is given. Without any workflow info
         * only the raw identifier is shown.
         */
        private void updateResolutionLabel(ViewerLabel label, IWorkItem workItem, IWorkflowInfo workflow) {
            Identifier<IResolution> resolution = workItem.getResolution2();
            // translate null resolutions to -
            if (resolution == null){
            	resolution = InternalWorkflowKeys.LEGACY_ECLIPSEWAY_RESOLUTION_UNRESOLVED;
            }
            IWorkItemClient workItemClient = getWorkItemClient(workItem.getProjectArea());
            if (workflow == null){
            	workflow = workItemClient.findCachedWorkflowInfo(workItem);
            }
            if (workflow != null) {
            	String name = workflow.getResolutionName(resolution);
            	// The dash is chosen by identity with the unresolved constant. That happens when
            	// the work item had no resolution and the workflow has no name for that key; any
            	// other unnamed resolution shows its string identifier.
            	label.setText(name != null ? name : 
            		(resolution == InternalWorkflowKeys.LEGACY_ECLIPSEWAY_RESOLUTION_UNRESOLVED ? "-" : resolution.getStringIdentifier())); //$NON-NLS-1$
            	label.setImage(getImage(workflow.getResolutionIconName(resolution)));
            } else {
            	label.setText(resolution.getStringIdentifier());
            }
        }
    }

    /**
     * Renders states the same way ResolutionLabelProvider renders resolutions, except that a work
     * item with no state leaves the label untouched instead of being mapped to a default.
     */
    static class StateLabelProvider extends AttributeLabelProvider {
        protected void doUpdateLabel(ViewerLabel label, Object element) {
            if (element instanceof ResolvedWorkItem) {
                ResolvedWorkItem resolved = (ResolvedWorkItem)element;
                IWorkflowInfo workflow = resolved.getWorkflowInfo();
                updateStateLabel(label, resolved.getWorkItem(), workflow);
            } else if (element instanceof IWorkItem) {
                IWorkItem workItem = (IWorkItem)element;
                updateStateLabel(label, workItem, null);
            } else {
                Identifier<IState> state = getState(element);
                IProjectAreaHandle projectAreaHandle = getProjectArea(element);
                if (state != null) {
                    IWorkflowInfo workflowInfo = getWorkflowInfo();
                    if (workflowInfo != null) {
                    	URL url = workflowInfo.getStateIconName(state);
                        String name = workflowInfo.getStateName(state);
                        label.setText(name != null ? name : state.getStringIdentifier());

                        label.setImage(getImage(url));
                    } else if (projectAreaHandle != null) {
                    	IWorkItemClient workItemClient = getWorkItemClient(projectAreaHandle);
                    	ICombinedWorkflowInfos combinedWorkflowInfos = workItemClient.findCachedCombinedWorkflowInfos(projectAreaHandle);
                        URL url = combinedWorkflowInfos.getStateIconName(state);
                        String name = combinedWorkflowInfos.getStateName(state);
                        label.setText(name != null ? name : state.getStringIdentifier());

                        label.setImage(getImage(url));
					} else {
						super.doUpdateLabel(label, element);
					}
                } else {
                    super.doUpdateLabel(label, element);
                }
            }
        }   

        private void updateStateLabel(ViewerLabel label, IWorkItem workItem, IWorkflowInfo workflow) {
            Identifier<IState> state = workItem.getState2();
            if (state != null) {
            	IWorkItemClient workItemClient = getWorkItemClient(workItem.getProjectArea());
            	if (workflow == null){
            		workflow = workItemClient.findCachedWorkflowInfo(workItem);
            	}
            	if (workflow != null){
            		String name = workflow.getStateName(state);
            		label.setText(name != null ? name : state.getStringIdentifier());
            		label.setImage(getImage(workflow.getStateIconName(state)));
            	} else {
            		label.setText(state.getStringIdentifier());
            	}
            }
        }
    }

    /**
     * Renders the state group of a state, not the state itself. It uses the same lookup order as
     * StateLabelProvider and maps the group number to a message.
     */
    static class StateGroupLabelProvider extends AttributeLabelProvider {
        protected void doUpdateLabel(ViewerLabel label, Object element) {
            if (element instanceof ResolvedWorkItem) {
                ResolvedWorkItem resolved = (ResolvedWorkItem)element;
                IWorkflowInfo workflow = resolved.getWorkflowInfo();
                updateStateGroupLabel(label, resolved.getWorkItem(), workflow);
            } else if (element instanceof IWorkItem) {
                IWorkItem workItem = (IWorkItem)element;
                updateStateGroupLabel(label, workItem, null);
            } else {
                IProjectAreaHandle projectAreaHandle = getProjectArea(element);
                Identifier<IState> state = getState(element);
                if (state != null) {
                    IWorkflowInfo workflowInfo = getWorkflowInfo();
                    if (workflowInfo != null) {
                        int stateGroup = workflowInfo.getStateGroup(state);
                        label.setText(getStateGroupLabel(stateGroup));
                    } else if (projectAreaHandle != null) {
                    	IWorkItemClient workItemClient = getWorkItemClient(projectAreaHandle);
                    	ICombinedWorkflowInfos combinedWorkflowInfos = workItemClient.findCachedCombinedWorkflowInfos(projectAreaHandle);
                        int stateGroup = combinedWorkflowInfos.getStateGroup(state);
                        label.setText(getStateGroupLabel(stateGroup));
                    } else {
                        super.doUpdateLabel(label, element);
                    }
                } else {
                    super.doUpdateLabel(label, element);
                }
            }
        }   

        private void updateStateGroupLabel(ViewerLabel label, IWorkItem workItem, IWorkflowInfo workflow) {
            Identifier<IState> state = workItem.getState2();
            if (state != null) {
            	IWorkItemClient workItemClient = getWorkItemClient(workItem.getProjectArea());
            	if (workflow == null){
            		workflow = workItemClient.findCachedWorkflowInfo(workItem);
            	}
            	// Without workflow info the label is left untouched rather than showing the raw
            	// state.
            	if (workflow != null){
            		int stateGroup = workflow.getStateGroup(state);
            		label.setText(getStateGroupLabel(stateGroup));
            	}
            }
        }

		/**
		 * Maps 1 to open, 2 to closed and 4 to in progress; any other value, such as 0 or 3,
		 * yields the unknown message.
		 */
		private String getStateGroupLabel(int stateGroup) {
			switch (stateGroup) {
				case 1:
	                return Messages.AttributeLabelProviderFactory_STATE_GROUP_OPEN;
				case 2:
					return Messages.AttributeLabelProviderFactory_STATE_GROUP_CLOSED;
				case 4:
					return Messages.AttributeLabelProviderFactory_STATE_GROUP_PROGRESS;
				default:
					return Messages.AttributeLabelProviderFactory_STATE_GROUP_UNKNOWN;
            }
		}
    }

    /**
     * Renders work item types. For a work item only the type image is set, taken from a
     * StandardLabelProvider rendering of that work item. A type id string is resolved to the
     * cached IWorkItemType of its project area, and that type's display name and image are shown.
     */
    static class TypeLabelProvider extends AttributeLabelProvider implements ILabelProviderListener {
        private StandardLabelProvider fStandardLabelProvider;

        public TypeLabelProvider() {
        	fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
        	fStandardLabelProvider.addListener(this);
        }
        
        protected void doUpdateLabel(ViewerLabel label, Object element) {
            if (element instanceof ResolvedWorkItem) {
            	updateTypeIcon(label, ((ResolvedWorkItem) element).getWorkItem());
            } else if (element instanceof IWorkItem) {
                updateTypeIcon(label, (IWorkItem) element);
            } else {
                // A string with no project area, or one the cache does not resolve, falls through
                // to the base rendering with the string itself.
                Object type = element;
                if (element instanceof String && getProjectArea(element) != null) {
                    type = getWorkItemClient(getProjectArea(element)).findCachedWorkItemType(getProjectArea(element), (String)element);
                }
                if (type instanceof IWorkItemType) {
                    fillLabel(label, (IWorkItemType) type);
                } else {
                    super.doUpdateLabel(label, type);
                }
            }
        }

        private void updateTypeIcon(ViewerLabel label, IWorkItem workItem) {
        	// Rendering into a scratch label lets only the image be copied, leaving the caller's
        	// text untouched.
        	ViewerLabel localLabel = new ViewerLabel("", null); //$NON-NLS-1$
			fStandardLabelProvider.updateLabel(localLabel, workItem);
			label.setImage(localLabel.getImage());
		}

		private void fillLabel(ViewerLabel label, IWorkItemType workItemType) {
			label.setText(workItemType.getDisplayName());
            Image typeImage = getImage(WorkItemUI.getImageDescriptor(workItemType));
            label.setImage(typeImage);
		}   
        
        public void labelProviderChanged(LabelProviderChangedEvent event) {
        	fireLabelProviderChanged(event);
        }

		@Override
		public void dispose() {
			fStandardLabelProvider.dispose();
			super.dispose();
		}
    }

    /**
     * Shows a category's hierarchical name and the shared category image; other values fall back
     * to the base rendering.
     */
    static class CategoryLabelProvider extends AttributeLabelProvider {
    	protected void doUpdateLabel(ViewerLabel label, Object element) {
            Object value = getAttributeValue(element);
            if (value instanceof ICategory) {
                ICategory category = (ICategory)value;
                label.setText(category.getHierarchicalName());
                label.setImage(JazzResources.getImageWithDefault(getResources(), ImagePool.CATEGORY));
            } else {
                super.doUpdateLabel(label, element);
            }
        }	
    }

    /**
     * Iterations reuse ItemLabelProvider's delegate rendering; a null value shows the unassigned
     * target name instead of falling back.
     */
    static class IterationLabelProvider extends ItemLabelProvider {
    	protected void doUpdateLabel(ViewerLabel label, Object element) {
            Object value = getAttributeValue(element);
            if (value == null) {
                label.setText(IWorkItem.UNASSIGNED_TARGET_NAME);
            } else {
                super.doUpdateLabel(label, element);
            }
        }	

        /**
         * Returns the iteration name, or the iteration id when the name is null or empty.
         */
        public static String getIterationName(IIteration iteration) {
            return iteration.getName() != null && !"".equals(iteration.getName()) ? iteration.getName() : iteration.getId(); //$NON-NLS-1$
        }
    }


    /**
     * Resolves enumeration values to literal names and icons. A literal value is shown directly.
     * An Identifier is looked up in the attribute's enumeration for the element's project area,
     * which is cached briefly. Anything else, including an identifier without a project area,
     * falls back to the base rendering.
     */
    static class EnumerationLabelProvider extends AttributeLabelProvider {
        /**
         * The last access time in milliseconds and the project area of the cached enumeration
         * together decide when getEnumeration resolves the enumeration again.
         */
        private long fLastAccessed;
        private IProjectAreaHandle fLastProjectArea;
        private IEnumeration<?> fCachedEnumeration;

		protected void doUpdateLabel(ViewerLabel label, Object element) {
            Object value = getAttributeValue(element);
            IProjectAreaHandle projectAreaHandle = getProjectArea(element);
            if (value instanceof ILiteral) {
                ILiteral literal = (ILiteral) value;
                label.setText(literal.getName());
                label.setImage(getImage(literal.getIconURL()));
            } else if (value instanceof Identifier && projectAreaHandle != null) {
                ILiteral literal = null;
                Identifier<ILiteral> identifier = (Identifier) value;

                IEnumeration<?> enumeration = getEnumeration(projectAreaHandle);
                if (enumeration != null) {
                    literal = ((IEnumeration) enumeration).findEnumerationLiteral(identifier);
                }

                if (literal != null) {
                    label.setText(literal.getName());
                    label.setImage(getImage(literal.getIconURL()));
                } else {
                    // An identifier that the enumeration does not contain, or one for which no
                    // enumeration was found, shows its raw string identifier without an image.
                    label.setText(identifier.getStringIdentifier());
                }
            } else {
                super.doUpdateLabel(label, element);
            }
        }

        /**
         * Resolves again when more than 1000 ms have passed since the last access, when no project
         * area is cached yet, or when the project area differs. Every call updates the access
         * time, so calls 600 ms apart keep the cache alive: resolve at 0 ms, reuse at 600 and 1200
         * ms. A pause longer than 1000 ms forces a new resolve.
         */
        private IEnumeration<?> getEnumeration(IProjectAreaHandle projectArea) {
            if (System.currentTimeMillis() - fLastAccessed > 1000 || fLastProjectArea == null || !fLastProjectArea.sameItemId(projectArea)) {
                fCachedEnumeration = resolveEnumeration(projectArea);
                fLastProjectArea = projectArea;
            }
            fLastAccessed = System.currentTimeMillis();
            return fCachedEnumeration;
        }


        /**
         * Reads the enumeration from the work item client's cache for the project area; with no
         * attribute, null is returned and identifiers are shown raw.
         */
        private IEnumeration<?> resolveEnumeration(IProjectAreaHandle projectAreaHandle) {
            IAttribute attribute = getAttribute();
            if (attribute != null) {
            	IWorkItemClient client = getWorkItemClient(projectAreaHandle);
                return client.findCachedEnumeration(attribute);
            }

            return null;
        }
    }

    /**
     * Summarizes the approvals of a ResolvedWorkItem for each approval descriptor. Example: a
     * descriptor with three approvals, two of which have reached its cumulative state, yields a
     * part bound with the shortened name, the state name, 2 and 3. The parts are joined with the
     * separator message.
     */
    static class ApprovalsLabelProvider extends AttributeLabelProvider {

        /**
         * The shortener is created for the first label and reused for the rest of the provider's
         * lifetime.
         */
        private NameShortener fNameShortener;

        /**
         * Dropping the shortener means a label drawn after dispose would create a new one.
         */
        @Override
        public void dispose() {
            // nuke ref to name shortener
            fNameShortener = null;

            super.dispose();
        }

        protected void doUpdateLabel(ViewerLabel label, Object element) {
            if (element instanceof ResolvedWorkItem) {
                ResolvedWorkItem workItem = (ResolvedWorkItem)element;
                // Matched counts come from the resolved approvals value, while the total for each
                // descriptor comes from the work item's own approvals grouped by descriptor.
                Collection<IApproval> approvals = (Collection<IApproval>)workItem.getValue(IWorkItem.APPROVALS_PROPERTY);
                Map<IApprovalDescriptor, Integer> matchedState = new HashMap<IApprovalDescriptor,Integer>();
                Map<IApprovalDescriptor, Collection<IApproval>> hierarchy = WorkItemApprovals.groupByApprovalDescriptors(workItem.getWorkItem().getApprovals());

                buildCountMap(approvals, matchedState);
                label.setText(buildLabel(matchedState, hierarchy));
            } else{
                super.doUpdateLabel(label, element); 
            }
        }

        /**
         * Counts, for each descriptor, the approvals whose state equals that descriptor's
         * cumulative state. A descriptor seen with no matching approval still gets an entry of 0,
         * and approvals without a descriptor are skipped.
         */
        private void buildCountMap(Collection<IApproval> approvals, Map<IApprovalDescriptor, Integer> matchedState) {
            for (IApproval approval : approvals) {
                IApprovalState state = WorkItemApprovals.getState(approval.getStateIdentifier());
                IApprovalDescriptor descriptor = approval.getDescriptor();

                if (descriptor == null) continue;

                Integer contributing = null;
                if (!matchedState.containsKey(descriptor)) {
                    contributing = 0;
                    matchedState.put(descriptor, contributing);
                } else {
                    contributing = matchedState.get(descriptor);
                }

                IApprovalState cumulativeState = WorkItemApprovals.getState(descriptor.getCumulativeStateIdentifier());
                if (state.equals(cumulativeState)){
                    matchedState.put(descriptor, ++contributing);
                }
            }
        }

        /**
         * Builds one formatted part per descriptor in the grouped hierarchy, in that map's key
         * order. A descriptor missing from the count map counts as 0 matches.
         */
        private String buildLabel(Map<IApprovalDescriptor, Integer> matchedState, Map<IApprovalDescriptor, Collection<IApproval>> hierarchy) {
            String result = ""; //$NON-NLS-1$

            NameShortener shortener = getNameShortener();
            for (Iterator itr = hierarchy.keySet().iterator(); itr.hasNext();) {
                IApprovalDescriptor descriptor = (IApprovalDescriptor)itr.next();
                String shortName = shortener.generateShortenedName(descriptor.getName());
                String cumulativeState = WorkItemApprovals.getState(descriptor.getCumulativeStateIdentifier()).getDisplayName();
                int matchedCount = matchedState.get(descriptor) == null ? 0 : matchedState.get(descriptor);

                String currFormat = NLS.bind(Messages.AttributeLabelProviderFactory_APPROVAL_FORMAT, shortName, cumulativeState, matchedCount, hierarchy.get(descriptor).size());
                if (result.length() > 0) {
                    result = NLS.bind(Messages.AttributeLabelProviderFactory_APPROVAL_SEPARATOR_FORMAT, result, currFormat);
                }else{
                    result = currFormat;
                }
            }
            return result;
        }

        private NameShortener getNameShortener() {
            if (fNameShortener == null) {
                fNameShortener = new NameShortener();
            }
            return fNameShortener;
        }
    }

    /**
     * Looks up the value's string form as an approval state and shows its display name and icon;
     * an unknown state falls back to the base rendering.
     */
    static class ApprovalStateLabelProvider extends AttributeLabelProvider {
        protected void doUpdateLabel(ViewerLabel label, Object element) {
            Object value = getAttributeValue(element);
            IApprovalState state = WorkItemApprovals.getState(value.toString());
            if (state != null) {
                label.setText(state.getDisplayName());
                label.setImage(getImage(state.getIconURL())); 
            }else{
                super.doUpdateLabel(label, element);
            }
        }
    }

    /**
     * Looks up the value's string form as an approval type and shows its display name and icon; an
     * unknown type falls back to the base rendering.
     */
    static class ApprovalTypeLabelProvider extends AttributeLabelProvider {
        protected void doUpdateLabel(ViewerLabel label, Object element) {
            Object value = getAttributeValue(element);
            IApprovalType type = WorkItemApprovals.getType(value.toString());
            if (type != null) {
                label.setText(type.getDisplayName());
                label.setImage(getImage(type.getIconURL()));
            }else{
                super.doUpdateLabel(label, element);
            }
        }
    }

    /**
     * Lists the e-signature records of a ResolvedWorkItem as one formatted entry per record,
     * joined with the separator message. The client libraries are fetched lazily and kept in
     * fields for later calls.
     */
    static class ESignatureRecordsLabelProvider extends AttributeLabelProvider {
        private IWorkItemCommon fWorkItemCommon;
        private IAuditableCommon fAuditableCommon;

        public ESignatureRecordsLabelProvider(){
            super();
        }

        @Override
        public void dispose() {
            super.dispose();
        }

        protected void doUpdateLabel(ViewerLabel label, Object element) {
            if (element instanceof ResolvedWorkItem) {
                ResolvedWorkItem workItem = (ResolvedWorkItem)element;
                // The library is taken from the project area of the first work item rendered and
                // reused for every later work item, whatever its project area.
                if (fWorkItemCommon == null) {
                    fWorkItemCommon = (IWorkItemCommon)ClientUtils.getClientLibrary(workItem.getWorkItem().getProjectArea(), IWorkItemCommon.class);
                }
                if (fAuditableCommon == null) {
                    fAuditableCommon = fWorkItemCommon.getAuditableCommon();
                }
                Collection<IESignatureRecord> records = (Collection<IESignatureRecord>)workItem.getValue(IWorkItem.ESIGNATURE_RECORD_PROPERTY);
                String result = ""; //$NON-NLS-1$
                for (IESignatureRecord record : records) {
                    String currFormat = null;
                    // A record whose label fails with a repository exception is skipped, and the
                    // remaining records are still shown.
                    try {
                        currFormat = buildLabel(workItem, record);
                    } catch (TeamRepositoryException e) {
                        e.printStackTrace();
                        continue;
                    }
                    if (currFormat == null) continue;
                    if (result.length() > 0) {
                        result = NLS.bind(Messages.AttributeLabelProviderFactory_ESIGNATURE_SEPARATOR_FORMAT, result, currFormat);
                    }else{
                        result = currFormat;
                    }
                } 
                label.setText(result);
            } else{
                super.doUpdateLabel(label, element); 
            }
        }

        /**
         * Resolves the signer with a profile holding only the name and user id. It formats the
         * signing date with medium date style and full time style, then binds the action details,
         * signer name, user id and date. It relies on fAuditableCommon, which doUpdateLabel sets
         * before the first call.
         */
        public String buildLabel(ResolvedWorkItem workItem, IESignatureRecord record) throws TeamRepositoryException {
            IContributor signer = (IContributor)fAuditableCommon.resolveAuditable(record.getSigner(),
                    ItemProfile.createProfile(IContributor.ITEM_TYPE, 
                            new String[] {IContributor.NAME_PROPERTY, IContributor.USERID_PROPERTY}),
                    null);
            String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL).format(record.getSigned());
            String label = ""; //$NON-NLS-1$
            boolean isCommentSet = record.getComment() != null && record.getComment().length() > 0;
            boolean isReasonSet  = record.getReason() != null && record.getReason().length() > 0;

            label = NLS.bind(Messages.AttributeLabelProviderFactory_ESIGNATURE_DETAILS, record.getActiondetails(), signer.getName(), signer.getUserId(), date);

            // A non-empty comment takes precedence over the reason, so a record with both shows
            // only the comment.
            if (isCommentSet) {
                label = NLS.bind(Messages.AttributeLabelProviderFactory_ESIGNATURE_DETAILS_ADDITIONAL_INFO, label, record.getComment());
            } else if (isReasonSet) {
                label = NLS.bind(Messages.AttributeLabelProviderFactory_ESIGNATURE_DETAILS_REASON, label, record.getReason());
            }
            return label;
        }
    }

    /**
     * Shows only the last comment of a ResolvedWorkItem: the creator name, a medium-style date,
     * and the text flattened to one line and cut to 140 characters.
     */
    static class CommentLabelProvider extends AttributeLabelProvider {
        /**
         * Maximum length, in characters, of the plain comment text before truncation; a
         * 200-character comment keeps its first 140 characters inside the ellipsis message.
         */
        public static final int MAX_COMMENT_LENGTH = 140;

        protected void doUpdateLabel(ViewerLabel label, Object element) {
            if (element instanceof ResolvedWorkItem) {
                ResolvedWorkItem resolved = (ResolvedWorkItem) element;
                List<IComment> comments = (List<IComment>) resolved.getValue(IWorkItem.COMMENTS_PROPERTY);
                // A missing or empty comment list leaves the label untouched.
                if (comments != null && !comments.isEmpty()) {
                    // The last entry in the list is the comment that is shown.
                    IComment lastComment = comments.get(comments.size() - 1);
                    String creatorName;
                    try {
                        creatorName = resolveContributorName(lastComment.getCreator(), resolved.getWorkItem());
                    }
                    catch (TeamRepositoryException e) {
                        // When the creator cannot be resolved, the failure is logged and a
                        // placeholder name is shown so the label still renders.
                        WorkItemRCPUIPlugin.getDefault().log("Exception caught resolving contributor for comments label prvoider", e); //$NON-NLS-1$
                        creatorName = Messages.AttributeLabelProviderFactory_COMMENTS_NO_CONTRIBUTOR;
                    }
                    String datestamp = DateFormat.getDateInstance(DateFormat.MEDIUM).format(lastComment.getCreationDate());
                    // Line breaks become spaces before the markup is stripped, so comment lines do
                    // not run together in the single-line label.
                    String safeText = convertLineBreaksToWhitespace(lastComment.getHTMLContent());
                    if (safeText.length() > MAX_COMMENT_LENGTH) {
                        safeText = NLS.bind(Messages.AttributeLabelProviderFactory_COMMENTS_TRUNCATED_ELLIPSIS, safeText.substring(0, MAX_COMMENT_LENGTH));
                    }
                    label.setText(NLS.bind(Messages.AttributeLabelProviderFactory_COMMENTS_FORMAT, creatorName, datestamp, safeText));
                }
            }
            else {
                super.doUpdateLabel(label, element);
            }
        }

        /**
         * Replaces each literal <br/> tag in the XML text with a space, then converts the result
         * to plain text; other spellings of a break tag are left as they are.
         */
        private String convertLineBreaksToWhitespace(XMLString content) {
            String converted = content.getXMLText().replace("<br/>", " ");
            return XMLString.createFromXMLText(converted).getPlainText();
        }

        /**
         * Resolves the contributor through the auditable client of the work item's repository with
         * the default contributor profile; errors go to the caller, which logs them.
         */
        private String resolveContributorName(IContributorHandle handle, IWorkItem workItem) throws TeamRepositoryException {
            ITeamRepository teamRepository = (ITeamRepository) workItem.getOrigin();
            IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
            IContributor contributor = (IContributor) auditableClient.resolveAuditable(
                handle,
                ItemProfile.CONTRIBUTOR_DEFAULT,
                null
            );
            return contributor.getName();
        }
    }
}
