/*
 * Drives a cat entity, reached only through reflection, into a named variant and reads back the
 * texture path it renders with. setVariantAndGetTexture first finds a static variant token by
 * name. It then gathers candidate arguments: the token, its holder's content, and whatever
 * registry lookups return for it. It calls the highest-scoring one-argument void method in the
 * cat's class chain with one of them, and checks the texture that getTexture then resolves.
 * Lookups match on member names, class-name fragments and toString text, so each helper tries
 * several spellings and mostly swallows reflective failures, reporting hard failures as
 * IllegalStateException.
 */
package com.zalrario.shouldercats.test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CatSkinVisualTest {

    /**
     * Finds a cat texture path anywhere inside a longer string, with an optional namespace prefix;
     * since the match is case-insensitive, the returned group keeps the casing of the source text.
     */
    private static final Pattern CAT_TEXTURE_PATTERN = Pattern.compile(
            "(?:[a-z0-9_.-]+:)?textures/entity/cat/[a-z0-9_./-]+\\.png",
            Pattern.CASE_INSENSITIVE);
    /**
     * Tried in order by findCatVariantRegistryKey; a name that fails to load is skipped, and the
     * search continues with the next one.
     */
    private static final String[] REGISTRIES_CLASS_NAMES = {
            "net.minecraft.core.registries.Registries",
            "net.minecraft.class_7924"
    };
    /**
     * Every public static field of whichever of these classes loads is treated as a registry by
     * collectBuiltInVariants.
     */
    private static final String[] BUILT_IN_REGISTRIES_CLASS_NAMES = {
            "net.minecraft.core.registries.BuiltInRegistries",
            "net.minecraft.class_2378"
    };

    private CatSkinVisualTest() {}

    /**
     * Throws when no token matches variantName, when no setter scores high enough, or when the
     * resulting texture does not name the variant. Candidate order only matters for ties in
     * invokeVariantSetter, where the first argument reaching a score keeps it.
     */
    static String setVariantAndGetTexture(Object cat, boolean baby, String variantName) {
        Object variant = findVariantToken(cat, variantName);
        List<Object> candidates = new ArrayList<>();
        addCandidate(candidates, variant);
        // The holder's content is added next to the token so a setter taking the plain variant
        // type can match as well as one taking the holder; for a non-holder token this re-adds the
        // same object and is deduplicated.
        addCandidate(candidates, unwrapHolder(variant));

        // Registry-access lookups are optional: without a registry key or an access getter, only
        // the token and the built-in registries supply candidates.
        Object registryKey = findCatVariantRegistryKey(cat.getClass().getClassLoader());
        Object access = findRegistryAccess(cat);
        if (access != null && registryKey != null) {
            // Every non-void one-argument method on the access object that accepts the key is
            // called, and each non-null result is tried as a registry.
            for (Object registry : invokeLookupMethods(access, registryKey)) {
                collectResolvedVariants(candidates, registry, variant);
            }
        }
        collectBuiltInVariants(candidates, cat.getClass().getClassLoader(), variant);
        invokeVariantSetter(cat, candidates);

        String texture = getTexture(cat, baby);
        // For variantName "Tabby" the texture must contain "/tabby.png" or "/cat_tabby.png"; for a
        // baby, "/tabby_baby.png" or "/cat_tabby_baby.png" is accepted in addition to the adult
        // forms.
        String expected = "/" + variantName.toLowerCase(Locale.ROOT) + ".png";
        String modernExpected = "/cat_" + variantName.toLowerCase(Locale.ROOT) + ".png";
        String expectedBaby = "/" + variantName.toLowerCase(Locale.ROOT) + "_baby.png";
        String modernExpectedBaby = "/cat_" + variantName.toLowerCase(Locale.ROOT) + "_baby.png";
        String lower = texture.toLowerCase(Locale.ROOT);
        if (!lower.contains(expected)
                && !lower.contains(modernExpected)
                && (!baby || (!lower.contains(expectedBaby) && !lower.contains(modernExpectedBaby)))) {
            throw new IllegalStateException("Expected " + variantName + " cat texture after variant setup, but found " + texture);
        }
        return texture;
    }

    /**
     * The first pass only accepts getter results that are, or hold, an object whose class name
     * marks a cat variant, and asks findTexture for its path. The broader second pass runs only
     * when that yields nothing, and the method throws if both fail.
     */
    static String getTexture(Object cat, boolean baby) {
        for (Method method : cat.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0 || method.getReturnType().isPrimitive() || method.getDeclaringClass() == Object.class) {
                continue;
            }
            try {
                Object value = method.invoke(cat);
                // unwrapHolder gives null for an empty Optional and for a holder without a cat
                // variant inside, so the raw value is class-checked instead.
                Object unwrapped = unwrapHolder(value);
                if (unwrapped == null) {
                    unwrapped = value;
                }
                if (unwrapped == null || !isCatVariantObject(unwrapped)) {
                    continue;
                }
                String direct = findTexture(unwrapped, baby);
                if (!direct.isEmpty()) {
                    return direct;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }

        // This fallback skips only void methods, which act on the cat rather than read it, so any
        // getter whose toString contains a cat texture path wins, in whatever order getMethods
        // reports them.
        for (Method method : cat.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0 || method.getReturnType() == void.class) {
                continue;
            }
            try {
                String texture = normalizeTexture(method.invoke(cat));
                if (!texture.isEmpty()) {
                    return texture;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        throw new IllegalStateException("Could not resolve the active vanilla cat texture");
    }

    /**
     * A returned value that itself contains a texture path wins at once; otherwise each
     * no-argument getter of that value is probed one level deep. The empty string means nothing
     * matched and tells getTexture to keep scanning.
     */
    private static String findTexture(Object variant, boolean baby) {
        Method[] methods = variant.getClass().getMethods();
        // Negating the score sorts highest first, and the stable sort keeps getMethods order among
        // ties. For a baby, getBabyTexture(boolean) scores 300 + 250 + 100 = 650 and is tried well
        // before a plain texture() at 100.
        Arrays.sort(methods, Comparator.comparingInt(method -> -textureMethodPriority(method, baby)));
        for (Method method : methods) {
            if (Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
                continue;
            }
            Object value;
            try {
                if (method.getParameterCount() == 0) {
                    value = method.invoke(variant);
                } else if (method.getParameterCount() == 1 && wrap(method.getParameterTypes()[0]).isAssignableFrom(Boolean.class)) {
                    value = method.invoke(variant, baby);
                } else {
                    continue;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                continue;
            }
            String direct = normalizeTexture(value);
            if (!direct.isEmpty()) {
                return direct;
            }
            // A method returning the variant itself would only repeat this scan, so its result is
            // not probed a level down.
            if (value == null || value == variant) {
                continue;
            }
            // Nested getters are tried in getMethods order, not by priority, and no deeper level
            // is searched.
            for (Method nestedMethod : value.getClass().getMethods()) {
                if (Modifier.isStatic(nestedMethod.getModifiers()) || nestedMethod.getParameterCount() != 0 || nestedMethod.getDeclaringClass() == Object.class) {
                    continue;
                }
                try {
                    String texture = normalizeTexture(nestedMethod.invoke(value));
                    if (!texture.isEmpty()) {
                        return texture;
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
        return "";
    }

    /**
     * A name holding both ages gets +250 and −250, which cancel out. For an adult, babyTexture()
     * scores 100 − 250 = −150 and sorts after methods scoring 0.
     */
    private static int textureMethodPriority(Method method, boolean baby) {
        String name = method.getName().toLowerCase(Locale.ROOT);
        int score = 0;
        if (method.getParameterCount() == 1 && wrap(method.getParameterTypes()[0]).isAssignableFrom(Boolean.class)) {
            score += 300;
        }
        if (name.contains(baby ? "baby" : "adult")) {
            score += 250;
        }
        if (name.contains(baby ? "adult" : "baby")) {
            score -= 250;
        }
        if (name.contains("asset")) {
            score += 150;
        }
        if (name.contains("texture")) {
            score += 100;
        }
        return score;
    }

    /**
     * Only the first matched path is returned, not the whole text, so a toString that merely
     * contains a path still yields just the path.
     */
    private static String normalizeTexture(Object value) {
        if (value == null) {
            return "";
        }
        String text = value.toString().trim();
        Matcher matcher = CAT_TEXTURE_PATTERN.matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * Looks in the cat's own package under two class names, loading without initialization;
     * reading a static field initializes the class. A missing class is skipped, while a failing
     * field read aborts.
     */
    private static Object findVariantToken(Object cat, String variantName) {
        String basePackage = cat.getClass().getPackageName();
        for (String className : new String[] {basePackage + ".CatVariants", basePackage + ".CatVariant"}) {
            try {
                Class<?> type = Class.forName(className, false, cat.getClass().getClassLoader());
                for (Field field : type.getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    Object value = field.get(null);
                    if (matchesVariant(value, variantName)) {
                        return value;
                    }
                }
            } catch (ClassNotFoundException ignored) {
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Could not inspect vanilla cat variants", exception);
            }
        }
        throw new IllegalStateException("Could not resolve vanilla cat variant " + variantName);
    }

    /**
     * For "black" a description matches if it ends with ":black" or "/black]", or contains
     * "/black.png". The leading separators keep "black" from matching ":all_black" or
     * "/all_black.png".
     */
    private static boolean matchesVariant(Object value, String variantName) {
        if (value == null) {
            return false;
        }
        String expected = variantName.toLowerCase(Locale.ROOT);
        for (String description : describe(value)) {
            String lower = description.toLowerCase(Locale.ROOT);
            if (lower.endsWith(":" + expected)
                    || lower.endsWith("/" + expected + "]")
                    || lower.contains("/" + expected + ".png")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value's own toString comes first, followed by results of getters whose return type names
     * look like identifier types. This gives matchesVariant several spellings of one name, and
     * throwing or null getters add nothing.
     */
    private static List<String> describe(Object value) {
        List<String> descriptions = new ArrayList<>();
        descriptions.add(value.toString());
        for (Method method : value.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0 || method.getReturnType().isPrimitive() || method.getDeclaringClass() == Object.class) {
                continue;
            }
            String returnName = method.getReturnType().getName();
            if (!returnName.contains("ResourceLocation") && !returnName.contains("Identifier") && !returnName.contains("class_2960")) {
                continue;
            }
            try {
                Object result = method.invoke(value);
                if (result != null) {
                    descriptions.add(result.toString());
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return descriptions;
    }

    /**
     * Returns the first public static field whose toString mentions "cat_variant", or null when no
     * listed class loads or none matches; a null result makes the caller skip registry-access
     * lookups.
     */
    private static Object findCatVariantRegistryKey(ClassLoader classLoader) {
        for (String className : REGISTRIES_CLASS_NAMES) {
            try {
                Class<?> type = Class.forName(className, false, classLoader);
                for (Field field : type.getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    Object value = field.get(null);
                    if (value != null && value.toString().toLowerCase(Locale.ROOT).contains("cat_variant")) {
                        return value;
                    }
                }
            } catch (ClassNotFoundException ignored) {
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Could not inspect Minecraft registry keys", exception);
            }
        }
        return null;
    }

    /**
     * Returns the first non-null result of a no-argument method whose return type name looks like
     * a registry access; it returns null when none exists or all of them throw or return null.
     */
    private static Object findRegistryAccess(Object cat) {
        for (Method method : cat.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0) {
                continue;
            }
            String returnName = method.getReturnType().getName();
            if (!returnName.contains("RegistryAccess") && !returnName.contains("class_5455")) {
                continue;
            }
            try {
                Object access = method.invoke(cat);
                if (access != null) {
                    return access;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return null;
    }

    /**
     * Results are added through addCandidate, so Optionals are unwrapped, nulls dropped and
     * duplicates kept once. Any method that merely accepts the argument's type is called too, so
     * callers filter what comes back.
     */
    private static List<Object> invokeLookupMethods(Object target, Object argument) {
        List<Object> results = new ArrayList<>();
        for (Method method : target.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1 || method.getReturnType() == void.class) {
                continue;
            }
            if (!canAssign(method.getParameterTypes()[0], argument)) {
                continue;
            }
            try {
                addCandidate(results, method.invoke(target, argument));
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return results;
    }

    /**
     * The token is looked up once by itself and once by the identifier from findLocation. Only
     * results that are, or hold, a cat variant are kept, each added both as found and unwrapped,
     * so holder-taking and plain setters both get an argument.
     */
    private static void collectResolvedVariants(List<Object> candidates, Object registry, Object variantToken) {
        if (registry == null) {
            return;
        }
        for (Object resolved : invokeLookupMethods(registry, variantToken)) {
            if (isCatVariantCandidate(resolved)) {
                addCandidate(candidates, resolved);
                addCandidate(candidates, unwrapHolder(resolved));
            }
        }
        Object location = findLocation(variantToken);
        if (location != null) {
            for (Object resolved : invokeLookupMethods(registry, location)) {
                if (isCatVariantCandidate(resolved)) {
                    addCandidate(candidates, resolved);
                    addCandidate(candidates, unwrapHolder(resolved));
                }
            }
        }
    }

    /**
     * Fields holding registries of other kinds are passed through as well; isCatVariantCandidate
     * inside collectResolvedVariants discards what they return.
     */
    private static void collectBuiltInVariants(List<Object> candidates, ClassLoader classLoader, Object variantToken) {
        for (String className : BUILT_IN_REGISTRIES_CLASS_NAMES) {
            try {
                Class<?> type = Class.forName(className, false, classLoader);
                for (Field field : type.getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    Object registry = field.get(null);
                    collectResolvedVariants(candidates, registry, variantToken);
                }
            } catch (ClassNotFoundException ignored) {
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Could not inspect built-in registries", exception);
            }
        }
    }

    /**
     * Returns the first identifier-typed getter's result as it is, even when that is null, without
     * trying later getters; only a throwing getter moves on to the next.
     */
    private static Object findLocation(Object token) {
        if (token == null) {
            return null;
        }
        for (Method method : token.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0) {
                continue;
            }
            String returnName = method.getReturnType().getName();
            if (!returnName.contains("ResourceLocation") && !returnName.contains("Identifier") && !returnName.contains("class_2960")) {
                continue;
            }
            try {
                return method.invoke(token);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return null;
    }

    /**
     * Declared methods are walked up the whole class chain, so non-public setters count, which is
     * why setAccessible precedes the call. Each one-argument void method is scored against every
     * assignable candidate, and a later pair must score strictly higher to replace the current
     * best.
     */
    private static void invokeVariantSetter(Object cat, List<Object> candidates) {
        Method bestMethod = null;
        Object bestArgument = null;
        int bestScore = Integer.MIN_VALUE;
        for (Class<?> type = cat.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1 || method.getReturnType() != void.class) {
                    continue;
                }
                for (Object argument : candidates) {
                    if (!canAssign(method.getParameterTypes()[0], argument)) {
                        continue;
                    }
                    int score = scoreSetter(method, argument);
                    if (score > bestScore) {
                        bestScore = score;
                        bestMethod = method;
                        bestArgument = argument;
                    }
                }
            }
        }
        // A pair needs name or parameter-type evidence to pass: a holder-typed parameter alone
        // scores 70 and is accepted, while an exact argument class alone scores 20 and is not.
        if (bestMethod == null || bestScore < 50) {
            throw new IllegalStateException("Could not resolve the vanilla cat variant setter");
        }
        try {
            bestMethod.setAccessible(true);
            bestMethod.invoke(cat, bestArgument);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not set the vanilla cat test variant", exception);
        }
    }

    /**
     * setVariant taking a holder, given a holder of another concrete class, scores 200 + 70 = 270.
     * setSoundVariant taking a CatVariant with an exact-class argument scores −200 + 120 + 20 =
     * −60 and loses.
     */
    private static int scoreSetter(Method method, Object argument) {
        String name = method.getName().toLowerCase(Locale.ROOT);
        String parameterName = method.getParameterTypes()[0].getName();
        int score = 0;
        if (name.equals("setvariant") || name.equals("setcatvariant")) {
            score += 200;
        }
        if (name.contains("sound")) {
            score -= 200;
        }
        if (parameterName.contains("CatVariant") || parameterName.contains("class_7375")) {
            score += 120;
        }
        if (parameterName.contains("Holder") || parameterName.contains("class_6880")) {
            score += 70;
        }
        if (argument.getClass() == method.getParameterTypes()[0]) {
            score += 20;
        }
        // Lowers a bridge method below an otherwise equally scored non-bridge method.
        if (method.isBridge()) {
            score -= 10;
        }
        return score;
    }

    /**
     * Null and empty Optionals are rejected. A holder is judged by its cat-variant content when it
     * has some; otherwise the unwrapped object's own class name decides.
     */
    private static boolean isCatVariantCandidate(Object value) {
        Object unwrapped = unwrapOptional(value);
        if (unwrapped == null) {
            return false;
        }
        Object holderValue = unwrapHolder(unwrapped);
        Object candidate = holderValue == null ? unwrapped : holderValue;
        return isCatVariantObject(candidate);
    }

    private static boolean isCatVariantObject(Object candidate) {
        String name = candidate.getClass().getName();
        return name.contains("CatVariant") || name.contains("class_7375");
    }

    /**
     * Non-holder values come back as they are after Optional unwrapping. For a holder, the result
     * is the first no-argument getter's non-null, different result whose class name marks a cat
     * variant, else null.
     */
    private static Object unwrapHolder(Object value) {
        Object unwrapped = unwrapOptional(value);
        if (unwrapped == null) {
            return null;
        }
        String typeName = unwrapped.getClass().getName();
        if (!typeName.contains("Holder") && !typeName.contains("class_6880")) {
            return unwrapped;
        }
        for (Method method : unwrapped.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0 || method.getReturnType().isPrimitive()) {
                continue;
            }
            try {
                Object held = method.invoke(unwrapped);
                if (held != null && held != unwrapped) {
                    String valueType = held.getClass().getName();
                    if (valueType.contains("CatVariant") || valueType.contains("class_7375")) {
                        return held;
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return null;
    }

    private static Object unwrapOptional(Object value) {
        if (value instanceof Optional<?> optional) {
            return optional.orElse(null);
        }
        return value;
    }

    /**
     * Deduplicates by equals, so a variant reached through several lookups appears once; null and
     * empty Optionals are ignored.
     */
    private static void addCandidate(List<Object> candidates, Object value) {
        Object unwrapped = unwrapOptional(value);
        if (unwrapped != null && !candidates.contains(unwrapped)) {
            candidates.add(unwrapped);
        }
    }

    /**
     * Null never fits, and primitive parameters are compared through their wrapper, so an Integer
     * argument fits an int parameter.
     */
    private static boolean canAssign(Class<?> parameterType, Object argument) {
        return argument != null && wrap(parameterType).isAssignableFrom(argument.getClass());
    }

    /**
     * void.class is the only primitive left unlisted, and it comes back unchanged.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == double.class) {
            return Double.class;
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
