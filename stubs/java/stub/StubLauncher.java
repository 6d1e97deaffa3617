package stub;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Stand-in for the launcher that loads Mixin mods: applies the mod's mixins to {@code MainClass}
 * and calls its {@code main} with the launcher's own args.
 */
public class StubLauncher {
  public static void main(String[] args) throws Throwable {
    MixinBootstrap.init();
    Mixins.addConfiguration("javaprogargoverride.mixins.json");
    final Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
    gotoPhase.setAccessible(true);
    gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

    final StubMixinService service = (StubMixinService) MixinService.getService();
    final IMixinTransformer transformer = service.getTransformerFactory().createTransformer();
    final ClassLoader loader = new ClassLoader(StubLauncher.class.getClassLoader()) {
      @Override
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Only MainClass passes through the Mixin transformer in this stub; a real Mixin launcher
        // runs it on each class it loads.
        if (!name.equals("MainClass")) {
          return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
          Class<?> loaded = findLoadedClass(name);
          if (loaded == null) {
            try {
              final byte[] bytes = transformer.transformClassBytes(name, name, service.getClassBytes(name));
              loaded = defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
              throw new ClassNotFoundException(name, e);
            }
          }
          return loaded;
        }
      }
    };
    try {
      Class.forName("MainClass", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }
}
