package com.telbelia.j2em.classloader;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of the emulated midlet: sees the class path and every jar added by JarLoader.
 */
public final class EmulatorClassLoader extends URLClassLoader {

    private static EmulatorClassLoader instance;

    private EmulatorClassLoader() {
        super(new URL[0], EmulatorClassLoader.class.getClassLoader());
    }

    public static synchronized EmulatorClassLoader getInstance() {
        if (instance == null) {
            instance = new EmulatorClassLoader();
        }
        return instance;
    }

    @Override
    protected void addURL(URL url) {
        super.addURL(url);
    }

    @Override
    public URL getResource(String name) {
        // Midlets name their resources from the jar root, e.g. "/icon.png".
        return super.getResource(name.startsWith("/") ? name.substring(1) : name);
    }
}
