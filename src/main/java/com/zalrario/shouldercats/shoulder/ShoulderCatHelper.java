/*
 * Lets a player pick up their own tamed cat and carry it on a shoulder. canPickup decides whether
 * a pickup is allowed. tryShoulder saves the cat into a tag with extra snapshot keys (texture,
 * collar, baby flag, name) and hands that tag to the player's shoulder. If the shoulder takes it,
 * tryShoulder copies both shoulder tags into the player's CatShoulderDataHolder, sends the
 * snapshot packet and a drop hint, and removes the cat entity. tryPickupEntityById is the entry
 * point when a pickup is requested by entity id. The remaining helpers read tags and call game
 * methods by name through reflection, trying several names in turn and returning null or a
 * fallback when a method is absent.
 */
package com.zalrario.shouldercats.shoulder;

import com.zalrario.shouldercats.ShoulderCatsMod;
import com.zalrario.shouldercats.network.ShoulderCatsNetworking;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ShoulderCatHelper {
    /**
     * isCatTag compares a tag's "id" string with this value. tryShoulder writes the registry key
     * of the cat's type into "id", so a vanilla cat's snapshot matches.
     */
    public static final String CAT_ENTITY_ID = "minecraft:cat";
    /**
     * These keys are written into the cat's own saved data by tryShoulder and read back under the
     * same names by syncSnapshot.
     */
    public static final String SNAPSHOT_TEXTURE_KEY = "ShoulderCatsTexture";
    public static final String SNAPSHOT_COLLAR_COLOR_KEY = "ShoulderCatsCollarColor";
    public static final String SNAPSHOT_BABY_KEY = "ShoulderCatsBaby";
    public static final String SNAPSHOT_NAME_KEY = "ShoulderCatsName";
    /**
     * getMoreMobVariantsTexturePath reads this key from the saved cat tag to build a texture path.
     */
    public static final String MORE_MOB_VARIANTS_VARIANT_KEY = "VariantID";
    public static final String DROP_KEYBIND_KEY = "key.shouldercats.drop_shoulder_animals";
    /**
     * Stored for untamed cats and used as the default when the collar key is missing from a tag.
     */
    public static final int NO_COLLAR = -1;

    private ShoulderCatHelper() {
    }

    /**
     * Checks run in order and the first failure returns false. The given hand must be empty, and
     * the cat must be tamed, owned by this player and not sitting. The cat must also not be riding
     * anything, carrying a rider or leashed.
     */
    public static boolean canPickup(Cat cat, Player player, InteractionHand hand) {
        if (!player.getItemInHand(hand).isEmpty()) {
            return false;
        }

        if (!cat.isTame() || !cat.isOwnedBy(player) || cat.isOrderedToSit()) {
            return false;
        }

        if (cat.isPassenger() || cat.isVehicle() || cat.isLeashed()) {
            return false;
        }

        // A player that is not a CatShoulderDataHolder can never pick up a cat.
        return player instanceof CatShoulderDataHolder holder && holder.shouldercats$hasOpenCatShoulder();
    }

    public static boolean tryShoulder(Cat cat, ServerPlayer player) {
        CompoundTag snapshotTag = ShoulderCatSerialization.saveWithoutId(cat);
        // The "id" entry is what lets isCatTag and syncSnapshot recognise the tag later as a cat.
        snapshotTag.putString("id", EntityType.getKey(cat.getType()).toString());
        snapshotTag.putString(SNAPSHOT_TEXTURE_KEY, ShoulderCatTextures.getTexturePath(cat, snapshotTag, cat.isBaby()));
        // For an untamed cat the collar id is not used; NO_COLLAR is stored instead.
        snapshotTag.putInt(SNAPSHOT_COLLAR_COLOR_KEY, cat.isTame() ? cat.getCollarColor().getId() : NO_COLLAR);
        snapshotTag.putBoolean(SNAPSHOT_BABY_KEY, cat.isBaby());
        // An unnamed cat stores an empty string, which displayName later turns into "The Cat".
        snapshotTag.putString(SNAPSHOT_NAME_KEY, cat.hasCustomName() ? cat.getName().getString() : "");

        // If the shoulder refuses the tag, nothing is synced or sent and the cat stays in the
        // world.
        if (player.setEntityOnShoulder(snapshotTag)) {
            // Syncing comes first because the drop hint reads the left and right names from the
            // holder.
            shouldercats$syncShoulderSnapshots(player);
            ShoulderCatsNetworking.sendShoulderCatSnapshot(player);
            shouldercats$sendDropHint(player);
            // The entity is discarded only after the shoulder has accepted its tag, so a failed
            // pickup never loses the cat.
            cat.discard();
            return true;
        }
        return false;
    }

    /**
     * 36.0 is a squared distance, so the cat must be within 6 blocks. An unknown id gives null,
     * which fails the instanceof check. The pickup result is not reported back.
     */
    public static void tryPickupEntityById(ServerPlayer player, int entityId) {
        Entity entity = shouldercats$getLevel(player).getEntity(entityId);
        if (entity instanceof Cat cat
                && entity.distanceToSqr(player) <= 36.0
                && canPickup(cat, player, InteractionHand.MAIN_HAND)) {
            tryShoulder(cat, player);
        }
    }

    /**
     * A tag that is empty or not a cat writes defaults (empty texture, NO_COLLAR, not baby, empty
     * name) to the chosen side.
     */
    public static void syncSnapshot(CompoundTag tag, CatShoulderDataHolder holder, boolean left) {
        String texturePath = "";
        int collarColorId = NO_COLLAR;
        boolean baby = false;
        String customName = "";

        if (isCatTag(tag)) {
            texturePath = ShoulderCatTextures.normalizeStoredTexturePath(shouldercats$getTagString(tag, SNAPSHOT_TEXTURE_KEY, ""));
            collarColorId = shouldercats$getTagInt(tag, SNAPSHOT_COLLAR_COLOR_KEY, NO_COLLAR);
            baby = shouldercats$getTagBoolean(tag, SNAPSHOT_BABY_KEY, false);
            customName = shouldercats$getTagString(tag, SNAPSHOT_NAME_KEY, "");
        }

        if (left) {
            holder.shouldercats$setLeftSnapshot(texturePath, collarColorId, baby, customName);
        } else {
            holder.shouldercats$setRightSnapshot(texturePath, collarColorId, baby, customName);
        }
    }

    /**
     * An empty tag is rejected before its "id" is read.
     */
    public static boolean isCatTag(CompoundTag tag) {
        return !tag.isEmpty() && CAT_ENTITY_ID.equals(shouldercats$getTagString(tag, "id", ""));
    }

    /**
     * Shows an overlay such as "Press <key> to drop Tom". The keybind component is displayed as
     * whatever key the client has bound to DROP_KEYBIND_KEY.
     */
    private static void shouldercats$sendDropHint(ServerPlayer player) {
        if (player instanceof CatShoulderDataHolder holder) {
            String target = shouldercats$getDropTargetDescription(holder);
            Component message = Component.literal("Press ")
                    .append(Component.keybind(DROP_KEYBIND_KEY))
                    .append(Component.literal(" to drop "))
                    .append(Component.literal(target));
            player.sendOverlayMessage(message);
        }
    }

    /**
     * Some examples: with both sides unnamed it returns "The Cats"; with left "Tom" and right
     * unnamed it returns "Tom and The Cat"; with only the right named "Mia" it returns "Mia"; with
     * no cat on either side it returns "The Cat".
     */
    private static String shouldercats$getDropTargetDescription(CatShoulderDataHolder holder) {
        boolean hasLeft = holder.shouldercats$hasLeftCat();
        boolean hasRight = holder.shouldercats$hasRightCat();
        String leftName = shouldercats$displayName(holder.shouldercats$getLeftName());
        String rightName = shouldercats$displayName(holder.shouldercats$getRightName());

        if (hasLeft && hasRight) {
            if ("The Cat".equals(leftName) && "The Cat".equals(rightName)) {
                return "The Cats";
            }
            return leftName + " and " + rightName;
        }
        if (hasLeft) {
            return leftName;
        }
        if (hasRight) {
            return rightName;
        }
        return "The Cat";
    }

    /**
     * Null or whitespace-only names fall back to "The Cat".
     */
    private static String shouldercats$displayName(String name) {
        return name == null || name.isBlank() ? "The Cat" : name;
    }

    /**
     * Each side is synced only when its shoulder value is a CompoundTag; any other value leaves
     * that side of the holder unchanged.
     */
    private static void shouldercats$syncShoulderSnapshots(ServerPlayer player) {
        if (player instanceof CatShoulderDataHolder holder) {
            Object left = shouldercats$getShoulderValue(player, true);
            if (left instanceof CompoundTag leftTag) {
                syncSnapshot(leftTag, holder, true);
            }
            Object right = shouldercats$getShoulderValue(player, false);
            if (right instanceof CompoundTag rightTag) {
                syncSnapshot(rightTag, holder, false);
            }
        }
    }

    // Resolves the player's level across mapping sets: known accessors first, then known fields, then any Level field.
    private static Level shouldercats$getLevel(Player player) {
        // The names are tried in order and the first one that returns a Level wins. A missing
        // method throws NoSuchMethodException, which is caught so the next name is tried.
        for (String methodName : new String[]{
                "level", "method_37908", "method_5770",
                "m_9236_", "getLevel", "m_20193_", "m_183503_"
        }) {
            try {
                Object value = player.getClass().getMethod(methodName).invoke(player);
                if (value instanceof Level level) {
                    return level;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }

        // Walks from the runtime class up through its superclasses looking for the known field
        // names. The field type is checked before setAccessible so fields that are not a Level are
        // skipped.
        for (Class<?> type = player.getClass(); type != null; type = type.getSuperclass()) {
            for (String fieldName : new String[]{"level", "f_19853_"}) {
                try {
                    Field field = type.getDeclaredField(fieldName);
                    if (!Level.class.isAssignableFrom(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(player);
                    if (value instanceof Level level) {
                        return level;
                    }
                } catch (ReflectiveOperationException ignored) {
                }
            }
        }

        // As a last resort, takes the first Level-typed field found, starting with the most
        // specific class.
        for (Class<?> type = player.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Level.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(player);
                        if (value instanceof Level level) {
                            return level;
                        }
                    } catch (IllegalAccessException ignored) {
                    }
                }
            }
        }

        // Reached only when none of the three strategies found a Level.
        throw new IllegalStateException("Could not resolve the player level");
    }

    /**
     * A slot counts as open when no value can be read or the value is empty.
     */
    private static boolean shouldercats$isShoulderSlotOpen(Player player, boolean left) {
        Object currentValue = shouldercats$getShoulderValue(player, left);
        return currentValue == null || shouldercats$isEmptyValue(currentValue);
    }

    /**
     * Tries the getShoulderParrot* accessor first, then getShoulderEntity*. Returns null when
     * neither exists or both return null.
     */
    private static Object shouldercats$getShoulderValue(Player player, boolean left) {
        Object currentValue = shouldercats$invokeNoArg(player, left ? "getShoulderParrotLeft" : "getShoulderParrotRight");
        if (currentValue != null) {
            return currentValue;
        }
        return shouldercats$invokeNoArg(player, left ? "getShoulderEntityLeft" : "getShoulderEntityRight");
    }

    /**
     * Handles Optional and CompoundTag directly. Any other object must have a public isEmpty
     * returning Boolean, or the method throws.
     */
    private static boolean shouldercats$isEmptyValue(Object value) {
        if (value instanceof java.util.Optional<?> optional) {
            return optional.isEmpty();
        }
        if (value instanceof CompoundTag tag) {
            return tag.isEmpty();
        }
        Object result = shouldercats$invokeNoArg(value, "isEmpty");
        if (result instanceof Boolean bool) {
            return bool;
        }
        throw new IllegalStateException("Unsupported shoulder value type " + value.getClass().getName());
    }

    // Uses saveWithoutId(CompoundTag) when present, otherwise falls back to the TagValueOutput API.
    private static CompoundTag shouldercats$saveWithoutId(Cat cat) {
        // First path: a public saveWithoutId(CompoundTag) on the cat's class.
        try {
            Method compoundSave = cat.getClass().getMethod("saveWithoutId", CompoundTag.class);
            CompoundTag tag = new CompoundTag();
            Object result = compoundSave.invoke(cat, tag);
            // Uses the returned tag if it is one; otherwise uses the passed tag, which was filled
            // in place.
            return result instanceof CompoundTag resultTag ? resultTag : tag;
        } catch (NoSuchMethodException ignored) {
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException("Failed to save cat to CompoundTag", exception);
        }

        // Declared outside the try so the finally block can close it even when building the output
        // fails.
        Object reporter = null;
        try {
            reporter = shouldercats$createScopedCollector(cat);
            Object output = shouldercats$createTagValueOutput(reporter, cat);
            shouldercats$invokeCompatibleMethod(cat, "saveWithoutId", output);
            Object result = shouldercats$invokeNoArg(output, "buildResult");
            if (result instanceof CompoundTag tag) {
                return tag;
            }
            throw new IllegalStateException("Could not build shoulder cat tag");
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException("Failed to save cat using TagValueOutput", exception);
        } finally {
            // A failure to close replaces any exception already thrown from the try block, as
            // Java's finally rules require.
            if (reporter instanceof AutoCloseable closeable) {
                try {
                    closeable.close();
                } catch (Exception exception) {
                    throw new RuntimeException("Failed to close shoulder cat reporter", exception);
                }
            }
        }
    }

    /**
     * Looks for a two-argument constructor that accepts the cat's problemPath and the mod logger,
     * in that order. If problemPath is missing, path is null, and canAssign accepts null for any
     * parameter that is not primitive.
     */
    private static Object shouldercats$createScopedCollector(Cat cat) throws ReflectiveOperationException {
        Class<?> collectorClass = Class.forName("net.minecraft.util.ProblemReporter$ScopedCollector");
        Object path = shouldercats$invokeNoArg(cat, "problemPath");
        Object logger = ShoulderCatsMod.LOGGER;

        for (Constructor<?> constructor : collectorClass.getDeclaredConstructors()) {
            if (constructor.getParameterCount() != 2) {
                continue;
            }

            Class<?>[] params = constructor.getParameterTypes();
            if (!shouldercats$canAssign(params[0], path) || !shouldercats$canAssign(params[1], logger)) {
                continue;
            }

            constructor.setAccessible(true);
            return constructor.newInstance(path, logger);
        }

        throw new IllegalStateException("No compatible ScopedCollector constructor found");
    }

    /**
     * Calls the static createWithContext(reporter, registryAccess) overload whose parameters
     * accept both values.
     */
    private static Object shouldercats$createTagValueOutput(Object reporter, Cat cat) throws ReflectiveOperationException {
        Class<?> outputClass = Class.forName("net.minecraft.world.level.storage.TagValueOutput");
        Object lookupProvider = shouldercats$invokeNoArg(cat, "registryAccess");

        for (Method method : outputClass.getMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) || !"createWithContext".equals(method.getName())) {
                continue;
            }
            if (method.getParameterCount() != 2) {
                continue;
            }

            Class<?>[] params = method.getParameterTypes();
            if (shouldercats$canAssign(params[0], reporter) && shouldercats$canAssign(params[1], lookupProvider)) {
                return method.invoke(null, reporter, lookupProvider);
            }
        }

        throw new IllegalStateException("No compatible TagValueOutput#createWithContext found");
    }

    /**
     * Tries sources in order: a MoreMobVariants id in the tag, then the cat's variant, then
     * getResourceLocation. It throws only when all three give nothing.
     */
    private static String shouldercats$getTexturePath(Cat cat, CompoundTag snapshotTag) {
        String moreMobVariantsTexture = shouldercats$getMoreMobVariantsTexturePath(snapshotTag);
        if (!moreMobVariantsTexture.isEmpty()) {
            return moreMobVariantsTexture;
        }

        Object variantHolder = shouldercats$invokeNoArg(cat, "getVariant");
        // getVariant may return a holder that exposes value(). If value() is absent, null comes
        // back and the holder itself is used as the variant.
        Object variant = shouldercats$invokeNoArg(variantHolder, "value");

        if (variant == null) {
            variant = variantHolder;
        }

        String textureFromVariant = shouldercats$getTexturePathFromVariant(variant, cat.isBaby());
        if (!textureFromVariant.isEmpty()) {
            return textureFromVariant;
        }

        Object resourceLocation = shouldercats$invokeNoArg(cat, "getResourceLocation");
        if (resourceLocation != null) {
            return resourceLocation.toString();
        }

        throw new IllegalStateException("Unsupported cat texture API on " + cat.getClass().getName());
    }

    /**
     * Tries assetInfo(baby), then texture(), then assetInfo(), then adultAssetInfo(), and returns
     * "" if all of them fail. The boolean argument arrives boxed and still matches a primitive
     * boolean parameter through wrap.
     */
    private static String shouldercats$getTexturePathFromVariant(Object variant, boolean baby) {
        Object assetInfo = shouldercats$invokeCompatibleMethod(variant, "assetInfo", baby);
        String texturePath = shouldercats$getTexturePathFromAssetInfo(assetInfo);
        if (!texturePath.isEmpty()) {
            return texturePath;
        }

        Object texture = shouldercats$invokeNoArg(variant, "texture");
        if (texture != null) {
            return texture.toString();
        }

        assetInfo = shouldercats$invokeNoArg(variant, "assetInfo");
        texturePath = shouldercats$getTexturePathFromAssetInfo(assetInfo);
        if (!texturePath.isEmpty()) {
            return texturePath;
        }

        assetInfo = shouldercats$invokeNoArg(variant, "adultAssetInfo");
        texturePath = shouldercats$getTexturePathFromAssetInfo(assetInfo);
        if (!texturePath.isEmpty()) {
            return texturePath;
        }

        return "";
    }

    private static String shouldercats$getTexturePathFromAssetInfo(Object assetInfo) {
        Object texturePath = shouldercats$invokeNoArg(assetInfo, "texturePath");
        return texturePath == null ? "" : texturePath.toString();
    }

    /**
     * Examples: "moremobvariants:default" gives the tabby texture. "foo:ginger" gives
     * "foo:textures/entity/cat/ginger.png". "ginger" gives
     * "moremobvariants:textures/entity/cat/ginger.png". "foo:" gives "".
     */
    private static String shouldercats$getMoreMobVariantsTexturePath(CompoundTag tag) {
        String variantId = shouldercats$getTagString(tag, MORE_MOB_VARIANTS_VARIANT_KEY, "");
        if (variantId.isEmpty()) {
            return "";
        }

        if ("moremobvariants:default".equals(variantId)) {
            return "minecraft:textures/entity/cat/tabby.png";
        }

        int separator = variantId.indexOf(':');
        // Only the first colon splits the id, so any later colons stay in the path.
        String namespace = separator >= 0 ? variantId.substring(0, separator) : "moremobvariants";
        String path = separator >= 0 ? variantId.substring(separator + 1) : variantId;
        if (path.isEmpty()) {
            return "";
        }

        return namespace + ":textures/entity/cat/" + path + ".png";
    }

    /**
     * Tries getStringOr(key, fallback) first, then getString(key). getString may return a plain
     * String or an Optional. Anything else, such as a missing method or an empty Optional, yields
     * the fallback.
     */
    private static String shouldercats$getTagString(CompoundTag tag, String key, String fallback) {
        Object value = shouldercats$invokeCompatibleMethod(tag, "getStringOr", key, fallback);
        if (value instanceof String string) {
            return string;
        }
        value = shouldercats$invokeCompatibleMethod(tag, "getString", key);
        if (value instanceof String string) {
            return string;
        }
        if (value instanceof java.util.Optional<?> optional && optional.orElse(null) instanceof String string) {
            return string;
        }
        return fallback;
    }

    /**
     * Follows the same lookup order as the string reader, using getIntOr, then getInt with a plain
     * or Optional Integer.
     */
    private static int shouldercats$getTagInt(CompoundTag tag, String key, int fallback) {
        Object value = shouldercats$invokeCompatibleMethod(tag, "getIntOr", key, fallback);
        if (value instanceof Integer integer) {
            return integer;
        }
        value = shouldercats$invokeCompatibleMethod(tag, "getInt", key);
        if (value instanceof Integer integer) {
            return integer;
        }
        if (value instanceof java.util.Optional<?> optional && optional.orElse(null) instanceof Integer integer) {
            return integer;
        }
        return fallback;
    }

    /**
     * Follows the same lookup order as the string reader, using getBooleanOr, then getBoolean with
     * a plain or Optional Boolean.
     */
    private static boolean shouldercats$getTagBoolean(CompoundTag tag, String key, boolean fallback) {
        Object value = shouldercats$invokeCompatibleMethod(tag, "getBooleanOr", key, fallback);
        if (value instanceof Boolean bool) {
            return bool;
        }
        value = shouldercats$invokeCompatibleMethod(tag, "getBoolean", key);
        if (value instanceof Boolean bool) {
            return bool;
        }
        if (value instanceof java.util.Optional<?> optional && optional.orElse(null) instanceof Boolean bool) {
            return bool;
        }
        return fallback;
    }

    /**
     * A null target, a missing method or any reflective failure, including an exception thrown by
     * the method itself, yields null. That outcome cannot be told apart from a method that really
     * returned null.
     */
    private static Object shouldercats$invokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }

        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    // Invokes the first public method with the given name whose parameters accept the arguments; null if none.
    private static Object shouldercats$invokeCompatibleMethod(Object target, String methodName, Object... args) {
        if (target == null) {
            return null;
        }

        // Only public methods, inherited ones included, are considered. They must match by name
        // and argument count, and each argument must fit its parameter under canAssign.
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != args.length) {
                continue;
            }

            Class<?>[] params = method.getParameterTypes();
            boolean compatible = true;
            for (int i = 0; i < args.length; i++) {
                if (!shouldercats$canAssign(params[i], args[i])) {
                    compatible = false;
                    break;
                }
            }

            if (!compatible) {
                continue;
            }

            try {
                return method.invoke(target, args);
            } catch (ReflectiveOperationException exception) {
                throw new RuntimeException("Failed to invoke " + methodName + " on " + target.getClass().getName(), exception);
            }
        }

        return null;
    }

    /**
     * A null argument fits any reference parameter but no primitive one, since null cannot be
     * unboxed.
     */
    private static boolean shouldercats$canAssign(Class<?> parameterType, Object argument) {
        if (argument == null) {
            return !parameterType.isPrimitive();
        }
        return shouldercats$wrap(parameterType).isAssignableFrom(argument.getClass());
    }

    /**
     * Reflective arguments always arrive boxed, so primitive parameter types are mapped to their
     * wrappers before the assignability check. void falls through unchanged.
     */
    private static Class<?> shouldercats$wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
