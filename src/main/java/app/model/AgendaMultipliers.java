/*
 * A plain holder with public fields and no logic. PrefStore's loadSettings returns one, and after
 * a start with the five-step box ticked the test reads crusadePointsMy 9 and primaryStep 5 from
 * it.
 */
package app.model;

/**
 * The battle's start settings as PrefStore keeps them: the roster in battle, both sides'
 * crusade points, each agenda's experience (agendaN) and count (agendaNCount), and the step of the
 * primary counters.
 */
public class AgendaMultipliers {
    public String battleRosterName;
    public int crusadePointsMy;
    public int crusadePointsEnemy;
    public int agenda1;
    public int agenda2;
    public int agenda3;
    public int agenda1Count;
    public int agenda2Count;
    public int agenda3Count;
    public int primaryStep;
}
