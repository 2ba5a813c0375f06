/*
 * Finds a player's skin texture by name for rendering, and only does anything when the Mini Me
 * classes can be found on the classpath. Callers poll resolve, which never waits on the network.
 * Each lowercased name gets one SkinEntry whose background task finds a profile, and later calls
 * read that task with getNow. Once a profile is available, it is handed to the client skin manager
 * through either a CompletableFuture lookup or a map-based legacy lookup. Game and authlib types
 * are reached by reflection, so methods are chosen by their parameter and return types, and
 * failures end in an empty result rather than an exception.
 */
package com.zalrario.shouldercats.client;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.RecordComponent;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;
import net.minecraft.client.Minecraft;

/**
 * Resolves a player's skin by name when Mini Me Pets is installed.
 *
 * Profiles come from Mini Me's own profile cache when it has one; otherwise they are looked up
 * through the Mojang API on a background thread.
 */
public final class MiniMeSkinResolver {
  /**
   * Both constants point at the same class; findMiniMePets checks for the class file as a resource
   * first and only then tries loading the class without initializing it.
   */
  private static final String MINI_ME_CLASS = "dev.tr7zw.minimepets.MiniMeShared";
  private static final String MINI_ME_RESOURCE = "dev/tr7zw/minimepets/MiniMeShared.class";
  /**
   * Classes expected to hold the static nameCache and cachedProfiles maps; each cache lookup tries
   * them in order and stops at the first one that yields a profile.
   */
  private static final String[] MINI_ME_PROFILE_CACHE_CLASSES = {
    "dev.tr7zw.minimepets.MiniMeHandler"
  };

