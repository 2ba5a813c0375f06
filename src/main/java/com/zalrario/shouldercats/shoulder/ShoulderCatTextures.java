/*
 * Works out a texture resource path for a stored or live cat by trying sources in a fixed order
 * and returning the first non-empty result. The order is a VariantID string in the tag, the live
 * cat's variant found by getter name, any variant-like getter found by return type, the saved
 * variant string, the saved numeric CatType, a path getter on the cat itself, and finally the
 * tabby texture. Every reflective failure becomes null or an empty string, which passes the search
 * on to the next source. normalizeTexturePath turns the many text forms a candidate may take into
 * namespace:textures/... .png form, or an empty string.
 */
package com.zalrario.shouldercats.shoulder;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;

public final class ShoulderCatTextures {
    private static final String MORE_MOB_VARIANTS_VARIANT_KEY = "VariantID";
    private static final String DEFAULT_CAT_TEXTURE = "minecraft:textures/entity/cat/tabby.png";
    /**
     * Indexed by the saved CatType number, so 0 is tabby and 2 is red; values outside 0..10 are
     * rejected.
     */
    private static final String[] LEGACY_CAT_TEXTURES = new String[]{
        "tabby",
        "black",
        "red",
        "siamese",
        "british_shorthair",
        "calico",
        "persian",
        "ragdoll",
        "white",
        "jellie",
        "all_black"
    };
    /**
     * Picks a cat texture path out of longer text such as a record's toString, allowing an
     * optional namespace and textures/ prefix; matching ignores case.
     */
    private static final Pattern CAT_TEXTURE_PATH_PATTERN = Pattern.compile("(?:[a-z0-9_.-]+:)?(?:textures/)?entity/cat/[a-z0-9_./-]+", Pattern.CASE_INSENSITIVE);

    private ShoulderCatTextures() {
    }

    /**
     * Keeps the input as it is when it cannot be normalized, so a stored value is never replaced
     * by an empty string; for example "entity/cat/black" becomes
     * "minecraft:textures/entity/cat/black.png".
     */
    public static String normalizeStoredTexturePath(String texturePath) {
        String normalized = normalizeTexturePath(texturePath);
        return normalized.isEmpty() ? texturePath : normalized;
    }

    /**
     * The tag's VariantID is checked before anything on the live cat, so it overrides what the cat
     * reports. The cat may be null, in which case each reflective step returns empty and only the
     * tag sources and the default remain.
     */
    public static String getTexturePath(Object cat, CompoundTag tag, boolean baby) {
        String moreMobVariantsTexture = getMoreMobVariantsTexturePath(tag);
        if (!moreMobVariantsTexture.isEmpty()) {
            return moreMobVariantsTexture;
        }

        String variantTexture = getTexturePathFromVariant(getCatVariant(cat), baby);
        if (!variantTexture.isEmpty()) {
            return variantTexture;
        }

        variantTexture = getTexturePathFromVariantBySignature(cat, baby);
        if (!variantTexture.isEmpty()) {
            return variantTexture;
        }

        String savedVariantTexture = getSavedVanillaVariantTexturePath(tag);
        if (!savedVariantTexture.isEmpty()) {
            return savedVariantTexture;
        }

        String legacyVariantTexture = getSavedLegacyVariantTexturePath(tag);
        if (!legacyVariantTexture.isEmpty()) {
            return legacyVariantTexture;
        }

        String entityTexture = normalizeTexturePath(invokeFirstNoArg(cat, "getResourceLocation", "method_66388"));
        if (!entityTexture.isEmpty()) {
            return entityTexture;
        }

        return DEFAULT_CAT_TEXTURE;
    }

    private static String getSavedVanillaVariantTexturePath(CompoundTag tag) {
        String variant = ShoulderTagValues.getString(tag, "variant", "");
        int colonIndex = variant.indexOf(':');
        String namespace = colonIndex >= 0 ? variant.substring(0, colonIndex) : "minecraft";
        String path = colonIndex >= 0 ? variant.substring(colonIndex + 1) : variant;
        // A bare value such as "black" is taken as minecraft and gives
        // minecraft:textures/entity/cat/black.png, while any other namespace returns empty so that
        // a later source is tried.
        if (!"minecraft".equals(namespace) || path.isEmpty()) {
            return "";
        }

        return "minecraft:textures/entity/cat/" + ensurePng(path);
    }

    private static String getSavedLegacyVariantTexturePath(CompoundTag tag) {
        // Without the key no lookup is done; for example CatType 2 gives
        // minecraft:textures/entity/cat/red.png.
        if (!tag.contains("CatType")) {
            return "";
        }

        int catType = ShoulderTagValues.getInt(tag, "CatType", -1);
        if (catType < 0 || catType >= LEGACY_CAT_TEXTURES.length) {
            return "";
        }

        return "minecraft:textures/entity/cat/" + LEGACY_CAT_TEXTURES[catType] + ".png";
    }

