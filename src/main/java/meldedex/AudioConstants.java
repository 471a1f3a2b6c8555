/*
 * Names the MP3 files of the recorded announcements: window timings, task descriptions, heat
 * letters and numbers, round numbers and two silences. Each constant is only a file name string,
 * and as interface fields they are implicitly public static final. The three arrays at the end put
 * the heat and round names in order so that a zero-based index picks a clip, index n-1 for heat or
 * round n.
 */
package meldedex;

/**
 * File names of the pre-recorded audio announcements.
 */
public interface AudioConstants {

    /** Preparation Times Sounds */
    String WINDOW_3_MIN_PREP_7_MIN_WORKING_30_SEC_LANDING = "window_3_min_prep_7_min_working_30_sec_landing.mp3"; // 3:00,
                                                                                                                   // 7:00
                                                                                                                   // &
                                                                                                                   // 0:30
    String WINDOW_3_MIN_PREP_10_MIN_WORKING_30_SEC_LANDING = "window_3_min_prep_10_min_working_30_sec_landing.mp3"; // 3:00,
                                                                                                                    // 10.00,
                                                                                                                    // 30secs
                                                                                                                    // land
    String WINDOW_3_MIN_PREP_10_MIN_POKER_30_SEC_LANDING = "window_3_min_prep_10_min_poker_30_sec_landing.mp3"; // 3:00,
                                                                                                                // 10:00,
                                                                                                                // poker,
                                                                                                                // land
                                                                                                                // 0:30
    String WINDOW_3_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING = "window_3_min_prep_3_min_all_up_30_sec_landing.mp3"; // 3:00,
                                                                                                                // 3:00,
                                                                                                                // 30
                                                                                                                // sec
                                                                                                                // +land
    String WINDOW_1_MIN_PREP_3_MIN_ALL_UP_30_SEC_LANDING = "window_1_min_prep_3_min_all_up_30_sec_landing.mp3"; // 1:00,
                                                                                                                // 3:00,
                                                                                                                // 30
                                                                                                                // sec
                                                                                                                // +
                                                                                                                // land
    String WINDOW_ALES_3_MIN_PREP_AND_10_SEC_LAUNCH = "window_ALES_3_min_prep_and_10_sec_launch.mp3"; // 3:00
                                                                                                      // prep
                                                                                                      // &
                                                                                                      // 10
                                                                                                      // sec
                                                                                                      // launch
    String WINDOW_F5J_3_MIN_PREP_10_MIN_WORKING_1_MIN_LANDING = "window_F5J_3_min_prep_10_min_working_1_min_landing.mp3"; // 3
                                                                                                                            // minute
                                                                                                                            // prep
                                                                                                                            // -
                                                                                                                            // 1
                                                                                                                            // minute
                                                                                                                            // landing
                                                                                                                            // time
    String WINDOW_F5J_3_MIN_PREP_15_MIN_WORKING_1_MIN_LANDING = "window_F5J_3_min_prep_15_min_working_1_min_landing.mp3"; // 3
                                                                                                                            // minute
                                                                                                                            // prep
                                                                                                                            // -
                                                                                                                            // 1
                                                                                                                            // minute
                                                                                                                            // landing
                                                                                                                            // time