  /**
   * Captures the first "id" value made of 32 hex digits, the undashed UUID form that loadProfile
   * turns into a dashed UUID.
   */
  private static final Pattern PROFILE_ID = Pattern.compile("\\\"id\\\"\\s*:\\s*\\\"([0-9a-fA-F]{32})\\\"");
  /**
   * Used by loadSignedProfile to take the name spelling from the response, falling back to the
   * requested name when no match is found.
   */
  private static final Pattern PROFILE_NAME = Pattern.compile("\\\"name\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"");
  /**
   * Group 1 is the textures value and group 2 the optional signature, which is null when absent;
   * createSignedProfile uses that null to pick the two-argument Property constructor.
   */
  private static final Pattern TEXTURES_PROPERTY = Pattern.compile(
      "\\{\\s*\\\"name\\\"\\s*:\\s*\\\"textures\\\"\\s*,\\s*\\\"value\\\"\\s*:\\s*\\\"([^\\\"]+)\\\""
          + "(?:\\s*,\\s*\\\"signature\\\"\\s*:\\s*\\\"([^\\\"]+)\\\")?\\s*\\}");

  /**
   * Passed to getNow so a future that is still running can be told apart from one that completed
   * with null; it is compared by identity only.
   */
  private static final Object PENDING = new Object();
  /**
   * Returned by fetchGameProfile when no matching static lookup method exists, as distinct from
   * null, which means a lookup ran and produced nothing.
   */
  private static final Object UNSUPPORTED = new Object();
  /**
   * Evaluated once at class initialization; when false, resolve returns empty for every name and
   * starts no lookups.
   */
  private static final boolean MINI_ME_PETS_LOADED = findMiniMePets();
  /**
   * Keys are lowercased, so "Steve" and "steve" share one entry and one network lookup. Entries
   * are never removed, so a profile lookup that ended in null stays cached for the life of the
   * process.
   */
  private static final Map<String, SkinEntry> SKINS = new ConcurrentHashMap<>();
  /**
   * One thread runs the lookups one at a time in submission order; it is a daemon so it does not
   * keep the JVM running at shutdown.
   */
  private static final ExecutorService LOOKUP_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "Carry Cats MiniMe skin lookup");
    thread.setDaemon(true);
    return thread;
  });

  private MiniMeSkinResolver() {
  }

  public static boolean isMiniMePetsLoaded() {
    return MINI_ME_PETS_LOADED;
  }

  /**
   * Returns empty until both the profile and the skin lookup have completed, so callers need to
   * call it again later to get a skin.
   */
  public static Optional<ResolvedSkin> resolve(String name) {
    if (!MINI_ME_PETS_LOADED || name == null || name.isBlank()) {
      return Optional.empty();
    }

    // The first call for a name starts loadProfile through the SkinEntry constructor, using that
    // caller's casing; later calls reuse the same future.
    SkinEntry entry = SKINS.computeIfAbsent(name.toLowerCase(Locale.ROOT), ignored -> new SkinEntry(name));
    // A profile from Mini Me's cache is preferred over the background result, but only if it
    // carries a textures property.
    Object profile = getMiniMeCachedProfile(name);
    if (!hasTexturesProperty(profile)) {
      profile = null;
    }
    if (profile == null) {
      // getNow yields PENDING while loadProfile is running and null if it finished without a
      // profile; both lead to an empty result.
      profile = entry.profile.getNow(PENDING);
    }
    if (profile == PENDING || profile == null) {
      return Optional.empty();
    }
    // When the profile object differs from the last one used, this resets the entry's skin state
    // so the new profile gets its own skin lookup.
    entry.activateProfile(profile);

    try {
      Object skinManager = Minecraft.getInstance().getSkinManager();
      // The modern path is used when the skin manager has a one-argument method that accepts this
      // profile type and returns a CompletableFuture; otherwise the map-based legacy path is used.
      Method asynchronousLookup = findAsynchronousLookup(skinManager.getClass(), profile.getClass());
      if (asynchronousLookup != null) {
        return resolveModern(entry, skinManager, asynchronousLookup, profile);
      }
      return resolveLegacy(entry, skinManager, profile);
    } catch (ReflectiveOperationException | LinkageError | CompletionException ignored) {
      // A reflective or linkage failure, or a skin lookup that failed, marks the entry failed,
      // which stops the modern path from retrying until activateProfile sees a new profile.
      entry.failed = true;
      return Optional.empty();
    }
  }

  private static Optional<ResolvedSkin> resolveModern(SkinEntry entry, Object skinManager, Method asynchronousLookup,
      Object profile) throws ReflectiveOperationException {
    // The lookup starts at most once per active profile; after that, later calls only poll the
    // stored future.
    if (entry.skinFuture == null && !entry.failed) {
      Object result = asynchronousLookup.invoke(skinManager, profile);
      if (result instanceof CompletableFuture<?> future) {
        // The identity thenApply gives a CompletableFuture<Object> from the wildcard result. If
        // the source fails, getNow below throws CompletionException, which resolve catches.
        entry.skinFuture = future.thenApply(value -> value);
      } else {
        // A result that is not a future marks the entry failed, so the lookup is not invoked again
        // until a new profile is activated.
        entry.failed = true;
      }
    }
    if (entry.skinFuture == null) {
      return Optional.empty();
    }

    Object skin = entry.skinFuture.getNow(PENDING);
    if (skin == PENDING || skin == null) {
      return Optional.empty();
    }
    // The skin result may come wrapped in an Optional; an empty Optional becomes null and yields
    // an empty result.
    if (skin instanceof Optional<?> optional) {
      skin = optional.orElse(null);
    }
    if (skin == null) {
      return Optional.empty();
    }

    Identifier texture = null;
    boolean slim = false;
    // The first Identifier component becomes the texture. Every enum component rewrites the slim
    // flag, so the last one decides. For example, with components (Identifier body, Identifier
    // cape, enum SLIM), the texture is body and slim is true.
    RecordComponent[] components = skin.getClass().getRecordComponents();
    if (components != null) {
      for (RecordComponent component : components) {
        Object value = component.getAccessor().invoke(skin);
        if (texture == null && value instanceof Identifier location) {
          texture = location;
        } else if (value instanceof Enum<?> model) {
          slim = "SLIM".equals(model.name());
        }
      }
    }
    if (texture == null) {
      // For skin types that are not records, the first public no-argument method returning a
      // non-null Identifier is used; the JDK does not specify the order in which getMethods lists
      // methods.
      for (Method method : skin.getClass().getMethods()) {
        if (method.getParameterCount() == 0 && Identifier.class.isAssignableFrom(method.getReturnType())) {
          Object value = method.invoke(skin);
          if (value instanceof Identifier location) {
            texture = location;
            break;
          }
        }
      }
    }
    // rawSkin keeps the whole skin object so callers can read data beyond the texture and model.
    return texture == null ? Optional.empty() : Optional.of(new ResolvedSkin(texture, slim, skin));
  }

  private static Optional<ResolvedSkin> resolveLegacy(SkinEntry entry, Object skinManager, Object profile)
      throws ReflectiveOperationException {
    // The legacy lookup is the first public method that accepts the profile and returns a Map of
    // textures.
    Method informationLookup = null;
    for (Method method : skinManager.getClass().getMethods()) {
      if (method.getParameterCount() == 1
          && method.getParameterTypes()[0].isAssignableFrom(profile.getClass())
          && Map.class.isAssignableFrom(method.getReturnType())) {
        informationLookup = method;
        break;
      }
    }
    if (informationLookup == null) {
      return Optional.empty();
    }

    Map<?, ?> textures = (Map<?, ?>) informationLookup.invoke(skinManager, profile);
    // The first time the map comes back empty, registration is started once for this profile.
    // Later calls re-read the map, which stays empty until textures appear.
    if ((textures == null || textures.isEmpty()) && !entry.legacyRegistrationStarted) {
      entry.legacyRegistrationStarted = true;
      startLegacyRegistration(skinManager, profile);
      return Optional.empty();
    }
    if (textures == null) {
      return Optional.empty();
    }

    Object skinType = null;
    Object profileTexture = null;
    for (Map.Entry<?, ?> texture : textures.entrySet()) {
      Object key = texture.getKey();
      // The skin entry is found by its enum constant name, so no enum class needs to be loaded
      // here.
      if (key instanceof Enum<?> type && "SKIN".equals(type.name())) {
        skinType = key;
        profileTexture = texture.getValue();
        break;
      }
    }
    if (skinType == null || profileTexture == null) {
      return Optional.empty();
    }

    boolean slim = isLegacySlim(profileTexture);
    // The first two-argument method that accepts the texture and its type and returns an
    // Identifier is used; a method that returns null lets the search continue.
    for (Method method : skinManager.getClass().getMethods()) {
      if (method.getParameterCount() == 2
          && Identifier.class.isAssignableFrom(method.getReturnType())
          && method.getParameterTypes()[0].isAssignableFrom(profileTexture.getClass())
          && method.getParameterTypes()[1].isAssignableFrom(skinType.getClass())) {
        Object value = method.invoke(skinManager, profileTexture, skinType);
        if (value instanceof Identifier texture) {
          // The legacy path has no skin object to pass on, so rawSkin is null.
          return Optional.of(new ResolvedSkin(texture, slim, null));
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Calls the first three-argument method whose first parameter accepts the profile and whose last
   * is a boolean, passing null in the middle and false. If no method matches, nothing happens and
   * later calls keep seeing an empty map.
   */
  private static void startLegacyRegistration(Object skinManager, Object profile) throws ReflectiveOperationException {
    for (Method method : skinManager.getClass().getMethods()) {
      Class<?>[] parameters = method.getParameterTypes();
      if (parameters.length == 3
          && parameters[0].isAssignableFrom(profile.getClass())
          && (parameters[2] == boolean.class || parameters[2] == Boolean.class)) {
        method.invoke(skinManager, profile, null, Boolean.FALSE);
        return;
      }
    }
  }

  /**
   * Calls the first public String(String) method with "model"; slim is true only for the exact
   * result "slim", so null or any other value means not slim.
   */
  private static boolean isLegacySlim(Object profileTexture) throws ReflectiveOperationException {
    for (Method method : profileTexture.getClass().getMethods()) {
      if (method.getParameterCount() == 1
          && method.getParameterTypes()[0] == String.class
          && method.getReturnType() == String.class) {
        return "slim".equals(method.invoke(profileTexture, "model"));
      }
    }
    return false;
  }

  /**
   * Returns the first matching public method, or null, which makes resolve take the legacy path.
   */
  private static Method findAsynchronousLookup(Class<?> managerType, Class<?> profileType) {
    for (Method method : managerType.getMethods()) {
      if (method.getParameterCount() == 1
          && method.getParameterTypes()[0].isAssignableFrom(profileType)
          && CompletableFuture.class.isAssignableFrom(method.getReturnType())) {
        return method;
      }
    }
    return null;
  }

  /**
   * Runs on LOOKUP_EXECUTOR. It resolves the name to a UUID, then tries in turn Mini Me's cache by
   * UUID, the skull block entity lookup, a signed session profile, the skull result without
   * textures, and finally a bare profile. Any exception yields null, which resolve treats as no
   * profile.
   */
  private static Object loadProfile(String name) {
    try {
      HttpURLConnection connection = (HttpURLConnection)
          new URL("https://api.mojang.com/users/profiles/minecraft/"
              + URLEncoder.encode(name, StandardCharsets.UTF_8)).openConnection();
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(5000);
      connection.setRequestProperty("User-Agent", "Carry Cats/2.4");
      // Any status other than 200 ends the lookup with null, and because the entry keeps that
      // result, the lookup is not retried.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        connection.disconnect();
        return null;
      }
      String response;
      // The finally block disconnects even when reading the body throws.
      try (InputStream input = connection.getInputStream()) {
        response = new String(input.readAllBytes(), StandardCharsets.UTF_8);
      } finally {
        connection.disconnect();
      }

      Matcher matcher = PROFILE_ID.matcher(response);
      if (!matcher.find()) {
        return null;
      }
      String compactId = matcher.group(1);
      // The 32 digits are split 8-4-4-4-12. For example, "0123456789abcdef0123456789abcdef"
      // becomes "01234567-89ab-cdef-0123-456789abcdef".
      UUID id = UUID.fromString(compactId.substring(0, 8) + "-" + compactId.substring(8, 12) + "-"
          + compactId.substring(12, 16) + "-" + compactId.substring(16, 20) + "-" + compactId.substring(20));

      // Checks the cache by UUID as well, which covers a profile Mini Me has cached whose name is
      // not a key in nameCache.
      Object cachedProfile = getMiniMeCachedProfile(id);
      if (hasTexturesProperty(cachedProfile)) {
        return cachedProfile;
      }

      Object fetchedProfile = fetchGameProfile(id);
      // A skull result is used right away only if it has textures; otherwise it is kept as a
      // fallback for after the signed attempt.
      if (fetchedProfile != UNSUPPORTED && hasTexturesProperty(fetchedProfile)) {
        return fetchedProfile;
      }

      Object signedProfile = loadSignedProfile(id, name);
      if (signedProfile != null) {
        return signedProfile;
      }
      if (fetchedProfile != UNSUPPORTED && fetchedProfile != null) {
        return fetchedProfile;
      }

      // As a last resort, builds a profile with only an id and a name. resolve still accepts it,
      // because only the Mini Me cached profile is filtered by hasTexturesProperty.
      Class<?> profileType = Class.forName("com.mojang.authlib.GameProfile");
      java.lang.reflect.Constructor<?> constructor = profileType.getConstructor(UUID.class, String.class);
      return constructor.newInstance(id, name);
    } catch (ReflectiveOperationException | RuntimeException | java.io.IOException ignored) {
      return null;
    }
  }

  private static Object loadSignedProfile(UUID id, String requestedName) {
    HttpURLConnection connection = null;
    try {
      // The unsigned=false query asks the session server to include the textures signature. The
      // finally block disconnects on every path.
      connection = (HttpURLConnection) new URL(
          "https://sessionserver.mojang.com/session/minecraft/profile/"
              + id.toString().replace("-", "") + "?unsigned=false").openConnection();
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(5000);
      connection.setRequestProperty("Accept", "application/json");
      connection.setRequestProperty("User-Agent", "Carry Cats/2.4");
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }

      String response;
      try (InputStream input = connection.getInputStream()) {
        response = new String(input.readAllBytes(), StandardCharsets.UTF_8);
      }

      Matcher textures = TEXTURES_PROPERTY.matcher(response);
      if (!textures.find()) {
        return null;
      }
      Matcher profileName = PROFILE_NAME.matcher(response);
      String canonicalName = profileName.find() ? profileName.group(1) : requestedName;
      // Returns null when the textures property is missing, so loadProfile moves on to its next
      // fallback.
      return createSignedProfile(id, canonicalName, textures.group(1), textures.group(2));
    } catch (ReflectiveOperationException | RuntimeException | java.io.IOException ignored) {
      return null;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  private static Object createSignedProfile(UUID id, String name, String textureValue, String textureSignature)
      throws ReflectiveOperationException {
    // Classes are loaded through this class's loader, so the authlib and Guava types match those
    // the game uses.
    ClassLoader loader = MiniMeSkinResolver.class.getClassLoader();
    Class<?> profileType = Class.forName("com.mojang.authlib.GameProfile", true, loader);
    Class<?> propertyType = Class.forName("com.mojang.authlib.properties.Property", true, loader);
    Class<?> propertyMapType = Class.forName("com.mojang.authlib.properties.PropertyMap", true, loader);

    Object textureProperty;
    // Without a signature, the two-argument Property constructor is used instead of the
    // three-argument one.
    if (textureSignature == null || textureSignature.isBlank()) {
      textureProperty = propertyType.getConstructor(String.class, String.class)
          .newInstance("textures", textureValue);
    } else {
      textureProperty = propertyType.getConstructor(String.class, String.class, String.class)
          .newInstance("textures", textureValue, textureSignature);
    }

    // Tries the (UUID, String, PropertyMap) constructor with a PropertyMap wrapped around a new
    // LinkedHashMultimap. If any of those methods or constructors is missing, it falls back to the
    // two-argument constructor and puts the property into the profile's own map.
    try {
      java.lang.reflect.Constructor<?> profileConstructor =
          profileType.getConstructor(UUID.class, String.class, propertyMapType);
      Class<?> multimapType = Class.forName("com.google.common.collect.Multimap", true, loader);
      Class<?> linkedMultimapType =
          Class.forName("com.google.common.collect.LinkedHashMultimap", true, loader);
      Object properties = linkedMultimapType.getMethod("create").invoke(null);
      if (!putTextureProperty(properties, textureProperty)) {
        return null;
      }
      Object propertyMap = propertyMapType.getConstructor(multimapType).newInstance(properties);
      return profileConstructor.newInstance(id, name, propertyMap);
    } catch (NoSuchMethodException ignored) {
      Object profile = profileType.getConstructor(UUID.class, String.class).newInstance(id, name);
      Object properties = getProfileProperties(profile);
      return putTextureProperty(properties, textureProperty) ? profile : null;
    }
  }

  /**
   * Any reflective or runtime failure counts as having no textures, so the caller falls through to
   * its next source.
   */
  private static boolean hasTexturesProperty(Object profile) {
    if (profile == null) {
      return false;
    }
    try {
      Object properties = getProfileProperties(profile);
      if (properties == null) {
        return false;
      }
      for (Method method : properties.getClass().getMethods()) {
        // Calls the first public one-argument containsKey found and returns its Boolean result for
        // "textures".
        if ("containsKey".equals(method.getName()) && method.getParameterCount() == 1) {
          Object result = method.invoke(properties, "textures");
          return Boolean.TRUE.equals(result);
        }
      }
    } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
      // Fall through.
    }
    return false;
  }

  /**
   * The getter is matched by the name of its return type, so this method never loads the
   * PropertyMap class itself.
   */
  private static Object getProfileProperties(Object profile) throws ReflectiveOperationException {
    for (Method method : profile.getClass().getMethods()) {
      if (method.getParameterCount() == 0
          && "com.mojang.authlib.properties.PropertyMap".equals(method.getReturnType().getName())) {
        return method.invoke(profile);
      }
    }
    return null;
  }

  /**
   * Returns false only when properties is null or has no two-argument put method; otherwise it
   * puts the entry under "textures".
   */
  private static boolean putTextureProperty(Object properties, Object textureProperty)
      throws ReflectiveOperationException {
    if (properties == null) {
      return false;
    }
    for (Method method : properties.getClass().getMethods()) {
      if ("put".equals(method.getName()) && method.getParameterCount() == 2) {
        method.invoke(properties, "textures", textureProperty);
        return true;
      }
    }
    return false;
  }

  private static Object getMiniMeCachedProfile(String name) {
    for (String className : MINI_ME_PROFILE_CACHE_CLASSES) {
      try {
        // The class is loaded without initialization, but reading a static field through Field.get
        // initializes it if needed.
        Class<?> cacheClass = Class.forName(className, false, MiniMeSkinResolver.class.getClassLoader());

        Object nameCacheValue = getStaticField(cacheClass, "nameCache");
        if (!(nameCacheValue instanceof Map<?, ?> nameCache)) {
          continue;
        }
        // The lookup uses the name exactly as passed, so it only finds a match when the case
        // agrees with the cache's keys.
        Object id = nameCache.get(name);
        if (!(id instanceof UUID uuid)) {
          continue;
        }

        Object profile = getMiniMeCachedProfile(cacheClass, uuid);
        if (profile == null) {
          continue;
        }
        return profile;
      } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
        // Try the next known Mini Me class. A missing hook is not an error.
      }
    }
    return null;
  }

  private static Object getMiniMeCachedProfile(UUID id) {
    for (String className : MINI_ME_PROFILE_CACHE_CLASSES) {
      try {
        Class<?> cacheClass = Class.forName(className, false, MiniMeSkinResolver.class.getClassLoader());
        Object profile = getMiniMeCachedProfile(cacheClass, id);
        if (profile == null) {
          continue;
        }
        return profile;
      } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
        // Try the next known Mini Me class. A missing hook is not an error.
      }
    }
    return null;
  }

  private static Object getMiniMeCachedProfile(Class<?> cacheClass, UUID id)
      throws ReflectiveOperationException {
    // Values in cachedProfiles are passed through coerceGameProfile, so a non-GameProfile value is
    // converted or becomes null.
    Object profilesValue = getStaticField(cacheClass, "cachedProfiles");
    if (profilesValue instanceof Map<?, ?> profiles) {
      return coerceGameProfile(profiles.get(id));
    }
    return null;
  }

  /**
   * getDeclaredField sees only fields declared on this class, not inherited ones. If access is
   * denied, the RuntimeException it throws is caught by the callers.
   */
  private static Object getStaticField(Class<?> type, String name) throws ReflectiveOperationException {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(null);
  }

  /**
   * Returns the value itself if it is already a GameProfile; otherwise it tries the first static
   * one-argument SkullBlockEntity method that accepts the value and returns a GameProfile.
   */
  private static Object coerceGameProfile(Object value) {
    if (value == null) {
      return null;
    }
    try {
      Class<?> profileType = Class.forName("com.mojang.authlib.GameProfile");
      if (profileType.isInstance(value)) {
        return value;
      }

      Class<?> skullType = Class.forName("net.minecraft.world.level.block.entity.SkullBlockEntity");
      for (Method method : skullType.getMethods()) {
        if (Modifier.isStatic(method.getModifiers())
            && method.getParameterCount() == 1
            && method.getParameterTypes()[0].isAssignableFrom(value.getClass())
            && profileType.isAssignableFrom(method.getReturnType())) {
          return method.invoke(null, value);
        }
      }
    } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
      // Not convertible to a game profile.
    }
    return null;
  }

  /**
   * Blocks the lookup thread for up to 10 seconds. It returns a profile or null when a suitable
   * method exists, and UNSUPPORTED when none does.
   */
  private static Object fetchGameProfile(UUID id) {
    try {
      Class<?> skullType = Class.forName("net.minecraft.world.level.block.entity.SkullBlockEntity");
      for (Method method : skullType.getMethods()) {
        if (Modifier.isStatic(method.getModifiers())
            && method.getParameterCount() == 1
            && method.getParameterTypes()[0] == UUID.class
            && CompletableFuture.class.isAssignableFrom(method.getReturnType())) {
          @SuppressWarnings("unchecked")
          CompletableFuture<Object> future =
              (CompletableFuture<Object>) method.invoke(null, id);
          Object result = future.get(10, TimeUnit.SECONDS);
          if (result instanceof Optional<?> optional) {
            result = optional.orElse(null);
          }
          return coerceGameProfile(result);
        }
      }
      return UNSUPPORTED;
    } catch (InterruptedException exception) {
      // Restores the interrupt flag so the executor thread can still see the interruption.
      Thread.currentThread().interrupt();
      return null;
    } catch (ReflectiveOperationException | ExecutionException | TimeoutException
        | RuntimeException | LinkageError ignored) {
      return null;
    }
  }

  /**
   * Run once from the MINI_ME_PETS_LOADED initializer; a class lookup failure means the mod is
   * absent.
   */
  private static boolean findMiniMePets() {
    ClassLoader loader = MiniMeSkinResolver.class.getClassLoader();
    if (loader.getResource(MINI_ME_RESOURCE) != null) {
      return true;
    }

    try {
      Class.forName(MINI_ME_CLASS, false, loader);
      return true;
    } catch (ClassNotFoundException | LinkageError ignored) {
      return false;
    }
  }

  public record ResolvedSkin(Identifier texture, boolean slim, Object rawSkin) {
  }

  /**
   * Holds the lookup state for one name. It is shared between the executor thread and resolve
   * callers, so the changeable fields are volatile and profile switches are synchronized.
   */
  private static final class SkinEntry {
    /**
     * Created once in the constructor and never replaced, so each name is looked up on the network
     * at most once.
     */
    private final CompletableFuture<Object> profile;
    /**
     * Compared by identity in activateProfile, so an equal but distinct profile object still
     * resets the skin state.
     */
    private volatile Object activeProfile;
    private volatile CompletableFuture<Object> skinFuture;
    private volatile boolean legacyRegistrationStarted;
    private volatile boolean failed;

    private SkinEntry(String name) {
      this.profile = CompletableFuture.supplyAsync(() -> loadProfile(name), LOOKUP_EXECUTOR);
    }

    /**
     * Reset together under the lock, so a concurrent resolve call sees either all of the old state
     * or all of the new state, never a mix.
     */
    private synchronized void activateProfile(Object profile) {
      if (activeProfile == profile) {
        return;
      }
      // Mini Me can replace a fallback profile with a signed cached profile after this entry
      // already retrieved textures from the fallback. Never reuse that skin future.
      activeProfile = profile;
      skinFuture = null;
      legacyRegistrationStarted = false;
      failed = false;
    }
  }
}
