/*
 * Runs the server side of a visual test of cats carried on a player's shoulders. spawnTestCats
 * places an adult cat named Felix and a baby cat named Bob beside the player and stores each one's
 * texture in static fields. validateShoulders compares those textures, names and ages with the
 * player's shoulder data, and validateDroppedCats compares them with the cats found near the
 * player afterwards. spawnTestCats must run before either validator, since a still-null stored
 * texture fails every texture check. Each level lookup goes through getLevel, which reads the
 * player's level by reflection.
 */
package com.zalrario.shouldercats.test;

import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ShoulderCatsVisualTestServer {
    /**
     * Textures stored at spawn time and shared by both validators; they stay null until
     * spawnTestCats runs.
     */
    private static String felixTexture;
    private static String bobTexture;

    private ShoulderCatsVisualTestServer() {}

    public static String spawnTestCats(ServerPlayer player) {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        Level level = getLevel(player);
        // Felix is placed 1.5 blocks and Bob 2.5 blocks along X from the player, so the two cats
        // never share a spot.
        Cat felix = spawnCat(level, player, "Felix", false, 1.5);
        Cat bob = spawnCat(level, player, "Bob", true, 2.5);
        // The texture is read after the variant is applied, so later checks expect the black and
        // calico skins.
        felixTexture = CatSkinVisualTest.setVariantAndGetTexture(felix, false, "black");
        bobTexture = CatSkinVisualTest.setVariantAndGetTexture(bob, true, "calico");
        // Gives the spawned entity ids in a form such as "Felix=12,Bob=13".
        return "Felix=" + felix.getId() + ",Bob=" + bob.getId();
    }

    public static ProtectionAuraVisualTest beginProtectionAuraTest(ServerPlayer player) {
        EntityType<?> creeper = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("creeper"));
        EntityType<?> phantom = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("phantom"));
        // Both registry lookups are checked before the unchecked casts below, which assume the ids
        // resolve to the creeper and phantom types.
        if (creeper == null || phantom == null) {
            throw new IllegalStateException("Could not resolve protection-aura entity types");
        }
        return ProtectionAuraVisualTest.create(player, getLevel(player),
            (EntityType<? extends Creeper>) creeper, (EntityType<? extends Phantom>) phantom);
    }

    public static void validateShoulders(CatShoulderDataHolder holder) {
        // Putting the constant first means a null shoulder name fails the check instead of
        // throwing a NullPointerException; the left shoulder must hold an adult and the right a
        // baby.
        if (!"Felix".equals(holder.shouldercats$getLeftName()) || holder.shouldercats$isLeftBaby()) {
            throw new IllegalStateException("Server left shoulder is not adult Felix");
        }
        if (!"Bob".equals(holder.shouldercats$getRightName()) || !holder.shouldercats$isRightBaby()) {
            throw new IllegalStateException("Server right shoulder is not baby Bob");
        }
        assertTexture("left shoulder Felix", felixTexture, holder.shouldercats$getLeftTexturePath());
        assertTexture("right shoulder Bob", bobTexture, holder.shouldercats$getRightTexturePath());
    }

    public static void forceOneBlockFall(ServerPlayer player) {
        // Lifts the player 1.25 blocks and gives a downward speed of 0.08 per tick, so the player
        // drops about one block.
        player.setPos(player.getX(), player.getY() + 1.25D, player.getZ());
        player.setDeltaMovement(0.0D, -0.08D, 0.0D);
    }

    public static boolean validateDroppedCats(ServerPlayer player) {
        Level level = getLevel(player);
        // Searches a box widened by 16 blocks on each side of the player's bounding box.
        List<Cat> cats = level.getEntitiesOfClass(Cat.class, player.getBoundingBox().inflate(16.0D));
        Cat felix = null;
        Cat bob = null;
        // When several cats share a name, the last one in the list is kept.
        for (Cat cat : cats) {
            String name = cat.getName().getString();
            if ("Felix".equals(name)) {
                felix = cat;
            } else if ("Bob".equals(name)) {
                bob = cat;
            }
        }
        // False means both cats are not yet found nearby; cats that are found but have the wrong
        // state throw instead.
        if (felix == null || bob == null) {
            return false;
        }
        if (!felix.isTame() || !felix.isOwnedBy(player) || felix.isBaby()) {
            throw new IllegalStateException("Dropped Felix lost adult age, tame state, or owner");
        }
        if (!bob.isTame() || !bob.isOwnedBy(player) || !bob.isBaby()) {
            throw new IllegalStateException("Dropped Bob lost baby age, tame state, or owner");
        }
        assertTexture("Felix", felixTexture, CatSkinVisualTest.getTexture(felix, false));
        assertTexture("Bob", bobTexture, CatSkinVisualTest.getTexture(bob, true));
        return true;
    }

    public static String describeNearbyCats(ServerPlayer player) {
        Level level = getLevel(player);
        StringBuilder description = new StringBuilder();
        // Uses a 32-block search, which is wider than validateDroppedCats, and joins entries with
        // ';', for example "Felix/tame=true/owned=true/baby=false".
        for (Cat cat : level.getEntitiesOfClass(Cat.class, player.getBoundingBox().inflate(32.0D))) {
            if (description.length() > 0) description.append(';');
            description.append(cat.getName().getString())
                .append("/tame=").append(cat.isTame())
                .append("/owned=").append(cat.isOwnedBy(player))
                .append("/baby=").append(cat.isBaby());
        }
        return description.length() == 0 ? "none" : description.toString();
    }

    private static Cat spawnCat(Level level, ServerPlayer player, String name, boolean baby, double offset) {
        EntityType<?> catType = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("cat"));
        if (catType == null) {
            throw new IllegalStateException("Could not resolve the Minecraft cat entity type");
        }
        // The cat is tamed to the player, has no AI, is invulnerable, is kept from despawning and
        // is not sitting.
        Cat cat = new Cat((EntityType<? extends Cat>) catType, level);
        cat.tame(player);
        cat.setNoAi(true);
        cat.setInvulnerable(true);
        cat.setPersistenceRequired();
        cat.setOrderedToSit(false);
        cat.setCustomName(Component.literal(name));
        // A negative age makes a baby; -24000 ticks is one in-game day before it grows up, and 0
        // is an adult.
        cat.setAge(baby ? -24000 : 0);
        cat.setPos(player.getX() + offset, player.getY(), player.getZ());
        // If the level refuses the entity, the test stops with an exception instead of going on
        // with a cat that is not in the world.
        if (!level.addFreshEntity(cat)) {
            throw new IllegalStateException("Could not spawn test cat " + name);
        }
        return cat;
    }

    private static void assertTexture(String cat, String expected, String actual) {
        // A null expected texture fails even when actual is also null, so running without
        // spawnTestCats never passes.
        if (expected == null || !expected.equals(actual)) {
            throw new IllegalStateException(cat + " skin changed from " + expected + " to " + actual);
        }
    }

    // Finds the player's level reflectively by scanning the class hierarchy for a non-null Level field.
    private static Level getLevel(ServerPlayer player) {
        // Walks from the player's runtime class up to Object, tries every Level-typed field, and
        // returns the first one that holds a non-null value; fields it cannot read are skipped.
        for (Class<?> type = player.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Level.class.isAssignableFrom(field.getType())) continue;
                try {
                    field.setAccessible(true);
                    Level level = (Level) field.get(player);
                    if (level != null) return level;
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        // Reached only when no class in the chain holds a non-null Level field.
        throw new IllegalStateException("Could not resolve test player level");
    }
}
