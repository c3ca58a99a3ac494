/*
 * Holds one unit's data as public fields, each with a plain getter and setter that read or write
 * the field with no checks or conversion. Profile values such as toughness, wounds and pointsCost
 * are Strings, while counts and scores are ints. Until resetUnit runs, String fields are null and
 * int fields are 0. resetUnit replaces them with blanks and a few fixed defaults, so code that
 * expects non-null text needs that call first.
 */
package app.model;

public class UnitRecord {
    /**
     * Text fields from here to imageUrl become empty strings in resetUnit, except unitType,
     * faction and slot, which get fixed non-empty values.
     */
    public String unitLabel;
    public String roleName;
    public String leaderName;
    public String weaponName;
    /**
     * Set to "Character" by resetUnit.
     */
    public String unitType;
    public String subFaction;
    /**
     * Set to "Imperium" by resetUnit.
     */
    public String faction;
    /**
     * Set to "HQ" by resetUnit.
     */
    public String slot;
    public String keywordTags;
    public String imageUrl;

    public String profileName;
    public String keywords;
    public String abilities;
    public String weaponList;
    /**
     * An int among text fields; resetUnit sets it to 0.
     */
    public int leadership;
    public String notes;

    /**
     * The profile values from stats to specialRule are all Strings, stored as given and never
     * parsed in this class.
     */
    public String stats;
    /**
     * invulnSave and invulnerable are separate fields; setting one does not change the other.
     */
    public String invulnSave;
    public String moveStat;
    public String toughness;
    public String wounds;
    public String weaponSkill;
    public String ballisticSkill;
    public String armourSave;
    public String invulnerable;
    public String damageValue;
    public String specialRule;

    /**
     * An int count that resetUnit sets to 0.
     */
    public int activations;
    public String ruleText;
    public String ruleSource;

    public String loadout;
    /**
     * Stored as a String, unlike the int score fields further down.
     */
    public String pointsCost;
    public String battleFormation;
    public String enhancement;
    /**
     * An int, set to 0 by resetUnit.
     */
    public int woundRoll;
    public String sourceBook;

    /**
     * The counters and scores from modelCount to attacks are ints that resetUnit sets to 0.
     */
    public int modelCount;
    public int victoryPoints;
    public int extraPoints;
    public int bonusPoints;
    public int penalty;
    public int strength;
    public int attacks;
    /**
     * A String id; resetUnit sets it to empty, not null.
     */
    public String unitId;
    public String comments;
    /**
     * resetUnit sets quantity to 1, not 0.
     */
    public int quantity;
    public String selectedWeapon;
    /**
     * Like quantity, count is set to 1 by resetUnit; the two are separate fields.
     */
    public int count;
    /**
     * resetUnit does not touch this field, so it keeps its value across resets, or 0 on a new
     * object.
     */
    public int commentsState;
    /**
     * resetUnit sets this to 0 on its own, not from modelCount.
     */
    public int modelsAlive;

    /**
     * Sets every field except commentsState to its starting value. Strings become empty apart from
     * unitType, faction and slot, and ints become 0 apart from quantity and count, which become 1.
     * For example, after resetUnit, getSlot returns "HQ" and getQuantity returns 1.
     */
    public void resetUnit() {
        this.unitLabel = "";
        this.roleName = "";
        this.leaderName = "";
        this.weaponName = "";
        this.unitType = "Character";
        this.subFaction = "";
        this.faction = "Imperium";
        this.slot = "HQ";
        this.keywordTags = "";
        this.imageUrl = "";
        this.profileName = "";
        this.keywords = "";
        this.abilities = "";
        this.weaponList = "";
        this.leadership = 0;
        this.notes = "";
        this.stats = "";
        this.invulnSave = "";
        this.moveStat = "";
        this.toughness = "";
        this.wounds = "";
        this.weaponSkill = "";
        this.ballisticSkill = "";
        this.armourSave = "";
        this.invulnerable = "";
        this.damageValue = "";
        this.specialRule = "";
        this.activations = 0;
        this.ruleText = "";
        this.ruleSource = "";
        this.loadout = "";
        this.pointsCost = "";
        this.battleFormation = "";
        this.enhancement = "";
        this.woundRoll = 0;
        this.sourceBook = "";
        this.modelCount = 0;
        this.victoryPoints = 0;
        this.extraPoints = 0;
        this.bonusPoints = 0;
        this.penalty = 0;
        this.strength = 0;
        this.attacks = 0;
        this.unitId = "";
        this.comments = "";
        this.quantity = 1;
        this.selectedWeapon = "";
        this.count = 1;
        this.modelsAlive = 0;
    }

    /**
     * These accessors return and store values as given; setters accept null or empty text, and no
     * setter keeps related fields consistent.
     */
    public String getDamageValue() {
        return this.damageValue;
    }

    public void setDamageValue(String damageValue) {
        this.damageValue = damageValue;
    }

    public String getSpecialRule() {
        return this.specialRule;
    }

    public void setSpecialRule(String specialRule) {
        this.specialRule = specialRule;
    }

    public String getSelectedWeapon() {
        return this.selectedWeapon;
    }

    public void setSelectedWeapon(String selectedWeapon) {
        this.selectedWeapon = selectedWeapon;
    }

    /**
     * count and quantity are separate fields; setting one leaves the other unchanged.
     */
    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getModelsAlive() {
        return this.modelsAlive;
    }

    /**
     * No bound against modelCount or zero is applied; setModelsAlive(7) on a unit with modelCount
     * 5 stores 7.
     */
    public void setModelsAlive(int modelsAlive) {
        this.modelsAlive = modelsAlive;
    }

    public String getSourceBook() {
        return this.sourceBook;
    }

    public void setSourceBook(String sourceBook) {
        this.sourceBook = sourceBook;
    }

