package app.model;

/**
 * The battle's start settings as PrefStore keeps them: the roster in battle (fireFree), both
 * sides' crusade points, each agenda's experience (agendaN) and count (attackN), and the step of
 * the primary counters.
 */
public class AgendaMultipliers {
    public String fireFree;
    public int crusadePointsMy;
    public int crusadePointsEnemy;
    public int agenda1;
    public int agenda2;
    public int agenda3;
    public int attack1;
    public int attack2;
    public int attack3;
    public int steepPrimary;
}
