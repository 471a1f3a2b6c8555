/*
 * Shared constants for the rest of the program: audio clip filenames for spoken announcements
 * (window timings, task descriptions, heat and round callouts, silences), arrays that let a heat
 * or round number pick its clip by index, and integer codes for task and competition types with a
 * matching name table. Interface fields are implicitly public static final, so any class that
 * implements or names this interface reads them directly. The arrays are fixed in length, so an
 * index past their end throws ArrayIndexOutOfBoundsException.
 */
package meldedex;

/**
 * A class that implements this interface sees every constant unqualified. The explicit static
 * final modifiers change nothing, since interface fields always have them.
 */
public interface MeldeDexConstants {

	// filenames of audio files
	static final String WINDOW_3_MIN_PREP_7_MIN_WORKING_30_SEC_LANDING = "window_3_min_prep_7_min_working_30_sec_landing.mp3";
	/**
	 * Each value is only a file name with its .mp3 extension and no directory part.
	 */
	static final String WINDOW_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING = "window_3_min_prep_10_min_working_30_sec_landing.mp3";
	static final String WINDOW_3_MIN_PREP_10_MIN_POKER_30_SEC_LANDING = "window_3_min_prep_10_min_poker_30_sec_landing.mp3";
	static final String WINDOW_3_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING = "window_3_min_prep_3_min_all_up_30_sec_landing.mp3";
	static final String WINDOW_1_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING = "window_1_min_prep_3_min_all_up_30_sec_landing.mp3";
	static final String WINDOW_ALES_3_MIN_PREP_AND_10_SEC_LAUNCH = "window_ALES_3_min_prep_and_10_sec_launch.mp3";
	static final String WINDOW_F5J_3_MIN_PREP_10_MIN_WORKING_1_MIN_LANDING = "window_F5J_3_min_prep_10_min_working_1_min_landing.mp3";
	static final String WINDOW_F5J_3_MIN_PREP_15_MIN_WORKING_1_MIN_LANDING = "window_F5J_3_min_prep_15_min_working_1_min_landing.mp3";
	
	/**
	 * Several tasks come in variants that differ by window length or flight count, and each
	 * variant is its own constant and clip.
	 */
	static final String DESCRIPTION_TASK_A_LAST_FLIGHT_7_MIN_WINDOW = "description_task_A_last_flight_7min_window.mp3";
	static final String DESCRIPTION_TASK_A_LAST_FLIGHT_10_MIN_WINDOW = "description_task_A_last_flight_10min_window.mp3";
	static final String DESCRIPTION_TASK_B_LAST_TWO_4_MIN = "description_task_B_last_two_4min.mp3";
	static final String DESCRIPTION_TASK_B_LAST_TWO_3_MIN = "description_task_B_last_two_3min.mp3";
	static final String DESCRIPTION_TASK_C_ALL_UP_3_FLIGHTS = "description_task_C_all_up_3_flights.mp3";
	static final String DESCRIPTION_TASK_C_ALL_UP_4_FLIGHTS = "description_task_C_all_up_4_flights.mp3";
	static final String DESCRIPTION_TASK_C_ALL_UP_5_FLIGHTS = "description_task_C_all_up_5_flights.mp3";
	static final String DESCRIPTION_TASK_D_LADDER = "description_task_D_ladder.mp3";
	static final String DESCRIPTION_TASK_E_POKER = "description_task_E_poker.mp3";
	static final String DESCRIPTION_TASK_F_3_OF_6 = "description_task_F_3_of_6.mp3";
	static final String DESCRIPTION_TASK_G_5X2 = "description_task_G_5x2.mp3";
	static final String DESCRIPTION_TASK_H_1_2_3_4 = "description_task_H_1_2_3_4.mp3";
	static final String DESCRIPTION_TASK_I_3X200 = "description_task_I_3x200s.mp3";
	static final String DESCRIPTION_TASK_J_LAST_THREE_3_MIN = "description_task_J_last_three_3min.mp3";
	static final String DESCRIPTION_TASK_K_BIG_LADDER = "description_task_K_big_ladder.mp3";
	static final String DESCRIPTION_TASK_L_DEUCE_7_MIN_WINDOW = "description_task_L_deuce_7min_window.mp3";
	static final String DESCRIPTION_TASK_L_DEUCE_10_MIN_WINDOW = "description_task_L_deuce_10min_window.mp3";
	static final String DESCRIPTION_TASK_M_TWO_FLIGHTS_ONLY_7_MIN_WINDOW = "description_task_M_two_flights_only_7min_window.mp3";
	static final String DESCRIPTION_TASK_M_TWO_FLIGHTS_ONLY_10_MIN_WINDOW = "description_task_M_two_flights_only_10min_window.mp3";
	
	/**
	 * Heats A through J; HEAT_LETTER_LIST below places them in the same positions as the numbered
	 * heats.
	 */
	static final String HEAT_A = "heat_A.mp3";
	static final String HEAT_B = "heat_B.mp3";
	static final String HEAT_C = "heat_C.mp3";
	static final String HEAT_D = "heat_D.mp3";
	static final String HEAT_E = "heat_E.mp3";
	static final String HEAT_F = "heat_F.mp3";
	static final String HEAT_G = "heat_G.mp3";
	static final String HEAT_H = "heat_H.mp3";
	static final String HEAT_I = "heat_I.mp3";
	static final String HEAT_J = "heat_J.mp3";

