/*
 * Calls XBoard's command handlers directly while Engine.run polls on a daemon thread, then checks
 * the board, the clocks, the Engine state they leave and the text they print. Each test gets fresh
 * output and starts with pondering off and no move owed. After each test, force stops any thinking
 * so the next test begins idle. Searches end at a set depth awaited by awaitSearch, by ?, or after
 * fixed sleeps that give the 50 ms poll time to react.
 */
package lansafen.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import lansafen.Board;
import lansafen.Engine;
import lansafen.Main;
import lansafen.MoveGenerator;
import lansafen.TimeManager;
import lansafen.util.Piece;
import lansafen.util.Square;

/**
 * Protocol mode handlers, with Engine's polling loop on its own thread as Main starts it. The
 * run loop's own lines are tried in XBoardProcessTest.
 */
public class XBoardTest {

    private static final String MATE_IN_ONE = "6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 0 1";
    private ByteArrayOutputStream out;

    @BeforeAll
    public static void startEngine() {
        // The daemon flag lets the test JVM exit while this loop still runs, and memory is set for
        // the cNew calls that size the table.
        Thread engine = new Thread(Engine::run);
        engine.setDaemon(true);
        engine.start();
        XBoard.memory = 8;
    }

    @BeforeEach
    public void capture() {
        out = new ByteArrayOutputStream();
        Main.stdout = new PrintStream(out, true);
        // These are reset each time because the handlers change them, and a test must not begin
        // pondering or owing a move.
        XBoard.canPonder = false;
        XBoard.myMove = false;
    }

    @AfterEach
    public void stopThinking() throws Exception {
        // The pause lets any search started near the end of a test reach Engine before force stops
        // it.
        Thread.sleep(100);
        XBoard.cForce("");
    }

    /** Gives Engine's loop, which polls every 50 ms, time to start and then finish the search (10 s at most). */
    private static void awaitSearch() throws Exception {
        // The first 150 ms gives the 50 ms poll time to pick up the search, so hasFinished is not
        // read before it starts; after that, 1000 checks of 10 ms allow up to 10 s.
        Thread.sleep(150);
        for (int i = 0; i < 1000 && !Engine.hasFinished(); i++) {
            Thread.sleep(10);
        }
    }

    private static void force(String... moves) {
        // new is followed by force, so the moves only update the board and the engine never
        // answers them.
        XBoard.cNew("");
        XBoard.cForce("");
        for (String move : moves) {
            XBoard.cUsermove(move);
        }
    }

    @Test
    public void usermoveRefusesBadMovesAndTakesEnPassant() {
        force("zz", "e2e5", "e7e5");
        // zz is not a move at all, e2e5 is not legal, and neither is e7e5 while white is to move.
        assertEquals("Error (Not a valid move): zz\nError (Not a legal move): e2e5\nError (Not a legal move): e7e5\n", out.toString());
        XBoard.cSetboard("rnbqkbnr/ppp1p1pp/8/3pPp2/8/8/PPPP1PPP/RNBQKBNR w KQkq f6 0 3");
        XBoard.cUsermove("e5f6");
        assertEquals(Piece.WP, Board.getPiece(Square.f6.ordinal()));
        assertEquals(15, Board.getPiece(Square.f5.ordinal()));
        // In force mode the capture is made without printing anything.
        assertFalse(out.toString().contains("e5f6"));
    }

    @Test
    public void goPlaysTheSideToMoveToTheSetDepth() throws Exception {
        XBoard.cSetboard(MATE_IN_ONE);
        XBoard.cSd("2");
        XBoard.cGo("");
        awaitSearch();
        // The engine took white, the side to move in the FEN, and reached depth 2; once ? is sent,
        // the output holds only the one move line.
        assertEquals(0, Engine.getSide());
        assertEquals(2, Engine.getResult().getDepth());
        XBoard.cQuestionmark("");
        assertEquals("move d1d8\n", out.toString());
    }

    @Test
    public void timeCommandsSetTheClocks() {
        XBoard.cNew("");
        // 40 moves in 5 minutes gives both clocks 300000 ms and 40 moves to go, and 0 2:30 is read
        // as minutes and seconds, giving 150000 ms.
        XBoard.cLevel("40 5");
        assertEquals(TimeManager.TYPE_NORMAL, TimeManager.getType());
        assertEquals(300000, TimeManager.getClock(0));
        assertEquals(300000, TimeManager.getClock(1));
        assertEquals(40, TimeManager.getMovesLeft(1));
        XBoard.cLevel("0 2:30");
        assertEquals(150000, TimeManager.getClock(0));
        // time and otim are in hundredths of a second, so 6000 and 3000 become 60000 and 30000 ms;
        // here time sets clock 1 and otim sets clock 0.
        XBoard.cTime("6000");
        XBoard.cOtim("3000");
        assertEquals(60000, TimeManager.getClock(1));
        assertEquals(30000, TimeManager.getClock(0));
        // Once the game has begun, level sets only the engine's clock while the opponent moves.
        force("e2e4");
        XBoard.cLevel("40 1");
        assertEquals(60000, TimeManager.getClock(1));
        assertEquals(30000, TimeManager.getClock(0));
        XBoard.cSt("10");
        assertEquals(TimeManager.TYPE_PERMOVE, TimeManager.getType());
        // st 10 sets a per-move limit, so the time-out lies up to 10 s ahead, less whatever time
        // has passed since it was set.
        long timeOut = TimeManager.getTimeOut(1) - System.currentTimeMillis();
        assertTrue(timeOut > 9000 && timeOut <= 10000, "" + timeOut);
    }

