package meldedex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Represents scores for a pilot's flights (1 to N) for a single event task
 *
 */
public class RoundScore implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int groupNumber;

	private Competition competition;
	
	private CompetitionTask lastCalculatedEventTask;
	private Task lastCalculatedTask;
	
	private int roundNumber;
	private double[] flightTimeVals;
	private int[] flightTimes;
	private int totalTime;
	private double totalTaskTime;
	private int penalty;
	private int landingScore;
	
	private double launchPenalty;

	public RoundScore(Competition competition, int roundIndex)
	{
		this.competition = competition;
		this.roundNumber = roundIndex;
		this.groupNumber = 1;

		// -1 marks a flight with no time entered.
		flightTimeVals = new double[Task.MAX_FLIGHT_TIMES];
		Arrays.fill(flightTimeVals, -1.0);
	}
	
	private void calcTotalTime()
	{
		totalTaskTime = -1;

		CompetitionTask task = competition.getRoundTask(roundNumber);
		
		boolean isShortestFlightTask = task.isShortestFlightTask();
		boolean isF5Jtask = task.isF5Jtask();
		boolean isAlesTdTask = task.isAlesTdTask();
		
		boolean nonZeroTime = false;
		int nTimes = task.getNumFlights();
		landingScore = 0;
		launchPenalty = -1;
		
		if (isAlesTdTask)
		{
			nTimes =  1;
			// For ALES, slot 1 holds the landing score, not a time, so only slot 0 is summed.
			landingScore = (int) flightTimeVals[1];
			if (landingScore < 0)
				landingScore = 0;
		}
		
		// determine shortest time
		double shortestTime = 10000;

		for (int i = 0; i < nTimes; ++i)
		{
			double t = flightTimeVals[i];

			if (t >= 0)
			{
				if (isF5Jtask && i==2)
				{
					// the third value is the launch height; it is turned into a negative penalty
					int height = (int) t;
					// The launch height becomes a negative time. For example, 150 gives -75 and a
					// penalty of 75, and 250 gives -100 - 50*3 = -250 and a penalty of 250.
					if (height <= 200)
						t = -1.0 * height / 2;
					else
						t = -100 - (height - 200) * 3.0;
					launchPenalty = -1.0*t;
				}
				else if (isAlesTdTask && t > task.getMaxTimeCut(i))
					t = 2*task.getMaxTimeCut(i) - t;
				
				totalTaskTime += t;
				
				nonZeroTime = true;
			}

			// This runs for unentered (-1) flights as well, so any gap makes the shortest time -1,
			// which is clamped to 0 below.
			if (t < shortestTime)
				shortestTime = t;
		}
		
		if (isF5Jtask)
		{
			// If 1st or 3rd flight is 0, then no total !?
			if (flightTimeVals[0] <= 0 || flightTimeVals[2] <= 0)
			{
				totalTaskTime = -1;
				nonZeroTime = false;
			}	
		}
		
		if (nonZeroTime)
		{
			// Adding 1 back turns the -1 start into a plain sum. With no entered time the total
			// stays -1, meaning "no total".
			totalTaskTime += 1;	// undoes the -1 start value, leaving the sum of the times
			
			if (isShortestFlightTask)
			{
				totalTaskTime = shortestTime;
			
				if (totalTaskTime < 0)
					totalTaskTime = 0;
			}
		}
		
		lastCalculatedEventTask = task;
	}

	/**
	 * Get total time for all flights (up to max) for this task
	 */
	public double getTotalTime()
	{
		// The result is cached against the task object by identity. setTime recalculates directly,
		// so only a changed round task triggers this.
		if (competition.getRoundTask(roundNumber) != lastCalculatedEventTask)
		{
			calcTotalTime();
		}
		
		return totalTaskTime;
	}

	public int getPenalty()
	{
		return penalty;
	}

	public void setPenalty(int penalty)
	{
		this.penalty = penalty;
	}

	public int getGroupNum()
	{
		return groupNumber;
	}

	public void setGroupNum(int groupNum)
	{
		// Group numbers are 1-based.
		if (groupNum < 1 || groupNum > Competition.MAX_NUM_GROUPS)
			throw new IllegalArgumentException("Group assignment is " + groupNum + ", must be between " + 1
					+ " and " + Competition.MAX_NUM_GROUPS);

		this.groupNumber = groupNum;
		competition.setResultsDirty();
	}

	/** Get flight time for one of the flights/round */
	public double getTime(int index)
	{
		return flightTimeVals[index];
	}

	public void setTime(int index, double time)
	{
		CompetitionTask task = competition.getRoundTask(roundNumber);
		
		boolean isAlesTdTask = task.isAlesTdTask();
		
		int maxTimeCut = task.getMaxTimeCut(index);
		int minTimeCut = task.getMinTimeCut(index);

		// ALES times are kept over the cut so calcTotalTime can deduct the excess. Zero and
		// negative times are never raised to the minimum.
		if (maxTimeCut > 0 && time > maxTimeCut && !isAlesTdTask)
			time = maxTimeCut;
		if (time < minTimeCut && time > 0)
			time = minTimeCut;

		flightTimeVals[index] = time;
		
		if (task.isLadderTask())
		{
			// If adding a time to a 'ladder' task, update all the lower-numbered flights
			// Any flights entered after this one are cleared.
			
			// set lower flights to min time cut
			for (int i = 0; i < index && time > 0; ++i)
			{
				flightTimeVals[i] = task.getMinTimeCut(i);
			}
			
			// clear higher flights
			for (int i = index; i < flightTimeVals.length && time <= 0; ++i)
				flightTimeVals[i] = -1.0;
		}
		
		calcTotalTime();	// force recalc
		
		competition.setResultsDirty();
	}

	public void clearAllFlightTimes()
	{
		flightTimeVals = new double[Task.MAX_FLIGHT_TIMES];
		Arrays.fill(flightTimeVals, -1.0);
		totalTaskTime = -1;
		launchPenalty = -1;
	}

	public int getLandingScore()
	{
		return landingScore;
	}
	
	public double getAllFlightsTotalTime()
	{
		CompetitionTask task = competition.getRoundTask(roundNumber);
		
		if (!task.isShortestFlightTask())
		{
			return getTotalTime();
		}
		else
		{
			double total = 0;
			int nTimes = task.getNumFlights();
			for (int i = 0; i < nTimes; ++i)
			{
				// Unentered flights hold -1 and add nothing.
				if (flightTimeVals[i] > 0)
					total += flightTimeVals[i];
			}
			return total;
		}
	}
	
	/** Override read method, for compatibility with ealier versions. */
	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();

		// old field must be explicitly read and copied into new one for compatibility
		if (this.totalTime != 0 && totalTaskTime == 0)
			totalTaskTime = totalTime;
		
		// The flightTimes field is obsolete (int times),to support older version 
		//  (for saved contests) so it should come in w/NULL
		//  The flightTimeVals field holds the flight times as fractional (x.0) seconds
		// If it came in null, make it from flightTimes...
		if (flightTimeVals == null && flightTimes != null)
		{
			flightTimeVals = new double[flightTimes.length];
			for (int i = 0; i < flightTimes.length; ++i)
				flightTimeVals[i] = flightTimes[i];
		}
	}

	public double getLaunchPenalty()
	{
		return launchPenalty;
	}

	
}
