/*
 * Builds a class loader over a fixed list of jars in ./bin plus one caller-named archive, points
 * the LWJGL and JInput native-library properties at bin/natives, and then creates an applet
 * through that loader. The loader is kept in a static field, so createApplet uses whichever
 * instance was built last and only works after a constructor has run.
 */
package net.pelrabex;

import java.applet.Applet;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class MCGLClassLoader {
	private static ClassLoader classLoader;
	
	public MCGLClassLoader(String archive) {
		String[] jars = new String[] {
				"lwjgl.jar", 
				"jinput.jar", 
				"lwjgl_util.jar", 
				"httpclient-4.5.2.jar", 
				"httpcore-4.4.4.jar", 
				"commons-logging-1.2.jar", 
				"gson-2.8.5.jar", 
				archive};
		
		// This path is relative to the working directory, so the jars resolve only when the
		// process starts in the folder that holds bin.
		File binDir = new File("." + File.separator + "bin" + File.separator);
		URL[] urls = new URL[jars.length];
		for (int i = 0; i < jars.length; ++i) {
			try {
				urls[i] = new File(binDir, jars[i]).toURI().toURL();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		classLoader = new URLClassLoader(urls);
		
		String librarypath = binDir.getAbsolutePath();
		// getAbsolutePath drops the trailing separator, so one is added back before "natives" is
		// appended.
		if (!librarypath.endsWith(File.separator)) {
			librarypath += File.separator;
		}
		
		System.setProperty("org.lwjgl.librarypath", librarypath + "natives");
		System.setProperty("net.java.games.input.librarypath", librarypath + "natives");
	}
	
	public Applet createApplet() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		// newInstance needs a public no-argument constructor on the loaded class.
		return (Applet) classLoader.loadClass("net.minecraft.client.MinecraftApplet").newInstance();
	}
}
