/*
 * Exercises the launcher end to end by starting it as a separate JVM inside a temporary game
 * folder, passing arguments and optional stdin, and reading its merged output back from a file.
 * Before each test, gameFolder builds that folder from bin/mcgl.jar and a 1000x600 options.txt.
 * run polls the output until a marker appears or the process exits, records the files the process
 * holds open, and then kills it. assertGameGot checks the line that the game applet prints.
 */
package net.pelrabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the launcher as its users do, in a folder holding bin/mcgl.jar (the game's stand-in) and options.txt. */
class MCGLLauncherTest {
	/**
	 * Printed by the applet's start(), so seeing it means the launcher got as far as starting the
	 * game.
	 */
	private static final String STARTED = "Game stand-in started";

	@TempDir
	Path dir;

	/** What the launcher holds open once its output reached {@code until}. */
	private final List<Path> openFiles = new ArrayList<>();

	@BeforeEach
	void gameFolder() throws Exception {
		Files.createDirectory(dir.resolve("bin"));
		// The source is resolved against the test JVM's working directory, so Files.copy fails
		// here if the jar has not been built.
		Files.copy(Paths.get("bin", "mcgl.jar"), dir.resolve("bin").resolve("mcgl.jar"));
		Files.writeString(dir.resolve("options.txt"), "windowwidth:1000\nwindowheight:600\n");
	}

	/** Starts the launcher; waits until its output holds {@code until}, or until it ends when that is null. */
	private String run(String heap, String stdin, String until, String... args) throws Exception {
		// The child uses this JVM's java.home and the compiled classes, with the heap flag chosen
		// per test.
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				heap, "-cp", Paths.get("target", "classes").toAbsolutePath().toString(), "net.pelrabex.MCGLLauncher"));
		command.addAll(List.of(args));
		Path out = dir.resolve("out.txt");
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile())
				.redirectErrorStream(true).redirectOutput(out.toFile());
		// Keeps an inherited _JAVA_OPTIONS from overriding the heap flag or adding its notice to
		// the output the tests search.
		builder.environment().remove("_JAVA_OPTIONS");
		Process process = builder.start();
		try {
			if (stdin != null) {
				process.getOutputStream().write(stdin.getBytes());
				// The stream is flushed but not closed, so the launcher can read the line without
				// seeing end of input.
				process.getOutputStream().flush();
			}
			long deadline = System.currentTimeMillis() + 30000;
			// With no marker this waits for exit; otherwise an early exit also ends the loop, so a
			// crash is reported by the caller's assertions rather than a timeout.
			while (until == null ? process.isAlive() : process.isAlive() && !Files.readString(out).contains(until)) {
				assertTrue(System.currentTimeMillis() < deadline, "timed out: " + Files.readString(out));
				Thread.sleep(100);
			}
			if (process.isAlive()) {
				// Lists /proc/<pid>/fd, so this works only on Linux; each entry is a symlink to an
				// open file.
				try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc", "" + process.pid(), "fd"))) {
					for (Path fd : fds) {
						try {
							openFiles.add(Files.readSymbolicLink(fd));
						} catch (NoSuchFileException closedMeanwhile) {
						}
					}
				}
			}
			return Files.readString(out);
		} finally {
			// Runs even after a failed assertion, so no child outlives the test.
			process.destroyForcibly().waitFor();
		}
	}

	/** Checks the stand-in's line: what it was handed, and that its natives path is this folder's bin/natives. */
	private void assertGameGot(String output, String handed) throws Exception {
		Matcher line = Pattern.compile("Game stand-in: (.*) natives=(.*)").matcher(output);
		assertTrue(line.find() && output.contains(STARTED), output);
		assertEquals(handed, line.group(1));
		// toRealPath and normalize remove symlink and ".." differences between the two spellings
		// of the same folder.
		assertEquals(dir.toRealPath().resolve("bin").resolve("natives"), Paths.get(line.group(2)).normalize());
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

	@Test
	void keyAndPasswordFromStdinReachTheGame() throws Exception {
		String output = run("-Xmx1g", "s3cret\n", STARTED, "alice", "-kK42");
		assertTrue(output.contains("Read pass from stream with install key"), output);
		assertGameGot(output, "login=alice key=K42 password=given size=1000x600");
	}

	@Test
	void emptyPasswordInArgsStillStartsTheGame() throws Exception {
		// An empty second argument is still taken as a password given in the arguments.
		String output = run("-Xmx1g", null, STARTED, "alice", "");
		assertTrue(output.contains("Read pass from args") && output.contains("Empty RP"), output);
		assertGameGot(output, "login=alice key= password=none size=1000x600");
	}

	@Test
	void sizeThatIsNotANumberKeepsDefaultAndClosesOptions() throws Exception {
		Files.writeString(dir.resolve("options.txt"), "windowwidth:wide\nwindowheight:600\n");
		String output = run("-Xmx1g", "s3cret\n", STARTED, "alice");
		// The expected 900x700 shows that neither value from the file is used, not even the valid
		// height.
		assertGameGot(output, "login=alice key= password=given size=900x700");
		assertTrue(!openFiles.contains(dir.toRealPath().resolve("options.txt")), openFiles.toString());
	}
}
