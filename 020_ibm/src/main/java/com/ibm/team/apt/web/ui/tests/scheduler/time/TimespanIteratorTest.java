/*
 * Checks how TimespanIterator orders and reconciles timespans, both when it is built from an array
 * and when more spans arrive later through add. Each test fills an array of Timespan objects
 * bounded by Instant values using JSArrays.push and passes it to the constructor. Some tests then
 * add one more span. Each test reads the result back with getTimespans and checks the count, the
 * order and each boundary. The tests expect non-overlapping input to keep its order, overlap in
 * constructor input to trim the later span's start, and an overlapping added span to merge into
 * the span it meets so the count does not grow.
 */
package com.ibm.team.apt.web.ui.tests.scheduler.time;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.client.internal.scheduler.time.TimespanIterator;

/**
 * The implementation of {@link TimespanIterator} supports arrays of timespan entries which
 * are sanitized. The {@link TimespanIterator#add(ITimespan)} operation supports adding new
 * timespan entries, which as well are sanitized.  
 * 
 * @see TimespanIterator#add(ITimespan)
 */
public class TimespanIteratorTest extends AbstractWorktimeSchedulerTest {
	
	/**
	 * Test case setup.
	 */
	@Override
	protected void setUp() throws Exception {
		// Delegates entirely to the parent setup, so any shared fixture it prepares is in place
		// before each test runs.
		super.setUp();
	}

	/**
	 * Input timestamps are already sorted: March -> May -> July
	 */
	public void testSanitizingTimestampsDoesNotChangeOrderWhenInputIsNotOverlappingWhileCreatingObject() {
		// prepare fixture
		Timespan[] timespans = new Timespan[]{};
		
		// Each span ends the day before the next one starts, so there is a gap between every pair
		// and the sanitizer has nothing to trim or merge.
		Instant start1 = Instant.fromDate(new JSDate("2014/03/01"));
		Instant start2 = Instant.fromDate(new JSDate("2014/05/01"));
		Instant start3 = Instant.fromDate(new JSDate("2014/07/01"));
		
		Instant end1 = Instant.fromDate(new JSDate("2014/04/30"));
		Instant end2 = Instant.fromDate(new JSDate("2014/06/30"));
		Instant end3 = Instant.fromDate(new JSDate("2014/11/30"));
		
		JSArrays.push(timespans, new Timespan(start1, end1));
		JSArrays.push(timespans, new Timespan(start2, end2));
		JSArrays.push(timespans, new Timespan(start3, end3));

		// The array is already sorted when it is passed in, and the assertions confirm that the
		// same three start/end pairs come back at the same indexes.
		TimespanIterator testObj = new TimespanIterator(timespans);
		
		// ACT
		ITimespan[] newTimespans = testObj.getTimespans();

		// assert fixture
		assertEquals(3, newTimespans.length);

		assertEquals(start1, newTimespans[0].getStart());
		assertEquals(end1, newTimespans[0].getEnd());

		assertEquals(start2, newTimespans[1].getStart());
		assertEquals(end2, newTimespans[1].getEnd());

		assertEquals(start3, newTimespans[2].getStart());
		assertEquals(end3, newTimespans[2].getEnd());
	}

	/**
	 * Timestamps 1 and 2 are overlapping. Timestampp 2 will be cut to start after period 1 ends.
	 */
	public void testTimespansSanitizeddWhenTheyOverlapWhileCreatingObject() {
		// prepare fixture
		Timespan[] timespans = new Timespan[]{};
		
		Instant start1 = Instant.fromDate(new JSDate("2014/03/01"));
		Instant start2 = Instant.fromDate(new JSDate("2014/05/01"));
		
		Instant end1 = Instant.fromDate(new JSDate("2014/05/11"));	// Overlapping with Start of timespan 2
		Instant end2 = Instant.fromDate(new JSDate("2014/06/30"));
		
		JSArrays.push(timespans, new Timespan(start1, end1));
		JSArrays.push(timespans, new Timespan(start2, end2));

		// Unlike add, construction does not merge the overlapping pair: two entries are still
		// expected, and the first is left untouched.
		TimespanIterator testObj = new TimespanIterator(timespans);

		// ACT
		ITimespan[] newTimespans = testObj.getTimespans();

		// assert fixture
		assertEquals(2, newTimespans.length);

		assertEquals(start1, newTimespans[0].getStart());
		assertEquals(end1, newTimespans[0].getEnd());

		// The expected value is a freshly built Instant, so the check compares getTime values
		// instead of Instant objects. The second span's start must move forward ten days, to the
		// first span's end.
		assertEquals(Instant.fromDate(new JSDate("2014/05/11")).getTime(), newTimespans[1].getStart().getTime());
		assertEquals(end2, newTimespans[1].getEnd());
	}

