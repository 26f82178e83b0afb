/*
 * Names two modes, STATIC and NO_PHYSIC, with no data or behavior of their own.
 */
package app.enums;

public enum PhysicMode { STATIC, NO_PHYSIC }
