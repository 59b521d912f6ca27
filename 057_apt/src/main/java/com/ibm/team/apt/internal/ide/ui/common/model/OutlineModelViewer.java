package com.ibm.team.apt.internal.ide.ui.common.model;

import com.ibm.team.apt.internal.ide.ui.common.GadgetFactory;
import com.ibm.team.apt.internal.ide.ui.common.structure.PrimaryLocationTag;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineViewer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

/**
 * Tree viewer over the entries of an OutlineModel; each item's content is a gadget built by the
 * factory passed in.
 */
public abstract class OutlineModelViewer extends OutlineViewer {

	private final GadgetFactory fGadgetFactory;
	
	public OutlineModelViewer(GadgetFactory gadgetFactory, OutlineModelCanvas control) {
		super( control);
		this.fGadgetFactory= gadgetFactory;
	}

	public OutlineModel getViewModel() {
		return (OutlineModel) getInput();
	}
	
	public OutlineItem findOutlineItem(IViewEntry<?> entry ) {
		return (OutlineItem) findItem( entry);
	}
	
	/**
	 * Sorts only the direct children of one item, not the whole subtree. A null entry, or the
	 * model input itself, means the top-level items. Does nothing without a comparator or when the
	 * entry has no item yet.
	 */
	public void resort( IViewEntry<?> entry ) {
		ViewerComparator sorter= getComparator();
		if( null != sorter ) {
			/* This is a heavy operation because
			 * the parameter is an element rather
			 * than an item, so the sort has to
			 * work and then we "reshow" the list
			 * rather than sort the input
			 * 
			 * Totally reimplement sorter just for outline
			 * widget
			 */
			OutlineModelCanvas outline= (OutlineModelCanvas) getOutline();
			OutlineItem toSort= null;
			if( null != entry && entry != getInput() ) {
				toSort= (OutlineItem) findItem( entry);
			} else {
				toSort= outline.getRootItem();
			}
			if( null != toSort ) {
				OutlineItem[] children= toSort.getItems();
				// Items are ordered by their data through the viewer comparator, so the result
				// matches what the comparator would give for the elements.
				Arrays.sort( children, new OutlineItemComparator( sorter));
				toSort.setSortedChildren( children);
			}
		}
	}

	
	protected void internalRemove( Object[] elementsOrPaths) {
		/*
		 * We've been given the element and its parent to
		 * remove. If the element is found on the owner model,
		 * then just dispose of it because the lazy 
		 * population model will adjust the child count
		 * and then reshow the tree. If we can't find the
		 * element (which is the usual case) then we have
		 * to do a update plus on the parent node; this
		 * is the same as calling internal refresh for
		 * children, except that we do it only once.
		 */
				
		Object input= getInput();
		for( int i= 0; i < elementsOrPaths.length; i++ ) {
			Object element= elementsOrPaths[ i];
			// Removing the input clears the whole viewer, so any remaining elements in the array
			// are not processed.
			if( equals( element, input ) ) {
				setInput( null);
				return;
			}
			
			Widget[] children= internalFindItems( element);
			
			if( children.length > 0 ) {
				for( int j= 0; j < children.length; j++ ) {
					Widget child= children[ j];
					if( child instanceof Item ) {
						// Disassociate before dispose so the viewer's element-to-item lookup never
						// returns a disposed item.
						disassociate( (Item) child);
						child.dispose();
					}
				}
			} else {
				Object parent= getParentElement( element);
				// An EMPTY parent means top level, which has no parent item to update.
				if( null != parent && parent != TreePath.EMPTY ) {
					Widget[] parents= internalFindItems( parent );
					
					for( Widget parentWidget : parents ){
						if( parentWidget instanceof Item ) {
							updatePlus( (Item) parentWidget, parent);
						}	
					}
				}
			}
		}
	}
	
	protected void doUpdateItem( Item item, Object element) {
		
		ContentOutlineItem citem= (ContentOutlineItem) item;
		GTreeNode content= fGadgetFactory.createGadget( citem, (IViewEntry<?>) element);
		// A null gadget leaves the item's previous content in place.
		if( null != content ) {
			citem.setContent( content);
		}
	}

	/* **************************************************
	 * 
	 * Expansion hull support
	 * 
	 */
	class ExpansionHullEntry {
		private final TreePath fPath;
		private final boolean fState;
		
		ExpansionHullEntry( TreePath path, boolean state )  {
			fPath= path;
			fState= state;
		}
	}
	
	/* Convert bunch of selt elements to TreePaths
	 * and/or handle the reparent case where we 
	 * lookup an entry on the viewmodel to map
	 * to an entry on the new spot.
	 * @see org.eclipse.jface.viewers.StructuredViewer#setSelectionToWidget(java.util.List, boolean)
	 */
	protected void setSelectionToWidget(final List l, boolean reveal) {
		// A null list clears the selection.
		if( null == l ) {
			setSelection( new ArrayList( 0 ));
			return;
		}
		
		int size= l.size();
		List newSelection= new ArrayList( size );
		for( int i= 0; i < size; i++ ) {
			final Object elementOrTreePath= l.get( i);
			Widget w= internalExpand( elementOrTreePath, false );
			if( w instanceof Item ) {
				newSelection.add( w );
			}
			else if( w == null && (elementOrTreePath instanceof TreePath)) {
				final Object lastSegment= ((TreePath) elementOrTreePath).getLastSegment();
				if( lastSegment instanceof IViewEntry ) {
					
					IViewEntry<?> entry= getViewModel().readModel( new IViewModelReadFunction<IViewEntry<?>, RuntimeException>() {

						public IViewEntry<?> run(IViewModelReader readAccessor) throws RuntimeException {
							final Object element = ((IViewEntry<?>) lastSegment).getElement();
							List<IViewEntry<Object>> elementEntries= readAccessor.getElementEntries( element);
							
							/* Prefer the entry at the element's primary location,
							 * otherwise fall back to the first entry
							 */
							IViewEntry<Object> candidateEntry= EntryUtils.firstEntryWithTag(elementEntries, PrimaryLocationTag.INSTANCE);
							if (candidateEntry == null) 
								candidateEntry= EntryUtils.firstEntry(elementEntries);
								
							return candidateEntry;
						}
					});
					
					if( null != entry ) {
						w= internalExpand( entry, false );
						if( w instanceof Item ) {
							newSelection.add( w );
						}
					}
				}
			}
		}
		
		setSelection( newSelection );
		
		// Only the first selected item is scrolled into view.
		if( reveal && newSelection.size() > 0 ) {
			showItem( (Item) newSelection.get( 0));
		}
	}

