/*
 * Exercises the scoring rules end to end: each test builds a contest on the one program window
 * started before all tests, enters flight times through Competitor setters or the round-scores
 * table, and checks the derived times, normalised scores, discards and rankings. All work runs on
 * the event thread through TestUi.onEdt, and every window is disposed after the last test.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scoring rules, through Competition, Competitor and RoundScore as the program joins them.
 */
public class ScoringTest {
	/**
	 * Set once by open() and shared by all tests, which run against the same program window.
	 */
	private static MeldeDex editor;

	@BeforeClass
	public static void open() throws Exception {
		editor = TestUi.start(null);
	}

	@AfterClass
	public static void close() throws Exception {
		TestUi.close();
	}

	/** A contest of the tasks, one pilot per name, all in group 1. */
	private static Competition contest(CompetitionTask[] tasks, String... lastNames) {
		Competition c = new Competition(editor, 1);
		c.setTaskList(Arrays.asList(tasks));
		for (String name : lastNames)
			c.addCompetitor(new Competitor(c, "Pilot", name));
		return c;
	}

	/**
	 * Enters times[r] as flight 0 of round r; rounds past the array's end stay unentered, as pc
	 * and pd have no round 5 time.
	 */
	private static Competitor pilot(Competition c, int index, int... times) {
		Competitor p = c.getCompetitor(index);
		for (int r = 0; r < times.length; r++)
			p.setTaskTime(r, 0, times[r]);
		return p;
	}

	@Test
	public void twoGroupsFiveRoundsGiveScoresDropAndRanking() throws Exception {
		TestUi.onEdt(() -> {
			CompetitionTask a = StdTask.F3K_A;
			Competition c = contest(new CompetitionTask[] {a, a, a, a, a}, "A", "B", "C", "D");
			for (int r = 0; r < 5; r++) {
				// Pilots C and D fly in group 2 in all five rounds, so their scores are normalised
				// against the best of their own group.
				c.getCompetitor(2).setGroupNum(r, 2);
				c.getCompetitor(3).setGroupNum(r, 2);
			}
			Competitor pa = pilot(c, 0, 150, 300, 300, 300, 400);
			Competitor pb = pilot(c, 1, 300, 150, 150, 150, 150);
			Competitor pc = pilot(c, 2, 100, 100, 100, 100);
			Competitor pd = pilot(c, 3, 200, 200, 200, 200);

			assertEquals(300, pa.getTaskTotalTime(4), 0); // cut to the 5:00 maximum
			// Round 1: A's 150 s against B's 300 s gives 1000 * 150 / 300 = 500.
			assertEquals(500, pa.getScore(0), 0.01);
			assertEquals(1000, pb.getScore(0), 0.01);
			assertEquals(500, pc.getScore(0), 0.01); // normalised in its own group
			assertEquals(1000, pd.getScore(0), 0.01);
			assertEquals(-1, pd.getScore(4), 0.01); // group 2 did not fly round 5, others did

			assertEquals(1, c.getDiscardCount());
			assertTrue(pa.isDiscardRound(0));
			// A scores 500 and then 1000 four times, 4500; dropping the 500 leaves 4000.
			assertEquals(4000, pa.calculateTotalScore(), 0.01);
			assertEquals(1000 + 4 * 500 - 500, pb.calculateTotalScore(), 0.01);
			assertSame(pa, c.getCompetitorAtPosition(0));
			assertSame(pd, c.getCompetitorAtPosition(1));
			// B's 2500 as a percentage of the leader's 4000 is 62.5.
			assertEquals(100 * 2500 / 4000.0, pb.getPercent(), 0.01);

			c.setMaxDroppedScores(0);
			c.setResultsDirty();
			assertFalse(pa.isDiscardRound(0));
		});
	}

	@Test
	public void reflightCountsTheBetterScore() throws Exception {
		TestUi.onEdt(() -> {
			Competition c = contest(new CompetitionTask[] {StdTask.F3K_A}, "A", "B", "C");
			Competitor pa = pilot(c, 0, 100);
			pilot(c, 1, 200);
			Competitor pc = pilot(c, 2, 50);
			pa.includeInReflightGroup(0, true);
			pc.includeInReflightGroup(0, true);
			pa.setReflightTime(0, 0, 180);
			pc.setReflightTime(0, 0, 120);
			// In round 1 A's 100 s against B's 200 s gives 500; in the reflight A's 180 s is the
			// best, so it scores 1000.
			assertEquals(500, pa.getScore(0), 0.01);
			assertEquals(1000, pa.getReflightScore(0), 0.01);
			assertEquals(1000, pa.getRoundScore(0), 0.01);
			// C's round score is the better of 250 from the first flight and 1000 * 120 / 180,
			// about 666.7, from the reflight.
			assertEquals(1000 * 120 / 180.0, pc.getRoundScore(0), 0.01);
			// The group built with -1 for round 0 holds the two pilots marked for reflight.
			assertEquals(2, new CompetitorGroup(c, -1, 0, false).getCompetitorCount());
		});
	}