    @Test
    public void forceOnlyUpdatesTheBoard() throws Exception {
        force("e2e4");
        Thread.sleep(150);
        // A move made in force mode starts no search, and black is now to move.
        assertFalse(Engine.isSearching());
        assertEquals(1, Board.getSide());
        assertEquals(Piece.WP, Board.getPiece(Square.e4.ordinal()));
    }

    @Test
    public void playotherPondersAndHintsItsLine() throws Exception {
        force("e2e4");
        // Nothing is hinted before the engine has thought about this position.
        XBoard.cHint("");
        assertEquals("", out.toString());
        XBoard.cHard("");
        // After e2e4 black is to move, so playother gives the engine white and it ponders on
        // black's reply; hint then prints a move.
        XBoard.cPlayother("");
        Thread.sleep(300);
        assertEquals(0, Engine.getSide());
        assertTrue(Engine.isPondering());
        XBoard.cHint("");
        assertTrue(out.toString().matches("Hint: [a-h][1-8][a-h][1-8]\n"), out.toString());
    }

    @Test
    public void questionmarkMovesNow() throws Exception {
        XBoard.cNew("");
        XBoard.cGo("");
        // The sleep lets the poll start the search. ? must end it at once and print the move,
        // which leaves black to move.
        Thread.sleep(300);
        assertTrue(Engine.isSearching());
        XBoard.cQuestionmark("");
        assertFalse(Engine.isSearching());
        assertTrue(out.toString().matches("move [a-h][1-8][a-h][1-8]\n"), out.toString());
        assertEquals(1, Board.getSide());
        // While it ponders, the engine owes no move and ignores ?.
        XBoard.cHard("");
        XBoard.cPlayother("");
        Thread.sleep(300);
        XBoard.cQuestionmark("");
        assertTrue(out.toString().matches("move [a-h][1-8][a-h][1-8]\n"), out.toString());
    }

    @Test
    public void pingAnswersAfterTheOwedMove() throws Exception {
        XBoard.cNew("");
        // With no move owed, the pong comes at once; during the search, ping 2 is answered only
        // after the move line.
        XBoard.cPing("1");
        assertEquals("pong 1\n", out.toString());
        XBoard.cGo("");
        Thread.sleep(300);
        XBoard.cPing("2");
        assertTrue(out.toString().matches("pong 1\nmove [a-h][1-8][a-h][1-8]\npong 2\n"), out.toString());
    }

    @Test
    public void resultStopsAllThinking() throws Exception {
        XBoard.cNew("");
        XBoard.cGo("");
        Thread.sleep(300);
        XBoard.cResult("1-0 {White wins}");
        assertFalse(Engine.isSearching());
        // result stops the search and clears XBoard.playing.
        assertFalse(XBoard.playing);
        // Also a ponder that Engine has not taken up yet, as right after the engine's last move.
        XBoard.ponder();
        XBoard.cResult("1-0 {White mates}");
        // The 200 ms gives the 50 ms poll time to take up the queued ponder, if result had not
        // cancelled it.
        Thread.sleep(200);
        assertFalse(Engine.isPondering());
    }

    @Test
    public void setboardLoadsOrWarns() {
        XBoard.cSetboard("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1");
        // The load must give KIWIPETE's 48 moves and print nothing.
        assertEquals(48, MoveGenerator.perft(1));
        assertEquals("", out.toString());
        // The side not on move is in check.
        XBoard.cSetboard("4k3/8/8/8/8/8/8/4RK2 w - - 0 1");
        // The rook on e1 checks the king on e8 while white is to move.
        assertEquals("tellusererror Illegal Position\n", out.toString());
    }

    @Test
    public void undoTakesBackOnePlyAndRemoveTwo() {
        Board.setPosition(Board.FEN_START);
        long start = Board.getHashkey();
        force("e2e4", "e7e5");
        // undo puts the pawn back on e7 with black to move. After e7e5 is replayed, remove takes
        // both plies back, and the key must match the start's.
        XBoard.cUndo("");
        assertEquals(Piece.BP, Board.getPiece(Square.e7.ordinal()));
        assertEquals(1, Board.getSide());
        XBoard.cUsermove("e7e5");
        XBoard.cRemove("");
        assertEquals(start, Board.getHashkey());
    }

    @Test
    public void hardAndEasySwitchPondering() throws Exception {
        XBoard.cNew("");
        XBoard.cSd("2");
        XBoard.cGo("");
        awaitSearch();
        // Without hard, ? ends the search and no ponder follows; after hard, the same steps leave
        // the engine pondering, and easy then clears the flag.
        XBoard.cQuestionmark("");
        Thread.sleep(150);
        assertFalse(Engine.isPondering());
        XBoard.cHard("");
        XBoard.cGo("");
        awaitSearch();
        XBoard.cQuestionmark("");
        Thread.sleep(150);
        assertTrue(Engine.isPondering());
        XBoard.cEasy("");
        assertFalse(XBoard.canPonder);
    }

    @Test
    public void resumeWithoutPauseIsAnError() {
        // The error text repeats the argument handed to the handler.
        XBoard.cResume("resume");
        assertEquals("Error (Resume without pause): resume\n", out.toString());
    }

    @Test
    public void memorySizesTheTableAtTheNextNew() throws Exception {
        // The new size takes effect at cNew, and a depth-3 search with the small table must still
        // end with result 0; finally restores 8 for the tests that follow.
        XBoard.cMemory("1");
        try {
            XBoard.cNew("");
            XBoard.cSd("3");
            XBoard.cGo("");
            awaitSearch();
            assertEquals(0, Engine.getResult().getResult());
        } finally {
            XBoard.memory = 8;
        }
    }
}
