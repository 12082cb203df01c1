// Stand-in for Danny's AoT BloodlineType: a player's bloodline.
package daot;

public enum BloodlineType { NONE, ELDIAN, ROYAL, ACKERMAN }