    /** Task Description sounds */
    String DESCRIPTION_TASK_A_LAST_FLIGHT_7_MIN_WINDOW = "description_task_A_last_flight_7min_window.mp3";
    /**
     * Task description clips are separate files per window length, so a 7 minute and a 10 minute
     * version of the same task are two constants; nothing here chooses between them.
     */
    String DESCRIPTION_TASK_A_LAST_FLIGHT_10_MIN_WINDOW = "description_task_A_last_flight_10min_window.mp3";
    /**
     * Each value must match the file name on disk character for character, including case such as
     * the capital task letter on a case-sensitive file system, since the string is the only link
     * between the constant and the clip.
     */
    String DESCRIPTION_TASK_B_LAST_TWO_4_MIN = "description_task_B_last_two_4min.mp3";
    /**
     * Task B has two variants, marked 4min and 3min in the file name, each its own file.
     */
    String DESCRIPTION_TASK_B_LAST_TWO_3_MIN = "description_task_B_last_two_3min.mp3";
    String DESCRIPTION_TASK_C_ALL_UP_3_FLIGHTS = "description_task_C_all_up_3_flights.mp3"; // number
                                                                                           // of
                                                                                           // flights
                                                                                           // in
                                                                                           // the
                                                                                           // title
    String DESCRIPTION_TASK_C_ALL_UP_4_FLIGHTS = "description_task_C_all_up_4_flights.mp3";
    /**
     * Task C has one clip per flight count, 3, 4 or 5; any other count has no clip here.
     */
    String DESCRIPTION_TASK_C_ALL_UP_5_FLIGHTS = "description_task_C_all_up_5_flights.mp3";
    /**
     * Ladder, poker, 3 of 6, 5x2 and 1-2-3-4 each have a single description clip with no variants.
     */
    String DESCRIPTION_TASK_D_LADDER = "description_task_D_ladder.mp3";
    String DESCRIPTION_TASK_E_POKER = "description_task_E_poker.mp3";
    String DESCRIPTION_TASK_F_3_OF_6 = "description_task_F_3_of_6.mp3";
    String DESCRIPTION_TASK_G_5X2 = "description_task_G_5x2.mp3";
    String DESCRIPTION_TASK_H_1_2_3_4 = "description_task_H_1_2_3_4.mp3";
    String DESCRIPTION_TASK_I_3X200 = "description_task_I_3x200s.mp3"; // note:
                                                                      // the
                                                                      // filename
                                                                      // uses
                                                                      // 3x200s
    String DESCRIPTION_TASK_J_LAST_THREE_3_MIN = "description_task_J_last_three_3min.mp3";
    String DESCRIPTION_TASK_K_BIG_LADDER = "description_task_K_big_ladder.mp3";
    /**
     * Task L, like A and M, has separate 7 and 10 minute versions.
     */
    String DESCRIPTION_TASK_L_DEUCE_7_MIN_WINDOW = "description_task_L_deuce_7min_window.mp3";
    String DESCRIPTION_TASK_L_DEUCE_10_MIN_WINDOW = "description_task_L_deuce_10min_window.mp3";
    String DESCRIPTION_TASK_M_TWO_FLIGHTS_ONLY_7_MIN_WINDOW = "description_task_M_two_flights_only_7min_window.mp3";
    String DESCRIPTION_TASK_M_TWO_FLIGHTS_ONLY_10_MIN_WINDOW = "description_task_M_two_flights_only_10min_window.mp3";

    /**
     * Heat letters A to J; HEAT_LETTER_LIST holds them in this order, so letter heat k is at index
     * k-1, for example HEAT_C at index 2.
     */
    String HEAT_A = "heat_A.mp3";

    String HEAT_B = "heat_B.mp3";

    String HEAT_C = "heat_C.mp3";

    String HEAT_D = "heat_D.mp3";

    String HEAT_E = "heat_E.mp3";

    String HEAT_F = "heat_F.mp3";

    String HEAT_G = "heat_G.mp3";

    String HEAT_H = "heat_H.mp3";

    String HEAT_I = "heat_I.mp3";

    String HEAT_J = "heat_J.mp3";

    /**
     * Heat numbers 1 to 10, listed in HEAT_NUMBER_LIST where heat n sits at index n-1.
     */
    String HEAT_1 = "heat_1.mp3";

    String HEAT_2 = "heat_2.mp3";

    String HEAT_3 = "heat_3.mp3";

    String HEAT_4 = "heat_4.mp3";

    String HEAT_5 = "heat_5.mp3";

    String HEAT_6 = "heat_6.mp3";

    String HEAT_7 = "heat_7.mp3";

