/*
 * Gives EMF and ETF a cat entity for a shoulder-cat model by swapping their static render context
 * around the draw. prepareShoulderCat builds or reuses one cat per carrier entity and shoulder
 * side, cached for the current client level, and copies pose, age, tame flag, name and carrier
 * position onto it. pushShoulderCat then saves each library's current entity and on-shoulder flag,
 * installs the cat or an ETF state built from it, and returns a Scope whose close puts the saved
 * values back, so calls must run prepare, push, render, close. Every call into the libraries and
 * the cat goes through reflection over lists of alternative names, and a name that does not
 * resolve is skipped. Errors are caught, logged at most once, and become a null cat or a no-op
 * scope.
 */
package com.zalrario.shouldercats.client;

import com.zalrario.shouldercats.ShoulderCatsMod;
import com.zalrario.shouldercats.shoulder.CatShoulderDataHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Fresh Animations' EMF and ETF both need to know that the currently rendered
 * model belongs to a cat. The shoulder cat is installed into their static
 * render context before rendering and the previous context is restored
 * when the returned scope is closed.
 */
public final class EntityFeatureCompat {
	/**
	 * Handle returned by pushShoulderCat; close declares no checked exception, so it fits
	 * try-with-resources around a render call.
	 */
	public interface Scope extends AutoCloseable {
		@Override
		void close();

		/**
		 * Returned whenever nothing was changed, so closing it restores nothing.
		 */
		Scope NOOP = () -> {
		};
	}

	private static final String EMF_CONTEXT_CLASS = "traben.entity_model_features.models.animation.EMFAnimationEntityContext";
	private static final String ETF_CONTEXT_CLASS = "traben.entity_texture_features.features.ETFRenderContext";
	private static final String ETF_STATE_CLASS = "traben.entity_texture_features.features.state.ETFEntityRenderState";
	/**
	 * Checked once at class initialisation without initialising the looked-up classes; when
	 * neither is found, both public methods return right away.
	 */
	private static final boolean EMF_PRESENT = shouldercats$classExists(EMF_CONTEXT_CLASS);
	private static final boolean ETF_PRESENT = shouldercats$classExists(ETF_CONTEXT_CLASS);
	/**
	 * Cached cat per carrier UUID and side, e.g. key "<uuid>:left"; cleared whenever the client
	 * level changes, so no cat outlives its level.
	 */
	private static final Map<String, Object> SHOULDER_CATS = new HashMap<>();

	/**
	 * Level the cache was built for, compared by identity.
	 */
	private static Level shouldercats$cachedLevel;
	/**
	 * Keeps the activation info line to a single write.
	 */
	private static boolean shouldercats$loggedActive;
	/**
	 * Shared by all failure paths, so only the first failure is logged.
	 */
	private static boolean shouldercats$loggedFailure;

	private EntityFeatureCompat() {
	}