	@Test
	public void ladderAndShortestFlightTasks() throws Exception {
		TestUi.onEdt(() -> {
			Competition c = contest(new CompetitionTask[] {StdTask.F3K_D, StdTask.F3K_L, StdTask.F3K_K}, "A");
			Competitor p = c.getCompetitor(0);
			p.setTaskTime(0, 2, 70); // the third step of the ladder: the lower steps are flown
			// Steps of 30, 45 and 60 s add up to 135.
			assertEquals(30 + 45 + 60, p.getTaskTotalTime(0), 0);
			p.setTaskTime(0, 1, -1); // clearing a step clears the higher ones
			assertEquals(30, p.getTaskTotalTime(0), 0);

			p.setTaskTime(1, 0, 120);
			assertEquals(120, p.getAllFlightsTotalTime(1), 0); // the second flight is not entered yet
			p.setTaskTime(1, 1, 90);
			// With both flights entered, the task total is 90, the shorter flight, while the sum
			// of all flights is 120 + 90.
			assertEquals(90, p.getTaskTotalTime(1), 0);
			assertEquals(210, p.getAllFlightsTotalTime(1), 0);

			p.setTaskTime(2, 0, 40); // the big ladder counts each flight up to its own target
			p.setTaskTime(2, 1, 60);
			assertEquals(100, p.getTaskTotalTime(2), 0);
		});
	}

	@Test
	public void f5jLaunchHeightAndAlesOverTime() throws Exception {
		TestUi.onEdt(() -> {
			Competition c = contest(new CompetitionTask[] {StdTask.F5J_10, StdTask.ALES_TD_10}, "A", "B");
			Competitor pa = c.getCompetitor(0);
			Competitor pb = c.getCompetitor(1);
			for (int[] f : new int[][] {{0, 540, 50, 150}, {1, 540, 50, 210}}) {
				Competitor p = c.getCompetitor(f[0]);
				p.setTaskTime(0, 0, f[1]);
				p.setTaskTime(0, 1, f[2]);
				p.setTaskTime(0, 2, f[3]);
			}
			assertEquals(75, pa.getTaskLaunchPenalty(0), 0); // 0.5 point a metre up to 200 m
			// A flight of 540 plus 50, less the 75 penalty, gives 515.
			assertEquals(540 + 50 - 75, pa.getTaskTotalTime(0), 0);
			assertEquals(540 + 50 - 130, pb.getTaskTotalTime(0), 0); // 3 points a metre above 200 m
			// B's 460 over A's best 515 gives about 893.2.
			assertEquals(1000 * 460 / 515.0, pb.getScore(0), 0.01);

			pa.setTaskTime(1, 0, 630); // 30 s over the 10:00 maximum: 30 s off it
			pa.setTaskTime(1, 1, 30);
			pb.setTaskTime(1, 0, 600);
			pb.setTaskTime(1, 1, 50);
			assertEquals(570, pa.getTaskTotalTime(1), 0);
			// A's 570 plus 30 is 600 and B's 600 plus 50 is 650, the best, so A gets about 923.1.
			assertEquals(1000 * 600 / 650.0, pa.getScore(1), 0.01);
		});
	}

	@Test
	public void divisionsAreRankedApart() throws Exception {
		TestUi.onEdt(() -> {
			Competition c = contest(new CompetitionTask[] {StdTask.F3K_A}, "A", "B", "C");
			pilot(c, 0, 100);
			pilot(c, 1, 300);
			Competitor pc = pilot(c, 2, 200);
			// B, with the best time, is moved to division 2 before the ranking is read.
			c.getCompetitor(1).setDivision(2);
			c.setResultsDirty();
			assertSame(pc, c.getCompetitorAtPosition(0)); // division 0 first, though B scored more
			assertSame(c.getCompetitor(0), c.getCompetitorAtPosition(1));
			// Positions count from 0: B, ranked after both division 0 pilots, is at 2.
			assertEquals(2, c.getCompetitor(1).getPosition());
			assertEquals(100, pc.getPercent(), 0.01); // of the best of its own division
		});
	}

	@Test
	public void fastestSpeedTimeGetsTheFullScore() throws Exception {
		TestUi.onEdt(() -> {
			// Uses the editor's own competition, so that the round-scores pane shows these pilots.
			Competition c = editor.getCompetition();
			c.setTaskList(Arrays.asList(new CompetitionTask[] {StdTask.F3B_SPEED}));
			c.addCompetitor(new Competitor(c, "Pilot", "A"));
			c.addCompetitor(new Competitor(c, "Pilot", "B"));
			RoundScoresPane pane = (RoundScoresPane) editor.getTimesPane();
			pane.updatePanel();
			pane.getTableModel().setValueAt("14.80", 1, 1); // row 0 is the label of group A
			pane.getTableModel().setValueAt("16.15", 2, 1);
			assertEquals(1615, c.getCompetitor(1).getTaskTime(0, 0), 0); // kept to the hundredth
			// A's 14.80 s is the fastest, so B gets 1000 * 14.80 / 16.15, about 916.4.
			assertEquals(1000 * 14.80 / 16.15, c.getCompetitor(1).getScore(0), 0.01);
		});
	}
}
