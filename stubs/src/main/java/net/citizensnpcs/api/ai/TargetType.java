// Stand-in for Citizens' TargetType (not the real API).
package net.citizensnpcs.api.ai;

public enum TargetType {
    ENTITY, LOCATION
}