	/**
	 * Returns a configured cat for the given carrier and side, or null when neither library is
	 * present, no level is loaded, or anything throws. The carrier falls back from source, to the
	 * entity in the libraries' current render context, to the local player.
	 */
	public static Object prepareShoulderCat(Object source, boolean left, boolean baby,
			String name, int collarColorId, String texturePath) {
		if (!EMF_PRESENT && !ETF_PRESENT)
			return null;

		try {
			Object resolvedSource = source == null
					? shouldercats$currentRenderedEntity()
					: source;
			if (resolvedSource == null)
				resolvedSource = Minecraft.getInstance().player;

			Level level = Minecraft.getInstance().level;
			if (level == null)
				return null;

			// Level changed (e.g. a new world was joined): discard the cats built for the old
			// level.
			if (shouldercats$cachedLevel != level) {
				SHOULDER_CATS.clear();
				shouldercats$cachedLevel = level;
			}

			String sourceUuid = shouldercats$getUuid(resolvedSource);
			String side = left ? "left" : "right";
			// A carrier without a UUID shares the key "local:left" or "local:right".
			String cacheKey = sourceUuid + ":" + side;

			Object cat = SHOULDER_CATS.get(cacheKey);
			// A cached cat is rebuilt when it is missing or reports a level other than the current
			// one.
			if (!(cat instanceof Entity catEntity) || shouldercats$getLevel(catEntity) != level) {
				cat = shouldercats$createCat(level);
				SHOULDER_CATS.put(cacheKey, cat);
			}

			// An empty name falls back to the name stored on the carrier for that side, when the
			// carrier holds shoulder data.
			String resolvedName = name == null ? "" : name;
			if (resolvedName.isEmpty() && resolvedSource instanceof CatShoulderDataHolder holder) {
				resolvedName = left ? holder.shouldercats$getLeftName() : holder.shouldercats$getRightName();
			}

			Entity shoulderCat = (Entity) cat;
			// Derived from the cache key, so the same carrier and side always give the same UUID,
			// even after the cat is rebuilt, and the libraries see a stable identity.
			shoulderCat.setUUID(UUID.nameUUIDFromBytes(
					("shouldercats:shoulder:" + cacheKey).getBytes(StandardCharsets.UTF_8)));
			// Each invokeFirst tries the names in order and stops at the first one the cat
			// accepts; names that do not resolve are skipped without error.
			shouldercats$invokeFirst(cat, new String[] {
					"setInSittingPose",
					"method_6179",
					"m_21837_"
			}, true);
			shouldercats$invokeFirst(cat, new String[] {
					"setOrderedToSit",
					"method_24346",
					"m_21839_"
			}, true);
			shouldercats$invokeFirst(cat, new String[] {
					"setBaby",
					"method_7217",
					"m_6863_"
			}, baby);
			// Age is set in addition to the baby flag: negative for a baby, zero for an adult.
			shouldercats$invokeFirst(cat, new String[] {
					"setAge",
					"method_5614",
					"method_41394",
					"m_146762_",
					"m_218710_"
			}, baby ? -24000 : 0);
			shouldercats$setTame(cat, true);
			shouldercats$setCustomName(cat, resolvedName);

			// Copies the carrier's position, rotation and tick count, so values the libraries read
			// from the cat match the carrier.
			if (resolvedSource instanceof Entity entity) {
				shoulderCat.setPos(entity.getX(), entity.getY(), entity.getZ());
				shoulderCat.setXRot(entity.getXRot());
				shoulderCat.setYRot(entity.getYRot());
				shoulderCat.tickCount = entity.tickCount;
			}

			return cat;
		} catch (Throwable throwable) {
			shouldercats$logFailure("could not prepare the EMF/ETF shoulder-cat identity", throwable);
			return null;
		}
	}

	/**
	 * Installs the cat into ETF and then EMF, recording each previous value and whether each
	 * install took effect. Returns NOOP when nothing changed, otherwise a scope that undoes
	 * exactly the changes made; the caller must close it after rendering.
	 */
	public static Scope pushShoulderCat(Object cat, Object renderState) {
		if (cat == null || (!EMF_PRESENT && !ETF_PRESENT))
			return Scope.NOOP;

		Object savedEtf = null;
		Object savedEmf = null;
		Object catState = null;
		boolean etfChanged = false;
		boolean emfChanged = false;
		boolean shoulderChanged = false;
		boolean savedOnShoulder = false;

		try {
			Class<?> etfContext = shouldercats$loadClass(ETF_CONTEXT_CLASS);
			if (etfContext != null) {
				savedEtf = shouldercats$invokeStaticNoArg(etfContext,
						"getCurrentEntityState", "getCurrentEntity");

				// Prefers the ETF state attached to the caller's render state; if there is none,
				// ETF builds a state from the cat, and if that also fails the raw cat is set.
				catState = shouldercats$initializeRenderState(renderState, cat);
				if (catState == null)
					catState = shouldercats$createEtfState(cat);

				Object etfTarget = catState == null ? cat : catState;
				etfChanged = shouldercats$invokeCompatibleStatic(etfContext,
						"setCurrentEntity", etfTarget);
			}

			Class<?> emfContext = shouldercats$loadClass(EMF_CONTEXT_CLASS);
			if (emfContext != null) {
				savedEmf = shouldercats$invokeStaticNoArg(emfContext,
						"getEmfState", "getEMFEntity");
				// A missing isOnShoulder counts as false, which is then what close restores.
				savedOnShoulder = shouldercats$invokeStaticBoolean(emfContext,
						false, "isOnShoulder");

				Object emfTarget = catState == null ? cat : catState;
				// Fall back to the cat entity itself if EMF does not accept the render state.
				emfChanged = shouldercats$invokeCompatibleStatic(emfContext,
						"setCurrentEntityNoIteration", emfTarget);
				if (!emfChanged && emfTarget != cat)
					emfChanged = shouldercats$invokeCompatibleStatic(emfContext,
							"setCurrentEntityNoIteration", cat);
				// Marks the render as on-shoulder; setOnShoulder tries a boolean setter, then a
				// no-arg setter, then a static field.
				shoulderChanged = shouldercats$setOnShoulder(emfContext, true);
			}

			if (!shouldercats$loggedActive
					&& (etfChanged || emfChanged || shoulderChanged)) {
				shouldercats$loggedActive = true;
				ShoulderCatsMod.LOGGER.info(
						"Shoulder Cats enabled Fresh Animations render context: EMF={}, ETF={}, renderState={}",
						emfChanged, etfChanged, catState != null);
			}
		} catch (Throwable throwable) {
			shouldercats$logFailure("could not enter the EMF/ETF shoulder-cat render context", throwable);
		}

		// If an exception came after a change, the flags already set still go into the scope, so
		// close undoes that change.
		if (!etfChanged && !emfChanged && !shoulderChanged)
			return Scope.NOOP;

		return new ContextScope(savedEtf, savedEmf, etfChanged, emfChanged,
				shoulderChanged, savedOnShoulder);
	}

