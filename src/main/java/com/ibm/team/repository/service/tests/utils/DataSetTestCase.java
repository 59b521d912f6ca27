/*
 * Exercises DataSet on an empty set, a set with columns but no rows, and sets of DS_SIZE rows
 * drawn from RowGenerator instances, checking sizes, column value types, sort order, row iteration
 * and index lookup. createMixedDataSet and createIntDataSet build a fresh set on every call from
 * the generators assembled in randomRowGenerator and randomIntRowGenerator, so tests share no
 * state beyond the DS_SIZE constant. Tables and columns are written to standard output through
 * print, which asserts nothing.
 */
package com.ibm.team.repository.service.tests.utils;

import com.ibm.team.repository.service.internal.db.util.DataSet;
import com.ibm.team.repository.service.internal.query.crud.util.ListWrapper;
import com.ibm.team.repository.service.tests.util.randomdata.DateGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.DecimalGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.FixedSizeIntegerGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.IntegerGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.MonotonicSeriesGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.OneOrZero;
import com.ibm.team.repository.service.tests.util.randomdata.RandomListSelector;
import com.ibm.team.repository.service.tests.util.randomdata.RandomTextGenerator;
import com.ibm.team.repository.service.tests.util.randomdata.RowGenerator;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import junit.framework.TestCase;

public class DataSetTestCase extends TestCase {

    /**
     * Row count for both generated sets; the size assertions compare against it, so changing it
     * changes every expected count.
     */
    final int DS_SIZE = 100;
    
    public DataSetTestCase(String name) {
        super(name);
    }

    public void testEmtpy() {
        DataSet aDS = new DataSet("emtpy set");
        assertTrue(aDS.isEmpty() && aDS.size() == 0 && aDS.columnSize() == 0);
        print(aDS.toTableString());
        Iterator it = aDS.iterator(); 
        assertFalse(it.hasNext()); // shouldn't have anything
        // An empty set with no columns still reports itself as integer data.
        assertTrue(aDS.isIntData());
    }

    public void testEmtpyColsOnly() {
        String[] names = { "column 1", "column 2", "column 3"};
        DataSet aDS = new DataSet("empty with cols", Arrays.asList(names));
        assertTrue(aDS.isEmpty() && aDS.size() == 0);
        print(aDS.toTableString());
        assertTrue(aDS.columnSize() == 3);
        Iterator it = aDS.iterator(); 
        assertFalse(it.hasNext()); // shouldn't have anything
        // A named column with no rows is found by name and comes back empty, so isEmpty can be
        // called on it.
        assertTrue(aDS.columnAt("column 2").isEmpty());
    }
    
    public void testMixedCreation() {
        DataSet aDS = createMixedDataSet();
        print(aDS.toTableString());
        assertTrue(aDS.size() == DS_SIZE);
        Iterator it1 = aDS.columnIterator("col2");
        Iterator it2 = aDS.columnIterator("col1");
        Iterator it3 = aDS.columnIterator("col3");
        // Only it1 is tested for hasNext; the three column iterators advance in step, which relies
        // on every column holding DS_SIZE values.
        while(it1.hasNext()) {
            Object each1 = it1.next();
            Object each2 = it2.next();
            Object each3 = it3.next(); 
            assertTrue(each1 instanceof String);
            // col1 comes from the null slot at the head of the generator, which this test expects
            // to give null in every row.
            assertTrue(each2 == null);
            assertTrue(each3 instanceof Date);
        }
        assertTrue(aDS.getRow(50).get("col2") instanceof String);
        assertTrue(aDS.columnAt(2).size() == DS_SIZE);
        // The sorted result is a new set; the later checks on aDS still expect DS_SIZE rows and
        // DS_SIZE values in col2.
        DataSet newDS = aDS.toSortedDataSet("col2");
        print(newDS.toTableString());
        it1 = newDS.columnIterator("col2");
        // Values are read two at a time, so each comparison covers one pair (first with second,
        // third with fourth, and so on); with an odd count the last value is read alone and the
        // loop ends.
        while(it1.hasNext()) {
            String s1 = (String) it1.next();
            if (!it1.hasNext()) {
                break;
            }
            String s2 = (String) it1.next();
            assertTrue(s1.compareTo(s2) <= 0);
        }
        it1 = aDS.iterator();
        while(it1.hasNext()) {
            DataSet.Row eachRow = (DataSet.Row) it1.next();
            assertTrue(eachRow.size() > 0);
        }
        assertTrue(aDS.columnAt("col2").size() == DS_SIZE);
    }
    
