/*
 * Holds one contest's state: the competitors, one task per round, team groupings, display options
 * and the dropped-score rule, and is serialized to save it. Edits go through methods that call
 * setResultsDirty, which refills resultsList and teamsList from the competitor list, and then
 * notify the editor. Reads such as getCompetitorAtPosition and getTeams redo the result and team
 * ordering lazily while the dirty flag is set. The editor reference is transient, so after
 * loading, setEditor must be called before any method that fires events. readObject converts saves
 * that predate compTaskList.
 */
package meldedex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Class representing the whole competition
 * 
 */
public class Competition implements Serializable, MeldeDexConstants {
    /**
     * Must stay 1: changing it makes streams saved earlier fail to deserialize with
     * InvalidClassException; readObject instead fills in fields that older saves lack.
     */
    private static final long                         serialVersionUID        = 1L;

    /**
     * Group n maps to index n-1, so group 3 is "C"; twenty letters, matching MAX_NUM_GROUPS. Being
     * static, the list is shared by all competitions.
     */
    public static ArrayList<String>                         groupLetters            = new ArrayList<String>(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T"));

    public static final int                           MAX_NUM_GROUPS          = 20;

    /**
     * Transient, so it is null after loading until setEditor is called; every method that fires
     * events dereferences it.
     */
    private transient MeldeDex                        editor;
    /**
     * Transient like changesMade: after loading it reads 0 and changesMade reads false.
     */
    private transient int                             selectedRoundIndex;
    private transient boolean                         changesMade;

    private String                                    competitionName;
    private String                                    date;
    private String                                    endDate;
    private final ArrayList<Competitor>               competitorList;
    private final ArrayList<Competitor>               resultsList;
    /**
     * One task per round; its size is the round count.
     */
    private List<CompetitionTask>                     compTaskList;
    /**
     * Only read by readObject to convert older saves; new competitions leave it null.
     */
    private ArrayList<Task>                           taskList;
    private boolean                                   resultDirty;
    private boolean                                   useLetterGroupNames;
    /**
     * Negative means the automatic rule in getDiscardCount; null can come from an older save and
     * is read as -1.
     */
    private Integer                                   maxDroppedScores        = -1;
    private boolean                                   useSecondsForFlightTimes= false;
    private boolean                                   useLastCommaFirstNameFormat= false;
    private boolean                                   useTeamProtection = true;
    private HashMap<String, Team>                     teams;
    private List<Team>                                teamsList;
    private int f3xvaultID;

    private int eventType;
    
    /**
     * Constructor
     * 
     * @param parent
     *            the calling main class 
     * @param compType
     *            the type of competition
     */
    public Competition(MeldeDex parent, int compType) {
        editor = parent;
        eventType       = compType;
        competitorList  = new ArrayList<Competitor>();
        resultsList     = new ArrayList<Competitor>();
        compTaskList    = new ArrayList<CompetitionTask>();
        resultDirty     = true;
        teams           = new HashMap<String, Team>();
        teamsList       = new ArrayList<Team>();
        taskList        = null;
        useLetterGroupNames = true;
        
        // Default name, tasks and dropped scores for the competition type
        switch(compType) {
            // F3K starts with one round per task A to K, eleven rounds in all.
            case COMP_TYPE_F3K:
                this.competitionName = "My F3K Competition";
                compTaskList.add(StdTask.F3K_A);
                compTaskList.add(StdTask.F3K_B);
                compTaskList.add(StdTask.F3K_C);
                compTaskList.add(StdTask.F3K_D);
                compTaskList.add(StdTask.F3K_E);
                compTaskList.add(StdTask.F3K_F);
                compTaskList.add(StdTask.F3K_G);
                compTaskList.add(StdTask.F3K_H);
                compTaskList.add(StdTask.F3K_I);
                compTaskList.add(StdTask.F3K_J);
                compTaskList.add(StdTask.F3K_K);
                this.maxDroppedScores = -1;
                break;

            // ALES and TD get the same five identical rounds and 0 dropped scores, which
            // getDiscardCount keeps at 0 for any number of rounds.
            case COMP_TYPE_ALES:
                this.competitionName = "My ALES Competition";
                compTaskList.add(StdTask.ALES_TD_10);
                compTaskList.add(StdTask.ALES_TD_10);
                compTaskList.add(StdTask.ALES_TD_10);
                compTaskList.add(StdTask.ALES_TD_10);
                compTaskList.add(StdTask.ALES_TD_10);
                maxDroppedScores = 0;
                break;

            case COMP_TYPE_TD:
                this.competitionName = "My TD Competition";
                compTaskList.add(StdTask.ALES_TD_10);
                compTaskList.add(StdTask.ALES_TD_10);
                compTaskList.add(StdTask.ALES_TD_10);
                compTaskList.add(StdTask.ALES_TD_10);
                compTaskList.add(StdTask.ALES_TD_10);
                maxDroppedScores = 0;
                break;

            case COMP_TYPE_F5J:
                this.competitionName = "My F5J Competition";
                compTaskList.add(StdTask.F5J_10);
                compTaskList.add(StdTask.F5J_10);
                compTaskList.add(StdTask.F5J_10);
                compTaskList.add(StdTask.F5J_10);
                compTaskList.add(StdTask.F5J_10);
                this.maxDroppedScores = -1;
                break;

            case COMP_TYPE_F3J:
                this.competitionName = "My F3J Competition";
                compTaskList.add(StdTask.F3J_10);
                compTaskList.add(StdTask.F3J_10);
                compTaskList.add(StdTask.F3J_10);
                compTaskList.add(StdTask.F3J_10);
                compTaskList.add(StdTask.F3J_10);
                this.maxDroppedScores = -1;
                break;

            // Any other type, including unknown, gets one round from each family of task.
            default:
                this.competitionName = "My Competition";
                compTaskList.add(StdTask.F3K_A);
                compTaskList.add(StdTask.ALES_TD_10);
                compTaskList.add(StdTask.F5J_10);
                compTaskList.add(StdTask.F3J_10);
                this.maxDroppedScores = -1;
        }
   }

    /**
     * Custom deserialization converting an old Task list to the new List<CompetitionTask>
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Fields missing from an older stream come back as null, 0 or false, not as their declared
        // initialisers, hence the null checks that follow.
        in.defaultReadObject();
        // If new stuff not initialised then need to initialise. Happens when loading old file.
        if (teams == null) teams = new HashMap<String, Team>();
        if (teamsList == null) teamsList = new ArrayList<Team>();
        // A null task list marks a save from before compTaskList; each old Task is converted in
        // order, keeping round numbering.
        if (compTaskList == null) {
            compTaskList = new ArrayList<CompetitionTask>();
            if (taskList != null && taskList.size() > 0) {
                for(Task task : taskList) {
                    compTaskList.add(task.toEventTask());
                }
                // If no event type is set then detect it from the first task.
                if (eventType == COMP_TYPE_UNKNOWN) {
                    // If the first task matches none of the four kinds, the type stays unknown.
                    if (compTaskList.get(0).isF3Ktask()) {
                        eventType = COMP_TYPE_F3K;
                    } else if (compTaskList.get(0).isAlesTdTask()) {
                        eventType = COMP_TYPE_ALES;
                    } else if (compTaskList.get(0).isF5Jtask()) {
                        eventType = COMP_TYPE_F5J;
                    } else if (compTaskList.get(0).isF3Jtask()) {
                        eventType = COMP_TYPE_F3J;
                    }
                }
            }
        }
    }
    
    /**
     * Case-insensitive: "c" and "C" both give 3, and anything outside A to T gives -1. A null
     * argument throws NullPointerException from toUpperCase.
     */
    public static int groupLetterToNumber(String s) {
        if (groupLetters.contains(s.toUpperCase())) {
            return groupLetters.indexOf(s.toUpperCase()) + 1;
        }
        return -1;
    }

    /**
     * No range check: 1 gives "A", while 0 or 21 throw IndexOutOfBoundsException from the list.
     */
    public static String groupNumberToLetter(int val) {
        return groupLetters.get(val - 1);
    }

    public String formatGroupNumberAsString(int val) {
        // Negative numbers mark the re-flight group. With letters, 3 gives "C" and 0 or 21 give an
        // empty string; with numbers, any value is printed as is, so 3 gives "3".
        if (val < 0) {
            // Re-flight group
            return "Re-flight";
        } else {
            if (useLetterGroupNames) {
                if (val > 0 && val <= groupLetters.size()) {
                    return groupLetters.get(val - 1);
                } else {
                    return "";
                }            
            } else {
                return String.valueOf(val);
            }
        }
    }

    public String getCompetitionName() {
        return competitionName;
    }

    public void setCompetitionName(String comName) {
        this.competitionName = comName;
        // Flags unsaved changes; setDate and setEndDate do not set this flag.
        changesMade = true;
    }
    
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date  = date;
    }
    