	/**
	 * Creates a cat through an instance method on the cat entity type that returns an Entity and
	 * takes a Level first, trying one-argument methods before two-argument ones. The second
	 * argument must be an enum, chosen as COMMAND, else MOB_SUMMONED, else its first constant.
	 * Throws when no method yields an Entity.
	 */
	private static Object shouldercats$createCat(Level level) throws ReflectiveOperationException {
		Object catType = shouldercats$findCatType();
		Method[] methods = catType.getClass().getMethods();

		for (int wantedParameters : new int[] { 1, 2 }) {
			for (Method method : methods) {
				if (Modifier.isStatic(method.getModifiers()) ||
						method.getParameterCount() != wantedParameters ||
						!Entity.class.isAssignableFrom(method.getReturnType()))
					continue;

				Class<?>[] parameterTypes = method.getParameterTypes();
				if (!parameterTypes[0].isInstance(level))
					continue;

				Object[] arguments = new Object[wantedParameters];
				arguments[0] = level;
				if (wantedParameters == 2) {
					Object reason = shouldercats$enumConstant(parameterTypes[1],
							"COMMAND", "MOB_SUMMONED");
					if (reason == null)
						continue;
					arguments[1] = reason;
				}

				Object created = method.invoke(catType, arguments);
				if (created instanceof Entity)
					return created;
			}
		}

		throw new NoSuchMethodException("No compatible cat creation method");
	}

	/**
	 * Searches EntityType's public static fields first, then those of a class named EntityTypes if
	 * that class loads.
	 */
	private static Object shouldercats$findCatType() throws ReflectiveOperationException {
		Object catType = shouldercats$findCatTypeIn(EntityType.class);
		if (catType != null)
			return catType;

		Class<?> entityTypes = shouldercats$loadClass("net.minecraft.world.entity.EntityTypes");
		catType = shouldercats$findCatTypeIn(entityTypes);
		if (catType != null)
			return catType;

		throw new NoSuchFieldException("Could not resolve the built-in cat entity type");
	}

	private static Object shouldercats$findCatTypeIn(Class<?> holder) {
		if (holder == null)
			return null;

		for (Field field : holder.getFields()) {
			if (!Modifier.isStatic(field.getModifiers()) ||
					!EntityType.class.isAssignableFrom(field.getType()))
				continue;
			try {
				Object value = field.get(null);
				// Identifies the cat type by its string form rather than by field name.
				if (value != null && "entity.minecraft.cat".equals(String.valueOf(value)))
					return value;
			} catch (ReflectiveOperationException | RuntimeException ignored) {
			}
		}

		return null;
	}

	/**
	 * Asks a render state exposing etf$initState to bind itself to the cat, then returns its
	 * etf$getState result; null when the render state lacks either method.
	 */
	private static Object shouldercats$initializeRenderState(Object renderState, Object cat)
			throws ReflectiveOperationException {
		if (renderState == null)
			return null;

		Method init = shouldercats$findCompatibleMethod(renderState.getClass(), "etf$initState", false, cat);
		if (init == null)
			return null;
		init.invoke(renderState, cat);

		Method getter = shouldercats$findNoArgMethod(renderState.getClass(), "etf$getState");
		return getter == null ? null : getter.invoke(renderState);
	}

	/**
	 * Builds a standalone ETF state through its static forEntity factory; null when the class, or
	 * a factory accepting the cat, is missing.
	 */
	private static Object shouldercats$createEtfState(Object cat) throws ReflectiveOperationException {
		Class<?> stateClass = shouldercats$loadClass(ETF_STATE_CLASS);
		if (stateClass == null)
			return null;

		Method method = shouldercats$findCompatibleMethod(stateClass, "forEntity", true, cat);
		return method == null ? null : method.invoke(null, cat);
	}

