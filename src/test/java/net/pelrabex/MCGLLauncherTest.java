package net.pelrabex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the launcher as its users do, in a folder of its own with an options.txt. */
class MCGLLauncherTest {
	@TempDir
	Path dir;

	@BeforeEach
	void gameFolder() throws Exception {
		Files.writeString(dir.resolve("options.txt"), "windowwidth:1000\nwindowheight:600\n");
	}

	/** Starts the launcher; waits until its output holds {@code until}, or until it ends when that is null. */
	private String run(String heap, String stdin, String until, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				heap, "-cp", Paths.get("target", "classes").toAbsolutePath().toString(), "net.pelrabex.MCGLLauncher"));
		command.addAll(List.of(args));
		Path out = dir.resolve("out.txt");
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile())
				.redirectErrorStream(true).redirectOutput(out.toFile());
		builder.environment().remove("_JAVA_OPTIONS");
		Process process = builder.start();
		try {
			if (stdin != null) {
				process.getOutputStream().write(stdin.getBytes());
				process.getOutputStream().flush();
			}
			long deadline = System.currentTimeMillis() + 30000;
			while (until == null ? process.isAlive() : process.isAlive() && !Files.readString(out).contains(until)) {
				assertTrue(System.currentTimeMillis() < deadline, "timed out: " + Files.readString(out));
				Thread.sleep(100);
			}
			return Files.readString(out);
		} finally {
			process.destroyForcibly().waitFor();
		}
	}

	@Test
	void smallHeapEndsWithoutReadingPassword() throws Exception {
		String output = run("-Xmx256m", null, null, "alice");
		assertTrue(output.contains("Rerun client with optimal parameters"), output);
		assertTrue(!output.contains("Read pass"), output);
	}

	@Test
	void noArgumentsPrintsUsage() throws Exception {
		String output = run("-Xmx1g", null, null);
		assertTrue(output.contains("<login>"), output);
	}
}