    public String getEndDate() {
        return endDate;
    }
    public void setEndDate(String endDate) {
        this.endDate  = endDate;
    }
    
    public Team getTeam(String teamName) {
        return teams.get(teamName);
    }
    
    public Team addNewTeam(String teamName) {
        // HashMap.put replaces any team already stored under this name; the new team reaches
        // teamsList only through setResultsDirty or sortTeamsList.
        Team newTeam = new Team(teamName, this);
        teams.put(teamName, newTeam);
        return newTeam;
    }
    
    public void removeTeam(String teamName) {
        teams.remove(teamName);
        // Rebuilds teamsList from the map so the removed team disappears from getTeams at once.
        sortTeamsList();
    }
    
    public boolean addCompetitor(Competitor theCompetitor) {
        // The duplicate check uses Competitor.equals; a duplicate returns false and changes
        // nothing, not even the dirty flag.
        if (competitorList.contains(theCompetitor))
            return false;
        competitorList.add(theCompetitor);
        // Links the competitor back to this competition before the results are rebuilt.
        theCompetitor.setCompetition(this);
        setResultsDirty();
        changesMade = true;
        editor.fireChangeEvent();
        return true;
    }

    public void removeCompetitor(Competitor c) {
        competitorList.remove(c);
        String teamName = c.getTeamName();
        // The competitor is also handed to its team's removePilot; a team name with no stored team
        // is skipped.
        Team team = getTeam(teamName);
        if (team != null) team.removePilot(c);
        setResultsDirty();
        editor.fireChangeEvent();
    }