	/**
	 * Finds the entity the libraries are currently rendering, checking ETF first and then EMF, and
	 * unwraps states to entities; any error yields null.
	 */
	private static Object shouldercats$currentRenderedEntity() {
		try {
			Class<?> etfContext = shouldercats$loadClass(ETF_CONTEXT_CLASS);
			Object current = etfContext == null ? null
					: shouldercats$invokeStaticNoArg(etfContext,
							"getCurrentEntityState", "getCurrentEntity");
			Object entity = shouldercats$unwrapEntity(current);
			if (entity != null)
				return entity;

			Class<?> emfContext = shouldercats$loadClass(EMF_CONTEXT_CLASS);
			current = emfContext == null ? null
					: shouldercats$invokeStaticNoArg(emfContext, "getEmfState", "getEMFEntity");
			return shouldercats$unwrapEntity(current);
		} catch (Throwable ignored) {
			return null;
		}
	}

	/**
	 * Entities pass through unchanged; other values are unwrapped through an entity() or
	 * emfEntity() accessor, and null is returned when neither yields a value.
	 */
	private static Object shouldercats$unwrapEntity(Object value) {
		if (value == null || value instanceof Entity)
			return value;

		for (String methodName : new String[] { "entity", "emfEntity" }) {
			try {
				Method method = shouldercats$findNoArgMethod(value.getClass(), methodName);
				if (method == null)
					continue;
				Object entity = method.invoke(value);
				if (entity != null)
					return entity;
			} catch (ReflectiveOperationException ignored) {
			}
		}

		return null;
	}

	/**
	 * Tries each name first in a two-argument form (tame, Boolean.FALSE) and then with the flag
	 * alone, stopping at the first success.
	 */
	private static void shouldercats$setTame(Object cat, boolean tame) {
		for (String methodName : new String[] { "setTame", "method_6173", "m_7105_" }) {
			if (shouldercats$invokeCompatibleInstance(cat, methodName, tame, Boolean.FALSE) ||
					shouldercats$invokeCompatibleInstance(cat, methodName, tame))
				return;
		}
	}

	/**
	 * A null or empty name clears any custom name.
	 */
	private static void shouldercats$setCustomName(Object cat, String name) {
		Component component = name == null || name.isEmpty()
				? null
				: shouldercats$literalComponent(name);

		if (cat instanceof Entity entity)
			entity.setCustomName(component);
	}

	/**
	 * Builds a plain-text component through a static factory taking a String, else through the
	 * String constructor of the first listed class that loads; null when neither route works.
	 */
	private static Component shouldercats$literalComponent(String value) {
		try {
			for (String methodName : new String[] { "literal", "method_43470" }) {
				Method method = shouldercats$findCompatibleMethod(Component.class,
						methodName, true, value);
				if (method == null)
					continue;
				Object component = method.invoke(null, value);
				if (component instanceof Component result)
					return result;
			}

			for (String className : new String[] {
					"net.minecraft.network.chat.TextComponent",
					"net.minecraft.class_2585"
			}) {
				Class<?> textComponent = shouldercats$loadClass(className);
				if (textComponent == null)
					continue;
				Constructor<?> constructor = textComponent.getDeclaredConstructor(String.class);
				constructor.setAccessible(true);
				Object component = constructor.newInstance(value);
				if (component instanceof Component result)
					return result;
			}
		} catch (ReflectiveOperationException exception) {
			shouldercats$logFailure("could not create a literal cat name for EMF/ETF", exception);
		}

		return null;
	}

	/**
	 * Returns the UUID string of an Entity directly, else of any object with a no-arg UUID getter,
	 * else "local".
	 */
	private static String shouldercats$getUuid(Object value) {
		if (value instanceof Entity entity)
			return entity.getUUID().toString();

		if (value != null) {
			try {
				Method method = shouldercats$findNoArgMethod(value.getClass(), "getUUID", "method_5667");
				Object uuid = method == null ? null : method.invoke(value);
				if (uuid instanceof UUID result)
					return result.toString();
			} catch (ReflectiveOperationException ignored) {
			}
		}

		return "local";
	}

