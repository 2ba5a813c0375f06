// Stand-in for the host (Minecraft's authlib), not the real class: only what the mod calls, doing the plain host work.
package com.mojang.authlib.properties;

/**
 * Unlike authlib's, this record has no signature.
 */
public record Property(String name, String value) {
}
