// Stand-in for the Minecraft server (the host program): a plain, minimal server that lets ItemControl run.
package standin;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;

/**
 * Loads a plugin from its jar (or class folder) before asking the server's class path, so the
 * plugin's own classes always come from it. Hidden class names are reported as absent, which is
 * how a server without some library looks to the plugin.
 */
class PluginClassLoader extends URLClassLoader {

    private final Set<String> hidden;

    PluginClassLoader(URL source, Set<String> hidden) {
        super(new URL[]{source}, PluginClassLoader.class.getClassLoader());
        this.hidden = hidden;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (hidden.contains(name)) {
            throw new ClassNotFoundException(name);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null && !name.startsWith("java.")) {
                try {
                    type = findClass(name);
                } catch (ClassNotFoundException ignored) {
                    // not in the plugin: asked of the server below
                }
            }
            if (type == null) {
                type = getParent().loadClass(name);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : super.getResource(name);
    }
}
