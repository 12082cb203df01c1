// Stand-in for Danny's AoT TitanPowerType: the eight titan powers, their player tag and display name.
package daot;

public enum TitanPowerType {
    ATTACK("attack", "Attack Titan"),
    COLOSSAL("colossal", "Colossal Titan"),
    ARMORED("armored", "Armored Titan"),
    BEAST("beast", "Beast Titan"),
    FEMALE("female", "Female Titan"),
    WARHAMMER("warhammer", "War Hammer Titan"),
    JAW("jaw", "Jaw Titan"),
    CART("cart_shifter", "Cart Titan");

    private final String tag;
    private final String displayName;

    TitanPowerType(String tag, String displayName) {
        this.tag = tag;
        this.displayName = displayName;
    }

    public String getTagName() { return tag; }

    public String getDisplayName() { return displayName; }

    public static TitanPowerType fromTag(String tag) {
        for (TitanPowerType t : values()) if (t.tag.equals(tag)) return t;
        return null;
    }
}
