/*
 * Measures the JVM's maximum heap in MiB and starts the frame only if it exceeds 511 MiB or
 * _JAVA_OPTIONS is set; otherwise it prints a message and exits without relaunching.
 */
package net.pelrabex;

public class MCGLLauncher {
	private static final int MIN_HEAP = 511;
	
	public static void main(String[] args) throws Exception {
		// Integer division happens before the float conversion, so 1073741824 bytes gives 1024.
		float maxMem = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		System.out.println("Heap size: " + maxMem);
		
		if (maxMem > MIN_HEAP || System.getenv("_JAVA_OPTIONS") != null) {
			MCGLFrame.main(args);
		}
		else {
			String javaHome = System.getProperty("java.home");
			System.out.println("Java home: " + javaHome);
			
			System.out.println("Rerun client with optimal parameters");
		}
	}
}
