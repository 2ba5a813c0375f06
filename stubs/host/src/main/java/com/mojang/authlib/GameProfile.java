// Stand-in for the host (Minecraft's authlib), not the real class: only what the mod calls, doing the plain host work.
package com.mojang.authlib;

import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

/** A player's profile: id, name and properties such as its {@code textures}. */
public record GameProfile(UUID id, String name, PropertyMap properties) {
}
