/*
 * Drives the console loop with scripted lines and checks the printed text: board diagrams with
 * rank 8 first and a space after each square, the FEN tail, engine reports and game-end lines.
 * Each run sends stop last so User.run returns. Each test sets any position it needs, since run
 * resets only the stop flag and the streams.
 */
package lansafen.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

import lansafen.Main;

/**
 * Console mode: User.run fed through Main.stdin, read back from Main.stdout.
 */
public class UserTest {

    private static String run(String... lines) {
        // User.stop is cleared so the loop reads input again after an earlier run ended it.
        User.stop = false;
        Main.stdin = new BufferedReader(new StringReader(String.join("\n", lines) + "\nstop\n"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush pushes each printed line into the buffer, so the text is complete when run
        // returns.
        Main.stdout = new PrintStream(out, true);
        User.run();
        return out.toString();
    }

    @Test
    public void startPrintsTheStartPosition() {
        // With only stop sent, the output must still begin with the start diagram.
        String out = run();
        assertTrue(out.startsWith("r n b q k b n r \np p p p p p p p \n"), out);
        assertTrue(out.contains("R N B Q K B N R \nw KQkq - 0 1\n"), out);
    }

    @Test
    public void aMoveIsPlayedAndAnswered() {
        String out = run("depth 2", "e2e4");
        // After e2e4 black is to move while the move number stays 1. The reply is a four-letter
        // move, then score, depth 2, nodes, time and speed, the PV lines and a FEN tail at move 2.
        assertTrue(out.contains("P P P P - P P P \nR N B Q K B N R \nb KQkq - 0 1\n"), out);
        assertTrue(out.matches("(?s).*Engine: [a-h][1-8][a-h][1-8]\nScore: -?\\d+ Depth: 2 kNodes: \\d+ Time: \\d+ knps: \\d+\n"
                + "PV: .*\nPV-searches: .*\nw KQkq - \\d 2\n.*"), out);
        // e7e8q promotes to a queen, shown as Q on e8 in the top row.
        out = run("setboard 8/4P3/8/8/8/8/k7/4K3 w - - 0 1", "depth 2", "e7e8q");
        assertTrue(out.contains("- - - - Q - - - \n"), out);
    }

    @Test
    public void goMovesForTheSideToMove() {
        // go makes the engine play white, the side to move, and its rook lands on d8 with mate.
        String out = run("setboard 6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 0 1", "depth 2", "go");
        assertTrue(out.contains("Engine: d1d8\n"), out);
        assertTrue(out.contains("- - - R - - k - \n"), out);
    }

    @Test
    public void hintLeavesTheBoardAlone() {
        String out = run("setboard 6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 0 1", "depth 2", "hint", "perft 1");
        // hint prints the engine's move but no Score line. perft 1 then counts 20 white moves (12
        // for the rook, 2 for the king and 6 for the pawns), so white is still to move and d1d8
        // was never played.
        assertTrue(out.contains("Engine: d1d8\n"), out);
        assertFalse(out.contains("Score:"), out);
        assertTrue(out.contains("\n20\n"), out);
    }

    @Test
    public void playRunsToTheEndOfTheGame() {
        // play keeps the engine moving until the game ends, here after a single move, and a time
        // line follows the end line.
        String out = run("setboard 6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 0 1", "depth 2", "play");
        assertTrue(out.contains("Engine: d1d8\n"), out);
        assertTrue(out.contains("1-0 {White mates}\nTime: "), out);
    }

    @Test
    public void gameEndLines() {
        // Each game ends with the user's own move: mate for either side, the fifty-move rule from
        // a clock of 100, repetition, a king taking the last queen, and a queen stalemating the
        // cornered king.
        assertTrue(run("setboard 6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 0 1", "depth 2", "d1d8")
                .contains("1-0 {White mates}"));
        assertTrue(run("setboard 3r2k1/5ppp/8/8/8/8/5PPP/6K1 b - - 0 1", "depth 2", "d8d1")
                .contains("0-1 {Black mates}"));
        assertTrue(run("setboard 7k/8/8/8/8/8/8/K5R1 w - - 100 80", "depth 2", "g1g2")
                .contains("1/2-1/2 {Fifty move rule}"));
        // The black king can only step between h8 and h7, so five white king moves repeat.
        assertTrue(run("setboard 7k/8/7p/7P/8/8/8/K5R1 w - - 0 1", "depth 2", "a1b1", "b1a1", "a1b1", "b1a1", "a1b1")
                .contains("1/2-1/2 {Threefold repetition}"));
        assertTrue(run("setboard 8/8/8/4k3/8/8/3q4/4K3 w - - 0 1", "depth 2", "e1d2")
                .contains("1/2-1/2 {Insufficient material}"));
        assertTrue(run("setboard k7/8/8/1Q6/8/8/8/7K w - - 0 1", "depth 2", "b5b6")
                .contains("1/2-1/2 {Stalemate}"));
    }

    @Test
    public void newGoesBackToTheStart() {
        // The start position also has 20 moves, so it is the start FEN line and the blank line
        // before the count that show the board was reset.
        String out = run("setboard 6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 0 1", "new", "perft 1");
        assertTrue(out.contains("R N B Q K B N R \nw KQkq - 0 1\n\n20\n"), out);
    }

    @Test
    public void setboardTakesAHalfMoveClock() {
        String out = run("setboard 6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 10 40", "depth 2", "go");
        // setboard keeps the clock of 10 and the move number 40, which appear in the printed FEN.
        assertTrue(out.contains("- - - R - - K - \nw - - 10 40\n"), out);
        assertTrue(out.contains("Engine: d1d8\n"), out);
    }

    @Test
    public void depthSetsTheSearchDepth() {
        assertTrue(run("depth 3", "go").contains(" Depth: 3 "));
    }

    @Test
    public void perftPrintsCountTimeAndSpeed() {
        // perft prints the count, then a line of digits and a knps line, with nothing after them.
        assertTrue(run("perft 2").matches("(?s).*\n400\n\\d+\nknps: \\d+\n"));
    }

    @Test
    public void stopEndsTheLoop() {
        // Lines after stop are never read, so no perft count appears.
        assertFalse(run("stop", "perft 1").contains("\n20\n"));
    }

    @Test
    public void badInputIsLoggedAndTheLoopGoesOn() {
        List<LogRecord> logged = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record);
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // The handler is removed in finally so that later tests do not add to this list. Exactly
        // two SEVERE records are expected, one for each bad line, and perft 1 must still run after
        // them.
        Main.log.addHandler(handler);
        try {
            assertTrue(run("depth x", "nonsense", "perft 1").contains("\n20\n"));
        } finally {
            Main.log.removeHandler(handler);
        }
        assertEquals(2, logged.stream().filter(r -> r.getLevel().getName().equals("SEVERE")).count());
    }
}
