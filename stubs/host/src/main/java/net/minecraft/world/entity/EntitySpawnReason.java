// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    LOAD,
    COMMAND,
    MOB_SUMMONED
}
