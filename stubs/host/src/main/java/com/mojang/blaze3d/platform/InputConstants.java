// Stand-in for the host (Minecraft), not the real class: only what the mod calls, doing the plain host work.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    /** A keyboard key by its key code; letters and digits share their ASCII codes. */
    public record Key(Type type, int value) {
        /**
         * Only letters and digits match the game.
         */
        public String getName() {
            return "key.keyboard." + Character.toLowerCase((char) value);
        }

        public String getDisplayName() {
            return String.valueOf(Character.toUpperCase((char) value));
        }
    }
}
