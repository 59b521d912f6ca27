/*
 * Counts through fixed-length strings of lowercase letters in base 26, from all 'a' to all 'z',
 * keeping both the string and its 1-based decimal position. segVal holds the letters least
 * significant first, so getLastReturnedSegment reverses it to build the string. getNextSegment and
 * decrement change the letter at index 0 and carry or borrow toward higher indexes, moving
 * segmentId by one in step. MAX bounds segmentId, and main runs a self-test over a five-letter
 * counter.
 */
package com.ibm.team.integration.reporting.ui.utils;

import java.util.ArrayList;

/**
 * LexicalCounter can be used to count using lexicographical ordered chars as
 * values. Counting starts at "aaa..." and ends at "zzz...". The length of the
 * segment is defined when creating the LexicalCounter object.
 */
public final class LexicalCounter
{

    /**
     * Letters of the current segment, index 0 being the rightmost character of the returned
     * string; its size never changes after construction.
     */
    private final ArrayList<Character> segVal;

    /**
     * Constructor for the LexicalCounter.
     *
     * @param size
     *            Size of the segment, must be > 0.
     */
    public LexicalCounter ( int size )
    {
        if ( size < 1 )
        {
            throw new IllegalArgumentException ( "Size must be > 0" );
        }
        segVal = new ArrayList<Character>( size );
        // The lowest letter starts one below 'a', so the first getNextSegment call carries nothing
        // and yields all 'a' with segmentId 1.
        segVal.add ( '`' );
        for ( int i = 1; i < size; i++ )
        {
            segVal.add ( 'a' );
        }
        // Number of distinct segments, e.g. 26^3 = 17576 for size 3. Casting a double above the
        // int range gives Integer.MAX_VALUE, so from size 7 on MAX is 2147483647.
        MAX = ( int ) Math.pow ( 26, size );
    }

    /**
     * The new counter gets its own list plus the position and bound, so both counters then move
     * independently from the same point.
     */
    public LexicalCounter ( LexicalCounter copy )
    {
        segVal = new ArrayList<Character>( copy.segVal );
        segmentId = copy.segmentId;
        MAX = copy.MAX;
    }

    /**
     * 0 means no segment has been produced yet; after n net increments it equals n, the 1-based
     * position of the current segment.
     */
    private int segmentId = 0;
    private final int MAX;

    public int getCurrentSegmentAsDecimal ()
    {
        return segmentId;
    }

    /**
     * Returns the next segment by incrementing the internal value first.
     *
     * @return Returns the next segment.
     * @throws IndexOutOfBoundsException
     *             Is thrown if the maximum size of the segment is exceeded.
     */
    public String getNextSegment () throws IndexOutOfBoundsException
    {
        // Checked before any change, so a refused call leaves the letters and segmentId as they
        // were; for size up to 6, reaching MAX means the string is all 'z'.
        if ( segmentId >= MAX )
        {
            throw new IndexOutOfBoundsException ( "Max size can not be exceeded" );
        }
        segmentId++;
        boolean overflow = false;
        int i = 0;
        // Carry loop: raise the letter at i; if it passes 'z', reset it to 'a' and move to the
        // next higher letter. Example: "aaaaz" is stored z,a,a,a,a; index 0 wraps to 'a' and index
        // 1 goes from 'a' to 'b', giving "aaaba" as segmentId goes from 26 to 27.
        do
        {
            char c = ( ( Character ) segVal.get ( i ) ).charValue ();
            c++;
            if ( c > 'z' )
            {
                overflow = true;
                segVal.set ( i++, 'a' );
                if ( segVal.size () <= i )
                {
                    throw new IndexOutOfBoundsException ( "Max size has been exceeded" );
                }
                // continue jumps to the while test, where overflow is true, so the loop repeats at
                // the advanced index.
                continue;
            }
            overflow = false;
            segVal.set ( i, c );
        } while ( overflow );
        return getLastReturnedSegment ();
    }

