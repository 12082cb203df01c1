// Stand-in for Danny's AoT ODMConfig: ODM gas settings; defaults only.
package daot;

public class ODMConfig {
    private static final ODMConfig INSTANCE = new ODMConfig();

    public int gasConsumption = 1;
    public int gasConsumptionBoost = 3;
    public int gasTickInterval = 10;

    public static ODMConfig get() { return INSTANCE; }
}
