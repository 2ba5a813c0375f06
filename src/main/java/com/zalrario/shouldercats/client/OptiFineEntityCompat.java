/*
 * Lets a cat drawn on a player's shoulder pick up the model, collar model and texture that
 * OptiFine's random entities and custom entity models would give it, reaching OptiFine only
 * through reflection. PRESENT is worked out once, from whether both OptiFine classes load, and
 * each entry point returns its fallback when it is false or when reflection throws.
 * pushShoulderCat makes the shoulder cat the dispatcher's rendered entity and returns a Scope
 * whose close puts the previous entity back, so callers should wrap rendering in
 * try-with-resources. Renderer lookup asks the dispatcher for the cat's renderer, lets
 * CustomEntityModels swap it, and then scans fields for a CatModel. All failures share one flag,
 * so only the first one is logged.
 */
package com.zalrario.shouldercats.client;

import com.zalrario.shouldercats.ShoulderCatsMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.CatModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.level.Level;

/**
 * Holds only static members, and its private constructor blocks instances.
 */
final class OptiFineEntityCompat {
    /**
     * Class names are kept as strings so nothing here links against OptiFine when it is absent.
     */
    private static final String RANDOM_ENTITIES_CLASS = "net.optifine.RandomEntities";
    private static final String CUSTOM_ENTITY_MODELS_CLASS = "net.optifine.entity.model.CustomEntityModels";
    private static final String CAT_COLLAR_LAYER_CLASS = "net.minecraft.client.renderer.entity.layers.CatCollarLayer";
    /**
     * This class's presence on the class path is the only thing that turns on the pack-specific
     * shoulder positioning check.
     */
    private static final String MSXFA_SUPPORT_MARKER_CLASS = "com.zalrario.shouldercats.client.MeowSocietyFreshAnimationsSupport";
    /**
     * Both OptiFine classes must load, and neither is initialized by this check because loadClass
     * passes initialize=false.
     */
    private static final boolean PRESENT =
            shouldercats$loadClass(RANDOM_ENTITIES_CLASS) != null
                    && shouldercats$loadClass(CUSTOM_ENTITY_MODELS_CLASS) != null;
    private static final boolean MSXFA_SUPPORTED =
            shouldercats$loadClass(MSXFA_SUPPORT_MARKER_CLASS) != null;

    /**
     * These flags are plain static booleans, so each info message is logged at most once per run.
     */
    private static boolean shouldercats$loggedActive;
    private static boolean shouldercats$loggedMeowSocietyPositioning;
    private static boolean shouldercats$loggedFailure;

    /**
     * close is redeclared without a checked exception, so try-with-resources needs no catch; NOOP
     * is handed out whenever no render context was entered.
     */
    interface Scope extends AutoCloseable {
        Scope NOOP = () -> {
        };

        @Override
        void close();
    }

    private OptiFineEntityCompat() {
    }

    static Scope pushShoulderCat(Cat shoulderCat) {
        if (!PRESENT || shoulderCat == null) {
            return Scope.NOOP;
        }

        try {
            Object dispatcher = Minecraft.m_91087_().m_91290_();
            // The getter is matched only by name and zero parameters, while the setter must accept
            // the cat as its single argument.
            Method getRenderedEntity = shouldercats$findMethod(dispatcher.getClass(), new String[]{"getRenderedEntity"}, 0);
            Method setRenderedEntity = shouldercats$findCompatibleMethod(dispatcher.getClass(), new String[]{"setRenderedEntity"}, shoulderCat);
            if (getRenderedEntity == null || setRenderedEntity == null) {
                return Scope.NOOP;
            }

            // The previous entity is read before anything changes so the returned scope can put it
            // back, even when it is null.
            Object previous = getRenderedEntity.invoke(dispatcher);
            // The cat is reported to RandomEntities as loaded in the current level before it
            // becomes the rendered entity; if this throws, the dispatcher is still unchanged.
            shouldercats$initializeRandomEntity(shoulderCat);
            setRenderedEntity.invoke(dispatcher, shoulderCat);
            if (!shouldercats$loggedActive) {
                shouldercats$loggedActive = true;
                ShoulderCatsMod.LOGGER.info("Shoulder Cats enabled the OptiFine CEM shoulder-cat model and texture context");
            }
            return new DispatcherScope(dispatcher, setRenderedEntity, previous);
        } catch (Throwable throwable) {
            shouldercats$logFailure("could not enter the OptiFine shoulder-cat render context", throwable);
            return Scope.NOOP;
        }
    }

