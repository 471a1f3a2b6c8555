package meldedex;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A pilot of the competition: the registration properties, and per round the group, the
 * flight times (a RoundScore) and the times of the re-flight group.
 */
public class Competitor implements Serializable {
	private static final long serialVersionUID = 1L;

	private Competition competition;
	/**
	 * Keyed by Pilot List column names. "Name" is never stored here; it is built from "First Name"
	 * and "Last Name".
	 */
	private final HashMap<String, String> properties = new HashMap<String, String>();
	/**
	 * roundScores has one entry per round and no null entries after setNumberOfRounds. In
	 * reflightScores, null means the pilot is not in that round's re-flight group.
	 */
	private RoundScore[] roundScores = new RoundScore[0];
	private RoundScore[] reflightScores = new RoundScore[0];
	private int division;
	private int f3xvaultID;

	// Results cached until the next setResultsDirty
	private transient boolean resultsDirty = true;
	private transient double totalScore;
	private transient boolean[] discardRounds;

	public Competitor(Competition competition, String firstName, String lastName) {
		this.competition = competition;
		properties.put("First Name", firstName == null ? "" : firstName.trim());
		properties.put("Last Name", lastName == null ? "" : lastName.trim());
		// The competition must not be null here.
		setNumberOfRounds(competition.getNumberOfRounds());
	}

