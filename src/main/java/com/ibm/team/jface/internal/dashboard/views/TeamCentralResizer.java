package com.ibm.team.jface.internal.dashboard.views;

/**
 * Moves height between sections when a boundary is dragged. Space taken from a donor section is
 * given to another section.
 */
public class TeamCentralResizer {

	/**
	 * Resizes the sections for a given height difference
	 * 
	 * @param sections The list of sections
	 * @param sectionToResize The section that is being manipulated
	 * @param heightDiff The difference in height (positive if expanding, negative if shrinking)
	 * @param multiSection Whether the modifier key is held, taking space from the first or last expanded section
	 * @return returns <code>true</code> if a update of the layout is required
	 */
	static boolean resize(SectionPart[] sections, SectionPart sectionToResize, int heightDiff, boolean multiSection) {
		// The first matching branch wins. A negative heightDiff grows sectionToResize by
		// -heightDiff, taking space from below. A positive one grows nextSection, taking space
		// from sectionToResize or from above. Returns false when no donor exists.
		boolean doLayout = false;
        // getSectionHeight dereferences nextSection at once. So sectionToResize must be in
        // sections and must not be the last one.
        SectionPart nextSection = getNextSection(sections, sectionToResize);
        // All heights are read before any change, so every later set works from the sizes at the
        // start of the call.
        int curSectionHeight = getSectionHeight(sectionToResize);
        int nextSectionHeight = getSectionHeight(nextSection);
        if (heightDiff < 0 && multiSection) {
            // If we are shrinking, we just pop the last expanded section,
            // no matter what the next control is.
            // This option consumes height from the last section to the current one.
        	SectionPart lastExpanded = getLastExpandedSection(sections, sectionToResize);
            if (lastExpanded!= null) {
            	doLayout = true;

                int lastExpandedHeight = getSectionHeight(lastExpanded);
                int oldLastExpandedHeightBeforeCollapse = getSectionHeight(lastExpanded);
                // A false result means the donor could not take the height. It is then collapsed
                // to its header, and its whole former body goes to sectionToResize. For example, a
                // 300 px donor with a 25 px header frees 275 px.
                boolean succeeded = lastExpanded.setSectionHeight(lastExpandedHeight + heightDiff);
                
                if (!succeeded) {
                    // Couldn't consume more, then collapse the section...
                	lastExpanded.setSectionExpanded(false, false, false);
                    int collapseSpace = oldLastExpandedHeightBeforeCollapse - lastExpanded.computeHeaderHeight();
                    sectionToResize.setSectionHeight(curSectionHeight + collapseSpace);
                }    
                // Still expanded only when the shrink succeeded. sectionToResize is expanded if
                // needed, then grows by exactly the amount taken.
                if(lastExpanded.isExpanded()) {
                    // Means we could consume the space here and will thus resize the current section...
                	if (sectionToResize.isExpanded() == false) {
                		sectionToResize.setSectionExpanded(true, false, false);
                	}
                    sectionToResize.setSectionHeight(curSectionHeight - heightDiff);
                }                             
            }
        }
        else if (heightDiff < 0 && nextSection.isExpanded()) {
            // We are shrinking
        	doLayout = true;
            // This option consumes height (down-stream) from the next section.
            int oldNextSectionHeightBeforeCollapse = getSectionHeight(nextSection);
            // Same pattern as above, with the adjacent section as the donor.
            boolean succeeded = nextSection.setSectionHeight(nextSectionHeight + heightDiff);
            
            if (!succeeded) {
                // Couldn't consume more, then collapse the next section...
            	nextSection.setSectionExpanded(false, false, false);
                int collapseSpace = oldNextSectionHeightBeforeCollapse - nextSection.computeHeaderHeight();
                sectionToResize.setSectionHeight(curSectionHeight + collapseSpace);
            }    
            if(nextSection.isExpanded()) {
                // Means we could consume the space here and will thus resize the current section...
            	if (sectionToResize.isExpanded() == false) { 
            		sectionToResize.setSectionExpanded(true, false, false);
            	}
                sectionToResize.setSectionHeight(curSectionHeight - heightDiff);
            }                             
        }
        else if (heightDiff < 0 && !nextSection.isExpanded()) {
            // We are shrinking
            // This option consumes height from the first expanded section down-stream. 
        	SectionPart nextExpandedSection = getNextExpandedSection(sections, sectionToResize);
            // The neighbour is collapsed, so the nearest expanded section further down donates
            // instead.
            if (nextExpandedSection!= null) {
            	doLayout = true;

                int nextExpandedSectionHeight = getSectionHeight(nextExpandedSection);
                int oldNextExpandedHeightBeforeCollapse = getSectionHeight(nextExpandedSection);
                boolean succeeded = nextExpandedSection.setSectionHeight(nextExpandedSectionHeight + heightDiff);
                
                if (!succeeded) {
                    // Couldn't consume more, then collapse the next expanded section...
            		nextExpandedSection.setSectionExpanded(false, false, false);
                    int collapseSpace = oldNextExpandedHeightBeforeCollapse - nextExpandedSection.computeHeaderHeight();
                    sectionToResize.setSectionHeight(curSectionHeight + collapseSpace);
                }    
                if(nextExpandedSection.isExpanded()) {
                    // Means we could consume the space here and will thus resize the current section...
                	if (!sectionToResize.isExpanded()) {
                		sectionToResize.setSectionExpanded(true, false, false);
                	}
                    sectionToResize.setSectionHeight(curSectionHeight - heightDiff);
                }                             
            }
        }
        else if (heightDiff > 0 && multiSection) {
            // With the modifier held, growth comes from the first expanded section above
            // sectionToResize, found by searching from the top.
            SectionPart firstExpandedSection = getFirstExpandedSection(sections, sectionToResize);
            if (firstExpandedSection != null) {
            	doLayout = true;

                // If we are expanding with the modifier key held then we just pop the first expanded section,
                // no matter what the next control is
                int firstExpandedSectionHeight = getSectionHeight(firstExpandedSection);
                int oldPreviousExpandedSectionToResizeHeightBeforeCollapse = getSectionHeight(firstExpandedSection);
                // On failure the donor collapses, and its freed body height goes to nextSection.
                boolean succeeded = firstExpandedSection.setSectionHeight(firstExpandedSectionHeight - heightDiff);
                
                if (!succeeded) {
                    // Couldn't consume more, then collapse the section...
            		firstExpandedSection.setSectionExpanded(false, false, false);
                    int collapseSpace = oldPreviousExpandedSectionToResizeHeightBeforeCollapse - firstExpandedSection.computeHeaderHeight();
                    nextSection.setSectionHeight(nextSectionHeight + collapseSpace);                                    
                }                      
                if(firstExpandedSection.isExpanded()) {
                    // Means we could consume the space here and will thus grow the next section...
                	if (nextSection.isExpanded() == false) { 
                		nextSection.setSectionExpanded(true, false, false);
                	}
                    nextSection.setSectionHeight(nextSectionHeight + heightDiff);
                }                             
            }
            else if (sectionToResize != null && sectionToResize.isExpanded() && sectionToResize == sections[0]) {
            	// if the current is expanded and its the first section, then let's grab from the last section.
            	SectionPart lastExpandedSection = getLastExpandedSection(sections, sectionToResize);
            	if (lastExpandedSection != null) {
            		doLayout = true;

            		int lastExpandedSectionHeight = getSectionHeight(lastExpandedSection);
            		int oldLastExpandedSectionHeightBeforeCollapse = getSectionHeight(lastExpandedSection);
            		boolean succeeded = lastExpandedSection.setSectionHeight(lastExpandedSectionHeight + heightDiff);

            		if (!succeeded) {
            			// Couldn't consume more, then collapse the section...
            			lastExpandedSection.setSectionExpanded(false, false, false);
            			int collapseSpace = oldLastExpandedSectionHeightBeforeCollapse - lastExpandedSection.computeHeaderHeight();
            			sectionToResize.setSectionHeight(curSectionHeight + collapseSpace);
            		}    
            		if(lastExpandedSection.isExpanded()) {
            			// Means we could consume the space here and will thus resize the current section...
            			if (sectionToResize.isExpanded() == false) {
            				sectionToResize.setSectionExpanded(true, false, false);
            			}
            			sectionToResize.setSectionHeight(curSectionHeight - heightDiff);
            		}                             
            	}
            }
        }
        
        // The current section is expanded: it gives up space to the next section.
        else if (heightDiff > 0 && sectionToResize.isExpanded()) { 
            // An expanded sectionToResize donates directly to nextSection. If it cannot shrink, it
            // collapses and its body height moves down.
            doLayout = true;

            int oldSectionToResizeHeightBeforeCollapse = getSectionHeight(sectionToResize);
            boolean succeeded = sectionToResize.setSectionHeight(curSectionHeight - heightDiff);
            
            if (!succeeded) {
                // Couldn't consume more, then collapse the section...
            	sectionToResize.setSectionExpanded(false, false, false);
                int collapseSpace = oldSectionToResizeHeightBeforeCollapse - sectionToResize.computeHeaderHeight();
                nextSection.setSectionHeight(nextSectionHeight + collapseSpace);
            }    
            if(sectionToResize.isExpanded()) {
                // Means we could consume the space here and will thus grow the next section...
            	if (nextSection.isExpanded() == false) {
            		nextSection.setSectionExpanded(true, false, false);
            	}
                nextSection.setSectionHeight(nextSectionHeight + heightDiff);
            }                             
        }
        else if (heightDiff > 0 && !sectionToResize.isExpanded()) {
            // This option consumes height from the first expanded section up-stream.
        	
            SectionPart previousExpandedSection = getPreviousExpandedSection(sections, sectionToResize);
            // A collapsed sectionToResize has nothing to give, so the nearest expanded section
            // above donates to nextSection.
            if (previousExpandedSection != null) {
            	doLayout = true;

                int previousExpandedSectionToResizeHeight = getSectionHeight(previousExpandedSection);
                int oldPreviousExpandedSectionToResizeHeightBeforeCollapse = getSectionHeight(previousExpandedSection);
                boolean succeeded = previousExpandedSection.setSectionHeight(previousExpandedSectionToResizeHeight - heightDiff);
                
                if (!succeeded) {
                    // Couldn't consume more, then collapse the previous expanded section...
                	previousExpandedSection.setSectionExpanded(false, false, false);
                    int collapseSpace = oldPreviousExpandedSectionToResizeHeightBeforeCollapse - previousExpandedSection.computeHeaderHeight();
                    nextSection.setSectionHeight(nextSectionHeight + collapseSpace);                                    
                }                      
                if(previousExpandedSection.isExpanded()) {
                    // Means we could consume the space here and will thus grow the next section...
                	if (nextSection.isExpanded() == false) {
                		nextSection.setSectionExpanded(true, false, false);
                	}
                    nextSection.setSectionHeight(nextSectionHeight + heightDiff);
                }                             
            }
        }
        
        return doLayout;
	}

