/*
 * Fields only, with no behaviour: the turn and the paired my/enemy command, primary and secondary
 * counts, which are read and written together.
 */
package app.model;

/**
 * The counters of a running battle as PrefStore keeps them; running is 1 while a battle runs.
 */
public class BattleState {
    public int running;
    public int turn;
    public int cpMy;
    public int cpEnemy;
    public int primMy;
    public int primEnemy;
    public int secMy;
    public int secEnemy;
}
