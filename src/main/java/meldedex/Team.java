package meldedex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A team of pilots; its score is the sum of its pilots' total scores.
 */
public class Team implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	/**
	 * Pilots are kept in the order they were added, with no duplicates as judged by
	 * Competitor.equals.
	 */
	private final List<Competitor> pilotList = new ArrayList<Competitor>();

	/** A new team of the competition, which keeps it under its name. */
	public Team(String name, Competition competition) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Competitor> getPilotList() {
		return pilotList;
	}

	public void addPilot(Competitor pilot) {
		if (!pilotList.contains(pilot))
			pilotList.add(pilot);
	}

	public void removePilot(Competitor pilot) {
		pilotList.remove(pilot);
	}

	public double getTeamScore() {
		// A team with no pilots scores 0.
		double score = 0;
		for (Competitor pilot : pilotList)
			score += pilot.calculateTotalScore();
		return score;
	}
}
