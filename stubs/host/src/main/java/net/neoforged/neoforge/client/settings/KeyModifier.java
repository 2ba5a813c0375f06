// Stand-in for the host (NeoForge), not the real class: only what the mod calls, doing the plain host work.
package net.neoforged.neoforge.client.settings;

public enum KeyModifier {
    NONE
}