    /**
     * The model is the renderer itself if it is a CatModel, or else its first non-static CatModel
     * field; a null renderer yields the fallback.
     */
    static CatModel<Cat> resolveBaseModel(Cat shoulderCat, CatModel<Cat> fallback) {
        Object renderer = shouldercats$getCatRenderer(shoulderCat);
        CatModel<Cat> model = shouldercats$findCatModel(renderer);
        return model == null ? fallback : model;
    }

    static CatModel<Cat> resolveCollarModel(Cat shoulderCat, CatModel<Cat> fallback) {
        Object renderer = shouldercats$getCatRenderer(shoulderCat);
        if (renderer == null) {
            return fallback;
        }

        try {
            Class<?> collarLayerClass = shouldercats$loadClass(CAT_COLLAR_LAYER_CLASS);
            // Look for the collar layer through the renderer's layer accessors first.
            if (collarLayerClass != null) {
                // getLayers is called with the collar layer Class as its one argument, and any
                // Iterable it returns is filtered down to instances of that class.
                Object layers = shouldercats$invokeCompatible(renderer, new String[]{"getLayers"}, collarLayerClass);
                CatModel<Cat> model = shouldercats$findCatModelInIterable(layers, collarLayerClass);
                if (model != null) {
                    return model;
                }

                // getLayer is also called with the Class argument, and the single layer it returns
                // has its fields scanned for a CatModel.
                Object layer = shouldercats$invokeCompatible(renderer, new String[]{"getLayer"}, collarLayerClass);
                model = shouldercats$findCatModel(layer);
                if (model != null) {
                    return model;
                }
            }

            // Otherwise scan the renderer's fields for a collection holding the collar layer.
            for (Class<?> owner = renderer.getClass(); owner != null; owner = owner.getSuperclass()) {
                for (Field field : owner.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    // setAccessible can throw a runtime exception under module rules, and the
                    // Throwable catch below turns that into the fallback.
                    field.setAccessible(true);
                    Object value = field.get(renderer);
                    CatModel<Cat> model = shouldercats$findCatModelInIterable(value, collarLayerClass);
                    if (model != null) {
                        return model;
                    }
                }
            }
            return fallback;
        } catch (Throwable throwable) {
            shouldercats$logFailure("could not resolve OptiFine's cat collar model", throwable);
            return fallback;
        }
    }

    static ResourceLocation resolveTexture(ResourceLocation original) {
        if (!PRESENT || original == null) {
            return original;
        }

        try {
            // A static getTextureLocation taking the ResourceLocation is looked up each call; a
            // missing method or a result that is not a ResourceLocation keeps the original.
            Class<?> randomEntities = shouldercats$loadClass(RANDOM_ENTITIES_CLASS);
            Method getTextureLocation = shouldercats$findCompatibleStaticMethod(
                    randomEntities,
                    new String[]{"getTextureLocation"},
                    original
            );
            Object result = getTextureLocation == null ? null : getTextureLocation.invoke(null, original);
            return result instanceof ResourceLocation location ? location : original;
        } catch (Throwable throwable) {
            shouldercats$logFailure("could not resolve OptiFine's shoulder-cat texture", throwable);
            return original;
        }
    }

    /**
     * Reports whether a selected resource pack looks like the Meow Society x Fresh Animations
     * pair, which gets its own shoulder positioning.
     */
    static boolean isMeowSocietyFreshAnimationsActive() {
        // Both OptiFine and the marker class must be present before any pack id is inspected.
        if (!PRESENT || !MSXFA_SUPPORTED) {
            return false;
        }

        try {
            for (String selectedId : Minecraft.m_91087_().m_91099_().m_10523_()) {
                // Separators are folded to spaces, so "Meow_Society-x+FA" becomes "meow society x
                // fa", which matches both the meowSociety test and the freshAnimations test below.
                String normalized = selectedId
                        .toLowerCase(Locale.ROOT)
                        .replace('_', ' ')
                        .replace('-', ' ')
                        .replace('+', ' ');
                boolean meowSociety = normalized.contains("meow") && normalized.contains("society");
                boolean freshAnimations = normalized.contains("fresh animation")
                        || normalized.contains("freshanimations")
                        || normalized.contains("meow society fa")
                        || normalized.contains("meow society x fa");
                // The first selected id that matches both tests wins, and later ids are not
                // checked.
                if (meowSociety && freshAnimations) {
                    if (!shouldercats$loggedMeowSocietyPositioning) {
                        shouldercats$loggedMeowSocietyPositioning = true;
                        ShoulderCatsMod.LOGGER.info(
                                "Shoulder Cats enabled Meow Society x Fresh Animations shoulder positioning for {}",
                                selectedId
                        );
                    }
                    return true;
                }
            }
            return false;
        } catch (Throwable throwable) {
            shouldercats$logFailure("could not inspect the selected resource packs", throwable);
            return false;
        }
    }

