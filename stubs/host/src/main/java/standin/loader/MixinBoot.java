// Stand-in for the part of NeoForge's loader that loads a mod (not the real loader): boots the real
// Mixin library with the mixin configs of every mod on the class path.
package standin.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinBoot {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern TABLE = Pattern.compile("^\\s*\\[.*");
    private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\".*");

    private static TransformingClassLoader loader;
    private static String bootedSide;

    private MixinBoot() {
    }

    /**
     * Boots Mixin once for {@code side} ("client" or "server") and returns the one transforming loader.
     * Later calls return the same loader; asking for the other side after boot is an error.
     */
    public static synchronized TransformingClassLoader boot(String side) {
        Side mixinSide = switch (side) {
            case "client" -> Side.CLIENT;
            case "server" -> Side.SERVER;
            default -> throw new IllegalArgumentException("side must be client or server: " + side);
        };
        if (loader != null) {
            if (!bootedSide.equals(side)) {
                throw new IllegalStateException("Mixin already booted for the " + bootedSide + " side");
            }
            return loader;
        }
        MixinBootstrap.init();
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        MixinEnvironment.getDefaultEnvironment().setSide(mixinSide);
        gotoPhase(Phase.INIT);
        gotoPhase(Phase.DEFAULT);
        IMixinTransformer transformer = StandInMixinService.transformer();
        if (transformer == null) {
            throw new IllegalStateException("Mixin did not hand its transformer to StandInMixinService;"
                    + " is another IMixinService in use?");
        }
        loader = new TransformingClassLoader(transformer);
        bootedSide = side;
        return loader;
    }

    /** The transforming loader, or null before {@link #boot(String)}. */
    static synchronized TransformingClassLoader loaderOrNull() {
        return loader;
    }

    /** The {@code config = "..."} of each {@code [[mixins]]} table in every mods.toml on the class path. */
    static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(MODS_TOML))) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    boolean inMixins = false;
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        if (TABLE.matcher(line).matches()) {
                            inMixins = line.trim().startsWith("[[mixins]]");
                            continue;
                        }
                        Matcher config = CONFIG.matcher(line);
                        if (inMixins && config.matches()) {
                            configs.add(config.group(1));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + MODS_TOML, e);
        }
        return configs;
    }

    /** {@code MixinEnvironment.gotoPhase} is package-private; without it no mixin is ever applied. */
    private static void gotoPhase(Phase phase) {
        try {
            Method method = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
            method.setAccessible(true);
            method.invoke(null, phase);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot reach MixinEnvironment.gotoPhase", e);
        }
    }
}
