// Stand-in for the host (NeoForge), not the real class: only what the mod calls, doing the plain host work.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * Loads the mods on the class path: for each mod id of each META-INF/neoforge.mods.toml, constructs
 * its @Mod class with the mod bus, then posts the registration events. Runs inside the transforming
 * class loader, so the game's classes are already woven with the mods' mixins.
 */
public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private ModLoader() {
    }

    /** Returns the mod bus the mods were constructed with. */
    public static IEventBus load(String dist, Path gameDir) throws Exception {
        FMLEnvironment.dist = "client".equals(dist) ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        FMLPaths.loadAbsolutePaths(gameDir);
        IEventBus modBus = BusBuilder.builder().build();

        ClassLoader loader = ModLoader.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources(MODS_TOML))) {
            Matcher modIds = MOD_ID.matcher(read(toml));
            while (modIds.find()) {
                Class<?> modClass = Class.forName(findModClass(toml, modIds.group(1)), true, loader);
                // Only a constructor taking just the mod bus is used, and every mod gets the same
                // bus. NeoForge gives each mod its own bus and can also inject its ModContainer
                // and Dist.
                modClass.getConstructor(IEventBus.class).newInstance(modBus);
            }
        }

        // Only these two registration events are posted, while NeoForge posts many more during
        // loading.
        modBus.post(new RegisterPayloadHandlersEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
        }
        return modBus;
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Looks through the classes beside the toml (its folder or jar) for the one annotated @Mod(modId). */
    private static String findModClass(URL toml, String modId) throws Exception {
        String location = toml.toString();
        String root = location.substring(0, location.length() - MODS_TOML.length());
        if (root.startsWith("jar:")) {
            try (FileSystem jar = FileSystems.newFileSystem(URI.create(root.substring(0, root.length() - 2)), java.util.Map.of())) {
                return findModClass(jar.getPath("/"), modId);
            }
        }
        return findModClass(Path.of(URI.create(root)), modId);
    }

    private static String findModClass(Path root, String modId) throws IOException {
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root)) {
            classFiles = files.filter(file -> file.toString().endsWith(".class")).toList();
        }
        for (Path classFile : classFiles) {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(classFile)).accept(node, ClassReader.SKIP_CODE);
            for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                if (MOD_ANNOTATION.equals(annotation.desc) && modId.equals(annotation.values.get(1))) {
                    return node.name.replace('/', '.');
                }
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class beside " + root);
    }
}