    /**
     * Returns null rather than a fallback so both resolve methods can hand back their own fallback
     * model.
     */
    private static Object shouldercats$getCatRenderer(Cat shoulderCat) {
        if (!PRESENT || shoulderCat == null) {
            return null;
        }

        try {
            Object dispatcher = Minecraft.m_91087_().m_91290_();
            // Both names are tried in order, and the first public method accepting the cat is
            // called; no match yields null.
            Object genericRenderer = shouldercats$invokeCompatible(
                    dispatcher,
                    new String[]{"getRenderer", "m_114382_"},
                    shoulderCat
            );
            if (genericRenderer == null) {
                return null;
            }

            Class<?> customEntityModels = shouldercats$loadClass(CUSTOM_ENTITY_MODELS_CLASS);
            // CustomEntityModels.getEntityRenderer(cat, renderer) may supply a replacement
            // renderer, and a null result or a missing method keeps the dispatcher's renderer.
            Method getEntityRenderer = shouldercats$findCompatibleStaticMethod(
                    customEntityModels,
                    new String[]{"getEntityRenderer"},
                    shoulderCat,
                    genericRenderer
            );
            Object replacement = getEntityRenderer == null ? null : getEntityRenderer.invoke(null, shoulderCat, genericRenderer);
            return replacement == null ? genericRenderer : replacement;
        } catch (Throwable throwable) {
            shouldercats$logFailure("could not resolve OptiFine's cat renderer", throwable);
            return null;
        }
    }

