/*
 * Starts lansafen.Main in a child JVM and talks to it over its standard streams as an xboard GUI
 * would. Each test checks the feature lines, thinking output, moves or game-end lines, and that
 * the process exits. Every line read is kept in lines, so a check made after await can look at
 * everything printed before the awaited line.
 */
package lansafen.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Runs the program as a GUI does: a child JVM of lansafen.Main whose first line is xboard.
 */
public class XBoardProcessTest {

    private Process process;
    private PrintStream in;
    private BufferedReader reader;
    private final List<String> lines = new ArrayList<>();

    private void start() throws Exception {
        // The child runs the same java binary as the tests, with target/classes relative to the
        // working directory, so the classes must be compiled there first.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "-cp", "target/classes", "lansafen.Main").start();
        in = new PrintStream(process.getOutputStream(), true);
        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
    }

    private void send(String... commands) {
        for (String command : commands) {
            in.println(command);
        }
    }

    /** Reads lines until one starts with the prefix, and returns it. */
    private String await(String prefix) {
        // The 30-second limit fails the test if the child goes quiet, and a null return means the
        // child closed its output first. An empty prefix matches whatever line comes next.
        return assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            return null;
        });
    }

    private boolean ends() throws Exception {
        try {
            return process.waitFor(10, TimeUnit.SECONDS);
        } finally {
            // The child is killed in finally, whether the wait succeeded or not, so no JVM
            // outlives the test.
            process.destroyForcibly();
        }
    }

    @Test
    public void playsAGameAndQuits() throws Exception {
        start();
        // All the commands go out at once, and the child must accept pause, resume and draw
        // without any Error line and answer e2e4 with a move.
        send("xboard", "new", "post", "st 1", "pause", "resume", "draw", "usermove e2e4");
        assertTrue(await("move ").matches("move [a-h][1-8][a-h][1-8]"), lines.toString());
        // ping=1 must be the first line and done=1 the fourteenth, so the feature list is checked
        // by position.
        assertEquals("feature ping=1", lines.get(0));
        assertEquals(14, lines.indexOf("feature done=1") + 1);
        // post turns on the thinking lines: depth, score, time, nodes and the line of moves.
        assertTrue(lines.stream().anyMatch(l -> l.matches("\\d+ -?\\d+ \\d+ \\d+ [a-h].*")), lines.toString());
        assertFalse(lines.stream().anyMatch(l -> l.startsWith("Error")), lines.toString());
        // playother gives the engine black, so the user's d1d8 is the mating move.
        send("force", "setboard 6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 0 1", "playother", "usermove d1d8");
        assertEquals("1-0 {White mates}", await("1-0"));
        send("quit");
        assertTrue(ends());
    }

    @Test
    public void newGameWhileThinkingOwesNoMove() throws Exception {
        start();
        // force and new arrive while the engine may still be thinking about e2e4. The first move
        // line read must be a well-formed move, and no resign may appear among the lines read.
        send("xboard", "new", "st 3", "usermove e2e4", "force", "new", "usermove d2d4");
        assertTrue(await("move ").matches("move [a-h][1-8][a-h][1-8]"), lines.toString());
        assertFalse(lines.contains("resign"), lines.toString());
        send("quit");
        assertTrue(ends());
    }

    @Test
    public void pausePastTheDeadlineMovesAfterResume() throws Exception {
        start();
        send("xboard", "new", "post", "st 1", "usermove e2e4");
        await("feature done=1");
        // The first thinking line: the search runs, and the 1 s deadline passes while paused.
        await("");
        send("pause");
        Thread.sleep(1500);
        // The pong must come after the move line, since await reads up to the move first.
        send("resume", "ping 9");
        assertTrue(await("move ").matches("move [a-h][1-8][a-h][1-8]"), lines.toString());
        assertEquals("pong 9", await("pong"));
        send("quit");
        assertTrue(ends());
    }

    @Test
    public void aRejectedFeatureEndsTheProgram() throws Exception {
        start();
        // After the rejected usermove feature, the child prints an Error line and exits without
        // being sent quit.
        send("xboard", "rejected usermove");
        assertEquals("Error (Require feature): usermove", await("Error"));
        assertTrue(ends());
    }
}
