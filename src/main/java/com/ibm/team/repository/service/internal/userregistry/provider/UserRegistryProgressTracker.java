package com.ibm.team.repository.service.internal.userregistry.provider;

/**
 * The initial tracker spreads 100 points over the groups. The incremental tracker measures users
 * traversed against the database size plus headroom.
 */
public abstract class UserRegistryProgressTracker {
    // Track progress as an initial sync if the database has at most this number of users
    private static final int INITIAL_SYNC_THRESHHOLD = 10;
    
    // An update is generated after every batch of UPDATE_PROGRESS_FREQUENCY events
    private static final int UPDATE_PROGRESS_FREQUENCY = 1000;
    
    // Account for some amount of room for new users when we're doing an incremental sync
    private static final float NEW_USER_HEADROOM = 1.10f; // Plan for 10% more users than the database has
    
    
    private static class InitialSyncProgressTracker extends UserRegistryProgressTracker {
        private int progressSizeForOneGroup;
        private int groupBase = 0;
        private int numUsersInGroup = 0;
        private int userCount = 0;
        boolean rangeRetrieval;
           
        /**
         * Constructor.
         * We expect to traverse all groups and all users.  
         * @param numGroups  Total number of groups that we expect to traverse
         * @param rangeRetrieval Whether users are retrieved in ranges; if so, no per-user progress is reported
         */
        public InitialSyncProgressTracker(int numGroups, boolean rangeRetrieval) {
            // Integer division, e.g. 3 groups give 33 points each, so finishing every group
            // reaches 99, not 100.
            progressSizeForOneGroup = 100/numGroups;
            this.rangeRetrieval = rangeRetrieval;
        }
        
        public int finishedGroup() {
            groupBase += progressSizeForOneGroup;
            // Jump to the group boundary even if per-user updates fell short of it.
            current = groupBase;
            return current;
        }
        
        public void setNumUsersInGroup(int numUsersInGroup) {
            this.numUsersInGroup = numUsersInGroup;
            // The per-user count restarts for each group, so setNumUsersInGroup must be called
            // before that group's finishedUser calls.
            this.userCount = 0;
        }
        
        public Integer finishedUser() {
            userCount++;
            // Only every 1000th user yields an update; with range retrieval none do. E.g. 1000 of
            // 4000 users with 33 points per group gives groupBase + 8.
            if (userCount % UPDATE_PROGRESS_FREQUENCY == 0 && !rangeRetrieval) {
                float percentage = (float) userCount / (float) numUsersInGroup;
                int progressPoints = (int) ((percentage * progressSizeForOneGroup));
                current = groupBase + progressPoints;
                return current;
            }
            return null;
        }
    }
    
    private static class IncrementalSyncProgressTracker extends UserRegistryProgressTracker {
        private int userTarget;
        private int userCount = 0;
        
        /**
         * Constructor.
         * We expect to traverse a subset of users in the database.
         * @param numUsers The number of user records in the database.
         *                 (We'll traverse a subset of users that are in the database
         *                  plus some percentage more to account for users joining)
         */
 
        public IncrementalSyncProgressTracker(int numUsers) {
            // E.g. 5000 users in the database gives a target of 5500.
            this.userTarget = (int) (numUsers * NEW_USER_HEADROOM);
        }
        
        public int finishedGroup() { 
            // Should never be called for incremental sync (you don't rescan users).
            // However, just to be sure, we'll simply return the current progress.  
            return current;
        }
        
        public void setNumUsersInGroup(int numUsersInGroup) {
            // Ignored.  Progress is based on the number of users
            // in the database, not on group sizes.
        }
        
        public Integer finishedUser() {
            userCount++;
            // E.g. with a target of 5500, user 1000 reports 18 and user 6000 reports 99.
            if (userCount % UPDATE_PROGRESS_FREQUENCY == 0) {
                if (userCount >= userTarget) {
                    // Fix the progress at 99%
                    return 99;
                } else {
                    // Estimate progress as the number of users we've traversed over the target.
                    float percentage = (float) userCount / (float) userTarget;
                    current = (int) (percentage * 100);
                    return current;
                }
            }
            
            return null;
        }
    }
    
    // protected copy of current percentage complete.  It will be managed by the derived classes
    protected int current = 0;
    
    /**
     * A single group has been completed
     */
    abstract public int finishedGroup();
    
    /**
     * A new group is starting.  Calculate large amounts of progress 
     * for each group based the number of users in each group.
     */
    abstract public void setNumUsersInGroup(int numUsersInGroup);
    
    /**
     * A single user within a group has been completed
     * Calculate increments of progress as each user is consumed.
     *
     * @return a non-null percentage complete if we've done enough work to warrant 
     *          an additional progress update, otherwise a null value is returned.
     */
    abstract public Integer finishedUser();

    /**
     * Get a UserRegistryProgressTracker instance that will accurately
     * calculate progress for the number of groups and number of users
     * that we expect to see.
     * 
     * @param numUsersInDb The number of user records in the database
     * @param numGroups  The number of group records that we will be recording
     *                   (typically a subset of the total number of group records
     *                    because we are only calculating progress for the user records
     *                    that are in our database but we are traversing the group
     *                    hierarchy associated with those users.)
     * @param rangeRetrieval  Whether user retrievals will be done in ranges (batched)
     * @return a progress tracker 
     */
    static public UserRegistryProgressTracker getProgressTracker(int numUsersInDb, int numGroups,
    		boolean rangeRetrieval) {

        // A database with at most 10 users is treated as an initial sync and measured by groups;
        // anything larger is measured by users.
        if (numUsersInDb <= INITIAL_SYNC_THRESHHOLD) {
            return new InitialSyncProgressTracker(numGroups, rangeRetrieval);
        } else {
            return new IncrementalSyncProgressTracker(numUsersInDb);
        } 
    }
    
}