	static final String HEAT_1 = "heat_1.mp3";
	static final String HEAT_2 = "heat_2.mp3";
	static final String HEAT_3 = "heat_3.mp3";
	static final String HEAT_4 = "heat_4.mp3";
	static final String HEAT_5 = "heat_5.mp3";
	static final String HEAT_6 = "heat_6.mp3";
	static final String HEAT_7 = "heat_7.mp3";
	static final String HEAT_8 = "heat_8.mp3";
	static final String HEAT_9 = "heat_9.mp3";
	static final String HEAT_10 = "heat_10.mp3";
	
	/**
	 * Silence clips of one minute and one second, kept apart from the spoken clips.
	 */
	static final String SILENCE_1_MINUTE = "silence_1_minute.mp3";
	static final String SILENCE_1_SECOND = "silence_1_second.mp3";

	/**
	 * Thirty round clips, gathered in order into ROUND_LIST below.
	 */
	static final String ROUND_1 = "round_1.mp3";
	static final String ROUND_2 = "round_2.mp3";
	static final String ROUND_3 = "round_3.mp3";
	static final String ROUND_4 = "round_4.mp3";
	static final String ROUND_5 = "round_5.mp3";
	static final String ROUND_6 = "round_6.mp3";
	static final String ROUND_7 = "round_7.mp3";
	static final String ROUND_8 = "round_8.mp3";
	static final String ROUND_9 = "round_9.mp3";
	static final String ROUND_10 = "round_10.mp3";	
	static final String ROUND_11 = "round_11.mp3";
	static final String ROUND_12 = "round_12.mp3";
	static final String ROUND_13 = "round_13.mp3";
	static final String ROUND_14 = "round_14.mp3";
	static final String ROUND_15 = "round_15.mp3";
	static final String ROUND_16 = "round_16.mp3";
	static final String ROUND_17 = "round_17.mp3";
	static final String ROUND_18 = "round_18.mp3";
	static final String ROUND_19 = "round_19.mp3";
	static final String ROUND_20 = "round_20.mp3";	
	static final String ROUND_21 = "round_21.mp3";
	static final String ROUND_22 = "round_22.mp3";
	static final String ROUND_23 = "round_23.mp3";
	static final String ROUND_24 = "round_24.mp3";
	static final String ROUND_25 = "round_25.mp3";
	static final String ROUND_26 = "round_26.mp3";
	static final String ROUND_27 = "round_27.mp3";
	static final String ROUND_28 = "round_28.mp3";
	static final String ROUND_29 = "round_29.mp3";
	static final String ROUND_30 = "round_30.mp3";	

	/**
	 * Zero-based, so round n is at index n-1: round 12 gives ROUND_LIST[11], which is
	 * "round_12.mp3". With 30 entries, round 31 would be out of range.
	 */
	static final String[] ROUND_LIST = {ROUND_1, ROUND_2, ROUND_3, ROUND_4, ROUND_5, ROUND_6, ROUND_7, ROUND_8, ROUND_9, ROUND_10,
										ROUND_11, ROUND_12, ROUND_13, ROUND_14, ROUND_15, ROUND_16, ROUND_17, ROUND_18, ROUND_19, ROUND_20,
										ROUND_21, ROUND_22, ROUND_23, ROUND_24, ROUND_25, ROUND_26, ROUND_27, ROUND_28, ROUND_29, ROUND_30};
	/**
	 * Heat n is at index n-1: heat 3 gives index 2, which is "heat_3.mp3". There are 10 entries.
	 */
	static final String[] HEAT_NUMBER_LIST = {HEAT_1, HEAT_2, HEAT_3, HEAT_4, HEAT_5, HEAT_6, HEAT_7, HEAT_8, HEAT_9, HEAT_10};
	/**
	 * Holds the same positions as HEAT_NUMBER_LIST, so index 2 gives "heat_C.mp3" where the
	 * numbered list gives "heat_3.mp3". One index can therefore choose either form.
	 */
	static final String[] HEAT_LETTER_LIST = {HEAT_A, HEAT_B, HEAT_C, HEAT_D, HEAT_E, HEAT_F, HEAT_G, HEAT_H, HEAT_I, HEAT_J};


	// general constants for running categories:  any and all categories
	static final int TASK_TYPE_F3K = 0;
	/**
	 * Task codes start F3K at 0, while the COMP_TYPE codes below put UNKNOWN at 0 and F3K at 1. A
	 * task code cannot be used as a competition code or the other way round.
	 */
	static final int TASK_TYPE_F5J = 1;
	static final int TASK_TYPE_ALES_TD = 2;  // TD and ALES share one task type
	static final int TASK_TYPE_F3J = 3;
	static final int TASK_TYPE_SPEED = 4;
	
	/**
	 * These codes are also the indexes into COMP_TYPE_NAMES.
	 */
	static final int COMP_TYPE_UNKNOWN = 0;
	static final int COMP_TYPE_F3K = 1;
	static final int COMP_TYPE_ALES = 2;
	static final int COMP_TYPE_TD = 3;
	static final int COMP_TYPE_F5J = 4;
	static final int COMP_TYPE_F3J = 5;
	static final int COMP_TYPE_MIXED = 6;
	
	/**
	 * The position equals the COMP_TYPE code: COMP_TYPE_F5J (4) gives "F5J", and COMP_TYPE_UNKNOWN
	 * (0) gives an empty string. A new code needs its name at the matching position here.
	 */
	static final String[] COMP_TYPE_NAMES = {"", "F3K", "ALES", "TD", "F5J", "F3J", "Mixed"};

}