	/**
	 * Input timestamps are already sorted: March -> May -> July
	 */
	public void testSanitizingTimestampsDoesNotChangeOrderWhenInputIsNotOverlappingWhileAddingTimespanEntries() {
		// prepare fixture
		Timespan[] timespans = new Timespan[]{};
		
		Instant start1 = Instant.fromDate(new JSDate("2014/03/01"));
		Instant start2 = Instant.fromDate(new JSDate("2014/05/01"));
		Instant start3 = Instant.fromDate(new JSDate("2014/07/01"));
		
		Instant end1 = Instant.fromDate(new JSDate("2014/04/30"));
		Instant end2 = Instant.fromDate(new JSDate("2014/06/30"));
		Instant end3 = Instant.fromDate(new JSDate("2014/11/30"));
		
		JSArrays.push(timespans, new Timespan(start1, end1));
		JSArrays.push(timespans, new Timespan(start2, end2));

		// Only two spans go to the constructor. The third is appended through add to show that add
		// keeps sorted order when the new span starts after every existing one.
		TimespanIterator testObj = new TimespanIterator(timespans);
		
		// ACT
		testObj.add(new Timespan(start3, end3));
		ITimespan[] newTimespans = testObj.getTimespans();

		// assert fixture
		assertEquals(3, newTimespans.length);

		assertEquals(start1, newTimespans[0].getStart());
		assertEquals(end1, newTimespans[0].getEnd());

		assertEquals(start2, newTimespans[1].getStart());
		assertEquals(end2, newTimespans[1].getEnd());

		assertEquals(start3, newTimespans[2].getStart());
		assertEquals(end3, newTimespans[2].getEnd());
	}

	/**
	 * Overlapping: [-----Timespan 2----]
	 * New entry:                [-----New Timespan----]
	 * 
	 */
	public void testTimespansAreSanitizedWhenTheyOverlapWhileAddingTimespanEntriesCase1() {
		// prepare fixture
		Timespan[] timespans = new Timespan[]{};

		Instant start1 = Instant.fromDate(new JSDate("2014/03/01"));
		Instant start2 = Instant.fromDate(new JSDate("2014/05/01"));
		// The new span starts six days before the second span ends and runs well past it,
		// overlapping that span's tail.
		Instant start3 = Instant.fromDate(new JSDate("2014/06/24"));
		
		Instant end1 = Instant.fromDate(new JSDate("2014/04/30"));
		Instant end2 = Instant.fromDate(new JSDate("2014/06/30"));
		Instant end3 = Instant.fromDate(new JSDate("2014/11/30"));
		
		JSArrays.push(timespans, new Timespan(start1, end1));
		JSArrays.push(timespans, new Timespan(start2, end2));
		
		TimespanIterator testObj = new TimespanIterator(timespans);
		
		// ACT
		testObj.add(new Timespan(start3, end3));
		ITimespan[] newTimespans = testObj.getTimespans();
		
		// assert fixture
		assertEquals(2, newTimespans.length);
		
		assertEquals(start1, newTimespans[0].getStart());
		assertEquals(end1, newTimespans[0].getEnd());
		
		// In the merged result the second span keeps its own start and takes the new span's later
		// end, so the count stays at two instead of growing to three.
		assertEquals(start2, newTimespans[1].getStart());
		assertEquals(end3, newTimespans[1].getEnd());
	}

