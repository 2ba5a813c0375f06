/*
 * Reads string, int and boolean values from a CompoundTag by finding its getters through
 * reflection at run time, so no single getter signature is assumed. Each read first tries instance
 * getters that take the key plus a default value. If none gives a value of the wanted type,
 * single-argument getters are tried, but only when the tag contains the key. Boolean reads first
 * try a getter that has proven itself on a probe tag. Any reflective failure becomes null, and the
 * caller's fallback is returned.
 */
package com.zalrario.shouldercats.shoulder;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

final class ShoulderTagValues {
    /**
     * Both probe keys are written only into a freshly built probe tag, never into the caller's
     * tag.
     */
    private static final String FALSE_BOOLEAN_PROBE_KEY = "shouldercats_false_boolean_probe";
    private static final String TRUE_BOOLEAN_PROBE_KEY = "shouldercats_true_boolean_probe";

    private ShoulderTagValues() {
    }

    /**
     * A null fallback matches no two-argument getter, since isInstance(null) is false, so only the
     * single-argument path can supply a value.
     */
    static String getString(CompoundTag tag, String key, String fallback) {
        Object value = getValue(tag, key, fallback, String.class);
        return value instanceof String stringValue ? stringValue : fallback;
    }

    static int getInt(CompoundTag tag, String key, int fallback) {
        Object value = getValue(tag, key, fallback, Integer.class);
        return value instanceof Integer intValue ? intValue : fallback;
    }

    static boolean getBoolean(CompoundTag tag, String key, boolean fallback) {
        Object value = getValue(tag, key, fallback, Boolean.class);
        return value instanceof Boolean boolValue ? boolValue : fallback;
    }

    private static Object getValue(CompoundTag tag, String key, Object fallback, Class<?> expectedType) {
        Object value = invokeDefaultGetter(tag, key, fallback, expectedType);
        if (value != null) {
            return value;
        }

        // Single-argument getters of older tags read a missing key as 0, false or "", so they are
        // only asked for a key the tag holds.
        value = tag.contains(key) ? invokeTypedGetter(tag, key, expectedType) : null;
        return value == null ? fallback : value;
    }

    private static Object invokeDefaultGetter(CompoundTag tag, String key, Object fallback, Class<?> expectedType) {
        // getMethods includes inherited public methods in no specified order, so the first getter
        // that fits and returns a value of the right type wins.
        for (Method method : tag.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 2) {
                continue;
            }

            Class<?>[] parameterTypes = method.getParameterTypes();
            // For example, getInt(tag, "age", 3) accepts a method (String, int) returning int,
            // because wrap(int) is Integer and Integer.isInstance(3) holds.
            if (parameterTypes[0] != String.class
                    || !wrap(parameterTypes[1]).isInstance(fallback)
                    || !expectedType.isAssignableFrom(wrap(method.getReturnType()))) {
                continue;
            }

            Object result = invoke(method, tag, key, fallback);
            // A null or wrongly typed result does not stop the scan; later candidates are still
            // tried.
            if (expectedType.isInstance(result)) {
                return result;
            }
        }

        return null;
    }

    private static Object invokeTypedGetter(CompoundTag tag, String key, Class<?> expectedType) {
        // Many single-argument methods take a String and return boolean, such as contains, so a
        // plain return-type match could pick one that does not read the stored value.
        if (expectedType == Boolean.class) {
            Object boolValue = invokeLegacyBooleanGetter(tag, key);
            if (boolValue != null) {
                return boolValue;
            }
        }

        for (Method method : tag.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != 1
                    || method.getParameterTypes()[0] != String.class) {
                continue;
            }

            Class<?> returnType = wrap(method.getReturnType());
            if (expectedType.isAssignableFrom(returnType)) {
                Object result = invoke(method, tag, key);
                if (expectedType.isInstance(result)) {
                    return result;
                }
                continue;
            }

            // Optional-returning getters are unwrapped; an empty Optional gives null, which fails
            // the type check, so scanning continues.
            if (Optional.class.isAssignableFrom(returnType)) {
                Object result = invoke(method, tag, key);
                if (result instanceof Optional<?> optional) {
                    Object optionalValue = optional.orElse(null);
                    if (expectedType.isInstance(optionalValue)) {
                        return optionalValue;
                    }
                }
            }
        }

        return null;
    }

    private static Object invokeLegacyBooleanGetter(CompoundTag tag, String key) {
        // A probe tag with known values identifies which getter actually reads booleans.
        CompoundTag probe = new CompoundTag();
        probe.putBoolean(FALSE_BOOLEAN_PROBE_KEY, false);
        probe.putBoolean(TRUE_BOOLEAN_PROBE_KEY, true);

        for (Method method : tag.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != 1
                    || method.getParameterTypes()[0] != String.class
                    || wrap(method.getReturnType()) != Boolean.class) {
                continue;
            }

            Object falseProbeResult = invoke(method, probe, FALSE_BOOLEAN_PROBE_KEY);
            Object trueProbeResult = invoke(method, probe, TRUE_BOOLEAN_PROBE_KEY);
            // A method like contains returns true for the false-probe key and is rejected here;
            // only a getter that reads false and true back correctly is used on the real tag.
            if (Boolean.FALSE.equals(falseProbeResult) && Boolean.TRUE.equals(trueProbeResult)) {
                return invoke(method, tag, key);
            }
        }

        return null;
    }

    /**
     * Both reflection errors and exceptions thrown by the getter itself become null, which every
     * caller treats as no value.
     */
    private static Object invoke(Method method, Object target, Object... arguments) {
        try {
            return method.invoke(target, arguments);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Only boolean and int are boxed, the primitives these getters ask for; other primitives such
     * as long stay unboxed and so never match a wrapper type.
     */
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

        return type;
    }
}