    /**
     * 
     * @return True if the internal counter can be incremented, false otherwise.
     */
    public boolean canIncrement ()
    {
        // True until MAX segments have been produced; a fresh counter at 0 can increment.
        if ( segmentId < MAX )
        {
            return true;
        }
        return false;
    }
    
    /**
     * 
     * @return True if the internal counter can be decremented, false otherwise.
     */
    public boolean canDecrement ()
    {
        // Needs segmentId above 1: the first segment, all 'a', has no predecessor, and a counter
        // not yet started cannot decrement either.
        if ( segmentId > 1 )
        {
            return true;
        }
        return false;
    }
    

    /**
     * Returns the previous segment by decrementing the internal value.
     *
     * @return Returns the previous segment.
     * @throws IndexOutOfBoundsException
     *             Is thrown if the segment can not be decreased anymore.
     */
    public String decrement () throws IndexOutOfBoundsException
    {
        if ( segmentId <= 1 )
        {
            throw new IndexOutOfBoundsException ( "This counter can not be decremented anymore" );
        }
        // Borrow loop mirroring getNextSegment: a letter going below 'a' becomes 'z' and the next
        // higher letter is lowered. Example: "aabaa" at 677 becomes "aaazz" at 676.
        segmentId--;
        boolean overflow = false;
        int i = 0;
        do
        {
            char c = ( ( Character ) segVal.get ( i ) ).charValue ();
            c--;
            if ( c < 'a' )
            {
                overflow = true;
                segVal.set ( i++, 'z' );
                if ( segVal.size () <= i )
                {
                    throw new IndexOutOfBoundsException ( "Max size has been exceeded" );
                }
                continue;
            }
            overflow = false;
            segVal.set ( i, c );
        } while ( overflow );
        return getLastReturnedSegment ();
    }

    /**
     * Rebuilds the string from segVal without changing state, so it repeats the value of the last
     * getNextSegment or decrement call; before the first increment it throws
     * IllegalStateException.
     */
    public String getLastReturnedSegment ()
    {
        if(segmentId == 0)
        {
            throw new IllegalStateException("The counter has not yet been started");
        }

        StringBuilder sb = new StringBuilder ();
        // Walks from the highest index down, since index 0 holds the rightmost letter.
        for ( int i = segVal.size () - 1; i >= 0; i-- )
        {
            sb.append ( ( ( Character ) segVal.get ( i ) ).charValue () );
        }
        return sb.toString ();
    }

