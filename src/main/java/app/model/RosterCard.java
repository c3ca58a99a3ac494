/*
 * Holds one roster's name and campaign tally as public fields with matching accessors; the name
 * has a getter but no setter, although the field itself is public. Because the card is
 * Serializable and holds only a String and ints, the whole card can go into an Intent extra and be
 * read back with getSerializableExtra, as the battle log tests do.
 */
package app.model;

import java.io.Serializable;

/**
 * A roster's row of list_rosters: its name and its tally. Travels between activities as the
 * current_roster_name extra.
 */
public class RosterCard implements Serializable {
    public String rosterName;
    /**
     * The battle log's finish step raises battleTally, battlesWon and requisitionPoints: after one
     * battle that is won with two requisition points, the test expects 1, 1 and 2 on a new roster.
     */
    public int battleTally;
    public int battlesWon;
    public int requisitionPoints;
    public int supplyLimit;
    public int supplyUsed;

    public String getRosterName() {
        return rosterName;
    }

    public int getBattleTally() {
        return battleTally;
    }

    public void setBattleTally(int battleTally) {
        this.battleTally = battleTally;
    }

    public int getBattlesWon() {
        return battlesWon;
    }

    public void setBattlesWon(int battlesWon) {
        this.battlesWon = battlesWon;
    }

    public int getRequisitionPoints() {
        return requisitionPoints;
    }

    public void setRequisitionPoints(int requisitionPoints) {
        this.requisitionPoints = requisitionPoints;
    }

    public int getSupplyLimit() {
        return supplyLimit;
    }

    public void setSupplyLimit(int supplyLimit) {
        this.supplyLimit = supplyLimit;
    }

    public int getSupplyUsed() {
        return supplyUsed;
    }

    public void setSupplyUsed(int supplyUsed) {
        this.supplyUsed = supplyUsed;
    }
}
