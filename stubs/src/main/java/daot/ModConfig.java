// Stand-in for Danny's AoT ModConfig: the mod's tuning values (titan attack ranges and damage, ODM hook physics); defaults only.
package daot;

public class ModConfig {
    private static final ModConfig INSTANCE = new ModConfig();

    public double attackTitanAttackRange = 8.0;
    public double armoredTitanAttackRange = 8.0;
    public double colossalTitanAttackRange = 14.0;
    public double femaleTitanAttackRange = 8.0;
    public double attackTitanAttackDamage = 20.0;
    public int femaleCrystalDurationSeconds = 30;
    public double maxHookDistance = 60.0;
    public double basePullSpeed = 0.9;
    public double dualHookPullMultiplier = 1.25;
    public double dualHookBoostPullMultiplier = 1.2;
    public double orbitPullMultiplier = 0.6;
    public double baseOrbitSpeed = 0.8;
    public double dualHookOrbitMultiplier = 1.1;
    public double upwardLift = 0.08;
    public double boostPullMultiplier = 1.6;
    public double boostOrbitMultiplier = 1.5;
    public double boostRampRate = 0.1;
    public double boostDecayRate = 0.05;
    public double dualHookEaseTime = 250.0;

    public static ModConfig get() { return INSTANCE; }
}
