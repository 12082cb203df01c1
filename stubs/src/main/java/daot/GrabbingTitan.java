// Stand-in for Danny's AoT GrabbingTitan: a pure titan that grabs and eats a target.
package daot;

public interface GrabbingTitan {
    void cancelEating();

    int getEatingTargetId();

    boolean isEating();
}