    public String getFaction() {
        return this.faction;
    }

    public void setFaction(String faction) {
        this.faction = faction;
    }

    public int getModelCount() {
        return this.modelCount;
    }

    public void setModelCount(int modelCount) {
        this.modelCount = modelCount;
    }

    public int getVictoryPoints() {
        return this.victoryPoints;
    }

    public void setVictoryPoints(int victoryPoints) {
        this.victoryPoints = victoryPoints;
    }

    public int getExtraPoints() {
        return this.extraPoints;
    }

    public void setExtraPoints(int extraPoints) {
        this.extraPoints = extraPoints;
    }

    public int getBonusPoints() {
        return this.bonusPoints;
    }

    public void setBonusPoints(int bonusPoints) {
        this.bonusPoints = bonusPoints;
    }

    public int getPenalty() {
        return this.penalty;
    }

    /**
     * Stores any int, negative or positive.
     */
    public void setPenalty(int penalty) {
        this.penalty = penalty;
    }

    public int getStrength() {
        return this.strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public int getAttacks() {
        return this.attacks;
    }

    public void setAttacks(int attacks) {
        this.attacks = attacks;
    }

    public String getUnitLabel() {
        return this.unitLabel;
    }

    public void setUnitLabel(String unitLabel) {
        this.unitLabel = unitLabel;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getSubFaction() {
        return this.subFaction;
    }

    public void setSubFaction(String subFaction) {
        this.subFaction = subFaction;
    }

    /**
     * Returns null on a new object until resetUnit or setUnitId runs.
     */
    public String getUnitId() {
        return this.unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getComments() {
        return this.comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Returns "Character" right after resetUnit.
     */
    public String getUnitType() {
        return this.unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getLeaderName() {
        return this.leaderName;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    /**
     * Returns 1 right after resetUnit.
     */
    public int getQuantity() {
        return this.quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getWeaponName() {
        return this.weaponName;
    }

    public void setWeaponName(String weaponName) {
        this.weaponName = weaponName;
    }

    public String getSlot() {
        return this.slot;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public String getRuleText() {
        return this.ruleText;
    }

    public void setRuleText(String ruleText) {
        this.ruleText = ruleText;
    }

    public int getActivations() {
        return this.activations;
    }

    public void setActivations(int activations) {
        this.activations = activations;
    }

    public String getLoadout() {
        return this.loadout;
    }

    public void setLoadout(String loadout) {
        this.loadout = loadout;
    }

    public String getRuleSource() {
        return this.ruleSource;
    }

    public void setRuleSource(String ruleSource) {
        this.ruleSource = ruleSource;
    }

    public String getBattleFormation() {
        return this.battleFormation;
    }

    public void setBattleFormation(String battleFormation) {
        this.battleFormation = battleFormation;
    }

    public String getPointsCost() {
        return this.pointsCost;
    }

    public void setPointsCost(String pointsCost) {
        this.pointsCost = pointsCost;
    }

    /**
     * Returns 0 on a new object and after resetUnit.
     */
    public int getWoundRoll() {
        return this.woundRoll;
    }

    public void setWoundRoll(int woundRoll) {
        this.woundRoll = woundRoll;
    }

    public String getEnhancement() {
        return this.enhancement;
    }

    public void setEnhancement(String enhancement) {
        this.enhancement = enhancement;
    }

    public String getKeywordTags() {
        return this.keywordTags;
    }

    public void setKeywordTags(String keywordTags) {
        this.keywordTags = keywordTags;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getProfileName() {
        return this.profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getKeywords() {
        return this.keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getAbilities() {
        return this.abilities;
    }

    public void setAbilities(String abilities) {
        this.abilities = abilities;
    }

    public String getWeaponList() {
        return this.weaponList;
    }

    public void setWeaponList(String weaponList) {
        this.weaponList = weaponList;
    }

    public int getLeadership() {
        return this.leadership;
    }

    public void setLeadership(int leadership) {
        this.leadership = leadership;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getStats() {
        return this.stats;
    }

    public void setStats(String stats) {
        this.stats = stats;
    }

    /**
     * Reads invulnSave only; the separate invulnerable field has its own accessor.
     */
    public String getInvulnSave() {
        return this.invulnSave;
    }

    public void setInvulnSave(String invulnSave) {
        this.invulnSave = invulnSave;
    }

    public String getMoveStat() {
        return this.moveStat;
    }

    public void setMoveStat(String moveStat) {
        this.moveStat = moveStat;
    }

    public String getToughness() {
        return this.toughness;
    }

    public void setToughness(String toughness) {
        this.toughness = toughness;
    }

    public String getWounds() {
        return this.wounds;
    }

    public void setWounds(String wounds) {
        this.wounds = wounds;
    }

    public String getWeaponSkill() {
        return this.weaponSkill;
    }

    public void setWeaponSkill(String weaponSkill) {
        this.weaponSkill = weaponSkill;
    }

    public String getBallisticSkill() {
        return this.ballisticSkill;
    }

    public void setBallisticSkill(String ballisticSkill) {
        this.ballisticSkill = ballisticSkill;
    }

    public String getArmourSave() {
        return this.armourSave;
    }

    public void setArmourSave(String armourSave) {
        this.armourSave = armourSave;
    }

    /**
     * Reads invulnerable only, independent of invulnSave.
     */
    public String getInvulnerable() {
        return this.invulnerable;
    }

    public void setInvulnerable(String invulnerable) {
        this.invulnerable = invulnerable;
    }

    /**
     * Because resetUnit skips this field, a reused record reports the previous unit's state until
     * setCommentsState is called.
     */
    public int getCommentsState() {
        return this.commentsState;
    }

    public void setCommentsState(int commentsState) {
        this.commentsState = commentsState;
    }
}
