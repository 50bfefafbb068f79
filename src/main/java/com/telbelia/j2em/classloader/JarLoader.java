package com.telbelia.j2em.classloader;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Adds midlet jars to the emulator's class loader.
 */
public final class JarLoader {

    public static void addJar(File jar) throws MalformedURLException {
        EmulatorClassLoader.getInstance().addURL(jar.toURI().toURL());
    }
}
