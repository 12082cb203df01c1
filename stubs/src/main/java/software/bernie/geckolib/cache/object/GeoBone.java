// Stand-in for GeckoLib's GeoBone: a named bone with pivot, position, rotation, scale and visibility.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private float pivotX, pivotY, pivotZ, posX, posY, posZ, rotX, rotY, rotZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden, childrenHidden;

    public GeoBone(GeoBone parent, String name, float pivotX, float pivotY, float pivotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        // GeckoLib's own constructor leaves the parent's child list alone, and its model baking
        // adds the children; this stub links the new bone into its parent's children itself.
        if (parent != null) parent.children.add(this);
    }

    public GeoBone getParent() { return parent; }
    public String getName() { return name; }
    public List<GeoBone> getChildBones() { return children; }
    public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }
    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public boolean isHidden() { return hidden; }
    public boolean isHidingChildren() { return childrenHidden; }
    public void setPosX(float v) { posX = v; }
    public void setPosY(float v) { posY = v; }
    public void setPosZ(float v) { posZ = v; }
    public void setScaleX(float v) { scaleX = v; }
    public void setScaleY(float v) { scaleY = v; }
    public void setScaleZ(float v) { scaleZ = v; }
    /**
     * Sets only this bone's flag; GeckoLib's setHidden also passes the same value to
     * setChildrenHidden.
     */
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public void setChildrenHidden(boolean hidden) { this.childrenHidden = hidden; }
    public void updatePosition(float x, float y, float z) { posX = x; posY = y; posZ = z; }
    public void updateRotation(float x, float y, float z) { rotX = x; rotY = y; rotZ = z; }
    public void updateScale(float x, float y, float z) { scaleX = x; scaleY = y; scaleZ = z; }
}
