package com.ibm.rdm.fronting.server.services.documentConverter.internal.impl;

import com.aspose.words.Body;
import com.aspose.words.BookmarkEnd;
import com.aspose.words.BookmarkStart;
import com.aspose.words.Cell;
import com.aspose.words.DocumentVisitor;
import com.aspose.words.ListLevel;
import com.aspose.words.Node;
import com.aspose.words.NodeCollection;
import com.aspose.words.Paragraph;
import com.aspose.words.Shape;
import com.aspose.words.StructuredDocumentTag;
import com.aspose.words.Table;
import com.google.common.base.Throwables;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.AbstractWordConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class SimpleListLocatorVisitor extends DocumentVisitor {
	
	
	private List<Paragraph> simpleLists = new LinkedList<Paragraph>();
	private List<Paragraph> openLists = new LinkedList<Paragraph>();
	private Map<Paragraph, Integer> closeLists = new HashMap<Paragraph, Integer>();
	private List<Paragraph> disqualified = new LinkedList<Paragraph>();
	private final Set<AbstractWordConverter.ConvertOptions> options;
	private boolean enabled = false;
	private boolean disqualifiedTracker = false;
	private boolean isPersistingToModule = false;
	private Paragraph lastNonDisqualified;
	private IProgressMonitor monitor;
	private int totalParas;


	public SimpleListLocatorVisitor(Set<AbstractWordConverter.ConvertOptions> options,
			boolean isPersistingToModule) {
		this.options = options;
		this.isPersistingToModule = isPersistingToModule;
	}

	public List<Paragraph> getSimpleLists() {
		return simpleLists;
	}

	public List<Paragraph> getOpenLists() {
		return openLists;
	}

	public Map<Paragraph, Integer> getCloseLists() {
		return closeLists;
	}

	
	@Override
	public int visitBodyStart(Body body) throws Exception {
		if (!options.contains(AbstractWordConverter.ConvertOptions.LIMITED_STYLES)){
			return 1;
		}
		int count = 0;
		List<Paragraph> activeList = new ArrayList<Paragraph>();
		Map<com.aspose.words.List, Set<Integer>> seenLists = new IdentityHashMap<com.aspose.words.List, Set<Integer>>();
		List<Node> bodyNodes = new ArrayList<Node>(Arrays.asList(body.getChildNodes().toArray()));
		while (!bodyNodes.isEmpty()){
			Node node = bodyNodes.remove(0);
			boolean good = false;
			if ( node.getNodeType() == 8 ) {
				good = handleParagraph(activeList, seenLists, node);
				count++;
				monitor.subTask(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).SimpleListLocatorVisitor_paras_processed0, count, totalParas));
				monitor.worked(1);
			}
			if ( !good) {
				closeActiveList(activeList);
			}
			if ( node.getNodeType() == 5 ) {
				Table table = (Table) node;
				NodeCollection tableChildren = table.getChildNodes(7, true);
				for (int i=0;i< tableChildren.getCount();i++) {
					Cell c = (Cell) tableChildren.get(i);	
					NodeCollection allChildNodes = c.getChildNodes(0, false);
					for (int j = 0; j < allChildNodes.getCount(); j++) {
						Node currentNode = allChildNodes.get(j);
						if (currentNode.getNodeType()==8) {
							
							if (!handleParagraph(activeList, seenLists,(Paragraph)
									currentNode)) {
								closeActiveList(activeList);
							}
						} else {
							closeActiveList(activeList);
						}
					}
					
					
					
					closeActiveList(activeList);
				}
				closeActiveList(activeList);
			}
			
			if (node.getNodeType() == 29) {
				StructuredDocumentTag sdt = (StructuredDocumentTag) node;
				bodyNodes.addAll(0, Arrays.asList(sdt.getChildNodes().toArray()));
			}
			
		}
		closeActiveList(activeList);
		for(Paragraph paragraph : disqualified) {
			trace("---Processing ", paragraph);
			trace("Remove from simple lists:", null);
			for (Iterator<Paragraph> iterator =  simpleLists.iterator(); iterator.hasNext();){
				Paragraph p = iterator.next();
				if (paragraph.getListFormat().getList() == p.getListFormat().getList() && paragraph.getListFormat().getListLevelNumber()==p.getListFormat().getListLevelNumber()) {
					trace("cleanup: ", p);
					iterator.remove();
				}
			}
		}
		return 1;
	}
	
	@SuppressWarnings("unchecked")
	private boolean containsTextBox(Paragraph p) {
		NodeCollection<Shape> shapes = p.getChildNodes(18, true);
		for (Shape shape : shapes){
			// 202 is the text box shape type
			if (shape.getShapeType() == 202){
				return true;
			}
		}
		return false;
	}

	private boolean handleParagraph(List<Paragraph> activeList,
			Map<com.aspose.words.List, Set<Integer>> seenLists, Node node)
			throws Exception {
		boolean good = false;
		Paragraph paragraph = (Paragraph) node;
		if ( paragraph.isListItem() ) {
			if ( hasSimpleFormat(paragraph) && 
					!isHeading(paragraph) && 
					noReqProBookmarks(paragraph) && 
					!containsTextBox(paragraph)) {
				Set<Integer> levels = seenLists.get(paragraph.getListFormat().getList());
				if (levels != null && levels.contains(paragraph.getListFormat().getListLevelNumber()) &&
				   !containsList(activeList, paragraph.getListFormat().getList()) 
				&& paragraph.getParagraphFormat().getOutlineLevel() != 9) {
					trace("Dis: ", paragraph); 
					
					// we have encountered this list depth and number before and it's not in our active list.
					// assume lists continue at the same depth/numbers though out. Have to punt.
				} else {
					Paragraph last = getLast(activeList);
					if ( last != null) {
						int delta = 0;
						if ( last.getListFormat().getListLevelNumber() == paragraph.getListFormat().getListLevelNumber() &&
						     last.getListFormat().getList().getListId() != paragraph.getListFormat().getList().getListId() &&
						     !possiblyAdjacentListItems(last, paragraph)) {
							
							// two listitems at the same level but from different lists with 
							// different numbering. Don't treat these two as part of the same
							// list.
							
							closeActiveList(activeList);
							delta = -1;
						} else {
							delta = last.getListFormat().getListLevelNumber() - paragraph.getListFormat().getListLevelNumber();
						}
						if ( delta < -1) {
							// too fast..
						} else {
							good = true;
							activeList.add(paragraph);
							addLevelNumber(seenLists, paragraph);
							if ( delta > 0 ) {
								closeLists.put(last, delta);
								trace("close: ("+delta+")", last);
								
								boolean found = false;
								for (Node n = paragraph.getPreviousSibling(); n != null &&
										n.getNodeType() == 8; n = n.getPreviousSibling()) {
									Paragraph p = (Paragraph)n;
									if ( !p.isListItem() ) {
										break;
									}
									if ( p.getListFormat().getListLevelNumber() == paragraph.getListFormat().getListLevelNumber() ) {
										found = true;
										break;
									}
								}
								if ( !found) {
									closeActiveList(activeList);
									openLists.add(paragraph);
									lastNonDisqualified = paragraph;
									trace("open: ", paragraph);
								}
							} else if (delta == -1) {
								openLists.add(paragraph);
								lastNonDisqualified = paragraph;
								trace("open: ", paragraph);
							}
						}
					} else if (lastNonDisqualified != null &&  lastNonDisqualified.getListFormat().getListLevelNumber() == paragraph.getListFormat().getListLevelNumber() && disqualifiedTracker){
										disqualifiedTracker = true;
										good = false;	
										//don't mark two adjacent items
										// at the same depth as simple, if the second one is disqualified
					} else {
						lastNonDisqualified = paragraph;	
						good = true;
						activeList.add(paragraph);
						addLevelNumber(seenLists, paragraph);
						openLists.add(paragraph);
						trace("open: ", paragraph);
					}
				}
			}
			if ( !good) {	
				disqualified.add(paragraph);
				disqualifiedTracker = true;

				trace("new disqualified: ", paragraph);
				
				
				trace("list", null);
				for (Iterator<Paragraph> iterator =  activeList.iterator(); iterator.hasNext();){
					Paragraph dis = iterator.next();
					if (paragraph.getListFormat().getListLevelNumber() < dis.getListFormat().getListLevelNumber() && 
							dis.getParagraphFormat().getOutlineLevel()!=9) {
						// we discovered a new disqualified item. 
						// Back out all of the larger level items that are still in the pending/eligible list. 
						disqualified.add(dis);
						trace("disqualified: ",dis);
						iterator.remove();	
					}
				}
			}
				
			
		}
		return good;
	}
	
	private boolean isHeading(Paragraph paragraph) {
		if (paragraph == null){
			return false;
		}
		return ConvertVisitor
				.getParagraphElement(paragraph,isPersistingToModule).startsWith("h");
	}
	
	private boolean possiblyAdjacentListItems(Paragraph first, Paragraph second){
		if ( first == null || second == null || !first.isListItem() || !second.isListItem() ) {
			return false;
		}
		
		try {
			if ( first.getListFormat().getListLevelNumber() != second.getListFormat().getListLevelNumber() ) {	
				return false;
			}
			if ( !first.getListFormat().getListLevel().getNumberFormat().equals(second.getListFormat().getListLevel().getNumberFormat())){
				return false;
			}
			if ( first.getListFormat().getListLevel().getNumberStyle() != second.getListFormat().getListLevel().getNumberStyle()){
				return false;
			}
			if ( first.getListLabel().getLabelValue() - second.getListLabel().getLabelValue() != -1 &&
			     first.getListLabel().getLabelValue() != second.getListLabel().getLabelValue() ) {
				return false;
			}
		} catch (Exception e) {
			Throwables.propagate(e);
			return false;
		}
		return true;
		
	}

	private boolean noReqProBookmarks(Paragraph paragraph) {
		// Counts bookmarks whose names start with "REQ".
		
		NodeCollection ends = paragraph.getChildNodes(10, true);
		NodeCollection starts = paragraph.getChildNodes(9, true);
		int count = 0;
		
		for ( int i =0;i<ends.getCount();i++){
			BookmarkEnd end = (BookmarkEnd) ends.get(i);
			
			if (end.getName().startsWith("REQ")) {
				count++;
			}
		}
		
		
		for (int i=0;i<starts.getCount();i++) {
			BookmarkStart end = (BookmarkStart) starts.get(i);
			
			if (end.getName().startsWith("REQ")) {
				count++;
			}
		}
		if (count==0){
			return true;
		}
		return false;
	}
	
	private void addLevelNumber(Map<com.aspose.words.List, Set<Integer>> seenLists, Paragraph paragraph) throws Exception {
		Set<Integer> set = seenLists.get(paragraph.getListFormat().getList());
		if (set == null) {
			set = new HashSet<Integer>();
			seenLists.put(paragraph.getListFormat().getList(), set);
		}
		set.add(paragraph.getListFormat().getListLevelNumber());
	}
	

	private boolean containsList(List<Paragraph> activeList, com.aspose.words.List list) throws Exception {
		for (Paragraph paragraph : activeList) {
			if ( paragraph.getListFormat().getList() == list ) {
				return true;
			}
		}
		return false;
	}

	private Paragraph getNthLast(List <Paragraph>activeList, int count) {
		if (activeList.size() < count) {
			return null;
		}
		return activeList.get(activeList.size() - count);
	}

	private Paragraph getLast(List <Paragraph>activeList) {
		return getNthLast(activeList, 1);
	}

	private boolean hasSimpleFormat(Paragraph paragraph) {
		try {
			ListLevel listLevel = paragraph.getListFormat().getListLevel();
			boolean bullet = false;
			switch (listLevel.getNumberStyle()) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
				bullet = false;
				break;
			case 23:
				bullet = true;
				break;
			default:
				return false;
			}
			
			if (bullet){
				if (options.contains(AbstractWordConverter.ConvertOptions.LIMITED_STYLES)){
					return true;
				}
				String format = listLevel.getNumberFormat();
				format = format.trim();
				if (format.length() !=1){
					return false;
				}
				if (format.charAt(0)==0xF0b7){
					return true;
				}
				return false;
			}
			int level = paragraph.getListFormat().getListLevelNumber();
			String format = listLevel.getNumberFormat();
			// characters \u0000..\u0008 are level placeholders in the number format
			for (int i=0;i< format.length();i++){
				char c = format.charAt(i);
				if (c == '\u0000' && level != 0) {
					return false;
				}
				if (c == '\u0001' && level != 1) {
					return false;
				}
				if (c == '\u0002' && level != 2) {
					return false;
				}
				if (c == '\u0003' && level != 3) {
					return false;
				}
				if (c == '\u0004' && level != 4) {
					return false;
				}
				if (c == '\u0005' && level != 5) {
					return false;
				}
				if (c == '\u0006' && level != 6) {
					return false;
				}
				if (c == '\u0007' && level != 7) {
					return false;
				}
				if (c == '\u0008' && level != 8) {
					return false;
				}
				if (c == '\u009f'){
					return false;
				}
				
				

			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	private void closeActiveList(List<Paragraph> activeList) throws Exception {		
		Paragraph p = getLast(activeList);
		if ( p != null ) {
			closeLists.put(p, -1);
			trace("Close: (all)", p);
		}
		
		simpleLists.addAll(activeList);

		activeList.clear();
		
		disqualifiedTracker = false;
		lastNonDisqualified = null;
		
	}

	private void trace(String string, Paragraph paragraph) {
		if ( enabled ) {
			String describeList = ListDumper.describeList(paragraph);
			System.out.println(string + " " + describeList);
		}
	}

	public void setMonitor(IProgressMonitor newChild, int length) {
		this.monitor = newChild;
		this.totalParas = length;
		monitor.beginTask("", totalParas);	
	}
	
	
}
