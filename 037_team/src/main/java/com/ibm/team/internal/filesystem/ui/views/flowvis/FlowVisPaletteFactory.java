/*
 * Builds the GEF palette for the flow diagram editor as four groups: selection tools, tools that
 * add existing workspaces or streams, tools that create flows, workspaces and streams, and tools
 * for connections and notes. Every creation entry goes through CreationEntry, which swaps the tool
 * GEF builds for a subclass that replays a mouse move when it is reactivated and passes F2 to the
 * viewer's key handler. Each creation factory's object type says what to make, as a class or as an
 * array of a class plus a constant or flag, and only the note factory returns a real new object.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Collaboration;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Note;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.UserConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;

import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.CreationToolEntry;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteStack;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.AbstractTool;
import org.eclipse.gef.tools.ConnectionCreationTool;
import org.eclipse.gef.tools.CreationTool;
import org.eclipse.gef.tools.MarqueeSelectionTool;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * Utility class that can create a GEF palette.
 */
public abstract class FlowVisPaletteFactory {

	/**
	 * Creation tool with set tool properties
	 */
	private static final class CreationEntry extends CreationToolEntry {
		/**
		 * Registers the tool class so that super.createTool instantiates it, and createTool then
		 * uses that instance's type to pick the subclass that replaces it.
		 */
		private CreationEntry(String label, String shortDesc, CreationFactory factory, 
		  	ImageDescriptor iconSmall, ImageDescriptor iconLarge, Class toolClass) 
		{
			super(label, shortDesc, factory, iconSmall, iconLarge);
			setToolClass(toolClass);
		}
		
		public Tool createTool(){
			// The tool built here is only used for its type when it is a connection or plain
			// creation tool; any other tool type is kept as it is.
			Tool tool = super.createTool();
			
			if (tool instanceof ConnectionCreationTool){
				tool = newConnectionCreationTool();
			}
			else if (tool instanceof CreationTool){
				tool = newCreationTool();
			}
			
			// Properties are applied after the swap, so the replacement tool still gets entry
			// settings such as unload-when-finished.
			tool.setProperties(getToolProperties());
			return tool;
		}

		public static Tool newConnectionCreationTool(){
			return new ConnectionCreationTool(){
				// When the tool is reset for another use, a move is replayed at the current
				// location so its feedback shows at once; the null check guards against having no
				// viewer to work against.
				protected void reactivate() {
					super.reactivate();
					if (getCurrentViewer() != null)
						super.handleMove();
				}
				protected boolean handleKeyDown(KeyEvent e) {
					// F2 goes to the viewer's key handler when there is one; other keys, or F2
					// with no handler, get the default handling.
					if (e.keyCode == SWT.F2 && getCurrentViewer().getKeyHandler() != null)
						return getCurrentViewer().getKeyHandler().keyPressed(e);
					return super.handleKeyDown(e);
				}
			};
		}
		
		private static Tool newCreationTool(){
			return new CreationTool(){
				protected void reactivate() {
					super.reactivate();
					if (getCurrentViewer() != null)
						super.handleMove();
				}
				protected boolean handleKeyDown(KeyEvent e) {
					if (e.keyCode == SWT.F2 && getCurrentViewer().getKeyHandler() != null)
						return getCurrentViewer().getKeyHandler().keyPressed(e);
					return super.handleKeyDown(e);
				}
			};
		}
	}
	
	/**
	 * Groups appear in the order they are added, so the selection tools come first.
	 */
	public static PaletteRoot createPalette(){
		PaletteRoot paletteRoot = new PaletteRoot();
		addSelectionTools(paletteRoot);
		addAdditionTools(paletteRoot);
		addCreationTools(paletteRoot);
		addNoteTools(paletteRoot);
		return paletteRoot;
	}
	
	private static void addAdditionTools(PaletteRoot paletteRoot) {
		PaletteGroup paletteGroup;
		paletteGroup = new PaletteGroup(Messages.FlowVisPaletteFactory_0);
		paletteRoot.add(paletteGroup);
		CreationEntry toolEntry;
		// The object type pairs the enum class with WORKSPACES; the stream entry below uses the
		// same form with STREAMS.
		toolEntry = new CreationEntry(Messages.FlowVisPaletteFactory_1, null, new CreationFactory() {
			@Override
			public Object getNewObject() {
				return null;
			}
			@Override
			public Object getObjectType() {
				return new Object[]{WORKSPACES_OR_STREAMS.class, WORKSPACES_OR_STREAMS.WORKSPACES};
			}
		}, ImagePool.PAL_ADD_WORKSPACE16, ImagePool.PAL_ADD_WORKSPACE24, CreationTool.class);
		// With unload-when-finished turned off, the tool stays active after one use, so several
		// items can be added in a row.
		toolEntry.setToolProperty(AbstractTool.PROPERTY_UNLOAD_WHEN_FINISHED, false);
		paletteGroup.add(toolEntry);
		toolEntry = new CreationEntry(Messages.FlowVisPaletteFactory_2, null, new CreationFactory() {
			@Override
			public Object getNewObject() {
				return null;
			}
			@Override
			public Object getObjectType() {
				return new Object[]{WORKSPACES_OR_STREAMS.class, WORKSPACES_OR_STREAMS.STREAMS};
			}
		}, ImagePool.PAL_ADD_STREAM16, ImagePool.PAL_ADD_STREAM24, CreationTool.class);
		toolEntry.setToolProperty(AbstractTool.PROPERTY_UNLOAD_WHEN_FINISHED, false);
		paletteGroup.add(toolEntry);
	}