    String HEAT_8 = "heat_8.mp3";

    String HEAT_9 = "heat_9.mp3";

    /**
     * Last numbered heat clip; a heat beyond 10 has no clip.
     */
    String HEAT_10 = "heat_10.mp3";
    /**
     * Silence clips named for a one-minute and a one-second length; like every constant here they
     * are plain file names.
     */
    String SILENCE_1_MINUTE = "silence_1_minute.mp3";
    String SILENCE_1_SECOND = "silence_1_second.mp3";

    /**
     * Round number clips 1 to 30, collected in ROUND_LIST.
     */
    String ROUND_1 = "round_1.mp3";

    String ROUND_2 = "round_2.mp3";

    String ROUND_3 = "round_3.mp3";

    String ROUND_4 = "round_4.mp3";

    String ROUND_5 = "round_5.mp3";

    String ROUND_6 = "round_6.mp3";

    String ROUND_7 = "round_7.mp3";

    String ROUND_8 = "round_8.mp3";

    String ROUND_9 = "round_9.mp3";

    String ROUND_10 = "round_10.mp3";

    String ROUND_11 = "round_11.mp3";

    String ROUND_12 = "round_12.mp3";

    String ROUND_13 = "round_13.mp3";

    String ROUND_14 = "round_14.mp3";

    String ROUND_15 = "round_15.mp3";

    String ROUND_16 = "round_16.mp3";

    String ROUND_17 = "round_17.mp3";

    String ROUND_18 = "round_18.mp3";

    String ROUND_19 = "round_19.mp3";

    String ROUND_20 = "round_20.mp3";

    String ROUND_21 = "round_21.mp3";

    String ROUND_22 = "round_22.mp3";

    String ROUND_23 = "round_23.mp3";

    String ROUND_24 = "round_24.mp3";

    String ROUND_25 = "round_25.mp3";

    String ROUND_26 = "round_26.mp3";

    String ROUND_27 = "round_27.mp3";

    String ROUND_28 = "round_28.mp3";

    String ROUND_29 = "round_29.mp3";

    /**
     * Highest round with a clip; ROUND_LIST ends here, so round 31 or later has no entry.
     */
    String ROUND_30 = "round_30.mp3";

    /**
     * Index i holds the clip for round i+1, so round 7 is ROUND_LIST[6]; the length is 30, and any
     * index outside 0..29 throws ArrayIndexOutOfBoundsException.
     */
    String[] ROUND_LIST = new String[] {
        ROUND_1, ROUND_2, ROUND_3, ROUND_4, ROUND_5,
        ROUND_6, ROUND_7, ROUND_8, ROUND_9, ROUND_10,
        ROUND_11, ROUND_12, ROUND_13, ROUND_14, ROUND_15,
        ROUND_16, ROUND_17, ROUND_18, ROUND_19, ROUND_20,
        ROUND_21, ROUND_22, ROUND_23, ROUND_24, ROUND_25,
        ROUND_26, ROUND_27, ROUND_28, ROUND_29, ROUND_30
    
    };

    /**
     * Ten entries with heat n at index n-1; the trailing comma after HEAT_10 is legal Java and
     * adds no element, so the length stays 10.
     */
    String[] HEAT_NUMBER_LIST = new String[] {

        HEAT_1, HEAT_2, HEAT_3, HEAT_4,
        HEAT_5, HEAT_6, HEAT_7, HEAT_8,
        HEAT_9, HEAT_10,
    
    };
    /**
     * Ten letters A to J with letter heat k at index k-1, index 0 being HEAT_A; the group letters
     * in Competition run to T, but this array only has indices 0..9.
     */
    String[] HEAT_LETTER_LIST = new String[] {

        HEAT_A,
        HEAT_B,
        HEAT_C,
        HEAT_D,
        HEAT_E,
        HEAT_F,
        HEAT_G,
        HEAT_H,
        HEAT_I,
        HEAT_J,
    
    };
}
