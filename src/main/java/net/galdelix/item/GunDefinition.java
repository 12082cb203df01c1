/*
 * Gun kinds; each constant's lowercase name selects that gun's asset files.
 */
package net.galdelix.item;

public enum GunDefinition {
    MP40,
    M3_GREASE,
    CARANO,
    STEN
}
