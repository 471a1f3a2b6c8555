/*
 * Defines the fixed set of standard tasks for the F3K, ALES/TD, F5J, F3J and F3B speed events.
 * Each constant carries its event type, display names, a coded name, a window time in seconds,
 * per-flight maximum and minimum times, score card captions and a list of audio files. The small
 * builders times, texts, audio, tips and allUp only shape the arrays passed to the constructor.
 * The getters hand these values to the rest of the program, and the predicates classify a task by
 * its event type or by which constant it is. Per-flight lookups go by index, and the count comes
 * from the length of the maximum times.
 */
package meldedex;

/**
 * The standard tasks of the F3K, ALES/TD, F5J, F3J and F3B speed rules.
 */
public enum StdTask implements CompetitionTask, MeldeDexConstants {

	/**
	 * The arguments are, in order: event type, name, description, short name, coded name, window
	 * time in seconds (420 is 7:00, 600 is 10:00), maximum time per flight, minimum time per
	 * flight or null, score card captions and audio files.
	 */
	F3K_A(TASK_TYPE_F3K, "A - Last flight (7 min)", "Last flight, last 5:00 in 7:00 window", "L1x5", "f3k_a", 420,
			times(300), null, tips(8), audio(DESCRIPTION_TASK_A_LAST_FLIGHT_7_MIN_WINDOW, WINDOW_3_MIN_PREP_7_MIN_WORKING_30_SEC_LANDING)),
	F3K_A2(TASK_TYPE_F3K, "A - Last flight (10 min)", "Last flight, last 5:00 in 10:00 window", "L1x5", "f3k_a2", 600,
			times(300), null, tips(8), audio(DESCRIPTION_TASK_A_LAST_FLIGHT_10_MIN_WINDOW, WINDOW_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING)),
	F3K_B(TASK_TYPE_F3K, "B - Last two flights, 4:00", "Last two flights, 2 x 4:00 max in 10:00 window", "L2x4", "f3k_b", 600,
			times(240, 240), null, tips(8), audio(DESCRIPTION_TASK_B_LAST_TWO_4_MIN, WINDOW_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING)),
	F3K_B2(TASK_TYPE_F3K, "B - Last two flights, 3:00", "Last two flights, 2 x 3:00 max in 7:00 window", "L2x3", "f3k_b2", 420,
			times(180, 180), null, tips(8), audio(DESCRIPTION_TASK_B_LAST_TWO_3_MIN, WINDOW_3_MIN_PREP_7_MIN_WORKING_30_SEC_LANDING)),
	/**
	 * The all-up tasks have a window time of 0 and one 180 s maximum per flight; their caption
	 * count matches the flight count, so tips(3) gives cells 1 to 3.
	 */
	F3K_C(TASK_TYPE_F3K, "C - All up, 3 flights", "All up, 3 flights of max 3:00, each in a 3:00 window", "AUp", "f3k_c", 0,
			times(180, 180, 180), null, tips(3), allUp(DESCRIPTION_TASK_C_ALL_UP_3_FLIGHTS, 3)),
	F3K_C2(TASK_TYPE_F3K, "C - All up, 4 flights", "All up 4 flights of max 3:00, each in a 3:00 window", "AUp4", "f3k_c2", 0,
			times(180, 180, 180, 180), null, tips(4), allUp(DESCRIPTION_TASK_C_ALL_UP_4_FLIGHTS, 4)),
	F3K_C3(TASK_TYPE_F3K, "C - All up, 5 flights", "All up 5 flights of max 3:00, each in a 3:00 window", "AUp5", "f3k_c3", 0,
			times(180, 180, 180, 180, 180), null, tips(5), allUp(DESCRIPTION_TASK_C_ALL_UP_5_FLIGHTS, 5)),
	/**
	 * This is the only task given minimum times, and they equal its maximum times; isLadderTask
	 * picks it out by identity.
	 */
	F3K_D(TASK_TYPE_F3K, "D - Ladder", "Ladder, 0:30 to 2:00 in 0:15 steps, 10:00 window", "Laddr", "f3k_d", 600,
			times(30, 45, 60, 75, 90, 105, 120), times(30, 45, 60, 75, 90, 105, 120),
			texts("0:30", "0:45", "1:00", "1:15", "1:30", "1:45", "2:00"), audio(DESCRIPTION_TASK_D_LADDER, WINDOW_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING)),
	/**
	 * Poker has zero maximum times and two captions per flight, a target and a time, so three
	 * flights get six captions.
	 */
	F3K_E(TASK_TYPE_F3K, "E - Poker", "Poker, 3 announced target times in 10:00 window", "Poker", "f3k_e", 600,
			times(0, 0, 0), null, texts("Target 1", "Time 1", "Target 2", "Time 2", "Target 3", "Time 3"),
			audio(DESCRIPTION_TASK_E_POKER, WINDOW_3_MIN_PREP_10_MIN_POKER_30_SEC_LANDING)),
	F3K_F(TASK_TYPE_F3K, "F - 3 of 6", "Best 3 of 6 flights, max 3:00 each, 10:00 window", "3of6", "f3k_f", 600,
			times(180, 180, 180), null, tips(6), audio(DESCRIPTION_TASK_F_3_OF_6, WINDOW_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING)),
	/**
	 * Caption and flight counts need not match: here ten numbered cells go with five 120 s maxima,
	 * just as F3K_A gives eight cells to a single flight.
	 */
	F3K_G(TASK_TYPE_F3K, "G - 5 x 2", "Five longest flights, 5 x 2:00 max, 10:00 window", "5x2", "f3k_g", 600,
			times(120, 120, 120, 120, 120), null, tips(10), audio(DESCRIPTION_TASK_G_5X2, WINDOW_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING)),
	F3K_H(TASK_TYPE_F3K, "H - 1, 2, 3, 4", "1:00, 2:00, 3:00, 4:00 in any order, 10:00 window", "1234", "f3k_h", 600,
			times(60, 120, 180, 240), null, texts("1:00", "2:00", "3:00", "4:00"),
			audio(DESCRIPTION_TASK_H_1_2_3_4, WINDOW_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING)),
	F3K_I(TASK_TYPE_F3K, "I - Best 3 x 200", "Best 3 x 200 s, 10:00 window", "3200", "f3k_i", 600,
			times(200, 200, 200), null, tips(8), audio(DESCRIPTION_TASK_I_3X200, WINDOW_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING)),
	F3K_J(TASK_TYPE_F3K, "J - Last 3 x 3", "Last 3 x 3:00 flights, 10:00 window", "L3x3", "f3k_j", 600,
			times(180, 180, 180), null, tips(8), audio(DESCRIPTION_TASK_J_LAST_THREE_3_MIN, WINDOW_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING)),
	F3K_K(TASK_TYPE_F3K, "K - Big ladder", "Big ladder, 1:00 to 3:00 in 0:30 steps, 10:00 window", "BLddr", "f3k_k", 600,
			times(60, 90, 120, 150, 180), null, texts("1:00", "1:30", "2:00", "2:30", "3:00"),
			audio(DESCRIPTION_TASK_K_BIG_LADDER, WINDOW_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING)),
	F3K_L(TASK_TYPE_F3K, "L - Deuce (7 min)", "Deuce, the shorter of 2 flights counts, 7:00 window", "Deuce", "f3k_l", 420,
			times(0, 0), null, tips(2), audio(DESCRIPTION_TASK_L_DEUCE_7_MIN_WINDOW, WINDOW_3_MIN_PREP_7_MIN_WORKING_30_SEC_LANDING)),
	F3K_L2(TASK_TYPE_F3K, "L - Deuce (10 min)", "Deuce, the shorter of 2 flights counts, 10:00 window", "Deuce", "f3k_l2", 600,
			times(0, 0), null, tips(2), audio(DESCRIPTION_TASK_L_DEUCE_10_MIN_WINDOW, WINDOW_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING)),
	F3K_M(TASK_TYPE_F3K, "M - Two flights only (7 min)", "Two flights only, 2 x 3:30 max in 7:00 window", "2x3.5", "f3k_m", 420,
			times(210, 210), null, tips(2), audio(DESCRIPTION_TASK_M_TWO_FLIGHTS_ONLY_7_MIN_WINDOW, WINDOW_3_MIN_PREP_7_MIN_WORKING_30_SEC_LANDING)),
	F3K_M2(TASK_TYPE_F3K, "M - Two flights only (10 min)", "Two flights only, 2 x 5:00 max in 10:00 window", "2x5.0", "f3k_m2", 600,
			times(300, 300), null, tips(2), audio(DESCRIPTION_TASK_M_TWO_FLIGHTS_ONLY_10_MIN_WINDOW, WINDOW_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING)),
	/**
	 * This constant and F3B_SPEED are the only ones with a null coded name.
	 */
	F3K_1x10(TASK_TYPE_F3K, "10 x 1", "Ten flights, 10 x 1:00 max, 10:00 window", "10x1", null, 600,
			times(60, 60, 60, 60, 60, 60, 60, 60, 60, 60), null, tips(10), audio(WINDOW_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING)),
	/**
	 * Speed has a single zero maximum and an empty audio list.
	 */
	F3B_SPEED(TASK_TYPE_SPEED, "F3B Speed", "F3B speed, 4 x 150 m, time in seconds", "F3B", null, 240,
			times(0), null, texts("Time"), audio()),
	/**
	 * For the ALES/TD, F5J and F3J tasks, each entry of the times has a matching caption;
	 * ALES_TD_6 gives 360 for "Flight time" and 0 for "Landing".
	 */
	ALES_TD_6(TASK_TYPE_ALES_TD, "ALES/TD 6:00", "ALES/TD, 6:00 flight with landing", "6:00", "ales_6", 360,
			times(360, 0), null, texts("Flight time", "Landing"), audio(WINDOW_ALES_3_MIN_PREP_AND_10_SEC_LAUNCH)),
	ALES_TD_8(TASK_TYPE_ALES_TD, "ALES/TD 8:00", "ALES/TD, 8:00 flight with landing", "8:00", "ales_8", 480,
			times(480, 0), null, texts("Flight time", "Landing"), audio(WINDOW_ALES_3_MIN_PREP_AND_10_SEC_LAUNCH)),
	ALES_TD_10(TASK_TYPE_ALES_TD, "ALES/TD 10:00", "ALES/TD, 10:00 flight with landing", "10:00", "ales_10", 600,
			times(600, 0), null, texts("Flight time", "Landing"), audio(WINDOW_ALES_3_MIN_PREP_AND_10_SEC_LAUNCH)),
	ALES_TD_15(TASK_TYPE_ALES_TD, "ALES/TD 15:00", "ALES/TD, 15:00 flight with landing", "15:00", "ales_15", 900,
			times(900, 0), null, texts("Flight time", "Landing"), audio(WINDOW_ALES_3_MIN_PREP_AND_10_SEC_LAUNCH)),
	/**
	 * F5J has three entries (flight time, landing and launch height), the same three that
	 * getFlightTimesColumnTitles names.
	 */
	F5J_10(TASK_TYPE_F5J, "F5J 10:00", "F5J, 10:00 working time", "10:00", "f5j_10", 600,
			times(600, 50, 0), null, texts("Flight time", "Landing", "Launch height"), audio(WINDOW_F5J_3_MIN_PREP_10_MIN_WORKING_1_MIN_LANDING)),
	F5J_15(TASK_TYPE_F5J, "F5J 15:00", "F5J, 15:00 working time", "15:00", "f5j_15", 900,
			times(900, 50, 0), null, texts("Flight time", "Landing", "Launch height"), audio(WINDOW_F5J_3_MIN_PREP_15_MIN_WORKING_1_MIN_LANDING)),
	F3J_10(TASK_TYPE_F3J, "F3J 10:00", "F3J, 10:00 working time", "10:00", "f3j_10", 600,
			times(600, 100), null, texts("Flight time", "Landing"), audio(WINDOW_F5J_3_MIN_PREP_10_MIN_WORKING_1_MIN_LANDING)),
	F3J_15(TASK_TYPE_F3J, "F3J 15:00", "F3J, 15:00 working time", "15:00", "f3j_15", 900,
			times(900, 100), null, texts("Flight time", "Landing"), audio(WINDOW_F5J_3_MIN_PREP_15_MIN_WORKING_1_MIN_LANDING));