    public void removeCompetitors(List<Competitor> cList) {
        for (Competitor c : cList) {
            String teamName = c.getTeamName();
            Team team = getTeam(teamName);
            if (team != null) team.removePilot(c);
        }
        competitorList.removeAll(cList);
        setResultsDirty();
        editor.fireChangeEvent();
    }
    
    public void removeAllCompetitors() {
        // Clears the team map as well as teamsList, so every Team object is dropped and
        // setResultsDirty then finds no competitors to rebuild teams from.
        competitorList.clear();
        teamsList.clear();
        teams.clear();
        setResultsDirty();
        editor.fireChangeEvent();
    }
    

    /**
     * Returns the live list; adding or removing through it bypasses setResultsDirty and the change
     * event.
     */
    public List<Competitor> getCompetitorList() {
        return competitorList;
    }
    
    public void setEditor(MeldeDex parent) {
        editor = parent;
    }
    
    public void setResultsDirty() {
        // resultsList is refilled with one entry per competitor in entry order, so it has the
        // right size for calcResultList to overwrite by position.
        resultDirty = true;
        resultsList.clear();
        resultsList.addAll(competitorList);
        teamsList.clear();
        for (Competitor p : competitorList) {
            p.setResultsDirty();
            String teamName = p.getTeamName();
            // Team names must be non-null here, since equals is called on them; blank names join
            // no team, and a name seen for the first time creates its Team.
            if (teamName.equals("")) continue;
            Team team = getTeam(teamName);
            if (team == null) team = addNewTeam(teamName);
            // teamsList ends up in the order teams first appear among competitors and is sorted
            // later by getTeams or getCompetitorAtPosition.
            if (!teamsList.contains(team)) teamsList.add(team);
        }
    }

    public boolean isResultDirty() {
        return resultDirty;
    }

    private void calcResultList() {
        // Each competitor is written to the slot given by getPosition, which must lie in
        // 0..count-1 or set throws IndexOutOfBoundsException; with unique positions every slot is
        // overwritten once.
        for (int c = 0; c < competitorList.size(); c++) {
            int pos = competitorList.get(c).getPosition();
            resultsList.set(pos, competitorList.get(c));
        }
        resultDirty = false;
    }
    
    private void sortTeamsList() {
        // Higher team score first, ties ordered by name: scores 95 C, 90 A, 90 B sort as C, A, B.
        // The TreeSet keeps only one of two teams that compare equal, meaning same score and same
        // name.
        class TeamScoreComparator implements Comparator<Team>{
            public int compare(Team c1, Team c2) {
                if (c1.getTeamScore() > c2.getTeamScore()) {
                    return -1;
                } else if ( c1.getTeamScore() < c2.getTeamScore()) {
                    return 1;
                } else {
                    return c1.getName().compareTo(c2.getName());
                }
            }
        }
        TreeSet<Team>sortedTeamsList = new TreeSet<Team>(new TeamScoreComparator());
        sortedTeamsList.addAll(teams.values());
        teamsList.clear();
        teamsList.addAll(sortedTeamsList);
    }

    public Competitor getCompetitorAtPosition(int pos) {
        // Fixes result order and team order on the first read after a change; pos is a zero-based
        // index into the result order.
        if (resultDirty) { 
            calcResultList();
            sortTeamsList();
        }
        return resultsList.get(pos);
    }

