// Stand-in for Forge's mod launcher (host), which applies the mods' mixins as classes load. Run as the JVM's
// system class loader (-Djava.system.class.loader=standin.launch.MixinClassLoader), it defines the build's own
// classes (those in class folders: mod, stand-ins, example, tests) itself, each passed through Mixin's
// transformer, and leaves the libraries (jars) and this package to the class path's loader.
package standin.launch;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.throwables.IllegalClassLoadError;
import org.spongepowered.asm.service.MixinService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class MixinClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    static MixinClassLoader instance;
    private static IMixinTransformer transformer;
    private static boolean starting;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
        instance = this;
    }

    /** Starts Mixin as the launcher does, before the first of the build's classes is defined. */
    private static synchronized void startMixin() {
        if (starting) {
            return;
        }
        starting = true;
        MixinBootstrap.init();
        MixinServiceStandIn service = (MixinServiceStandIn) MixinService.getService();
        transformer = service.factory.createTransformer();
        // The example is the singleplayer game: client and integrated server in one process.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration("tensurajs.mixins.json");
        MixinExtrasBootstrap.init();
        service.phases.accept(MixinEnvironment.Phase.DEFAULT);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        URL file = name.startsWith("standin.launch.") ? null : getParent().getResource(name.replace('.', '/') + ".class");
        if (file == null || !file.getProtocol().equals("file")) {
            return super.loadClass(name, resolve);
        }
        startMixin();
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                byte[] bytes;
                try (InputStream in = file.openStream()) {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                type = define(name, bytes);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    /** Classes that Mixin makes itself (e.g. the argument bundles of @ModifyArgs). */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = transformer == null ? null : transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    private Class<?> define(String name, byte[] bytes) throws ClassNotFoundException {
        if (transformer != null) {
            try {
                bytes = transformer.transformClassBytes(name, name, bytes);
            } catch (IllegalClassLoadError e) {
                // A mixin class itself, which only Mixin reads.
                throw new ClassNotFoundException(name, e);
            }
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}
