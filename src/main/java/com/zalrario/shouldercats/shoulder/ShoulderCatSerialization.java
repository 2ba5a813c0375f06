/*
 * Converts a game entity, passed as a plain Object, into a CompoundTag by reflection. It first
 * tries a legacy style: any public instance method that takes one argument accepting a fresh
 * CompoundTag and returns a CompoundTag. If none exists, it loads an output class under one of two
 * names and builds an instance through a static factory, filling the factory's arguments from a
 * static field singleton and a no-arg accessor on the entity. The entity then writes into that
 * output through a void one-argument method, and the tag is read back through a no-arg method on
 * the output. Reflective failures on either path surface as RuntimeException carrying the
 * underlying cause.
 */
package com.zalrario.shouldercats.shoulder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.nbt.CompoundTag;

public final class ShoulderCatSerialization {
    /**
     * Candidate names are tried in order with the entity's class loader, and the first one that
     * loads is used.
     */
    private static final String[] TAG_VALUE_OUTPUT_CLASS_NAMES = {
        "net.minecraft.world.level.storage.TagValueOutput",
        "net.minecraft.class_11362"
    };
    /**
     * Names checked first when looking for the entity's save method, before falling back to any
     * method with a compatible signature.
     */
    private static final String[] VALUE_OUTPUT_SAVE_METHOD_NAMES = {
        "saveWithoutId",
        "method_60891"
    };

    private ShoulderCatSerialization() {
    }

    /**
     * A non-null legacy result ends the call, so the second path runs only when no legacy-style
     * method matched.
     */
    public static CompoundTag saveWithoutId(Object entity) {
        CompoundTag legacyResult = tryLegacySave(entity);
        if (legacyResult != null) {
            return legacyResult;
        }

        try {
            Class<?> outputClass = loadTagValueOutput(entity.getClass().getClassLoader());
            Object output = createOutput(outputClass, entity);
            invokeValueOutputSave(entity, output);
            return buildResult(output);
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException("Failed to serialize shoulder cat data", unwrap(exception));
        }
    }

    /**
     * Invokes the first matching method in getMethods order; the JDK specifies no order for that
     * array, so if several methods fit, which one runs is not fixed.
     */
    private static CompoundTag tryLegacySave(Object entity) {
        CompoundTag tag = new CompoundTag();
        for (Method method : entity.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers())
                || method.getParameterCount() != 1
                || !CompoundTag.class.isAssignableFrom(method.getReturnType())
                || !method.getParameterTypes()[0].isInstance(tag)) {
                continue;
            }

