package meldedex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The pilots of one group of one round; group -1 is the round's re-flight group.
 */
public class CompetitorGroup {
	/** Sort orders: pilot names alphabetically, or the round scores, best first. */
	public static final int SORT_BY_NAME = 1;
	public static final int SORT_BY_SCORE = 4;

	private final Competition competition;
	private final int group;
	private final int roundIndex;
	private final List<Competitor> pilots = new ArrayList<Competitor>();

	/**
	 * @param sortOrder SORT_BY_NAME or SORT_BY_SCORE; any other value keeps the order of the pilot list
	 */
	public CompetitorGroup(Competition competition, int group, final int roundIndex, int sortOrder) {
		this.competition = competition;
		this.group = group;
		this.roundIndex = roundIndex;
		for (Competitor pilot : competition.getCompetitorList()) {
			// A negative group takes the re-flight group members, whatever their group number in
			// the round.
			if (group < 0 ? pilot.isIncludedInReflightGroup(roundIndex) : pilot.getGroupNum(roundIndex) == group)
				pilots.add(pilot);
		}
		if (sortOrder == SORT_BY_NAME) {
			Collections.sort(pilots, new Comparator<Competitor>() {
				public int compare(Competitor c1, Competitor c2) {
					// Compares the full names as displayed, so the order follows the
					// last-comma-first setting.
					return c1.getFullName().compareToIgnoreCase(c2.getFullName());
				}
			});
		} else if (sortOrder == SORT_BY_SCORE) {
			// The re-flight group sorts by re-flight scores, the other groups by group scores.
			final boolean reflight = group < 0;
			Collections.sort(pilots, new Comparator<Competitor>() {
				public int compare(Competitor c1, Competitor c2) {
					// Arguments are reversed for best first, so pilots not flown (-1) end up last.
					return Double.compare(score(c2), score(c1));
				}
				private double score(Competitor c) {
					return reflight ? c.getReflightScore(roundIndex) : c.getScore(roundIndex);
				}
			});
		}
	}

	/**
	 * @param sortByName true to sort the pilots by name, false to keep the order of the pilot list
	 */
	public CompetitorGroup(Competition competition, int group, int roundIndex, boolean sortByName) {
		this(competition, group, roundIndex, sortByName ? SORT_BY_NAME : 0);
	}

	public int getCompetitorCount() {
		return pilots.size();
	}

	/** The pilot at the index, or null past the end of the group. */
	public Competitor getCompetitor(int index) {
		return index < pilots.size() ? pilots.get(index) : null;
	}

	public String getGroupName() {
		return competition.formatGroupNumberAsString(group);
	}

	public int getRoundIndex() {
		return roundIndex;
	}
}