	/**
	 * Reads the level through the first listed accessor that returns a Level; when none does, the
	 * current client level is returned, so the cached cat counts as belonging to it.
	 */
	private static Level shouldercats$getLevel(Entity entity) {
		try {
			for (String methodName : new String[] {
					"level", "method_37908", "method_5770", "m_9236_",
					"getLevel", "m_20193_", "m_183503_"
			}) {
				Method method = shouldercats$findNoArgMethod(entity.getClass(), methodName);
				if (method == null)
					continue;
				Object value = method.invoke(entity);
				if (value instanceof Level level)
					return level;
			}
		} catch (ReflectiveOperationException ignored) {
		}

		return Minecraft.getInstance().level;
	}

	/**
	 * Returns whether any route succeeded. The no-arg setter is used only when setting true,
	 * because it takes no value through which false could be passed.
	 */
	private static boolean shouldercats$setOnShoulder(Class<?> emfContext, boolean value)
			throws ReflectiveOperationException {
		if (shouldercats$invokeCompatibleStatic(emfContext, "setCurrentEntityOnShoulder", value))
			return true;

		if (value) {
			Method noArg = shouldercats$findNoArgMethod(emfContext, "setCurrentEntityOnShoulder");
			if (noArg != null) {
				noArg.invoke(null);
				return true;
			}
		}

		return shouldercats$setStaticBooleanField(emfContext, "onShoulder", value);
	}

	/**
	 * Writes a declared static boolean field, including a non-public one; returns false when the
	 * field is missing or cannot be reached.
	 */
	private static boolean shouldercats$setStaticBooleanField(Class<?> owner, String fieldName, boolean value) {
		try {
			Field field = owner.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.setBoolean(null, value);
			return true;
		} catch (ReflectiveOperationException ignored) {
			return false;
		}
	}

	private static Object shouldercats$invokeStaticNoArg(Class<?> owner, String... names)
			throws ReflectiveOperationException {
		Method method = shouldercats$findNoArgMethod(owner, names);
		return method == null ? null : method.invoke(null);
	}

	/**
	 * Returns fallback when the method is absent or returns anything other than a Boolean,
	 * including null.
	 */
	private static boolean shouldercats$invokeStaticBoolean(Class<?> owner, boolean fallback, String... names)
			throws ReflectiveOperationException {
		Object value = shouldercats$invokeStaticNoArg(owner, names);
		return value instanceof Boolean result ? result : fallback;
	}

	/**
	 * Calls the first public static method of that name whose parameters accept the arguments.
	 * Returns false without calling when none matches, while an exception thrown by the call
	 * itself propagates.
	 */
	private static boolean shouldercats$invokeCompatibleStatic(Class<?> owner, String name,
			Object... arguments) throws ReflectiveOperationException {
		Method method = shouldercats$findCompatibleMethod(owner, name, true, arguments);
		if (method == null)
			return false;
		method.invoke(null, arguments);
		return true;
	}

	/**
	 * Instance counterpart that also turns reflective failures into false.
	 */
	private static boolean shouldercats$invokeCompatibleInstance(Object target, String name,
			Object... arguments) {
		try {
			Method method = shouldercats$findCompatibleMethod(target.getClass(), name, false, arguments);
			if (method == null)
				return false;
			method.invoke(target, arguments);
			return true;
		} catch (ReflectiveOperationException ignored) {
			return false;
		}
	}

	/**
	 * True as soon as one of the names is invoked successfully.
	 */
	private static boolean shouldercats$invokeFirst(Object target, String[] names, Object... arguments) {
		for (String name : names) {
			if (shouldercats$invokeCompatibleInstance(target, name, arguments))
				return true;
		}
		return false;
	}