	private static void addCreationTools(PaletteRoot paletteRoot) {
		PaletteGroup paletteGroup;
		CreationEntry toolEntry;

		paletteGroup = new PaletteGroup(Messages.FlowVisPaletteFactory_3);
		paletteRoot.add(paletteGroup);
		// This connection tool keeps GEF's default unload behaviour, so the palette goes back to
		// the default entry after each flow is drawn.
		toolEntry = new CreationEntry(Messages.FlowVisPaletteFactory_4, null, new CreationFactory() {
			@Override
			public Object getNewObject() {
				return null;
			}
			@Override
			public Object getObjectType() {
				return Collaboration.class;
			}
		}, ImagePool.PAL_NEW_FLOW16, ImagePool.PAL_NEW_FLOW24, ConnectionCreationTool.class);
		paletteGroup.add(toolEntry);
		
		toolEntry = new CreationEntry(Messages.FlowVisPaletteFactory_5, null, new CreationFactory() {  
			@Override
			public Object getNewObject() {
				return null;
			}
			@Override
			public Object getObjectType() {
				// Both entries share IWorkspaceConnection as their class, and only the boolean
				// tells them apart: false here, true for the stream entry.
				return new Object[]{IWorkspaceConnection.class, false};
			}
		}, ImagePool.PAL_NEW_WORKSPACE16, ImagePool.PAL_NEW_WORKSPACE24, CreationTool.class);
		toolEntry.setToolProperty(AbstractTool.PROPERTY_UNLOAD_WHEN_FINISHED, false);
		paletteGroup.add(toolEntry);
		
		toolEntry = new CreationEntry(Messages.FlowVisPaletteFactory_6, null, new CreationFactory() { 
			@Override
			public Object getNewObject() {
				return null;
			}
			@Override
			public Object getObjectType() {
				return new Object[]{IWorkspaceConnection.class, true};
			}
		}, ImagePool.PAL_NEW_STREAM16, ImagePool.PAL_NEW_STREAM24, CreationTool.class);
		toolEntry.setToolProperty(AbstractTool.PROPERTY_UNLOAD_WHEN_FINISHED, false);
		paletteGroup.add(toolEntry);
	}

	private static void addSelectionTools(PaletteRoot paletteRoot) {
		ToolEntry toolEntry;
		PaletteGroup paletteGroup = new PaletteGroup(Messages.FlowVisPaletteFactory_7);
		paletteRoot.add(paletteGroup);
		toolEntry = new SelectionToolEntry();
		paletteGroup.add(toolEntry);
		// The plain selection tool is the default entry that the palette returns to when another
		// tool unloads.
		paletteRoot.setDefaultEntry(toolEntry);

		// The stack shows one of two marquee variants at a time, and users cannot modify it.
		PaletteStack stack = new PaletteStack(Messages.FlowVisPaletteFactory_8, "", null); //$NON-NLS-1$
		toolEntry = new MarqueeToolEntry(Messages.FlowVisPaletteFactory_10);
		stack.add(toolEntry);
		toolEntry = new MarqueeToolEntry(Messages.FlowVisPaletteFactory_11);
		// This variant selects the connections the marquee touches, not the nodes it encloses.
		toolEntry.setToolProperty(MarqueeSelectionTool.PROPERTY_MARQUEE_BEHAVIOR,
			new Integer(MarqueeSelectionTool.BEHAVIOR_CONNECTIONS_TOUCHED));
		stack.add(toolEntry);
		stack.setUserModificationPermission(PaletteEntry.PERMISSION_NO_MODIFICATION);
		paletteGroup.add(stack);
	}
	
	private static void addNoteTools(PaletteRoot paletteRoot) {
		ToolEntry toolEntry;		
		PaletteGroup paletteGroup = new PaletteGroup(Messages.FlowVisPaletteFactory_12);
		paletteRoot.add(paletteGroup);

		toolEntry = new CreationEntry(Messages.FlowVisPaletteFactory_13, null, new CreationFactory() {
			@Override
			public Object getNewObject() {
				return null;
			}
			
			@Override
			public Object getObjectType() {
				return UserConnection.class;
			}
		}, ImagePool.PAL_CONNECTION16, ImagePool.PAL_CONNECTION24, ConnectionCreationTool.class);
		paletteGroup.add(toolEntry);

		toolEntry = new CreationEntry(Messages.FlowVisPaletteFactory_14, null, new CreationFactory() {
			@Override
			public Object getNewObject() {
				// The note factory is the only one here that returns an object; it builds a new
				// Note for each request.
				return new Note();
			}
			
			@Override
			public Object getObjectType() {
				return new Object[]{Note.class};
			}
		}, ImagePool.PAL_NOTE16, ImagePool.PAL_NOTE24, CreationTool.class);
		toolEntry.setToolProperty(AbstractTool.PROPERTY_UNLOAD_WHEN_FINISHED, false);
		paletteGroup.add(toolEntry);
	}
}
