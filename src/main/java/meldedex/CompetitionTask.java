package meldedex;

/**
 * A task flown in one round of a competition: its flights, time limits, audio playlist and the
 * texts shown for it in tables and prints.
 */
public interface CompetitionTask {

	String getName();

	String getDescription();

	/** Short name for column headers, e.g. "L1x5". */
	String getShortName();

	/** Task code of the F3XVault data files, e.g. "f3k_a"; null where the short name serves. */
	String getCodedName();

	/** Number of values entered per pilot, e.g. F5J: flight time, landing points, launch height. */
	int getNumFlights();

	/** Working time in seconds; 0 for tasks flown in separate short windows. */
	int getWindowTime();

	/** Longest time counted for the flight, in seconds; 0 for no limit. */
	int getMaxTimeCut(int flightIndex);

	/** Shortest time counted for the flight, in seconds. */
	int getMinTimeCut(int flightIndex);

	/** Audio files announcing the task: its description first, then its window. */
	String[] getPlaylist();

	/** One label per cell of the pilot score cards. */
	String[] getScoreCardTextTips();

	/** Titles of the flight columns of the Round Scores table; null for the default "T-n" titles. */
	String[] getFlightTimesColumnTitles();

	boolean hasLandingScore();

	boolean isLadderTask();

	/** The shortest of the flights is the result, e.g. "Deuce". */
	boolean isShortestFlightTask();

	boolean isF3Ktask();

	boolean isF5Jtask();

	boolean isF3Jtask();

	/**
	 * The F3XVault import takes the competition type from the first task by these tests: ALES
	 * first, then F5J, then F3J, else F3K.
	 */
	boolean isAlesTdTask();

	/**
	 * True where the shorter time is the better result; the round score then gives 1000 to the
	 * fastest time of the group.
	 */
	boolean isSpeedTask();
}