	/**
	 * Holds a TASK_TYPE_ constant and drives every is...task predicate, hasLandingScore and the
	 * column titles.
	 */
	private final int taskType;
	private final String name;
	private final String description;
	private final String shortName;
	private final String codedName;
	/**
	 * The window time is in seconds, and 0 for the all-up tasks.
	 */
	private final int windowTime;
	/**
	 * These are indexed by flight, and the length of maxTimes sets getNumFlights.
	 */
	private final int[] maxTimes;
	private final int[] minTimes;
	private final String[] scoreCardTextTips;
	private final String[] playlist;

	private StdTask(int taskType, String name, String description, String shortName, String codedName, int windowTime,
			int[] maxTimes, int[] minTimes, String[] scoreCardTextTips, String[] playlist) {
		this.taskType = taskType;
		this.name = name;
		this.description = description;
		this.shortName = shortName;
		this.codedName = codedName;
		this.windowTime = windowTime;
		this.maxTimes = maxTimes;
		// A null minimum list becomes zeros of the same length, so getMinTimeCut never reads null;
		// F3K_B, for example, gets {0, 0}.
		this.minTimes = minTimes == null ? new int[maxTimes.length] : minTimes;
		this.scoreCardTextTips = scoreCardTextTips;
		this.playlist = playlist;
	}

