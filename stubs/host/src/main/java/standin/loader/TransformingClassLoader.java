// Stand-in for the part of NeoForge's loader that loads a mod (not the real loader): the class loader
// that passes the game's, the stand-ins' and the mod's classes through Mixin's transformer.
package standin.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class TransformingClassLoader extends ClassLoader {
    /** Loaded by the parent: the JDK, the libraries the loader and the tests run on, and this loader. */
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "org.objectweb.asm.", "com.google.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.",
        "standin.loader.",
    };

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    public TransformingClassLoader(IMixinTransformer transformer) {
        super("shouldercats-transforming", ClassLoader.getSystemClassLoader());
        this.transformer = transformer;
    }

    static boolean isParentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isParentFirst(name)) {
            return super.loadClass(name, resolve);
        }
        // Unlike ClassLoader's default, which asks the parent first, any name outside PARENT_FIRST
        // is defined by this loader, as a transformed copy separate from the system loader's.
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(path);
        if (url == null) {
            throw new ClassNotFoundException(name);
        }
        if ("jrt".equals(url.getProtocol())) {
            // A class of the JDK outside the packages above (org.w3c.dom, ...): never a second copy.
            return getParent().loadClass(name);
        }
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        // A mixin that cannot apply throws here; it is meant to reach the caller.
        bytes = transformer.transformClassBytes(name, name, bytes);
        CodeSource source = new CodeSource(codeLocation(url, path), (CodeSigner[]) null);
        return defineClass(name, bytes, 0, bytes.length, new ProtectionDomain(source, null));
    }

    /** The jar or folder a class resource came from. */
    private static URL codeLocation(URL resource, String path) {
        String text = resource.toString();
        if (!text.endsWith(path)) {
            return resource;
        }
        text = text.substring(0, text.length() - path.length());
        if (text.startsWith("jar:") && text.endsWith("!/")) {
            text = text.substring("jar:".length(), text.length() - "!/".length());
        }
        try {
            return new URL(text);
        } catch (MalformedURLException e) {
            return resource;
        }
    }

    @Override
    public URL getResource(String name) {
        return getParent().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return getParent().getResources(name);
    }
}