    public void setSelectedRoundIndex(int roundNum) {
        selectedRoundIndex = roundNum;
    }

    public int getSelectedRoundIndex() {
        return selectedRoundIndex;
    }

    public Competitor getCompetitor(int index) {
        // An index at or past the count gives null; a negative index throws from the list.
        if (index < competitorList.size()) {
            return competitorList.get(index);
        }
        return null;
    }

    public CompetitionTask getRoundTask(int index) {
        return compTaskList.get(index);
    }

    public void setRoundTask(int index, CompetitionTask task) {
        // Replaces the task of one round; the round count is unchanged.
        compTaskList.set(index, task);
        setResultsDirty();
        editor.fireChangeEvent();
    }

    public void removeTask(int index) {
        // Later rounds shift down one place, and every competitor is told the new round count.
        compTaskList.remove(index);
        for (Competitor c : competitorList) {
            c.setNumberOfRounds(compTaskList.size());
        }
        setResultsDirty();
        setChangesMade(true);
        editor.fireChangeEvent();
    }
    
    public List<CompetitionTask> getTaskList() {
        return compTaskList;
    }

    public void setTaskList(List<CompetitionTask> taskList) {
        // Copies the given tasks into the existing list rather than keeping the caller's list.
        compTaskList.clear();
        compTaskList.addAll(taskList);
        for (Competitor c : competitorList) {
            c.setNumberOfRounds(compTaskList.size());
        }
        setResultsDirty();
        setChangesMade(true);
        editor.fireChangeEvent();
    }

    public CompetitionTask getSelectedTask() {
        // Uses selectedRoundIndex, which is 0 after loading, so round 1 is selected until it is
        // set again.
        return getRoundTask(selectedRoundIndex);
    }

    public int getCompetitorCount() {
        return competitorList.size();
    }

    public int getNumberOfRounds() {
        return compTaskList.size();
    }

    public int getDoneRoundCount() {
        int counter = 0;
        // Counts flown rounds anywhere in the list, so with rounds 1 and 3 flown the result is 2
        // even though round 2 is empty.
        for (int round = 0; round < compTaskList.size(); round++) {
            if (isRoundFlown(round)) {
                counter++;
            }
        }
        return counter;
    }

    public boolean isRoundFlown(int round) {
        // A round is flown once any competitor has a total time above zero in it.
        for (int pilot = 0; pilot < competitorList.size(); pilot++) {
            if (getCompetitor(pilot).getTaskTotalTime(round) > 0)
                return true;
        }
        return false;
    }

    public int getDiscardCount() {
        final int nRounds = getDoneRoundCount();
        int nDrops = 0;
        if (nRounds == 0) {
            return 0;
        }
        // Automatic rule: one drop from 5 flown rounds upward, none below. A set limit is used
        // while it is below the flown count, else capped at one less, so at least one round always
        // counts: limit 2 with 5 rounds gives 2, with 2 rounds gives 1, with 1 round gives 0.
        if (maxDroppedScores == null || maxDroppedScores < 0) {
            if (nRounds >= 5) {
                nDrops = 1;
            }
        } else {
            if (maxDroppedScores < nRounds) {
                nDrops = maxDroppedScores;
            } else {
                nDrops = nRounds - 1;
            }
        }
        return nDrops;
    }

    /**
     * Return the number of groups (excluding the reflights group) for the round
     * by looking at each pilot
     * 
     * @param round
     *            the round being counted.
     */
    public int getGroupCount(int round) {
        return getGroupCount(round, false);
    }

    /**
     * Return the number of groups for the round by looking at each pilot
     * 
     * @param round
     *            the round being counted.
     * @param countReflightGroup
     *            if true then include reflight group in count
     */
    public int getGroupCount(int round, boolean countReflightGroup) {
        // Starts at 1 and takes the highest group number, not the number of distinct groups:
        // pilots in groups 1 and 3 give 3, and no pilots give 1. The re-flight group adds one only
        // when asked for and some pilot is in it.
        int groups = 1;
        boolean hasReflightGroup = false;
        for (int c = 0; c < competitorList.size(); c++) {
            int group = competitorList.get(c).getGroupNum(round);
            if (group > groups) {
                groups = group;
            }
            if (competitorList.get(c).isIncludedInReflightGroup(round)) {
                hasReflightGroup = true;
            }
        }
        if (hasReflightGroup && countReflightGroup) {
            groups++;                
        }
        return groups;
    }

   /**
    * Return the maximum number of groups for any one round 
    *
    * @return the maximum group count, excluding reflight groups
    */
    public int getMaxGroupCount() {
        return getMaxGroupCount(false);
    }

