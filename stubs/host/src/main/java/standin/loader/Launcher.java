// Stand-in for the part of NeoForge's loader that loads a mod (not the real loader): the entry point
// that boots Mixin and hands over to the stand-in ModLoader through the transforming class loader.
package standin.loader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;

public final class Launcher {
    private Launcher() {
    }

    /** {@code <client|server> <gameDir> [mainClass [args...]]} */
    public static void main(String[] args) {
        if (args.length < 2) {
            throw new IllegalArgumentException(
                    "usage: standin.loader.Launcher <client|server> <gameDir> [mainClass [args...]]");
        }
        String dist = args[0];
        Path gameDir = Path.of(args[1]);
        TransformingClassLoader loader = MixinBoot.boot(dist);
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class<?> modLoader = Class.forName("net.neoforged.fml.ModLoader", true, loader);
            invoke(modLoader.getMethod("load", String.class, Path.class), dist, gameDir);
            if (args.length > 2) {
                Class<?> mainClass = Class.forName(args[2], true, loader);
                String[] rest = Arrays.copyOfRange(args, 3, args.length);
                invoke(mainClass.getMethod("main", String[].class), (Object) rest);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a static method; its own failure is thrown as it is, not wrapped. */
    private static void invoke(Method method, Object... args) throws ReflectiveOperationException {
        try {
            method.invoke(null, args);
        } catch (InvocationTargetException e) {
            Launcher.<RuntimeException>rethrow(e.getCause());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