    /**
     * Self-test on a five-letter counter: each check throws a RuntimeException on mismatch, and
     * the outer catch prints its stack trace, so a failure shows as output while main still
     * returns normally.
     */
    public static void main ( String[] args )
    {
        LexicalCounter counter = new LexicalCounter ( 5 );
        try
        {
            if(!counter.canIncrement())
            {
                throw new RuntimeException ( "should be able to increment" );
            }
            if(counter.canDecrement())
            {
                throw new RuntimeException ( "Should not be able to decrement" );
            }
            // A fresh counter can increment but not decrement, and even after the first segment
            // "aaaaa" at position 1 it still cannot.
            String nextSegment = counter.getNextSegment ();
            if(counter.canDecrement())
            {
                throw new RuntimeException ( "Should not be able to decrement" );
            }
            if(!"aaaaa".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be aaaaa, but is: "+nextSegment );
            }
            if( (1 != counter.getCurrentSegmentAsDecimal ()))
            {
                throw new RuntimeException ( "Should be 1, but is: "+counter.getCurrentSegmentAsDecimal () );
            }
            if(!"aaaaa".equals ( counter.getLastReturnedSegment () ))
            {
                throw new RuntimeException ( "Should be aaaaa, but is: "+counter.getLastReturnedSegment () );
            }

            nextSegment = counter.getNextSegment ();
            if(!"aaaab".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be aaaab, but is: "+nextSegment );
            }
            if(!counter.canDecrement())
            {
                throw new RuntimeException ( "Should be able to decrement" );
            }
            // Stepping back from "aaaab" and forward again checks that decrement and
            // getNextSegment undo each other.
            nextSegment = counter.decrement ();
            if(!"aaaaa".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be aaaaa, but is: "+nextSegment );
            }
            if( (1 != counter.getCurrentSegmentAsDecimal ()))
            {
                throw new RuntimeException ( "Should be 1, but is: "+counter.getCurrentSegmentAsDecimal () );
            }
            if(!"aaaaa".equals ( counter.getLastReturnedSegment () ))
            {
                throw new RuntimeException ( "Should be aaaaa, but is: "+counter.getLastReturnedSegment () );
            }
            nextSegment = counter.getNextSegment ();
            if(!"aaaab".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be aaaab, but is: "+nextSegment );
            }
            // Calls for i from 2 to 25, 24 in all, carry the position from 2 to 26, the last
            // segment before the first carry.
            for ( int i = 2; i < 26; i++ )
            {
                nextSegment = counter.getNextSegment ();
            }
            if(!"aaaaz".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be aaaaz, but is: "+nextSegment );
            }
            if( (26 != counter.getCurrentSegmentAsDecimal ()))
            {
                throw new RuntimeException ( "Should be 26, but is: "+counter.getCurrentSegmentAsDecimal () );
            }
            // The 27th segment is the first carry, "aaaaz" to "aaaba", and the decrement after it
            // must undo that carry.
            nextSegment = counter.getNextSegment ();
            if(!"aaaba".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be aaaba, but is: "+nextSegment );
            }
            if( (27 != counter.getCurrentSegmentAsDecimal ()))
            {
                throw new RuntimeException ( "Should be 27, but is: "+counter.getCurrentSegmentAsDecimal () );
            }
            nextSegment = counter.decrement ();
            if(!"aaaaz".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be aaaaz, but is: "+nextSegment );
            }
            if( (26 != counter.getCurrentSegmentAsDecimal ()))
            {
                throw new RuntimeException ( "Should be 26, but is: "+counter.getCurrentSegmentAsDecimal () );
            }
            nextSegment = counter.getNextSegment ();
            if(!"aaaba".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be aaaba, but is: "+nextSegment );
            }
            if( (27 != counter.getCurrentSegmentAsDecimal ()))
            {
                throw new RuntimeException ( "Should be 27, but is: "+counter.getCurrentSegmentAsDecimal () );
            }
            // 25 calls move from 27 to 52, "aaabz", before the carry to "aaaca" at 53.
            for ( int i = 27; i < 52; i++ )
            {
                nextSegment = counter.getNextSegment ();
            }
            if(!"aaabz".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be aaabz, but is: "+nextSegment );
            }
            if( (52 != counter.getCurrentSegmentAsDecimal ()))
            {
                throw new RuntimeException ( "Should be 52, but is: "+counter.getCurrentSegmentAsDecimal () );
            }
            nextSegment = counter.getNextSegment ();
            if(!"aaaca".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be aaaca, but is: "+nextSegment );
            }
            if( (53 != counter.getCurrentSegmentAsDecimal ()))
            {
                throw new RuntimeException ( "Should be 53, but is: "+counter.getCurrentSegmentAsDecimal () );
            }
            // Runs from 53 up to 26^2 = 676, ending at "aaazz"; the int position is compared with
            // the double from Math.pow by numeric promotion.
            for ( int i = counter.getCurrentSegmentAsDecimal (); i < Math.pow ( 26, 2 ); i++ )
            {
                nextSegment = counter.getNextSegment ();
            }
            if(!"aaazz".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be aaazz, but is: "+nextSegment );
            }
            if( (Math.pow ( 26, 2 ) != counter.getCurrentSegmentAsDecimal ()))
            {
                throw new RuntimeException ( "Should be "+Math.pow ( 26, 2 )+", but is: "+counter.getCurrentSegmentAsDecimal () );
            }
            // Position 677 needs a carry across two letters, "aaazz" to "aabaa", and the decrement
            // that follows needs a two-letter borrow.
            nextSegment = counter.getNextSegment ();
            if(!"aabaa".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be aabaa, but is: "+nextSegment );
            }
            if( ((Math.pow ( 26, 2 )+1) != counter.getCurrentSegmentAsDecimal ()))
            {
                throw new RuntimeException ( "Should be "+(Math.pow ( 26, 2 )+1)+", but is: "+counter.getCurrentSegmentAsDecimal () );
            }
            if(!"aabaa".equals ( counter.getLastReturnedSegment () ))
            {
                throw new RuntimeException ( "Should be aabaa, but is: "+counter.getLastReturnedSegment () );
            }
            nextSegment = counter.decrement ();
            if(!"aaazz".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be aaazz, but is: "+nextSegment );
            }
            if( (Math.pow ( 26, 2 ) != counter.getCurrentSegmentAsDecimal ()))
            {
                throw new RuntimeException ( "Should be "+Math.pow ( 26, 2 )+", but is: "+counter.getCurrentSegmentAsDecimal () );
            }
            nextSegment = counter.getNextSegment ();
            if(!"aabaa".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be aabaa, but is: "+nextSegment );
            }
            if( ((Math.pow ( 26, 2 )+1) != counter.getCurrentSegmentAsDecimal ()))
            {
                throw new RuntimeException ( "Should be "+(Math.pow ( 26, 2 )+1)+", but is: "+counter.getCurrentSegmentAsDecimal () );
            }
            if(!"aabaa".equals ( counter.getLastReturnedSegment () ))
            {
                throw new RuntimeException ( "Should be aabaa, but is: "+counter.getLastReturnedSegment () );
            }
            if(!counter.canIncrement())
            {
                throw new RuntimeException ( "Should be able to increment" );
            }
            // Steps to the last segment, 26^5 = 11881376, "zzzzz", which takes over eleven million
            // calls.
            for ( int i = counter.getCurrentSegmentAsDecimal (); i < Math.pow ( 26, 5 ); i++ )
            {
                nextSegment = counter.getNextSegment ();
            }
            if(!"zzzzz".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be zzzzz, but is: "+nextSegment );
            }
            if( (Math.pow ( 26, 5 ) != counter.getCurrentSegmentAsDecimal ()))
            {
                throw new RuntimeException ( "Should be "+Math.pow ( 26, 5 )+", but is: "+counter.getCurrentSegmentAsDecimal () );
            }
            if(!"zzzzz".equals ( counter.getLastReturnedSegment () ))
            {
                throw new RuntimeException ( "Should be zzzzz, but is: "+counter.getLastReturnedSegment () );
            }
            // At MAX the counter refuses to increment but can still decrement.
            if(counter.canIncrement())
            {
                throw new RuntimeException ( "Can not increment" );
            }
            if(!counter.canDecrement())
            {
                throw new RuntimeException ( "Should able to decrement" );
            }
            // getNextSegment must throw IndexOutOfBoundsException here; if it returned, the
            // RuntimeException escapes this inner catch and reaches the outer one.
            try
            {
                nextSegment = counter.getNextSegment ();
                throw new RuntimeException ( "Should fail: " );
            }
            catch ( IndexOutOfBoundsException e )
            {
                // Expected
            }
            // The refused call changed nothing, so one decrement from "zzzzz" gives "zzzzy" at
            // 26^5 - 1.
            nextSegment = counter.decrement ();
            if(!"zzzzy".equals ( nextSegment ))
            {
                throw new RuntimeException ( "Should be zzzzy, but is: "+nextSegment );
            }
            if( (Math.pow ( 26, 5 )-1 != counter.getCurrentSegmentAsDecimal ()))
            {
                throw new RuntimeException ( "Should be "+Math.pow ( 26, 5 )+", but is: "+counter.getCurrentSegmentAsDecimal () );
            }
            if(!"zzzzy".equals ( counter.getLastReturnedSegment () ))
            {
                throw new RuntimeException ( "Should be zzzzy, but is: "+counter.getLastReturnedSegment () );
            }

        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }
    }
}