	/**
	 * With a null root, all top-level items are walked and each path starts with that item's
	 * element. Otherwise paths are relative to the root item, which gets the EMPTY path. If the
	 * root has no item, the returned list is the immutable empty list.
	 */
	List<ExpansionHullEntry> getExpansionHull(IViewEntry<?> root) {
		List<ExpansionHullEntry> result= Collections.EMPTY_LIST;
		if( null == root ) {
			result= new ArrayList<ExpansionHullEntry>();
			for (Item child : getOutline().getItems()) {
				// Every top-level item must carry an IViewEntry; otherwise this throws.
				Assert.isLegal( child.getData() instanceof IViewEntry<?>);
				Object element= ((IViewEntry<?>) child.getData()).getElement();
				getExpansionHull( result, child, new TreePath( new Object[] { element }));
			}
		} else {
			OutlineItem rootItem= findOutlineItem( root );
			if( null != rootItem ) {
				result= new ArrayList<ExpansionHullEntry>();
				getExpansionHull( result, rootItem, TreePath.EMPTY );
			}
		}
		
		return result;
	}
	
	/* Return value is items that could not be processed because
	 * parent was not visible (non-expanded)
	 */
	List<ExpansionHullEntry> setExpansionHull( final IViewEntry<?> rootEntry, final List<ExpansionHullEntry> paths) {
		return getViewModel().readModel( new IViewModelReadFunction<List<ExpansionHullEntry>, RuntimeException>() {
			public List<ExpansionHullEntry> run(IViewModelReader readAccessor) throws RuntimeException {
				List<ExpansionHullEntry> result= Collections.EMPTY_LIST;
				if( !paths.isEmpty() ) {
					result= new ArrayList<ExpansionHullEntry>();
					for (ExpansionHullEntry entry : paths) {
						TreePath treePath= entry.fPath;
						IViewEntry<?> toToggle= null;
						
						if( treePath.getSegmentCount() > 0 ) {
							Object element = treePath.getLastSegment();
							for( IViewEntry<Object> elementEntry : readAccessor.getElementEntries( element)) {
								IViewEntry<?> currentEntry = elementEntry;
								// Walk upward from the candidate, matching segments last to first.
								// Example: path [A, B] matches an entry for B whose parent holds A
								// and whose grandparent is the root.
								for( int i= treePath.getSegmentCount()-1; i >= 0 && null != currentEntry; i-- ) {
									Object segment= treePath.getSegment( i);
									if( segment.equals(currentEntry.getElement())) {
										currentEntry = readAccessor.getParent(currentEntry);
										if( i == 0 && ((null == rootEntry && currentEntry.isRootEntry()) || (null != rootEntry && rootEntry.equals(currentEntry)))) {
											/* We reviewed every segment from the last to the first and
											 * the first-most element is equal to the TreePath's last
											 * segment
											 */
											toToggle= elementEntry;
											break;
										}
									} else {
										// Mismatch: this candidate is not on the path, so try the
										// element's next entry.
										break;
									}
								}
								if( null != toToggle ) {
									break;
								}
							}
						} else {
							/* Zero segments means passed element was the reference
							 * element for the tree path so toggle it
							 */
							toToggle= rootEntry;
						}
						if( null != toToggle ) {
							setExpandedState( toToggle, entry.fState );
						} else {
							// No entry matched, so hand the path back to the caller to retry
							// later.
							result.add( entry );
						}
					}
				}
				return result;
			}
		});
	}
	
	/**
	 * Only items with children are recorded, depth first. A child whose data is not an IViewEntry
	 * is skipped along with its subtree.
	 */
	private void getExpansionHull( List<ExpansionHullEntry> result, Item item, TreePath currentPath ) {
		Item[] children= getChildren( item);
		if( children.length > 0 ) {
			result.add( new ExpansionHullEntry( currentPath, getExpanded( item)));
			for (Item child : children) {
				Object data = child.getData();
				if( data instanceof IViewEntry ) {
					Object element=  ((IViewEntry<?>) data).getElement();
					getExpansionHull( result, child, currentPath.createChildPath( element));
				}
			}
		}
	}
	
	/** =======================
	 * 
	 * Sorting support
	 * 
	 */
	
	private class OutlineItemComparator implements Comparator<OutlineItem>
	{
		private final ViewerComparator fComparator;
		public OutlineItemComparator( ViewerComparator comparator ) {
			fComparator= comparator;
		}
		public int compare( OutlineItem o1, OutlineItem o2) {
			return fComparator.compare(OutlineModelViewer.this, o1.getData(), o2.getData());
		}
	}

	
}
