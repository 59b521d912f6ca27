/*
 * Base GEF edit part for a flow node: it observes its AbstractFlowNode model and re-syncs
 * children, connections and visuals whenever the model notifies it. Outgoing collaborations become
 * source connections and incoming collaborations become target connections. The node's components
 * become child parts only while the node is showing them. Buttons on the figure forward expand and
 * collapse actions to the StreamFlowEditor that owns the viewer's edit domain. An inner
 * LayoutEntity adapts the part to Zest layout algorithms, reading size from the figure and
 * position from the model, and writing computed positions back into the model.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.StreamFlowEditor;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.figures.AbstractFlowNodeFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.AbstractFlowNode;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.draw2d.ActionEvent;
import org.eclipse.draw2d.ActionListener;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutAnimator;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.mylar.zest.layouts.LayoutEntity;
import org.eclipse.mylar.zest.layouts.constraints.BasicEntityConstraint;
import org.eclipse.mylar.zest.layouts.constraints.LayoutConstraint;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractFlowNodeEditPart extends AbstractGraphicalEditPart implements Observer {
	/**
	 * Created once per part and returned by getLayoutEntity, so any layout information an
	 * algorithm stores on it survives from one layout run to the next.
	 */
	private final LayoutEntity layoutEntity;
	private final ResourceManager resourceManager;

	public AbstractFlowNodeEditPart(ResourceManager resourceManager) {
		this.layoutEntity = new LayoutEntityImpl();
		this.resourceManager = resourceManager;
	}

	/**
	 * Subclasses call this from createFigure. The part must already belong to a viewer whose edit
	 * domain is a DefaultEditDomain with a StreamFlowEditor as its editor part, otherwise the
	 * casts throw. The editor is captured once and shared by all four listeners.
	 */
	protected void instrumentFigure(AbstractFlowNodeFigure figure) {
		final StreamFlowEditor editor = (StreamFlowEditor) ((DefaultEditDomain) getRoot().getViewer()
				.getEditDomain()).getEditorPart();
		figure.addExpandCollapseListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				editor.doExpandCollapseComponents(AbstractFlowNodeEditPart.this);
			}
		});
		figure.addExpandIncomingConnectionsListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				editor.doExpandIncoming(AbstractFlowNodeEditPart.this, true, true);
			}
		});
		figure.addExpandOutgoingConnectionsListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				editor.doExpandOutgoing(AbstractFlowNodeEditPart.this, true, true);
			}
		});
		figure.addExpandAllConnectionsListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				editor.doExpandAll(AbstractFlowNodeEditPart.this);
			}
		});
		// Registering the default LayoutAnimator lets position changes of this figure animate
		// while CanvasEditPart.applyLayout runs an Animation.
		figure.addLayoutListener(LayoutAnimator.getDefault());
	}

	protected void refreshVisuals() {
		AbstractFlowNode node = (AbstractFlowNode) this.getModel();
		AbstractFlowNodeFigure figure = (AbstractFlowNodeFigure) this.getFigure();
		figure.setTitleTooltip(NLS.bind(Messages.AbstractFlowNodeEditPart_tooltipFormatWithNameAndOwner, node
				.getName(), node.getOwner()));
		// Until components are loaded, the node is drawn as expandable and collapsed so the user
		// can still trigger loading. After loading, it is expandable only if components exist.
		if (node.areComponentsLoaded()) {
			figure.setComponentsExpandable(node.hasComponents());
			figure.setComponentsExpanded(node.isShowingComponents());
		} else {
			figure.setComponentsExpandable(true);
			figure.setComponentsExpanded(false);
		}
		figure.setComponentCount(node.getComponentCount());

		// The figure gets both shown and total counts; for example, 2 incoming collaborations
		// shown and 3 missing gives setIncomingConnectionCount(2, 5).
		int incomingMissing = node.getIncomingCollabsMissingCount();
		int incomingShowing = node.getIncomingCollaborations().size();
		figure.setIncomingConnectionCount(incomingShowing, incomingShowing + incomingMissing);
		int outgoingMissing = node.getOutgoingCollabsMissingCount();
		int outgoingShowing = node.getCollaborations().size();
		figure.setOutgoingConnectionCount(outgoingShowing, outgoingShowing + outgoingMissing);

		// Width and height of -1 in an XYLayout constraint make the figure take its preferred
		// size, so the model supplies only the location.
		Rectangle r = new Rectangle(node.getX(), node.getY(), -1, -1);
		// The figure must already have a parent (the canvas figure), or this call fails.
		figure.getParent().setConstraint(figure, r);
	}

	/**
	 * Registering as an observer before the superclass stores the model means later model
	 * notifications reach update.
	 */
	public void setModel(Object model) {
		AbstractFlowNode node = (AbstractFlowNode) model;
		node.addObserver(this);
		super.setModel(model);
	}

	/**
	 * First rebuilds child and connection edit parts from the model's current lists, then
	 * reapplies tooltip, expand state, counts and position.
	 */
	public void update(Observable observable, Object event) {
		this.refreshChildren();
		this.refreshSourceConnections();
		this.refreshTargetConnections();
		this.refreshVisuals();
	}

	protected List getModelSourceConnections() {
		AbstractFlowNode stream = (AbstractFlowNode) this.getModel();
		return stream.getCollaborations();
	}

	protected List getModelTargetConnections() {
		AbstractFlowNode stream = (AbstractFlowNode) this.getModel();
		return stream.getIncomingCollaborations();
	}

	/**
	 * A collapsed node returns no children, so a refresh after collapsing removes its component
	 * parts through removeChildVisual.
	 */
	protected List getModelChildren() {
		AbstractFlowNode stream = (AbstractFlowNode) this.getModel();
		if (stream.isShowingComponents())
			return stream.getComponents();
		else
			return Collections.EMPTY_LIST;
	}

	/**
	 * The index is not passed on; the figure itself decides where a component figure goes.
	 */
	protected void addChildVisual(EditPart childEditPart, int index) {
		IFigure childFigure = ((GraphicalEditPart) childEditPart).getFigure();
		AbstractFlowNodeFigure figure = (AbstractFlowNodeFigure) this.getFigure();
		figure.addComponentFigure(childFigure);
	}

	protected void removeChildVisual(EditPart childEditPart) {
		IFigure childFigure = ((GraphicalEditPart) childEditPart).getFigure();
		AbstractFlowNodeFigure figure = (AbstractFlowNodeFigure) this.getFigure();
		figure.removeComponentFigure(childFigure);
	}

	protected void createEditPolicies() {
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	public LayoutEntity getLayoutEntity() {
		return this.layoutEntity;
	}

	/**
	 * Adapter handed to Zest algorithms: size comes from the figure's current bounds, position
	 * from the model, and layout results are written to the model.
	 */
	private class LayoutEntityImpl implements LayoutEntity {
		private Object layoutInformation;

		public double getHeightInLayout() {
			return AbstractFlowNodeEditPart.this.getFigure().getBounds().height;
		}

		public double getWidthInLayout() {
			return AbstractFlowNodeEditPart.this.getFigure().getBounds().width;
		}

		public double getXInLayout() {
			return ((AbstractFlowNode) AbstractFlowNodeEditPart.this.getModel()).getX();
		}

		public double getYInLayout() {
			return ((AbstractFlowNode) AbstractFlowNodeEditPart.this.getModel()).getY();
		}

		public void setLayoutInformation(Object internalEntity) {
			this.layoutInformation = internalEntity;
		}

		public Object getLayoutInformation() {
			return this.layoutInformation;
		}

		/**
		 * refreshVisuals runs first so the figure matches the model before its bounds are read as
		 * the preferred size. The constraint must be a BasicEntityConstraint. The preferred
		 * location is honoured only while the node prefers it, and
		 * CanvasEditPart.resetChildLayoutPreferences clears that preference.
		 */
		public void populateLayoutConstraint(LayoutConstraint constraint) {
			AbstractFlowNodeEditPart.this.refreshVisuals();
			BasicEntityConstraint entityConstraint = (BasicEntityConstraint) constraint;
			entityConstraint.hasPreferredSize = true;
			entityConstraint.preferredWidth = AbstractFlowNodeEditPart.this.getFigure().getBounds().width;
			entityConstraint.preferredHeight = AbstractFlowNodeEditPart.this.getFigure().getBounds().height;
			AbstractFlowNode stream = (AbstractFlowNode) AbstractFlowNodeEditPart.this.getModel();
			entityConstraint.hasPreferredLocation = stream.doesPreferLocation();
			entityConstraint.preferredX = stream.getX();
			entityConstraint.preferredY = stream.getY();
		}

		/**
		 * Coordinates are truncated to int; for example, x = 12.9 is stored as 12.
		 */
		public void setLocationInLayout(double x, double y) {
			AbstractFlowNode stream = (AbstractFlowNode) AbstractFlowNodeEditPart.this.getModel();
			stream.setLocation((int) x, (int) y);
		}

		/**
		 * Sizes proposed by the algorithm are ignored, because size always comes from the figure.
		 */
		public void setSizeInLayout(double width, double height) {
		}

		/**
		 * Every entity compares equal to every other entity.
		 */
		public int compareTo(Object other) {
			return 0;
		}
	}

	public void performRequest(Request req) {
		super.performRequest(req);
	}

	public AbstractFlowNode getFlowNode() {
		return (AbstractFlowNode) this.getModel();
	}
}