	/** Pilots are the same pilot when their first and last names match, ignoring case. */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Competitor))
			return false;
		Competitor other = (Competitor) obj;
		return getProperty("First Name").equalsIgnoreCase(other.getProperty("First Name"))
				&& getProperty("Last Name").equalsIgnoreCase(other.getProperty("Last Name"));
	}

	@Override
	public int hashCode() {
		// Lower-cased, so pilots that are equal by name ignoring case get the same hash.
		return (getProperty("First Name") + " " + getProperty("Last Name")).toLowerCase().hashCode();
	}

	@Override
	public String toString() {
		return getFullName();
	}

	/** The value of a registration property, "" when unset; "Name" gives the full name. */
	public String getProperty(String key) {
		if (key.equals("Name"))
			return getFullName();
		String val = properties.get(key);
		return val == null ? "" : val;
	}

	/** "Name" takes a full name, "Last, First" or "First Last"; "Team" moves the pilot to that team. */
	public void setProperty(String key, String value) {
		value = value == null ? "" : value.trim();
		// "Doe, Jane" gives last name "Doe" and first name "Jane". "Mary Ann Doe" gives first name
		// "Mary Ann" and last name "Doe". A single word becomes the last name.
		if (key.equals("Name")) {
			int comma = value.indexOf(',');
			int space = value.lastIndexOf(' ');
			if (comma >= 0) {
				properties.put("Last Name", value.substring(0, comma).trim());
				properties.put("First Name", value.substring(comma + 1).trim());
			} else {
				properties.put("First Name", space < 0 ? "" : value.substring(0, space).trim());
				properties.put("Last Name", value.substring(space + 1).trim());
			}
		} else if (key.equals("Team")) {
			setTeamName(value);
		} else {
			properties.put(key, value);
		}
	}

	public String getFullName() {
		String first = getProperty("First Name");
		String last = getProperty("Last Name");
		// When either name is empty no separator is added, e.g. just "Doe".
		if (first.length() == 0 || last.length() == 0)
			return (first + last).trim();
		if (competition != null && competition.isUseLastCommaFirstNameFormat())
			return last + ", " + first;
		return first + " " + last;
	}

	public String getCompetitorClass() {
		return getProperty("Class");
	}

	public String getFrequency() {
		return getProperty("Freq 1");
	}

	public String getTeamName() {
		return getProperty("Team");
	}

	/** Moves the pilot from its old team to the named one, which is created when new. */
	public void setTeamName(String teamName) {
		teamName = teamName == null ? "" : teamName.trim();
		// Looked up before the property is overwritten, while it still names the old team.
		Team oldTeam = competition.getTeam(getTeamName());
		if (oldTeam != null)
			oldTeam.removePilot(this);
		properties.put("Team", teamName);
		if (teamName.length() > 0) {
			Team team = competition.getTeam(teamName);
			if (team == null)
				team = competition.addNewTeam(teamName);
			team.addPilot(this);
		}
		competition.setResultsDirty();
	}

	public int getDivision() {
		return division;
	}

	public void setDivision(int division) {
		this.division = division;
	}

	public int getF3xvaultID() {
		return f3xvaultID;
	}

	public void setF3xvaultID(int f3xvaultID) {
		this.f3xvaultID = f3xvaultID;
	}

	/** The pilot's place in the pilot list, from 1. */
	public int getStartNumber() {
		// indexOf goes by equals, so this is the place of the first pilot with the same name; it
		// is 0 when there is none.
		return competition.getCompetitorList().indexOf(this) + 1;
	}

	public void setCompetition(Competition competition) {
		this.competition = competition;
	}

	/** Keeps the data of the first rounds; new rounds start in group 1 without times. */
	public void setNumberOfRounds(int nRounds) {
		int oldCount = roundScores.length;
		// copyOf cuts extra rounds or pads with null. Only roundScores is filled in, so added
		// rounds have no re-flight group.
		roundScores = Arrays.copyOf(roundScores, nRounds);
		reflightScores = Arrays.copyOf(reflightScores, nRounds);
		for (int r = oldCount; r < nRounds; r++)
			roundScores[r] = new RoundScore(competition, r);
		resultsDirty = true;
	}

	public int getGroupNum(int round) {
		return roundScores[round].getGroupNum();
	}

	public void setGroupNum(int round, int groupNum) {
		roundScores[round].setGroupNum(groupNum);
	}

	public double getTaskTime(int round, int flightIndex) {
		return roundScores[round].getTime(flightIndex);
	}

	public void setTaskTime(int round, int flightIndex, double time) {
		roundScores[round].setTime(flightIndex, time);
	}

	public double getTaskTotalTime(int round) {
		return roundScores[round].getTotalTime();
	}

	public double getAllFlightsTotalTime(int round) {
		return roundScores[round].getAllFlightsTotalTime();
	}

	public double getTaskLaunchPenalty(int round) {
		return roundScores[round].getLaunchPenalty();
	}

	public int getPenalty(int round) {
		return roundScores[round].getPenalty();
	}

	public void setPenalty(int round, int penalty) {
		roundScores[round].setPenalty(penalty);
		competition.setResultsDirty();
	}

	/** The sum of the penalties of all rounds and re-flights. */
	public int getPenalty() {
		int penalty = 0;
		// A round outside the re-flight group adds 0 for its re-flight.
		for (int r = 0; r < roundScores.length; r++)
			penalty += getPenalty(r) + getReflightPenalty(r);
		return penalty;
	}

	/** The rounds with a penalty, numbered from 1, e.g. "2,5". */
	public String getPenaltyRounds() {
		StringBuilder rounds = new StringBuilder();
		for (int r = 0; r < roundScores.length; r++) {
			if (getPenalty(r) != 0 || getReflightPenalty(r) != 0)
				rounds.append(rounds.length() > 0 ? "," : "").append(r + 1);
		}
		return rounds.toString();
	}

	/** The score of the round normalised within the pilot's group: the best result gets 1000; -1 when not flown. */
	public double getScore(int round) {
		int group = getGroupNum(round);
		return normalisedScore(round, roundScores[round], false, group);
	}

	/** The score of the re-flight normalised within the round's re-flight group; -1 when not flown. */
	public double getReflightScore(int round) {
		if (!isIncludedInReflightGroup(round))
			return -1;
		return normalisedScore(round, reflightScores[round], true, 0);
	}

	/**
	 * Scores against the best result of the same group; for a re-flight, against all re-flight
	 * pilots of the round, and the group is ignored. Results of 0 or less never count as best.
	 * E.g. a result of 450 against a best of 600 gives 750; for speed, a time of 50 against a best
	 * of 40 gives 800.
	 */
	private double normalisedScore(int round, RoundScore score, boolean reflight, int group) {
		double result = result(score);
		if (result < 0)
			return -1;
		boolean speed = competition.getRoundTask(round).isSpeedTask();
		double best = -1;
		for (Competitor c : competition.getCompetitorList()) {
			RoundScore other = reflight ? c.reflightScores[round] : c.roundScores[round];
			if (other == null || (!reflight && c.getGroupNum(round) != group))
				continue;
			double val = result(other);
			if (val > 0 && (best <= 0 || (speed ? val < best : val > best)))
				best = val;
		}
		// A flown round with a result of 0, or a group with no positive result, scores 0 rather
		// than -1.
		if (result <= 0 || best <= 0)
			return 0;
		return speed ? 1000.0 * best / result : 1000.0 * result / best;
	}

	/** The flight result of a round: time, or points with the landing score; -1 when not flown. */
	private static double result(RoundScore score) {
		double total = score.getTotalTime();
		if (total < 0)
			return -1;
		return total + score.getLandingScore();
	}

	/** The score that counts for the round: the better of the group and the re-flight group score. */
	public double getRoundScore(int round) {
		// This is -1 only when neither the group flight nor the re-flight was flown.
		return Math.max(getScore(round), getReflightScore(round));
	}

	/** True for the lowest scores of the flown rounds, as many as the competition drops. */
	public boolean isDiscardRound(int round) {
		// Recalculates first when the cached results are stale.
		calculateTotalScore();
		return round < discardRounds.length && discardRounds[round];
	}

	/** The sum of the round scores that are not dropped, less the penalties. */
	public double calculateTotalScore() {
		// After deserialization resultsDirty reads false, but discardRounds is null, which still
		// forces the first calculation.
		if (!resultsDirty && discardRounds != null)
			return totalScore;
		int nRounds = roundScores.length;
		double[] scores = new double[nRounds];
		discardRounds = new boolean[nRounds];
		totalScore = 0;
		for (int r = 0; r < nRounds; r++) {
			// A round not flown counts as 0.
			scores[r] = Math.max(getRoundScore(r), 0);
			totalScore += scores[r];
		}
		// Each pass drops the lowest of the rounds the competition has flown. Equal scores drop
		// the earlier round. The loop stops early when no flown round is left.
		for (int d = competition.getDiscardCount(); d > 0; d--) {
			int lowest = -1;
			for (int r = 0; r < nRounds; r++) {
				if (!discardRounds[r] && competition.isRoundFlown(r) && (lowest < 0 || scores[r] < scores[lowest]))
					lowest = r;
			}
			if (lowest < 0)
				break;
			discardRounds[lowest] = true;
			totalScore -= scores[lowest];
		}
		// Penalties are taken after the drops, so a penalty in a dropped round still counts.
		totalScore -= getPenalty();
		resultsDirty = false;
		return totalScore;
	}

	/** The total score in percent of the best total of the pilot's division. */
	public double getPercent() {
		// best starts at 0, so with no positive total in the division the percent is 0. E.g. 2700
		// against a best of 3000 gives 90.0.
		double best = 0;
		for (Competitor c : competition.getCompetitorList()) {
			if (c.getDivision() == division && c.calculateTotalScore() > best)
				best = c.calculateTotalScore();
		}
		return best > 0 ? 100.0 * calculateTotalScore() / best : 0;
	}

	/**
	 * The index of the pilot in the results: by division, then by total score, best first; equal
	 * totals keep the order of the pilot list, so each pilot has a position of its own.
	 */
	public int getPosition() {
		double total = calculateTotalScore();
		int position = 0;
		boolean beforeMe = true;
		for (Competitor c : competition.getCompetitorList()) {
			if (c == this) {
				beforeMe = false;
				continue;
			}
			double otherTotal = c.calculateTotalScore();
			// Lower division numbers come first. A pilot earlier in the list with an equal total
			// goes ahead.
			if (c.getDivision() < division || (c.getDivision() == division
					&& (otherTotal > total || (otherTotal == total && beforeMe))))
				position++;
		}
		return position;
	}

	public void includeInReflightGroup(int round, boolean include) {
		// Including again keeps the times already entered; only excluding drops them.
		if (include && reflightScores[round] == null)
			reflightScores[round] = new RoundScore(competition, round);
		else if (!include)
			reflightScores[round] = null;
		competition.setResultsDirty();
	}

	public boolean isIncludedInReflightGroup(int round) {
		return round < reflightScores.length && reflightScores[round] != null;
	}

	public double getReflightTime(int round, int flightIndex) {
		return isIncludedInReflightGroup(round) ? reflightScores[round].getTime(flightIndex) : -1;
	}

	public void setReflightTime(int round, int flightIndex, double time) {
		if (isIncludedInReflightGroup(round))
			reflightScores[round].setTime(flightIndex, time);
	}

	public double getReflightTotalTime(int round) {
		return isIncludedInReflightGroup(round) ? reflightScores[round].getTotalTime() : -1;
	}

	public double getReflightAllFlightsTotalTime(int round) {
		return isIncludedInReflightGroup(round) ? reflightScores[round].getAllFlightsTotalTime() : -1;
	}

	public double getReflightLaunchPenalty(int round) {
		return isIncludedInReflightGroup(round) ? reflightScores[round].getLaunchPenalty() : -1;
	}

	public int getReflightPenalty(int round) {
		return isIncludedInReflightGroup(round) ? reflightScores[round].getPenalty() : 0;
	}

	public void setReflightPenalty(int round, int penalty) {
		if (isIncludedInReflightGroup(round)) {
			reflightScores[round].setPenalty(penalty);
			competition.setResultsDirty();
		}
	}

	public void clearAllFlightTimes() {
		for (int r = 0; r < roundScores.length; r++) {
			roundScores[r].clearAllFlightTimes();
			if (reflightScores[r] != null)
				reflightScores[r].clearAllFlightTimes();
		}
		resultsDirty = true;
	}

	public void setResultsDirty() {
		resultsDirty = true;
	}
}
