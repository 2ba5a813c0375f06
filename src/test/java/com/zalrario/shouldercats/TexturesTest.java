/*
 * Checks how ShoulderCatTextures picks a cat's texture path, by priority of source: the saved
 * variant id, then the live cat's variant, then the saved variant fields. It also checks how a
 * stored texture string is repaired or kept as it is.
 */
package com.zalrario.shouldercats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;
import com.zalrario.shouldercats.shoulder.ShoulderCatTextures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.CatVariants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TexturesTest {
    /**
     * The fallback the tests expect whenever no source gives a usable texture.
     */
    private static final String TABBY = "minecraft:textures/entity/cat/tabby.png";

    @BeforeAll
    static void start() throws Exception {
        TestGame.startClient();
    }

    private static CompoundTag tag(String key, String value) {
        CompoundTag tag = new CompoundTag();
        tag.putString(key, value);
        return tag;
    }

    @Test
    void theTextureComesFromTheFirstSourceThatHasOne() {
        Cat cat = TestGame.cat(new ServerLevel(), null, null);
        cat.setVariant(CatVariants.get(Identifier.withDefaultNamespace("black")));

        // A bare "ginger" VariantID resolves under the moremobvariants namespace and wins over the
        // live cat's black variant.
        assertEquals("moremobvariants:textures/entity/cat/ginger.png", ShoulderCatTextures.getTexturePath(cat, tag("VariantID", "ginger"), false));
        // The "moremobvariants:default" id gives tabby, not the live cat's black.
        assertEquals(TABBY, ShoulderCatTextures.getTexturePath(cat, tag("VariantID", "moremobvariants:default"), false));
        // With no saved id, the live cat's variant is used; the baby flag below turns black.png
        // into black_baby.png.
        assertEquals("minecraft:textures/entity/cat/black.png", ShoulderCatTextures.getTexturePath(cat, new CompoundTag(), false));
        assertEquals("minecraft:textures/entity/cat/black_baby.png", ShoulderCatTextures.getTexturePath(cat, new CompoundTag(), true));
    }

    @Test
    void withoutALiveCatTheSavedVariantsAreRead() {
        assertEquals("minecraft:textures/entity/cat/jellie.png", ShoulderCatTextures.getTexturePath(null, tag("variant", "jellie"), false));
        // Only the minecraft namespace is read from "variant"; another namespace falls back to
        // tabby.
        assertEquals(TABBY, ShoulderCatTextures.getTexturePath(null, tag("variant", "othermod:jellie"), false));
        CompoundTag legacy = new CompoundTag();
        // The older integer CatType field is read when no named variant is saved: 3 is expected as
        // siamese, and 11 as the fallback.
        legacy.putInt("CatType", 3);
        assertEquals("minecraft:textures/entity/cat/siamese.png", ShoulderCatTextures.getTexturePath(null, legacy, false));
        legacy.putInt("CatType", 11);
        assertEquals(TABBY, ShoulderCatTextures.getTexturePath(null, legacy, false));
        assertEquals(TABBY, ShoulderCatTextures.getTexturePath(null, new CompoundTag(), false));
    }

    @Test
    void aStoredRecordTextIsRepairedAndAnUnfamiliarValueKept() throws Exception {
        assertEquals("minecraft:textures/entity/cat/black.png",
                ShoulderCatTextures.normalizeStoredTexturePath("class_7375[texture=minecraft:textures/entity/cat/black.png].png"));
        CompoundTag stored = tag("id", "minecraft:cat");
        stored.putString("ShoulderCatsTexture", "class_7375[texture=minecraft:textures/entity/cat/black.png].png");
        ServerPlayer player = new ServerPlayer(new ServerLevel());
        // The reflective setter means the slot goes through the player's own setter, and the left
        // getter below expects the already repaired path, not the stored record text.
        TestGame.setShoulder(player, true, stored);
        assertEquals("minecraft:textures/entity/cat/black.png", ((CatShoulderDataHolder) player).shouldercats$getLeftTexturePath());
        // A bare path gets the minecraft namespace, the textures/ prefix and the .png suffix.
        assertEquals("minecraft:textures/entity/cat/red.png", ShoulderCatTextures.normalizeStoredTexturePath("entity/cat/red"));
        // An already namespaced value of an unfamiliar form is kept unchanged.
        assertEquals("somemod:skins/cat", ShoulderCatTextures.normalizeStoredTexturePath("somemod:skins/cat"));
    }
}
