/*
 * Assigns fully saturated, full-brightness colors by hue: one fixed color for each of the two
 * roles, and a color per contributor, remembered per instance by item id. computeHue spreads
 * indices around the hue circle, first 0, 120, 240, then the midpoints 60, 180, 300, then 30, 90,
 * and so on.
 */
package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.RGB;

public final class ContributorColors {
    private static final int MAX_COLORS = 32;
    /**
     * Counts the Role objects made during class initialization; after CREATOR and OWNER it is 2,
     * so they take indices 0 and 1.
     */
    private static int fgReserved = 0;
    public static final Role CREATOR = new Role();
    public static final Role OWNER = new Role();
    private Map<UUID, RGB> fColors = new HashMap<UUID, RGB>();
    private int fCount = fgReserved;
    
    public static final class Role {
        private int fIndex;
        private RGB fRGB= null;
        private Role() {
            fIndex= fgReserved++;
        }
    }
    
    /**
     * The color is cached on the shared static Role, so every instance returns the same RGB for a
     * role.
     */
    public RGB getRoleColor(Role role) {
        Assert.isLegal(role != null);
        if (role.fRGB == null)
            role.fRGB = computeRGB(role.fIndex);
        return role.fRGB;
    }
    
    public RGB getContributorColor(IContributorHandle contrib) {
        UUID id = contrib.getItemId();
        RGB result = fColors.get(id);
        // Example: an instance's first new contributor gets (2-2)%30+2 = 2, hue 240; the 31st
        // wraps back to index 2, so colors repeat after 30 contributors.
        if (result == null) {
            // contributor colors cycle through the indices after the reserved role colors
            result = computeRGB((fCount++ - fgReserved) % (MAX_COLORS-fgReserved)+ fgReserved);
            fColors.put(id, result);
        }
        return result;
    }
    
    private RGB computeRGB(int index) {
        float hue = computeHue(index);
        RGB result = new RGB(hue, 1f, 1f);
        return result;
    }
    
    private float computeHue(int index) {
        final int NUM_FUNDAMENTALS= 3;
        // Indices 3-5 are level 0, 6-11 level 1, 12-23 level 2; dist halves per level and
        // separation is twice dist, so index 6 gives hue 30 and index 12 gives 15.
        int level = index < NUM_FUNDAMENTALS ? 0 :(int)Math.floor((Math.log( index/NUM_FUNDAMENTALS )/Math.log( 2 )));
        int levelStart= (int)(NUM_FUNDAMENTALS * Math.pow(2, level));
        int pos = index < NUM_FUNDAMENTALS ? index : (index- levelStart);
        float dist = index < NUM_FUNDAMENTALS ? 0 : (float)(180/NUM_FUNDAMENTALS/Math.pow(2, level));
        float separation = index < NUM_FUNDAMENTALS ? 120 : (2*dist);
        float result = (dist + pos*separation)%360f;
        return result;
    }
}