	/**
	 * Name order sets priority: every public method is scanned for the first name before the next
	 * name is tried.
	 */
	private static Method shouldercats$findNoArgMethod(Class<?> owner, String... names) {
		for (String name : names) {
			for (Method method : owner.getMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == 0)
					return method;
			}
		}
		return null;
	}

	/**
	 * Matches by name, argument count and argument types and returns the first public method that
	 * fits; among overloads, the order follows getMethods, which is unspecified.
	 */
	private static Method shouldercats$findCompatibleMethod(Class<?> owner, String name,
			boolean requireStatic, Object... arguments) {
		for (Method method : owner.getMethods()) {
			if (!method.getName().equals(name) ||
					method.getParameterCount() != arguments.length ||
					requireStatic && !Modifier.isStatic(method.getModifiers()))
				continue;

			Class<?>[] parameterTypes = method.getParameterTypes();
			boolean compatible = true;
			for (int index = 0; index < arguments.length; index++) {
				Object argument = arguments[index];
				// A null argument fits any reference parameter but no primitive one.
				if (argument == null) {
					if (parameterTypes[index].isPrimitive()) {
						compatible = false;
						break;
					}
				} else {
					// Primitive parameters are boxed before the check, so a Boolean argument
					// matches a boolean parameter, e.g. setTame(boolean) accepts true.
					Class<?> wrapped = shouldercats$wrap(parameterTypes[index]);
					if (!wrapped.isInstance(argument)) {
						compatible = false;
						break;
					}
				}
			}

			if (compatible)
				return method;
		}
		return null;
	}

	private static Class<?> shouldercats$wrap(Class<?> type) {
		if (!type.isPrimitive())
			return type;
		if (type == boolean.class) return Boolean.class;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == float.class) return Float.class;
		if (type == double.class) return Double.class;
		if (type == byte.class) return Byte.class;
		if (type == short.class) return Short.class;
		if (type == char.class) return Character.class;
		return type;
	}

	/**
	 * Returns the first preferred name found, in the order given, else the first constant, else
	 * null for an empty enum or a non-enum type.
	 */
	private static Object shouldercats$enumConstant(Class<?> type, String... preferredNames) {
		if (!type.isEnum())
			return null;

		Object[] constants = type.getEnumConstants();
		for (String preferredName : preferredNames) {
			for (Object constant : constants) {
				if (((Enum<?>) constant).name().equals(preferredName))
					return constant;
			}
		}
		return constants.length == 0 ? null : constants[0];
	}

	private static boolean shouldercats$classExists(String className) {
		return shouldercats$loadClass(className) != null;
	}

	/**
	 * Loads without initialising, first through this class's loader and then through the thread
	 * context loader; null when neither finds the class.
	 */
	private static Class<?> shouldercats$loadClass(String className) {
		try {
			return Class.forName(className, false, EntityFeatureCompat.class.getClassLoader());
		} catch (ClassNotFoundException ignored) {
			try {
				return Class.forName(className, false, Thread.currentThread().getContextClassLoader());
			} catch (ClassNotFoundException ignoredAgain) {
				return null;
			}
		}
	}

	/**
	 * Only the first failure is logged, so a failure that repeats every frame cannot flood the
	 * log.
	 */
	private static void shouldercats$logFailure(String message, Throwable throwable) {
		if (shouldercats$loggedFailure)
			return;
		shouldercats$loggedFailure = true;
		ShoulderCatsMod.LOGGER.warn("Shoulder Cats {}. Fresh Animations will use its fallback context.",
				message, throwable);
	}

	/**
	 * Holds what pushShoulderCat changed and the values it replaced.
	 */
	private static final class ContextScope implements Scope {
		private final Object savedEtf;
		private final Object savedEmf;
		private final boolean etfChanged;
		private final boolean emfChanged;
		private final boolean shoulderChanged;
		private final boolean savedOnShoulder;
		private boolean closed;

		private ContextScope(Object savedEtf, Object savedEmf, boolean etfChanged, boolean emfChanged,
				boolean shoulderChanged, boolean savedOnShoulder) {
			this.savedEtf = savedEtf;
			this.savedEmf = savedEmf;
			this.etfChanged = etfChanged;
			this.emfChanged = emfChanged;
			this.shoulderChanged = shoulderChanged;
			this.savedOnShoulder = savedOnShoulder;
		}

		/**
		 * A second close does nothing. Restores in reverse order of the push: the EMF shoulder
		 * flag, then the EMF entity, then ETF.
		 */
		@Override
		public void close() {
			if (closed)
				return;
			closed = true;

			try {
				Class<?> emfContext = shouldercats$loadClass(EMF_CONTEXT_CLASS);
				if (emfContext != null && shoulderChanged)
					shouldercats$setOnShoulder(emfContext, savedOnShoulder);
				// savedEmf may be null; it is still passed, since a null argument matches any
				// reference parameter.
				if (emfContext != null && emfChanged)
					shouldercats$invokeCompatibleStatic(emfContext,
							"setCurrentEntityNoIteration", savedEmf);

				Class<?> etfContext = shouldercats$loadClass(ETF_CONTEXT_CLASS);
				if (etfContext != null && etfChanged)
					shouldercats$invokeCompatibleStatic(etfContext, "setCurrentEntity", savedEtf);
			} catch (Throwable throwable) {
				shouldercats$logFailure("could not restore the EMF/ETF player render context", throwable);
			}
		}
	}
}