	private static int getSectionHeight(SectionPart section) {
		return section.getSize().y;
	}

	private static SectionPart getPreviousExpandedSection(SectionPart[] sections, SectionPart section) {
		int index = indexOf(sections, section);
        // index is -1 when the section is absent, so the loop is skipped and null is returned.
        for (int i=index-1; i>=0; i--) {
        	SectionPart sectionPart = sections[i];
            if(sectionPart.isExpanded()) {
            	return sectionPart;
            }
        }
        return null;
	}

	/**
	 * Stops at section, so only sections above it count.
	 */
	private static SectionPart getFirstExpandedSection(SectionPart[] sections, SectionPart section) {
		for (int i=0; i<sections.length; i++) {
        	SectionPart sectionPart = sections[i];
            if (sectionPart == section) {
            	break;
            }
            else if(sectionPart.isExpanded()) {
                return sectionPart;
            }
        }
        return null;
	}

	/**
	 * Null when section is the last one or is not in the array.
	 */
	private static SectionPart getNextSection(SectionPart[] sections, SectionPart section) {
		for(int i=0; i< sections.length; i++) {
            SectionPart sectionPart = sections[i];
            if (sectionPart == section && i < sections.length - 1) {
                return sections[i+1];
            }
        }
        return null;
	}

	private static SectionPart getNextExpandedSection(SectionPart[] sections, SectionPart section) {
		int index = indexOf(sections, section);
        // With an absent section, index is -1 and the search covers the whole array.
        for (int i=index+1; i< sections.length; i++) {
        	SectionPart sectionPart = sections[i];
            if(sectionPart.isExpanded()) {
            	return sectionPart;
            }
        }
        return null;
	}

	private static SectionPart getLastExpandedSection(SectionPart[] sections, SectionPart section) {
		// Walks up from the bottom and stops at section, so only sections below it count. Index 0
		// is never visited.
		for (int i=sections.length-1; i>0; i--) {
        	SectionPart sectionPart = sections[i];
            if (sectionPart == section) {
            	break;
            }
            else if(sectionPart.isExpanded()) {
                return sectionPart;
            }
        }
        return null;
	}

	/**
	 * Compares by identity, not equals.
	 */
	private static int indexOf(SectionPart[] sections, SectionPart section) {
		for (int i=0; i<sections.length; i++) {
        	SectionPart sectionPart = sections[i];
            if (sectionPart == section) {
            	return i;
            }
        }
        return -1;
	}

}
