/*
 * Produces viewer labels for one work item attribute, where each row is either a work item or the
 * attribute value itself. init sets the attribute and whether elements are work items. updateLabel
 * shows a grey not-available text for preloaded items that lack the attribute, and otherwise
 * delegates to the overridable doUpdateLabel. getAttributeValue reads the value the same way as
 * AttributeComparatorFactory: it maps the attribute to each work item's project area through a
 * per-area cache and fetches full items for handles. Helpers convert raw values to state and
 * resolution identifiers and load images from URLs.
 */
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class AttributeLabelProvider extends TypeLabelProvider implements IAttributeLabelProvider {

	protected IQueryableAttribute fAttribute;
	/**
	 * Caches, by project area item id, the attribute with the same identifier in that area; null
	 * entries mark areas that lack it.
	 */
	private final Map<UUID, IQueryableAttribute> fEquivalentAttributeMap = new HashMap<UUID, IQueryableAttribute>();
	/**
	 * When false, elements are taken to be attribute values already, and only item handles among
	 * them are resolved.
	 */
	private boolean fWorkItemRelative;
	private IWorkflowInfo fWorkflowInfo;

	/**
	 * Must be called before any label update, since updateLabel and getAttributeValue dereference
	 * fAttribute for work item elements.
	 */
	public void init(IQueryableAttribute attribute, boolean workItemRelative) {
		this.fAttribute= attribute;
		fWorkItemRelative= workItemRelative;
	}
	
	public ImageDescriptor getImageDescriptor(Object element) {
		return null;
	}

	public IWorkflowInfo getWorkflowInfo() {
		return fWorkflowInfo;
	}

	/**
	 * Set workflow info for attributes. 
	 * @param workflowInfo
	 */
	public void setWorkflowInfo(IWorkflowInfo workflowInfo) {
		fWorkflowInfo = workflowInfo;
	}
	
	public void updateLabel(ViewerLabel label, Object element) {
		
		if (element instanceof ResolvedWorkItem) {
			ResolvedWorkItem resolved= ((ResolvedWorkItem) element);
			if (!resolved.contains(fAttribute.getIdentifier())) {
				// Display.getCurrent() returns null off the UI thread, so this path must run on
				// the display thread.
				label.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
				label.setText(Messages.AttributeLabelProvider_NOT_AVAILABLE);
				return;
			}
		}
		
		doUpdateLabel(label, element);
	}

	
	/**
	 * Subclasses override this hook. The base version shows the unassigned text for null and
	 * otherwise the value's AttributeExpression.toString form.
	 */
	protected void doUpdateLabel(ViewerLabel label, Object element) {
		Object value= getAttributeValue(element);
		label.setText((value == null) ? Messages.AttributeLabelProvider_UNASSIGNED_LITERAL : AttributeExpression.toString(value));
	}
	
	/**
	 * A work item whose read fails stays the value, so its string form becomes the label.
	 */
	protected Object getAttributeValue(Object element) {
		if (fWorkItemRelative) {
			if (element instanceof ResolvedWorkItem) {
				ResolvedWorkItem resolved= (ResolvedWorkItem) element;
				if (!resolved.contains(fAttribute.getIdentifier())) {
					return null;
				}
				return resolved.getValue(fAttribute.getIdentifier());
			}
			if (element instanceof IWorkItem) {
				IQueryableAttribute attribute= getEquivalentAttribute(getProjectArea(element));
				if (attribute == null) {
					return null;
				}
				try {
					element= attribute.getValue(element, null, null);
				} catch (TeamRepositoryException e) {
					// ignored, the element is used unchanged
				}
			}
		}
		if (element instanceof IAuditableHandle) {
			IAuditableHandle handle= (IAuditableHandle) element;
			return resolve(handle);
		}
		return element;
	}

	protected Image getImage(URL url) {
		if (url == null) {
			return null;
		}
		ImageDescriptor imageDescriptor= WorkItemUI.getImageDescriptor(url);
		// Returns null for a null URL or a missing descriptor; otherwise the image comes from the
		// inherited getImage(ImageDescriptor).
		return (imageDescriptor != null) ? getImage(imageDescriptor) : null;
	}

	protected IWorkItemClient getWorkItemClient(IItemHandle handle) {
		return (IWorkItemClient) ((ITeamRepository) handle.getOrigin()).getClientLibrary(IWorkItemClient.class);
	}

	/**
	 * Only plain work items supply their own area; any other element uses the attribute's project
	 * area, or null.
	 */
	protected IProjectAreaHandle getProjectArea(Object element) {
		if (element instanceof IWorkItem) {
			return ((IWorkItem) element).getProjectArea();
		}
		
		IAttribute attribute= getAttribute();
		return (attribute != null) ? attribute.getProjectArea() : null;
	}
	
	protected IAttribute getAttribute() {
		return (fAttribute instanceof QueryableWorkItemAttribute) ? ((QueryableWorkItemAttribute) fAttribute).getAttribute() : null;
	}

	private Object resolve(IAuditableHandle handle) {
		AuditableResolver resolver= new AuditableResolver((ITeamRepository) handle.getOrigin());
		return resolver.resolve(handle, AttributeLabelProviderFactory.getItemProfile(handle.getItemType()), null);
	}
	
	/**
	 * Accepts an Identifier as is, or builds one from a String or an Integer; an Integer 3 becomes
	 * the resolution identifier "3". Any other type gives null.
	 */
	protected Identifier<IResolution> getResolution(Object value) {
		if (value instanceof Identifier) {
			return (Identifier) value;
		}
		if (value instanceof String) {
			return Identifier.create(IResolution.class, value.toString());
		}
		if (value instanceof Integer) {
			return Identifier.create(IResolution.class, Integer.toString(((Integer) value).intValue()));
		}
		return null;
	}
	
	/**
	 * Same conversion as getResolution, producing state identifiers.
	 */
	protected Identifier<IState> getState(Object value) {
		if (value instanceof Identifier) {
			return (Identifier) value;
		}
		if (value instanceof String) {
			return Identifier.create(IState.class, value.toString());
		}
		if (value instanceof Integer) {
			return Identifier.create(IState.class, Integer.toString(((Integer) value).intValue()));
		}
		return null;
	}

	/**
	 * Null results are cached so missing attributes are not looked up again; repository failures
	 * are logged and fall back to fAttribute without caching.
	 */
	private IQueryableAttribute getEquivalentAttribute(IProjectAreaHandle projectArea) {
		if (projectArea.sameItemId(getAttribute().getProjectArea())) {
			return fAttribute;
		}
		
		if (!fEquivalentAttributeMap.containsKey(projectArea.getItemId())) {
			try {
				IWorkItemClient workItemClient= (IWorkItemClient) ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class);
				IAttribute attribute= workItemClient.findAttribute(projectArea, fAttribute.getIdentifier(), null);
				IQueryableAttribute equivalentAttribute= (attribute != null) ? new QueryableWorkItemAttribute(attribute) : null;
				fEquivalentAttributeMap.put(projectArea.getItemId(), equivalentAttribute);
			} catch (TeamRepositoryException e) {
				WorkItemRCPUIPlugin.getDefault().log(Messages.AttributeComparatorFactory_ERROR_RESOLVING_ATTRIBUTE, e);
				return fAttribute;
			}
		}
		
		return fEquivalentAttributeMap.get(projectArea.getItemId());
	}
	
}