    /**
     * Within one class the field order comes from getDeclaredFields, so if a class has two
     * CatModel fields, which one is found is not fixed.
     */
    private static CatModel<Cat> shouldercats$findCatModel(Object target) {
        if (target == null) {
            return null;
        }
        if (target instanceof CatModel<?> model) {
            @SuppressWarnings("unchecked")
            CatModel<Cat> catModel = (CatModel<Cat>) model;
            return catModel;
        }

        try {
            for (Class<?> owner = target.getClass(); owner != null; owner = owner.getSuperclass()) {
                for (Field field : owner.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(target);
                    if (value instanceof CatModel<?> model) {
                        @SuppressWarnings("unchecked")
                        CatModel<Cat> catModel = (CatModel<Cat>) model;
                        return catModel;
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            shouldercats$logFailure("could not read OptiFine's cat model", exception);
        }
        return null;
    }

    /**
     * A null or non-Iterable value yields null; each element that passes the type filter is
     * searched with findCatModel, and the first hit is returned.
     */
    private static CatModel<Cat> shouldercats$findCatModelInIterable(Object iterable, Class<?> requiredElementType) {
        if (!(iterable instanceof Iterable<?> elements)) {
            return null;
        }
        for (Object element : elements) {
            if (element == null || requiredElementType != null && !requiredElementType.isInstance(element)) {
                continue;
            }
            CatModel<Cat> model = shouldercats$findCatModel(element);
            if (model != null) {
                return model;
            }
        }
        return null;
    }

    private static void shouldercats$initializeRandomEntity(Cat shoulderCat) throws ReflectiveOperationException {
        // When the client has no level loaded, the entityLoaded notification is skipped without
        // error.
        Level world = Minecraft.m_91087_().f_91073_;
        if (world == null) {
            return;
        }

        Class<?> randomEntities = shouldercats$loadClass(RANDOM_ENTITIES_CLASS);
        Method entityLoaded = shouldercats$findCompatibleStaticMethod(
                randomEntities,
                new String[]{"entityLoaded"},
                shoulderCat,
                world
        );
        if (entityLoaded != null) {
            entityLoaded.invoke(null, shoulderCat, world);
        }
    }

    /**
     * A missing method and a method that returns null both come back as null, and callers treat
     * them the same.
     */
    private static Object shouldercats$invokeCompatible(Object target, String[] names, Object... arguments)
            throws ReflectiveOperationException {
        Method method = shouldercats$findCompatibleMethod(target.getClass(), names, arguments);
        return method == null ? null : method.invoke(target, arguments);
    }

    /**
     * Only arity is checked, not parameter types; names are tried in order over getMethods, which
     * includes inherited public methods.
     */
    private static Method shouldercats$findMethod(Class<?> owner, String[] names, int parameterCount) {
        if (owner == null) {
            return null;
        }
        for (String name : names) {
            for (Method method : owner.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                    return method;
                }
            }
        }
        return null;
    }

    private static Method shouldercats$findCompatibleMethod(Class<?> owner, String[] names, Object... arguments) {
        return shouldercats$findCompatibleMethod(owner, names, false, arguments);
    }

    private static Method shouldercats$findCompatibleStaticMethod(Class<?> owner, String[] names, Object... arguments) {
        return shouldercats$findCompatibleMethod(owner, names, true, arguments);
    }

    /**
     * Matches name, arity and, when requested, staticness, then checks each argument against its
     * parameter; the first match in getMethods order wins, so among compatible overloads the
     * choice is not fixed.
     */
    private static Method shouldercats$findCompatibleMethod(
            Class<?> owner,
            String[] names,
            boolean requireStatic,
            Object... arguments
    ) {
        if (owner == null) {
            return null;
        }
        for (String name : names) {
            for (Method method : owner.getMethods()) {
                if (!method.getName().equals(name)
                        || method.getParameterCount() != arguments.length
                        || requireStatic && !Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                boolean compatible = true;
                for (int index = 0; index < arguments.length; index++) {
                    Object argument = arguments[index];
                    // A null argument can only fill a reference parameter, because invoke cannot
                    // unbox null into a primitive.
                    if (argument == null) {
                        compatible = !parameters[index].isPrimitive();
                    } else {
                        // Boxing is needed because int.class.isInstance(5) is false while
                        // Integer.class.isInstance(5) is true.
                        compatible = shouldercats$wrap(parameters[index]).isInstance(argument);
                    }
                    if (!compatible) {
                        break;
                    }
                }
                if (compatible) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * Non-primitive types come back unchanged, and void, which has no case here, falls through
     * unchanged too.
     */
    private static Class<?> shouldercats$wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == Boolean.TYPE) return Boolean.class;
        if (type == Integer.TYPE) return Integer.class;
        if (type == Long.TYPE) return Long.class;
        if (type == Float.TYPE) return Float.class;
        if (type == Double.TYPE) return Double.class;
        if (type == Byte.TYPE) return Byte.class;
        if (type == Short.TYPE) return Short.class;
        if (type == Character.TYPE) return Character.class;
        return type;
    }

    /**
     * Loads without static initialization, trying this class's loader first and then the thread
     * context loader; only ClassNotFoundException is caught, so other linkage errors reach the
     * caller.
     */
    private static Class<?> shouldercats$loadClass(String name) {
        try {
            return Class.forName(name, false, OptiFineEntityCompat.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
            // Fall back to the context class loader.
            try {
                return Class.forName(name, false, Thread.currentThread().getContextClassLoader());
            } catch (ClassNotFoundException ignoredAgain) {
                return null;
            }
        }
    }

    /**
     * After the first failure every later one is silent, whatever its message, so a missing
     * OptiFine method cannot flood the log every frame.
     */
    private static void shouldercats$logFailure(String message, Throwable throwable) {
        if (shouldercats$loggedFailure) {
            return;
        }
        shouldercats$loggedFailure = true;
        ShoulderCatsMod.LOGGER.warn("Shoulder Cats {}. OptiFine will use the vanilla shoulder model fallback.",
                message, throwable);
    }

    /**
     * Holds the dispatcher, its setter and the entity to restore, all captured by pushShoulderCat.
     */
    private static final class DispatcherScope implements Scope {
        private final Object dispatcher;
        private final Method setRenderedEntity;
        private final Object previous;
        private boolean closed;

        private DispatcherScope(Object dispatcher, Method setRenderedEntity, Object previous) {
            this.dispatcher = dispatcher;
            this.setRenderedEntity = setRenderedEntity;
            this.previous = previous;
        }

        @Override
        public void close() {
            // The closed flag makes a second close do nothing, so the previous entity is restored
            // at most once.
            if (closed) {
                return;
            }
            closed = true;
            try {
                // Only reflective failures are caught and logged; runtime exceptions from invoke
                // reach the caller.
                setRenderedEntity.invoke(dispatcher, previous);
            } catch (ReflectiveOperationException exception) {
                shouldercats$logFailure("could not restore OptiFine's player render context", exception);
            }
        }
    }
}