	/**
	 * These varargs pass-throughs only let the constant table read as named lists.
	 */
	private static int[] times(int... seconds) {
		return seconds;
	}

	private static String[] texts(String... texts) {
		return texts;
	}

	private static String[] audio(String... files) {
		return files;
	}

	/** Numbered score card cells "1" to n. */
	private static String[] tips(int n) {
		// tips(3) gives {"1", "2", "3"}, and tips(0) would give an empty array.
		String[] tips = new String[n];
		for (int i = 0; i < n; i++)
			tips[i] = String.valueOf(i + 1);
		return tips;
	}

	/** The first all-up window has a 3 minute preparation time, the others 1 minute. */
	private static String[] allUp(String description, int nFlights) {
		// The length is one description plus one window per flight; nFlights 3 gives {description,
		// 3 min prep window, 1 min prep window, 1 min prep window}.
		String[] files = new String[nFlights + 1];
		files[0] = description;
		files[1] = WINDOW_3_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING;
		// The loop starts at index 2 because index 1 already holds the first window; with nFlights
		// 1 it does not run.
		for (int i = 2; i <= nFlights; i++)
			files[i] = WINDOW_1_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING;
		return files;
	}

	@Override
	public String toString() {
		// Returns the display name, so string joins and Swing renderers that call toString show it
		// rather than the constant's identifier.
		return name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getShortName() {
		return shortName;
	}

	public String getCodedName() {
		return codedName;
	}

	/**
	 * Counts every maximum-time entry, including the landing and launch height entries of the
	 * ALES/TD, F5J and F3J tasks, so F5J_10 gives 3.
	 */
	public int getNumFlights() {
		return maxTimes.length;
	}

	public int getWindowTime() {
		return windowTime;
	}

	/**
	 * An index past the end gives 0; F3K_B gives 240 for indices 0 and 1 and 0 for index 2, and a
	 * negative index is not guarded and throws.
	 */
	public int getMaxTimeCut(int flightIndex) {
		return flightIndex < maxTimes.length ? maxTimes[flightIndex] : 0;
	}

	/**
	 * Nonzero only for F3K_D, which gives 30 for index 0 and 120 for index 6.
	 */
	public int getMinTimeCut(int flightIndex) {
		return flightIndex < minTimes.length ? minTimes[flightIndex] : 0;
	}

	public String[] getPlaylist() {
		return playlist;
	}

	public String[] getScoreCardTextTips() {
		return scoreCardTextTips;
	}

	/**
	 * Gives two-line headers for the events with landing scores, and null for F3K and speed tasks.
	 */
	public String[] getFlightTimesColumnTitles() {
		if (taskType == TASK_TYPE_F5J)
			return new String[] {"Flight\nTime", "Landing\nPoints", "Launch\nHeight"};
		if (taskType == TASK_TYPE_ALES_TD || taskType == TASK_TYPE_F3J)
			return new String[] {"Flight\nTime", "Landing\nPoints"};
		return null;
	}

	/**
	 * True for the same three event types that get column titles above.
	 */
	public boolean hasLandingScore() {
		return taskType == TASK_TYPE_F5J || taskType == TASK_TYPE_ALES_TD || taskType == TASK_TYPE_F3J;
	}

	public boolean isLadderTask() {
		return this == F3K_D;
	}

	/**
	 * Both deuce constants count, and since they share a short name, the check compares constants
	 * rather than names.
	 */
	public boolean isShortestFlightTask() {
		return this == F3K_L || this == F3K_L2;
	}

	public boolean isF3Ktask() {
		return taskType == TASK_TYPE_F3K;
	}

	public boolean isF5Jtask() {
		return taskType == TASK_TYPE_F5J;
	}

	public boolean isF3Jtask() {
		return taskType == TASK_TYPE_F3J;
	}

	public boolean isAlesTdTask() {
		return taskType == TASK_TYPE_ALES_TD;
	}

	public boolean isSpeedTask() {
		return taskType == TASK_TYPE_SPEED;
	}
}
