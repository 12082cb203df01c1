// Stand-in for Danny's AoT ShifterTitan: what every shifter titan answers about its state.
package daot;

public interface ShifterTitan {
    boolean isDismounting();

    boolean isIncapacitated();
}