            try {
                Object result = method.invoke(entity, tag);
                // A null return is not a CompoundTag instance, so the tag that was passed in is
                // returned instead; the caller still gets a non-null tag and skips the second
                // path.
                return result instanceof CompoundTag savedTag ? savedTag : tag;
            } catch (ReflectiveOperationException exception) {
                throw new RuntimeException("Failed to serialize legacy shoulder cat data", unwrap(exception));
            }
        }
        // Null tells saveWithoutId that no legacy method exists.
        return null;
    }

    /**
     * Passing false to Class.forName loads the class without running its static initializers.
     */
    private static Class<?> loadTagValueOutput(ClassLoader classLoader) throws ClassNotFoundException {
        ClassNotFoundException lastFailure = null;
        for (String className : TAG_VALUE_OUTPUT_CLASS_NAMES) {
            try {
                return Class.forName(className, false, classLoader);
            } catch (ClassNotFoundException exception) {
                lastFailure = exception;
            }
        }

        // lastFailure stays null only if the name array is empty, in which case a generic
        // ClassNotFoundException is thrown.
        throw lastFailure == null
            ? new ClassNotFoundException("TagValueOutput")
            : lastFailure;
    }

    /**
     * A factory qualifies if it is static, takes two parameters and returns something assignable
     * to the output class. Its first argument comes from a static field of the first parameter's
     * type, and its second from a no-arg entity method returning the second parameter's type.
     * Candidates where either value is null are skipped rather than invoked.
     */
    private static Object createOutput(Class<?> outputClass, Object entity) throws ReflectiveOperationException {
        for (Method factory : outputClass.getMethods()) {
            if (!Modifier.isStatic(factory.getModifiers())
                || factory.getParameterCount() != 2
                || !outputClass.isAssignableFrom(factory.getReturnType())) {
                continue;
            }

            Class<?>[] parameterTypes = factory.getParameterTypes();
            Object reporter = findStaticSingleton(parameterTypes[0]);
            Object registryAccess = invokeNoArgReturning(entity, parameterTypes[1]);
            if (reporter != null && registryAccess != null) {
                return factory.invoke(null, reporter, registryAccess);
            }
        }

        throw new NoSuchMethodException("No compatible TagValueOutput factory found");
    }

    /**
     * Scans public fields for static ones whose declared type is the requested type or a subtype,
     * and returns the first non-null value; null means no usable instance.
     */
    private static Object findStaticSingleton(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || !type.isAssignableFrom(field.getType())) {
                continue;
            }
            Object value = field.get(null);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Invocation failures and null results are both skipped, so a throwing accessor does not stop
     * the search; null is returned when nothing yields a value.
     */
    private static Object invokeNoArgReturning(Object target, Class<?> returnType) {
        for (Method method : target.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers())
                || method.getParameterCount() != 0
                || !returnType.isAssignableFrom(method.getReturnType())) {
                continue;
            }
            try {
                Object value = method.invoke(target);
                if (value != null) {
                    return value;
                }
            } catch (ReflectiveOperationException ignored) {
                // Try the next accessor.
            }
        }
        return null;
    }

    /**
     * The first pass prefers methods with the listed names, in array order; any compatible method
     * found there is invoked and ends the call.
     */
    private static void invokeValueOutputSave(Object entity, Object output) throws ReflectiveOperationException {
        for (String methodName : VALUE_OUTPUT_SAVE_METHOD_NAMES) {
            for (Method method : entity.getClass().getMethods()) {
                if (!methodName.equals(method.getName()) || !isCompatibleValueOutputSave(method, output)) {
                    continue;
                }
                method.invoke(entity, output);
                return;
            }
        }

        // The fallback accepts any void, one-argument instance method whose parameter takes the
        // output, in getMethods order.
        for (Method method : entity.getClass().getMethods()) {
            if (isCompatibleValueOutputSave(method, output)) {
                method.invoke(entity, output);
                return;
            }
        }

        throw new NoSuchMethodException("No compatible entity ValueOutput save method found");
    }

    /**
     * The void return type keeps this from matching the CompoundTag-returning legacy save, and the
     * parameter is checked against the actual output object rather than a fixed class.
     */
    private static boolean isCompatibleValueOutputSave(Method method, Object output) {
        return !Modifier.isStatic(method.getModifiers())
            && method.getParameterCount() == 1
            && method.getReturnType() == Void.TYPE
            && method.getParameterTypes()[0].isInstance(output);
    }

    /**
     * Returns the first non-null CompoundTag from a public no-arg instance method on the output;
     * methods returning null are passed over.
     */
    private static CompoundTag buildResult(Object output) throws ReflectiveOperationException {
        for (Method method : output.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers())
                || method.getParameterCount() != 0
                || !CompoundTag.class.isAssignableFrom(method.getReturnType())) {
                continue;
            }
            Object result = method.invoke(output);
            if (result instanceof CompoundTag tag) {
                return tag;
            }
        }

        throw new NoSuchMethodException("No compatible TagValueOutput result method found");
    }

    /**
     * Unwrapping makes the reported cause the exception thrown inside the invoked method, not the
     * reflection wrapper around it.
     */
    private static Throwable unwrap(ReflectiveOperationException exception) {
        if (exception instanceof InvocationTargetException invocation && invocation.getCause() != null) {
            return invocation.getCause();
        }
        return exception;
    }
}
