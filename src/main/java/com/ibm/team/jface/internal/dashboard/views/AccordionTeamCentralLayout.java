/*
 * Lays out an accordion of visible sections as full-width rectangles stacked top to bottom, with
 * collapsed sections shown at header height and expanded ones at a computed height. getLayout
 * makes sure at least one section is expanded and measures each section's header and preferred
 * height. It then sums the heights and either shrinks expanded sections to fit the available
 * height or gives the leftover space to the last expanded one. At the end of each layout it
 * records which sections were expanded; the next layout compares against that record to decide
 * which section to expand or which one to leave unshrunk.
 */
package com.ibm.team.jface.internal.dashboard.views;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class AccordionTeamCentralLayout extends TeamCentralLayout {

    /**
     * Column indexes into each section's row of the sizes table: HEADER_HEIGHT holds the collapsed
     * height and COMPUTED_HEIGHT the expanded height, which the shrink and grow steps adjust in
     * place.
     */
    private static final int HEADER_HEIGHT = 0;
    private static final int COMPUTED_HEIGHT = 1;
    
    /**
     * Expanded flags from the previous layout, indexed by visible-section position. They are only
     * consulted when the array length equals the current section count, so adding or removing a
     * section makes the history ignored.
     */
    private boolean[] fPreviousExpandedIndexes;

    AccordionTeamCentralLayout(TeamCentralView teamCentralView) {
        super(teamCentralView);
    }

    @Override
    Map<SectionPart, Rectangle> getLayout(Composite composite, int maximumWidth, int maximumHeight) {
        SectionPart[] sections = getVisibleSections(composite);
        if (sections.length == 0)
            return Collections.emptyMap();
        
        // With nothing expanded, the code picks the section that follows the one that alone was
        // expanded last time, or the one before it if that was the last section, and otherwise
        // picks the last section. For example, with 3 sections and a previous state of
        // [false,true,false], section 2 is expanded; with [false,false,true], section 1 is
        // expanded; with two previously expanded sections, section 2 is expanded.
        int expandedCount = getExpandedSectionsCount(composite);
        if (expandedCount == 0) {
            // expand the last section if no sections is expanded
            int sectionToExpand = sections.length - 1;
            
            int singleExpandedSectionIndex = -1;
            if (fPreviousExpandedIndexes != null &&
                fPreviousExpandedIndexes.length == sections.length) {
                for (int i = 0; i < fPreviousExpandedIndexes.length; i++) {
                    // A second expanded entry cancels the candidate, so the next/previous rule
                    // only applies when exactly one section was expanded before.
                    if (fPreviousExpandedIndexes[i] && singleExpandedSectionIndex >= 0) {
                        singleExpandedSectionIndex = -1; // clear it to fall in the last section expansion
                        break;
                    }
                    if (fPreviousExpandedIndexes[i])
                        singleExpandedSectionIndex = i;
                }
            }
            
            if (singleExpandedSectionIndex != -1) {
                if (singleExpandedSectionIndex + 1 < sections.length)
                    sectionToExpand = singleExpandedSectionIndex + 1;   // next section gets expanded
                else if (singleExpandedSectionIndex - 1 >= 0)
                    sectionToExpand = singleExpandedSectionIndex - 1;   // previous section gets expanded
            }
            
            sections[sectionToExpand].setSectionExpanded(true, false, false);
            expandedCount++;
        }
        
        // Heights are measured after the forced expansion above, so the newly expanded section is
        // counted with its full preferred height.
        int[][] sectionSizes = computeSectionSizes(sections, maximumWidth);
        int requiredHeight = computeRequiredHeight(sections, sectionSizes);
        if (requiredHeight > maximumHeight) {
            enforceMaxHeight(sections, sectionSizes, requiredHeight, maximumHeight, expandedCount);
        } else if (requiredHeight < maximumHeight)
            letLastExpandedSectionFillRemainingHeight(sections, sectionSizes, maximumHeight - requiredHeight);
        
        Map<SectionPart, Rectangle> newSectionBounds = fillSectionBounds(sections, sectionSizes, maximumWidth);
        
        // Recorded only after sizing so that enforceMaxHeight, earlier in this call, still sees
        // the state from the previous layout.
        fPreviousExpandedIndexes = getExpandedIndices(sections);
        
        return newSectionBounds;
    }
    
    /**
     * Gives all spare pixels to the bottom-most expanded section only; for example, with 100 spare
     * pixels and sections 0 and 2 expanded, only section 2 grows by 100.
     */
    private void letLastExpandedSectionFillRemainingHeight(SectionPart[] sections, int[][] sectionSizes,
            int remaningHeight) {
        for (int i = sections.length - 1; i >= 0; i--) {
            if (sections[i].isExpanded()) {
                sectionSizes[i][COMPUTED_HEIGHT] += remaningHeight;
                break;
            }
        }
    }

    private void enforceMaxHeight(SectionPart[] sections, int[][] sectionSizes, int requiredHeight,
            int maximumHeight, int expandedCount) {
        // Finds the one section that became expanded since the last layout, if exactly one did, so
        // the first round can avoid shrinking it.
        int totalHeightToAbsorb = requiredHeight - maximumHeight;
        int singleExpandedSectionIndex = -1;
        if (fPreviousExpandedIndexes != null && sections.length == fPreviousExpandedIndexes.length) {
            int singleExpansionToggleIndex = -1;
            int expansionToggles = 0;
            for (int i = 0; i < fPreviousExpandedIndexes.length; i++) {
                if (fPreviousExpandedIndexes[i] != sections[i].isExpanded() && sections[i].isExpanded()) {
                    singleExpansionToggleIndex = i;
                    expansionToggles++;
                }
            }
        
            singleExpandedSectionIndex = (expansionToggles == 1 && singleExpansionToggleIndex >= 0)
                ? singleExpansionToggleIndex
                : -1;
        }
            
        // first round, absorb from last expanded section unless it is the single expanded one
        for (int i = sections.length - 1; i >= 0; i--) {
            SectionPart section = sections[i];
            // The first round shrinks a single section, the lowest expanded one that can take the
            // whole overflow and still stay taller than its header. For example, with an overflow
            // of 100 and a section at 300 with a 20 header, 300 > 120, so it drops to 200 and the
            // loop stops.
            if (section.isExpanded() && sectionSizes[i][COMPUTED_HEIGHT] > totalHeightToAbsorb + sectionSizes[i][HEADER_HEIGHT]) {
                if (singleExpandedSectionIndex == i)
                    continue;
                int absorbedHeight = absorbHeight(totalHeightToAbsorb, section, sectionSizes, i);
                totalHeightToAbsorb -= absorbedHeight;
                break;
            }
        }
        
        if (totalHeightToAbsorb > 0) {
            // second round, absorb equally from expanded sections
            int absorbPerSection = totalHeightToAbsorb / expandedCount;
            for (int i = 0; i < sections.length; i++) {
                SectionPart section = sections[i];
                // absorbHeight ignores collapsed sections, so iterating over every section only
                // takes height from expanded ones.
                int absorbedHeight = absorbHeight(absorbPerSection, section, sectionSizes, i);
                totalHeightToAbsorb -= absorbedHeight;
            }
        }
        
        if (totalHeightToAbsorb > 0) {
            // third round absorb, from the bottom up
            for (int i = sections.length - 1; i >= 0; i--) {
                SectionPart section = sections[i];
                // Bottom-up, each expanded section gives as much as it can, down to its header
                // height, until the overflow is used up.
                int absorbedHeight = absorbHeight(totalHeightToAbsorb, section, sectionSizes, i);
                totalHeightToAbsorb -= absorbedHeight;
            }
            // since we already absorbed in last round, if there are still
            // pixels and last rounds couldn't consume them (i.e. sizeHint
            // violation) then just leave them out.
        }
    }

    /**
     * Returns the pixels actually taken, capped at computed minus header height, so an expanded
     * section never shrinks below its header; the result is 0 for collapsed sections or when
     * nothing can be taken.
     */
    private int absorbHeight(int heightToAbsorb, SectionPart section, int[][] sectionSizes, int sectionIndex) {
        int absorbedHeight = 0;
        if (section.isExpanded()) {
            int computedHeight = sectionSizes[sectionIndex][COMPUTED_HEIGHT];
            int collapsedHeight = sectionSizes[sectionIndex][HEADER_HEIGHT];
            int maxHeightAbsorbtion = computedHeight - collapsedHeight;
            int heightAbsorbtion = Math.min(maxHeightAbsorbtion, heightToAbsorb);
            if (heightAbsorbtion > 0) {            
                sectionSizes[sectionIndex][COMPUTED_HEIGHT] -= heightAbsorbtion;
                absorbedHeight = heightAbsorbtion;
            }
        }
        return absorbedHeight;
    }

    private Map<SectionPart, Rectangle> fillSectionBounds(SectionPart[] sections, int[][] sectionSizes, int maxWidth) {
        Map<SectionPart, Rectangle> newSectionBounds = new HashMap<SectionPart, Rectangle>(
            sections.length);
        
        // Each rectangle starts where the previous one ended, at x 0 and full width, using the
        // same expanded/collapsed height rule as computeRequiredHeight, so the last rectangle ends
        // exactly at the summed height.
        int y = 0;
        for (int i = 0; i < sections.length; i++) {
            SectionPart section = sections[i];
            int height;
            if (section.isExpanded()) {
                height = sectionSizes[i][COMPUTED_HEIGHT];
            } else {
                height = sectionSizes[i][HEADER_HEIGHT];
            }
            newSectionBounds.put(section, new Rectangle(0, y, maxWidth, height));
            y += height + 0;
        }
        
        return newSectionBounds;
        
    }

    private int computeRequiredHeight(SectionPart[] sections, int[][] sizes) {
        int requiredHeight = 0;
        for (int i = 0; i < sections.length; i++) {
            SectionPart section = sections[i];
            if (section.isExpanded()) {
                requiredHeight += sizes[i][COMPUTED_HEIGHT];
            } else {
                requiredHeight += sizes[i][HEADER_HEIGHT];
            }
            requiredHeight += 0;
        }
        requiredHeight += 0;
        return requiredHeight;
    }

    /**
     * Both heights are measured for every section, whether or not it is expanded, so later
     * expansion changes in this layout can pick either column.
     */
    private int[][] computeSectionSizes(SectionPart[] sections, int maximumWidth) {
        int[][] sizes = new int[sections.length][4];
        for (int i = 0; i < sections.length; i++) {
            SectionPart section = sections[i];
            sizes[i][HEADER_HEIGHT] = section.computeHeaderHeight();
            sizes[i][COMPUTED_HEIGHT] = section.computeHeight(maximumWidth,
                    SWT.DEFAULT /* use preferred height */);
        }
        return sizes;
    }

    
}