    private static Object getCatVariant(Object cat) {
        // The first of these names that exists and returns non-null is used.
        Object variantHolder = invokeFirstNoArg(cat, "getVariant", "method_47843", "hd");
        Object variant = unwrapHolderValue(variantHolder);
        // When the result has no unwrappable value, it is used as the variant itself.
        return variant == null ? variantHolder : variant;
    }

    private static String getTexturePathFromVariantBySignature(Object cat, boolean baby) {
        if (cat == null) {
            return "";
        }

        for (Method method : cat.getClass().getMethods()) {
            // Only public no-arg methods whose return type name suggests a holder or a variant are
            // called. The first one that yields a texture wins, in the order getMethods lists
            // them, which Java does not define.
            if (method.getParameterCount() != 0 || method.getDeclaringClass() == Object.class || !looksLikeVariantReturn(method.getReturnType())) {
                continue;
            }

            try {
                Object result = method.invoke(cat);
                Object variant = unwrapHolderValue(result);
                String texturePath = getTexturePathFromVariant(variant == null ? result : variant, baby);
                if (!texturePath.isEmpty()) {
                    return texturePath;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }

        return "";
    }

    private static boolean looksLikeVariantReturn(Class<?> returnType) {
        String name = returnType.getName();
        return name.contains("Holder")
            || name.contains("class_6880")
            || name.contains("CatVariant")
            || name.contains("class_7375");
    }

    private static Object unwrapHolderValue(Object holder) {
        if (holder == null) {
            return null;
        }

        Object value = invokeFirstNoArg(holder, "value", "comp_349", "method_40223", "a");
        // A value() call that returns the holder itself counts as no wrapped value, so the caller
        // falls back to the holder.
        return value == holder ? null : value;
    }

    private static String getTexturePathFromVariant(Object variant, boolean baby) {
        if (variant == null) {
            return "";
        }

        String directTexture = normalizeTexturePath(invokeFirstNoArg(variant, "texture", "comp_1077"));
        if (!directTexture.isEmpty()) {
            return directTexture;
        }

        // All three lookups run before any result is checked. The first two pass baby as a single
        // boolean argument, and the third tries no-arg getter names in order.
        Object[] assetInfos = new Object[]{
            invokeCompatibleMethod(variant, "assetInfo", baby),
            invokeCompatibleMethod(variant, "method_61448", baby),
            invokeFirstNoArg(variant, "assetInfo", "comp_3560", "comp_3569", "adultAssetInfo", "method_67125", "b")
        };

        for (Object assetInfo : assetInfos) {
            String assetTexture = getTexturePathFromAssetInfo(assetInfo);
            if (!assetTexture.isEmpty()) {
                return assetTexture;
            }
        }

        // As a last resort, every public no-arg getter on the variant that returns an object is
        // called, and its result is read as asset info; the first one that yields a path wins.
        for (Method method : variant.getClass().getMethods()) {
            if (method.getParameterCount() != 0 || method.getDeclaringClass() == Object.class || method.getReturnType().isPrimitive()) {
                continue;
            }

            try {
                String assetTexture = getTexturePathFromAssetInfo(method.invoke(variant));
                if (!assetTexture.isEmpty()) {
                    return assetTexture;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }

        return "";
    }

    private static String getTexturePathFromAssetInfo(Object assetInfo) {
        if (assetInfo == null) {
            return "";
        }

        String namedTexture = normalizeTexturePath(invokeFirstNoArg(assetInfo, "texturePath", "comp_3627", "method_67138", "b"));
        if (!namedTexture.isEmpty() && namedTexture.contains(":textures/")) {
            return namedTexture;
        }

        String candidateFromId = "";
        for (Method method : assetInfo.getClass().getMethods()) {
            if (method.getParameterCount() != 0 || method.getDeclaringClass() == Object.class || method.getReturnType().isPrimitive()) {
                continue;
            }

            try {
                String texturePath = normalizeTexturePath(method.invoke(assetInfo));
                if (texturePath.contains(":textures/")) {
                    return texturePath;
                }

                if (candidateFromId.isEmpty()) {
                    candidateFromId = texturePath;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }

        // Falls back to the object's toString, from which the pattern or a texturePath= field can
        // extract a path out of record-style text.
        String textTexture = normalizeTexturePath(assetInfo.toString());
        if (!textTexture.isEmpty()) {
            return textTexture;
        }

        return candidateFromId;
    }

    private static String getMoreMobVariantsTexturePath(CompoundTag tag) {
        String variant = getTagString(tag, MORE_MOB_VARIANTS_VARIANT_KEY, "");
        if (variant.isEmpty()) {
            return "";
        }

        // This one value maps to the tabby texture. Otherwise "abc:ginger" gives
        // abc:textures/entity/cat/ginger.png, and a value without a colon takes the namespace of
        // that default value.
        if ("moremobvariants:default".equals(variant)) {
            return DEFAULT_CAT_TEXTURE;
        }

        int colonIndex = variant.indexOf(':');
        String namespace = colonIndex >= 0 ? variant.substring(0, colonIndex) : "moremobvariants";
        String path = colonIndex >= 0 ? variant.substring(colonIndex + 1) : variant;
        if (path.isEmpty()) {
            return "";
        }

        return namespace + ":textures/entity/cat/" + path + ".png";
    }

    private static String normalizeTexturePath(Object value) {
        if (value == null) {
            return "";
        }

        String text = value.toString().trim();
        if (text.isEmpty()) {
            return "";
        }

        // For example, in "Asset[texturePath=minecraft:textures/entity/cat/red.png]" the match
        // starts after '=' and stops before ']', leaving "minecraft:textures/entity/cat/red.png".
        Matcher embeddedTexture = CAT_TEXTURE_PATH_PATTERN.matcher(text);
        if (embeddedTexture.find()) {
            text = embeddedTexture.group();
        }

        // This is reached only when the pattern found no cat path, because a match cannot contain
        // '='. It keeps the text after texturePath= up to the first comma or closing bracket,
        // whichever comes first, so "texturePath=mymod:textures/x/y.png, id" gives
        // "mymod:textures/x/y.png".
        int texturePathIndex = text.indexOf("texturePath=");
        if (texturePathIndex >= 0) {
            text = text.substring(texturePathIndex + "texturePath=".length());
            int endIndex = text.indexOf(']');
            int commaIndex = text.indexOf(',');
            if (commaIndex >= 0 && (endIndex < 0 || commaIndex < endIndex)) {
                endIndex = commaIndex;
            }

            if (endIndex >= 0) {
                text = text.substring(0, endIndex);
            }

            text = text.trim();
        }

        if (text.endsWith(",")) {
            text = text.substring(0, text.length() - 1).trim();
        }

        // Text without a colon gets the minecraft namespace, and any path that does not start with
        // textures/ or entity/cat/ yields empty, so a plain id is rejected.
        int colonIndex = text.indexOf(':');
        String namespace = colonIndex >= 0 ? text.substring(0, colonIndex) : "minecraft";
        String path = colonIndex >= 0 ? text.substring(colonIndex + 1) : text;
        if (namespace.isEmpty() || path.isEmpty()) {
            return "";
        }

        if (path.startsWith("textures/")) {
            return namespace + ":" + ensurePng(path);
        }

        if (path.startsWith("entity/cat/")) {
            return namespace + ":textures/" + ensurePng(path);
        }

        return "";
    }

    private static String ensurePng(String path) {
        return path.endsWith(".png") ? path : path + ".png";
    }

    private static String getTagString(CompoundTag tag, String key, String fallback) {
        return ShoulderTagValues.getString(tag, key, fallback);
    }

    /**
     * A missing method, or one that returns null, moves the search on to the next name.
     */
    private static Object invokeFirstNoArg(Object target, String... names) {
        if (target == null) {
            return null;
        }

        for (String name : names) {
            Object result = invokeNoArg(target, name);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    private static Object invokeNoArg(Object target, String name) {
        try {
            Method method = target.getClass().getMethod(name);
            return method.invoke(target);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Calls the first public method with this name whose parameters accept the given arguments,
     * matching primitive parameters through their wrapper types; a boxed baby Boolean therefore
     * fits a boolean parameter. A failed invocation returns null without trying further overloads.
     */
    private static Object invokeCompatibleMethod(Object target, String name, Object... args) {
        if (target == null) {
            return null;
        }

        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }

            Class<?>[] parameterTypes = method.getParameterTypes();
            boolean compatible = true;
            for (int i = 0; i < args.length; i++) {
                if (!canAssign(parameterTypes[i], args[i])) {
                    compatible = false;
                    break;
                }
            }

            if (!compatible) {
                continue;
            }

            try {
                return method.invoke(target, args);
            } catch (ReflectiveOperationException ignored) {
                return null;
            }
        }

        return null;
    }

    private static boolean canAssign(Class<?> parameterType, Object argument) {
        if (argument == null) {
            // A null argument fits only reference parameters.
            return !parameterType.isPrimitive();
        }

        return wrap(parameterType).isAssignableFrom(argument.getClass());
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }

        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == char.class) {
            return Character.class;
        }

        return type;
    }
}