	/**
	 * Overlapping: [-----Timespan 2----]
	 * New entry:                      [-----New Timespan----]
	 */
	public void testTimespansAreSanitizedWhenTheyOverlapWhileAddingTimespanEntriesCase2() {
		// prepare fixture
		Timespan[] timespans = new Timespan[]{};

		Instant start1 = Instant.fromDate(new JSDate("2014/03/01"));
		Instant start2 = Instant.fromDate(new JSDate("2014/05/01"));
		// The new span starts exactly where the second span ends. Touching boundaries count as
		// overlap, so the two merge instead of sitting side by side.
		Instant start3 = Instant.fromDate(new JSDate("2014/06/30"));
		
		Instant end1 = Instant.fromDate(new JSDate("2014/04/30"));
		Instant end2 = Instant.fromDate(new JSDate("2014/06/30"));
		Instant end3 = Instant.fromDate(new JSDate("2014/11/30"));
		
		JSArrays.push(timespans, new Timespan(start1, end1));
		JSArrays.push(timespans, new Timespan(start2, end2));

		TimespanIterator testObj = new TimespanIterator(timespans);
		
		// ACT
		testObj.add(new Timespan(start3, end3));
		ITimespan[] newTimespans = testObj.getTimespans();

		// assert fixture
		assertEquals(2, newTimespans.length);

		assertEquals(start1, newTimespans[0].getStart());
		assertEquals(end1, newTimespans[0].getEnd());

		// The merge yields the second span's start and the new span's end, the same shape as the
		// partial-overlap case.
		assertEquals(start2, newTimespans[1].getStart());
		assertEquals(end3, newTimespans[1].getEnd());
	}

	/**
	 * Overlapping:              [-----Timespan 2----]
	 * New entry:              [-----New Timespan----]
	 */
	public void testTimespansAreSanitizedWhenTheyOverlapWhileAddingTimespanEntriesCase3() {
		// prepare fixture
		Timespan[] timespans = new Timespan[]{};

		Instant start1 = Instant.fromDate(new JSDate("2014/03/01"));
		Instant start2 = Instant.fromDate(new JSDate("2014/06/01"));
		// The new span starts in the gap twelve days after the first span ends. It ends one day
		// before the second span ends, so it covers the second span's start.
		Instant start3 = Instant.fromDate(new JSDate("2014/05/12"));
		
		Instant end1 = Instant.fromDate(new JSDate("2014/04/30"));
		Instant end2 = Instant.fromDate(new JSDate("2014/06/30"));
		Instant end3 = Instant.fromDate(new JSDate("2014/06/29"));
		
		JSArrays.push(timespans, new Timespan(start1, end1));
		JSArrays.push(timespans, new Timespan(start2, end2));
		
		TimespanIterator testObj = new TimespanIterator(timespans);
		
		// ACT
		testObj.add(new Timespan(start3, end3));
		ITimespan[] newTimespans = testObj.getTimespans();
		
		// assert fixture
		assertEquals(2, newTimespans.length);
		
		assertEquals(start1, newTimespans[0].getStart());
		assertEquals(end1, newTimespans[0].getEnd());
		
		// The merge takes the earlier start from the new span and the later end from the existing
		// span. The first span is unaffected because the new start lies after its end.
		assertEquals(start3, newTimespans[1].getStart());
		assertEquals(end2, newTimespans[1].getEnd());
	}

	/**
	 * Overlapping:  [-----Timespan 2----]
	 * New entry: [-----New Timespan-----------]
	 */
	public void testTimespansAreSanitizedWhenTheyOverlapWhileAddingTimespanEntriesCase4() {
		// prepare fixture
		Timespan[] timespans = new Timespan[]{};

		Instant start1 = Instant.fromDate(new JSDate("2014/03/01"));
		Instant start2 = Instant.fromDate(new JSDate("2014/05/15"));
		// The new span starts one day after the first span ends and before the second span starts,
		// and it ends after the second span, so it encloses that span completely.
		Instant start3 = Instant.fromDate(new JSDate("2014/05/01"));
		
		Instant end1 = Instant.fromDate(new JSDate("2014/04/30"));
		Instant end2 = Instant.fromDate(new JSDate("2014/06/30"));
		Instant end3 = Instant.fromDate(new JSDate("2014/11/30"));
		
		JSArrays.push(timespans, new Timespan(start1, end1));
		JSArrays.push(timespans, new Timespan(start2, end2));
		
		TimespanIterator testObj = new TimespanIterator(timespans);
		
		// ACT
		testObj.add(new Timespan(start3, end3));
		ITimespan[] newTimespans = testObj.getTimespans();
		
		// assert fixture
		assertEquals(2, newTimespans.length);
		
		assertEquals(start1, newTimespans[0].getStart());
		assertEquals(end1, newTimespans[0].getEnd());
		
		// The enclosed span takes the new span's bounds. The first span stays separate, so a
		// one-day gap before the new start is not closed.
		assertEquals(start3, newTimespans[1].getStart());
		assertEquals(end3, newTimespans[1].getEnd());
	}

}
