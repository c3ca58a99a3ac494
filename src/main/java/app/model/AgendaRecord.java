/*
 * A public-field holder with no logic. The test reads one back by unit id with
 * loadAgendaRecord(3), which gives the Squad's row.
 */
package app.model;

/**
 * One unit's row of the battle log table.
 */
public class AgendaRecord {
    public int unitId;
    public int agenda1;
    public int agenda2;
    public int agenda3;
    public int eudRange;
    public int eudMelee;
    public int eudPsychic;
    public int dead;
    public int addExp;
    public int colored;
}