    public void testIndex() {
        DataSet aDS = createMixedDataSet();
        // col5 is filled by the MonotonicSeriesGenerator switched to strings, and every value read
        // back from that column must find a row through the index.
        aDS.createIndexOn("col5");
        Iterator it = aDS.columnIterator("col5");
        while (it.hasNext()) {
            assertTrue(aDS.getRowByIndex(it.next()) != null);
        }
        aDS = createIntDataSet();
        // The int set is built with no column names, yet col1 is looked up by name, so the test
        // relies on DataSet supplying names of this form.
        aDS.createIndexOn("col1");
        it = aDS.columnIterator("col1");
        print(aDS.columnAt(2).toString());
        while (it.hasNext()) {
            DataSet.Row each = aDS.getRowByIndex(it.next());
            assertTrue(each != null);
            // Adds 5 in place to the value at position 2 of each row found through the index; the
            // prints before and after show the change, with no assertion on it.
            each.set(2, each.getInt(2) + 5);
        }
        print(aDS.columnAt(2).toString());
        
    }
    
    public void testIntCreation() {
        DataSet aDS = createIntDataSet();
        print(aDS.toTableString());
        assertTrue(aDS.size() == DS_SIZE);
        Iterator it1 = aDS.columnIterator("col2");
        while(it1.hasNext()) {
            Object each1 = it1.next();
            assertTrue(each1 instanceof Integer);
        }
        // With false the test expects non-increasing order, which the loop below checks pair by
        // pair with compareTo >= 0.
        DataSet newDS = aDS.toSortedDataSet("col4", false);
        print(newDS.toTableString());
        it1 = newDS.columnIterator("col4");
        while(it1.hasNext()) {
            Integer i1 = (Integer) it1.next();
            if (!it1.hasNext()) {
                break;
            }
            Integer i2 = (Integer) it1.next();
            assertTrue(i1.compareTo(i2) >= 0);
        }
        it1 = aDS.iterator();
        while(it1.hasNext()) {
            DataSet.Row eachRow = (DataSet.Row) it1.next();
            assertTrue(eachRow.size() > 0);
        }
        assertTrue(aDS.columnAt("col2").size() == DS_SIZE);
    }

    private DataSet createMixedDataSet() {
        String[] names = { "col1", "col2", "col3", "col4", "col5", "col6", "col7"};
        DataSet aDS = new DataSet("random data", Arrays.asList(names));
        RowGenerator aDG = randomRowGenerator();
        for (int i = 0; i < DS_SIZE; i++) {
            // The cast selects the add overload that takes an Object array, one element per
            // generator slot.
            aDS.add((Object[]) aDG.next());
        }
        return aDS;
    }

    private DataSet createIntDataSet() {
        DataSet aDS = new DataSet();
        print(aDS.toTableString());
        RowGenerator aDG = randomIntRowGenerator();
        for (int i = 0; i < DS_SIZE; i++) {
            // Each generated row is copied into a ListWrapper so it can be turned into an int
            // array for the integer form of add.
            ListWrapper l = new ListWrapper();
            l.addAll((Object[]) aDG.next());
            aDS.add(l.toIntArray());
        }
        return aDS;
    }

    private RowGenerator randomRowGenerator() {
        RowGenerator aDG = new RowGenerator();
        // Fixed pool from which the list selector picks the value of the eighth generator slot.
        String[] aList = { "THEO", "CIS", "PHIL", "MGT"};
        RandomListSelector rts = new RandomListSelector(aList);
        // add returns the generator, so calls chain; the order of the calls sets the column order,
        // and these three fill col1 to col3.
        aDG.add(null).add(new RandomTextGenerator(25)).add(new DateGenerator());
        aDG.add(new RandomTextGenerator(20));
        MonotonicSeriesGenerator mg = new MonotonicSeriesGenerator();
        mg.asStrings(); // alphanumerical
        aDG.add(mg);
        aDG.add(new FixedSizeIntegerGenerator(3));
        aDG.add(new DecimalGenerator(5, 2));
        aDG.add(rts);
        aDG.add(null);

        return aDG;
    }

    private RowGenerator randomIntRowGenerator() {
        RowGenerator aDG = new RowGenerator();
        MonotonicSeriesGenerator mg = new MonotonicSeriesGenerator();
        // The series, the one-or-zero value and the fixed-size integer fill the first three
        // columns, and the next call adds a fourth.
        aDG.add(mg).add(new OneOrZero()).add(new FixedSizeIntegerGenerator(3));
        aDG.add(new IntegerGenerator());

        return aDG;
    }

    private void print(String aString) {
        System.out.println(aString);
    }

}
