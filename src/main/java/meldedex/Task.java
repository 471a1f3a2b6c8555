package meldedex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Defines the parameters for a single "Event Task" in a competition.
 *
 * An event task may contain multiple flights. This class defines the time limits for each flight,
 * the task window, etc.
 */
public class Task implements Serializable, MeldeDexConstants
{
	private static final long serialVersionUID = 1L;

	public static final int MAX_FLIGHT_TIMES = 20;

	static public ArrayList<Task> taskPool = new ArrayList<Task>();

	private int numFlights;		// # flights to use predefined times for

	private String name;
	private String longName;
	private String shortName;
	private String codedName;		// abbreviated name
	
	private int[] maxTimes;		// max time limit, in seconds, for each flight
	private int[] minTimes;		// min time limit, in seconds, for each flight

	private int windowTime = 600;	// # of sec. for event task

	private String[] scoreCardTextTips;		// description of task details for scoring sheets

	private String[] scoreCardTextTipsSecondsOnly;		// description of task details for scoring sheets
	
	private String[] playList;

	private boolean isLadderTask;
	
	private String[] flightTimesColumnTitles;

	private boolean isShortestFlightTask;
	
	private int taskType = 0;

	public Task(int type, String codedName, String name, String shortName, String longName, int[] maxTimes, int[] minTimes, int windowTime,
					boolean ladderTask, String[] tipsText, String[] tipsTextSecondsOnly, String[] numberedAudio, String[] flightTimesColumnTitles, boolean shortestFlightTask)
	{
		this.taskType = type;
		
		this.codedName = codedName;
		
		this.name = name;
		this.shortName = shortName;
		this.longName = longName;
		this.maxTimes = maxTimes;
		this.minTimes = minTimes;
		this.windowTime = windowTime;
		this.isLadderTask = ladderTask;

		// The flight count comes from maxTimes, so maxTimes must be non-null and sized to the
		// number of flights.
		numFlights = maxTimes.length;

		this.scoreCardTextTips = tipsText;
		this.scoreCardTextTipsSecondsOnly = tipsTextSecondsOnly;

		this.playList = numberedAudio;

		this.flightTimesColumnTitles = flightTimesColumnTitles;
		
		this.isShortestFlightTask = shortestFlightTask;
		
		// Each score holds MAX_FLIGHT_TIMES slots, so a task with more flights is rejected. This
		// check runs after the fields are set.
		if (numFlights > MAX_FLIGHT_TIMES)
			throw new IllegalArgumentException("Too many flight times " + numFlights + ". Max # flight times = "
					+ MAX_FLIGHT_TIMES);

	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return name;
	}

	/** Convert task to enum type */
	public StdTask toEventTask()
	{
		// if the shortname is set, use it to determine the task type
		if (shortName != null)
		{
			switch (shortName)
			{
			case "F3B":
				return StdTask.F3B_SPEED;
			case "L1x5":
				// A 420-second window (7:00) picks the first variant and any other window picks
				// the second. The same rule applies to "Deuce" below.
				return windowTime == 420 ? StdTask.F3K_A : StdTask.F3K_A2;
			case "L2x4":
				return StdTask.F3K_B;
			case "L2x3":
				return StdTask.F3K_B2;
			case "5x2":
			case "5x2.0":
				return StdTask.F3K_G;
			case "Laddr":
				return StdTask.F3K_D;
			case "Poker":
				return StdTask.F3K_E;
			case "AUp":
				return StdTask.F3K_C;
			case "AUp4":
				return StdTask.F3K_C2;
			case "AUp5":
				return StdTask.F3K_C3;
			case "3of6":
				return StdTask.F3K_F;
			case "1234":
				return StdTask.F3K_H;
			case "10x1":
				return StdTask.F3K_1x10;
			case "BLddr":
				return StdTask.F3K_K;
			case "L3x3":
				return StdTask.F3K_J;
			case "3200":
				return StdTask.F3K_I;
			case "Deuce":
				return windowTime==420 ? StdTask.F3K_L : StdTask.F3K_L2;
			case "2x3.5":
				return StdTask.F3K_M;
			case "2x5.0":
				return StdTask.F3K_M2;
			}
		}
		
		// If coded name is set, use it determine type
		if (codedName != null)
		{
			switch (codedName)
			{
			case "ales_6":
				return StdTask.ALES_TD_6;
			case "ales_8":
				return StdTask.ALES_TD_8;
			case "ales_10":
				return StdTask.ALES_TD_10;
			case "ales_15":
				return StdTask.ALES_TD_15;
			case "f5j_10":
				return StdTask.F5J_10;
			case "f5j_15":
				return StdTask.F5J_15;
			}
		}
		
		// Try to determine from full name
		if (name.toLowerCase().contains("last 5:00 in 7:00") || name.toLowerCase().contains("last flight"))
		{
			return StdTask.F3K_A;
		}
		else if (name.toLowerCase().contains("last 5:00 in 10:00"))
		{
			return StdTask.F3K_A2;
		}
		else if (name.toLowerCase().contains("2 x 4") || name.toLowerCase().contains("last two flights")
				|| name.toLowerCase().contains("last two, 4"))
		{
			return StdTask.F3K_B;
		}
		else if (name.toLowerCase().contains("2 x 3") || name.toLowerCase().contains("last two, 3"))
		{
			return StdTask.F3K_B2;
		}
		else if (name.toLowerCase().contains("all up 4"))
		{
			return StdTask.F3K_C2;
		}
		else if (name.toLowerCase().contains("all up 5"))
		{
			return StdTask.F3K_C3;
		}
		else if (name.toLowerCase().contains("all up"))
		{
			return StdTask.F3K_C;
		}
		else if (name.toLowerCase().contains("ladder"))
		{
			return StdTask.F3K_D;
		}
		else if (name.toLowerCase().contains("poker"))
		{
			return StdTask.F3K_E;
		}
		else if (name.toLowerCase().contains("3 of 6"))
		{
			return StdTask.F3K_F;
		}
		else if (name.contains("5 x 2") || name.contains("5x2"))
		{
			return StdTask.F3K_G;
		}
		else if (name.toLowerCase().contains("1:00, 2:00, 3:00, 4:00") || name.contains("1,2,3,4"))
		{
			return StdTask.F3K_H;
		}
		else if (name.toLowerCase().contains("best 3 x 200"))
		{
			return StdTask.F3K_I;
		}
		else if (name.toLowerCase().contains("last 3 x 3"))
		{
			return StdTask.F3K_J;
		}
		else if (name.toLowerCase().contains("speed"))
		{
			return StdTask.F3B_SPEED;
		}
		else
		{
			return StdTask.F3B_SPEED;
		}
	}


}