   /**
    * Return the maximum number of groups for any one round 
    *
    * @return the maximum group count
    */
    public int getMaxGroupCount(boolean countReflightGroup) {
        // Simply loop through all rounds and take the largest group count
        int max = 0;
        // With zero rounds the loop never runs and the result is 0.
        for (int c = 0; c < getNumberOfRounds(); c++) {
            int count = getGroupCount(c, countReflightGroup);
            if (count > max) {
                max = count;
            }
        }
        return max;
    }

    public void setNumberOfRounds(int nrRounds) {
        // An empty list starts again from the default tasks of the event type.
        if (compTaskList.isEmpty()) compTaskList.addAll(new Competition(editor, eventType).getTaskList());
        while (compTaskList.size() < nrRounds) {
            // Grows by appending the whole list onto itself, so 5 tasks requested as 12 become 10
            // then 20, and the next loop trims back to 12.
            compTaskList.addAll(compTaskList);
        }
        while (compTaskList.size() > nrRounds) {
            // Removing index nrRounds each time trims from the end; nrRounds must not be negative,
            // or remove throws.
            compTaskList.remove(nrRounds);
        }
        for (Competitor c : competitorList) {
            // Every competitor gets the same round count as the task list.
            c.setNumberOfRounds(nrRounds);
        }
        setResultsDirty();
        editor.fireChangeEvent();
    }

    public void fireChangeEvent() {
        editor.fireChangeEvent();
    }

    public boolean useLetterGroupNames() {
        return useLetterGroupNames;
    }
    public void setUseLetterGroupNames(boolean useLetterGroupNames) {
        this.useLetterGroupNames = useLetterGroupNames;
    }

    public void setChangesMade(boolean changesMade) {
        this.changesMade = changesMade;
    }

    public boolean changesMade() {
        return changesMade;
    }

    public int getMaxDroppedScores() {
        // Normalises a null from an older save to -1 and stores it.
        if (maxDroppedScores == null) {
            maxDroppedScores = -1;
        }
        return maxDroppedScores;
    }

    public void setMaxDroppedScores(int maxDroppedScores) {
        this.maxDroppedScores = maxDroppedScores;
    }

    public boolean isUseSecondsForFlightTimes() {
        return useSecondsForFlightTimes;
    }

    public void setUseSecondsForFlightTimes(boolean useSecondsForFlightTimes) {
        this.useSecondsForFlightTimes = useSecondsForFlightTimes;
    }

    public boolean isUseLastCommaFirstNameFormat() {
        return useLastCommaFirstNameFormat;
    }

    public void setUseLastCommaFirstNameFormat(boolean useLastCommaFirstNameFormat) {
        this.useLastCommaFirstNameFormat = useLastCommaFirstNameFormat;
    }
    public boolean isUseTeamProtection() {
        return useTeamProtection;
    }

    public void setUseTeamProtection(boolean useTeamProtection) {
        this.useTeamProtection = useTeamProtection;
    }
    public boolean haveTeams() {
        int compCount = getCompetitorCount();
        // Checks every pair, so the result is true only when at least two competitors share a
        // non-blank team name; one pilot per team gives false. Names must match exactly, since
        // trim is used only for the blank test.
        for (int c = 0; c < compCount-1; c++) {
            final String team = getCompetitor(c).getTeamName();
            if (team != null && !team.trim().equals("")) {
                for (int c2 = c+1; c2 < compCount; c2++) {
                    // team is not null here, so a null team name of the other pilot is handled by equals
                    if (team.equals(getCompetitor(c2).getTeamName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public Collection<Team> getTeams() {
        // Returns the live teamsList; it is resorted on each call while results are dirty, since
        // this method does not clear the flag.
        if (resultDirty) { 
            sortTeamsList();
        }
        return teamsList;
    }
    
    public void clearAllFlightTimes() {
        for (Competitor p : competitorList) {
            p.clearAllFlightTimes();            
        }
        // Sets the flag directly rather than through setResultsDirty, so resultsList keeps its
        // entries until the next position lookup reorders them; a data change event is fired, not
        // fireChangeEvent.
        resultDirty = true;
        changesMade = true;
        editor.fireDataChangeEvent();
    }
    
    public int getF3xvaultID() {
        // 0 until set; this class only stores it.
        return f3xvaultID;
    }

    public void setF3xvaultID(int myEventID) {
        f3xvaultID = myEventID;
    }
    
    public int getEventType() {
        // The constructor's compType, or a type detected from the first task when an older save
        // with an unknown type is loaded.
        return eventType;
    }
}
