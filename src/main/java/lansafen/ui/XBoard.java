/*
 * Implements the engine side of the XBoard text protocol on its own thread. run first announces
 * the supported features, then loops until stop is set. On each pass it posts search progress when
 * enabled, checks whether the engine's move is due or finished, and reads one input line and sends
 * it to a c-prefixed handler. Static flags tie these together: playing marks a game in progress,
 * myMove marks that the engine owes a move, and timeOut limits that search. Handlers start
 * thinking through search or ponder, which record the timestamps used by the progress output.
 */
package lansafen.ui;

import java.util.logging.Level;

import lansafen.Board;
import lansafen.Engine;
import lansafen.Main;
import lansafen.MoveGenerator;
import lansafen.TT;
import lansafen.TimeManager;
import lansafen.search.Result;
import lansafen.search.Search;
import lansafen.util.Move;

/**
 * Xboard Protocol V2i implementations, as the case may be.
 * This will be tricky, as Xboard wil want (in many cases)
 * to do it's own seperate thing, and we don't want to
 * not miss something it fires off
 */
public final class XBoard implements Runnable {

    /**
     * Set by cPause and cleared by cResume; resume is refused while it is false.
     */
    public static boolean pause = false;
    /**
     * Ends the run loop. It is volatile, so a write made on another thread is seen by the loop.
     */
    public static volatile boolean stop = false;
    /**
     * Switched by hard and easy. When true, the engine ponders after each of its own moves and
     * after playother or remove.
     */
    public static boolean canPonder = true;
    /**
     * True while a game is under way with the engine playing a side. new, go, playother and
     * usermove set it; force, result, setboard and any finished game clear it.
     */
    public static boolean playing = false;
    /**
     * True while the engine owes a move; the run loop then enforces timeOut and sends the move
     * once the search has finished.
     */
    public static boolean myMove = false;
    /**
     * Enables the periodic thinking lines; switched by post and nopost.
     */
    public static boolean post = false;
    /**
     * Hash table size passed to TT.init on new and setboard; the memory command replaces it.
     */
    public static int memory = 256;
    /**
     * Absolute wall-clock deadline in milliseconds for the engine's current search, taken from
     * TimeManager when go or usermove starts a search.
     */
    private static long timeOut = 0;
    /**
     * Both are stamped by search and ponder. previousPostTime throttles the updates, and
     * searchStartTime gives the elapsed time that each update reports.
     */
    private static long previousPostTime, searchStartTime;
    private static final int POST_INTERVAL = 500; // amount of time in between post updates, in milliseconds

    @Override
    public void run() {
        sendFeatures();

        while (!stop) {
            // Posts at most once per POST_INTERVAL, so a search started at t sends updates no
            // earlier than t+500, t+1000 and so on. Each line is "depth score time nodes pv", with
            // time in centiseconds, hence the division by 10.
            if ((Engine.isSearching() || Engine.isPondering()) && post && System.currentTimeMillis() > previousPostTime + POST_INTERVAL) {
                previousPostTime = System.currentTimeMillis();
                long time = (System.currentTimeMillis() - searchStartTime) / 10;
                Result result = Engine.getResult();
                int depth = result.getDepth();
                int score = result.getScore();
                long nodes = result.getNodes();
                String pv = result.getPv();
                String p = String.valueOf(depth) + " " + String.valueOf(score) + " " + String.valueOf(time) + " " + String.valueOf(nodes) + " " + pv;
                send(p);
            }
            if (playing && myMove) {
                // Once the deadline has passed, the search is told to stop; its result is
                // collected through hasFinished on this pass or a later one. A paused search
                // cannot stop, so the deadline waits for resume.
                if (!pause && System.currentTimeMillis() > timeOut) {
                    stopSearch();
                }
                if (Engine.hasFinished()) {
                    Result result = Engine.getResult();
                    // Code 0 carries a move, 1 to 6 end the game with the printed result, and -1
                    // makes the engine resign. Every non-zero code clears playing, so the loop
                    // stops waiting for a move.
                    switch (result.getResult()) {
                        case 6:
                            send("1/2-1/2 {Stalemate}");
                            playing = false;
                            break;
                        case 2:
                            send("0-1 {Black mates}");
                            playing = false;
                            break;
                        case 1:
                            send("1-0 {White mates}");
                            playing = false;
                            break;
                        case 5:
                            send("1/2-1/2 {Insufficient material}");
                            playing = false;
                            break;
                        case 4:
                            send("1/2-1/2 {Draw by repetition}");
                            playing = false;
                            break;
                        case 3:
                            send("1/2-1/2 {Fifty move rule}");
                            playing = false;
                            break;
                        case -1:
                            send("resign");
                            playing = false;
                            break;
                        // The move is played on the board before pondering starts, so pondering
                        // works from the new position; myMove is cleared so later passes do not
                        // send the move again.
                        case 0:
                            long move = result.getMove();
                            send("move " + Move.toLAN(move));
                            Board.makeMove(move);
                            if (canPonder) {
                                ponder();
                            }
                            myMove = false;
                            break;
                    }
                }
            }

            try {
                String s = Main.readInput();
                if (s != null) {
                    Main.log.log(Level.INFO, "XBoard: {0}", s);
                    String cmd, arg;
                    // The same split as the console: the first space separates command from
                    // argument, and a single word becomes both. Unlisted commands fall through the
                    // switch and are ignored.
                    if (s.contains(" ")) {
                        int a = s.indexOf(" ");
                        cmd = s.substring(0, a).trim();
                        arg = s.substring(a).trim();
                    } else {
                        cmd = s.trim();
                        arg = s.trim();
                    }
                    switch (cmd) {
                        case "rejected":
                            cRejected(arg);
                            break;
                        case "new":
                            cNew(arg);
                            break;
                        case "quit":
                            cQuit(arg);
                            break;
                        case "force":
                            cForce(arg);
                            break;
                        case "go":
                            cGo(arg);
                            break;
                        case "playother":
                            cPlayother(arg);
                            break;
                        case "level":
                            cLevel(arg);
                            break;
                        case "st":
                            cSt(arg);
                            break;
                        case "sd":
                            cSd(arg);
                            break;
                        case "time":
                            cTime(arg);
                            break;
                        case "otim":
                            cOtim(arg);
                            break;
                        case "usermove":
                            cUsermove(arg);
                            break;
                        case "?":
                            cQuestionmark(arg);
                            break;
                        case "ping":
                            cPing(arg);
                            break;
                        case "draw":
                            cDraw(arg);
                            break;
                        case "result":
                            cResult(arg);
                            break;
                        case "setboard":
                            cSetboard(arg);
                            break;
                        case "hint":
                            cHint(arg);
                            break;
                        case "undo":
                            cUndo(arg);
                            break;
                        case "remove":
                            cRemove(arg);
                            break;
                        case "hard":
                            cHard(arg);
                            break;
                        case "easy":
                            cEasy(arg);
                            break;
                        case "post":
                            cPost(arg);
                            break;
                        case "nopost":
                            cNopost(arg);
                            break;
                        case "pause":
                            cPause(arg);
                            break;
                        case "resume":
                            cResume(arg);
                            break;
                        case "memory":
                            cMemory(arg);
                            break;
                    }
                }

                // Each pass ends with a 100 ms sleep, which sets how often posting and the
                // deadline are checked.
                Thread.sleep(100);
            } catch (Exception e) {
                // A failing handler, such as one given a malformed number, is logged and the loop
                // continues.
                Main.log.severe(e.getMessage());
            }
        }
        Main.log.info("XBoard thread exited");
    }

    /**
     * Runs the protocol loop on a new thread so that the caller returns at once.
     */
    public static void start() {
        new Thread(new XBoard()).start();
    }

    public static void search() {
        // The timestamps are set before Engine.search so that progress output measures from the
        // start of this search.
        searchStartTime = System.currentTimeMillis();
        previousPostTime = System.currentTimeMillis();
        Engine.search();
    }

    public static void stopSearch() {
        Engine.stopSearch();
    }

    public static void ponder() {
        searchStartTime = System.currentTimeMillis();
        previousPostTime = System.currentTimeMillis();
        Engine.ponder();
    }

    public static void stopPonder() {
        Engine.stopPonder();
    }

    /**
     * Declares the protocol features. usermove=1 makes moves arrive as usermove commands, ping=1
     * enables the ping handler, and done=1 comes last to close the list.
     */
    public static void sendFeatures() {
        send("feature ping=1");
        send("feature setboard=1");
        send("feature playother=1");
        send("feature usermove=1");
        send("feature sigint=0");
        send("feature analyze=0");
        send("feature myname=\"CaveChess\"");
        send("feature variants=\"normal\"");
        send("feature colors=0");
        send("feature pause=1");
        send("feature nps=0");
        send("feature memory=1");
        send("feature smp=0");
        send("feature done=1");
    }

    public static void sendError(String error, String command) {
        // Produces replies such as "Error (Not a legal move): e2e5".
        send("Error (" + error + "): " + command);
    }

    public static void send(String s) {
        // Every outgoing line is logged before it is written.
        Main.log.log(Level.INFO, "Engine: {0}", s);
        Main.stdout.println(s);
    }

    /**
     * A refused feature is treated as fatal: the error is reported and the engine shuts down
     * through cQuit.
     */
    public static void cRejected(String arg) {
        sendError("Require feature", arg);
        cQuit("");
    }

    /**
     * Starts a fresh game with the engine on side 1, a depth cap of 63 and a hash table sized by
     * memory. The engine plays black with white on move, so it owes no move and myMove is
     * cleared.
     */
    public static void cNew(String arg) {
        Board.setPosition(Board.FEN_START);
        playing = true;
        myMove = false;
        Engine.setSide(1);
        Engine.setDepth(63);
        TT.init(memory);
    }

    /**
     * Search and engine are stopped before stop is set, and the run loop then exits after its
     * current pass.
     */
    public static void cQuit(String arg) {
        Search.stop();
        Engine.stop();
        stop = true;
    }

    /**
     * Halts any search or pondering and leaves game mode, so later usermove commands only update
     * the board.
     */
    public static void cForce(String arg) {
        if (Engine.isSearching()) {
            stopSearch();
        }
        if (Engine.isPondering()) {
            stopPonder();
        }
        Search.reset();
        playing = false;
    }

    /**
     * The engine takes the side to move, gets its deadline from TimeManager for that side and
     * starts searching; the run loop sends the move when the search is done.
     */
    public static void cGo(String arg) {
        playing = true;
        myMove = true;
        Engine.setSide(Board.getSide());
        timeOut = TimeManager.getTimeOut(Engine.getSide());
        search();
    }

    /**
     * The engine takes the side not on move and waits, pondering in the meantime if that is
     * enabled.
     */
    public static void cPlayother(String arg) {
        playing = true;
        myMove = false;
        Engine.setSide(1 - Board.getSide());
        if (canPonder) {
            ponder();
        }
    }

    /**
     * Reads the move count and a base time given in minutes or minutes:seconds, converted to
     * milliseconds: "40 5" gives 300000 and "0 2:30" gives 150000. A zero base becomes 10000 ms.
     */
    public static void cLevel(String arg) {
        String[] pieces = arg.split(" ");

        int moves = Integer.parseInt(pieces[0].trim());
        String[] pieces2 = pieces[1].split(":");
        int base = TimeManager.MINUTE * Integer.parseInt(pieces2[0].trim());
        if (pieces2.length == 2) {
            base += TimeManager.SECOND * Integer.parseInt(pieces2[1].trim());
        }
        if (base == 0) {
            base = 10000;
        }

        // When Board.getHalfMove is positive, only one clock is set: the opponent's while the
        // engine is on move, otherwise the engine's own. Otherwise both clocks are set and the
        // time type becomes TYPE_NORMAL.
        if (Board.getHalfMove() > 0) {
            if (myMove) {
                TimeManager.setMovesLeft(1 - Engine.getSide(), moves);
                TimeManager.setClock(1 - Engine.getSide(), base);
            } else {
                TimeManager.setMovesLeft(Engine.getSide(), moves);
                TimeManager.setClock(Engine.getSide(), base);
            }
        } else {
            TimeManager.setMovesLeft(0, moves);
            TimeManager.setClock(0, base);
            TimeManager.setMovesLeft(1, moves);
            TimeManager.setClock(1, base);
            TimeManager.setType(TimeManager.TYPE_NORMAL);
        }
    }

    /**
     * Fixed time per move: "st 10" sets both clocks to 10000 ms and selects TYPE_PERMOVE.
     */
    public static void cSt(String arg) {
        long time = Long.parseLong(arg.trim()) * TimeManager.SECOND;
        TimeManager.setType(TimeManager.TYPE_PERMOVE);
        TimeManager.setClock(0, time);
        TimeManager.setClock(1, time);
    }

    public static void cSd(String arg) {
        Engine.setDepth(Integer.parseInt(arg.trim()));
    }

    /**
     * The time arrives in centiseconds and is stored in milliseconds, so "time 6000" sets the
     * engine's clock to 60000; otim does the same for the other side.
     */
    public static void cTime(String arg) {
        TimeManager.setClock(Engine.getSide(), Integer.parseInt(arg.trim()) * 10);
    }

    public static void cOtim(String arg) {
        TimeManager.setClock(1 - Engine.getSide(), Integer.parseInt(arg.trim()) * 10);
    }

    /**
     * Pondering stops first. Text that is not a long algebraic move, or a move that is not legal,
     * gets an error reply and leaves the board untouched. A legal move is played, and during a
     * game the engine then searches with a fresh deadline.
     */
    public static void cUsermove(String arg) {
        if (Engine.isPondering()) {
            stopPonder();
        }
        if (!Move.isRecognizableLanMove(arg.trim())) {
            sendError("Not a valid move", arg);
            return;
        }
        long move = Move.fromLAN(arg.trim());
        if (MoveGenerator.isLegalMove(move)) {
            Board.makeMove(move);
            if (playing) {
                myMove = true;
                timeOut = TimeManager.getTimeOut(Engine.getSide());
                search();
            }
        } else {
            sendError("Not a legal move", arg);
        }
    }

    /**
     * Forces an immediate move: the search is stopped, and its current best move is sent and
     * played. Nothing is sent when the engine owes no move, as while pondering, or when the
     * result code is non-zero.
     */
    public static void cQuestionmark(String arg) {
        if (!playing || !myMove) {
            return;
        }
        if (Engine.isSearching()) {
            stopSearch();
        }
        if (Engine.getResult().getResult() != 0) {
            return;
        }
        long move = Engine.getResult().getMove();
        send("move " + Move.toLAN(move));
        Board.makeMove(move);
        if (canPonder) {
            ponder();
        }
        myMove = false;
    }

    /**
     * When the engine owes a move, it moves first through the ? handler, so the pong comes after
     * the move.
     */
    public static void cPing(String arg) {
        if (playing && myMove) {
            cQuestionmark("");
        }
        send("pong " + arg);
    }

    public static void cDraw(String arg) {
        /* Any implementation of draw-offers would go here */
    }

    /**
     * The game has been decided: all thinking stops and playing is cleared.
     */
    public static void cResult(String arg) {
        if (Engine.isSearching()) {
            stopSearch();
        }
        if (Engine.isPondering()) {
            stopPonder();
        }
        playing = false;
    }

    /**
     * The position is loaded even when it is illegal, and the user is only warned. The hash table
     * is then re-initialised and game mode is left.
     */
    public static void cSetboard(String arg) {
        Board.setPosition(arg);
        if (!Board.isLegalPosition()) {
            send("tellusererror Illegal Position");
        }
        TT.init(memory);
        playing = false;
    }

    /**
     * Replies with the first move of the pondering line, and only while pondering.
     */
    public static void cHint(String arg) {
        if (Engine.isPondering()) {
            send("Hint: " + Engine.getResult().getPv().split(" ")[0]);
        }
    }

    public static void cUndo(String arg) {
        // Takes back a single ply without touching search or pondering.
        Board.unMakeMove();
    }

    /**
     * Takes back two plies, one for each side, so the same side is on move again; search state is
     * reset before pondering restarts.
     */
    public static void cRemove(String arg) {
        if (Engine.isPondering()) {
            stopPonder();
        }
        Board.unMakeMove();
        Board.unMakeMove();
        Search.reset();
        if (canPonder) {
            ponder();
        }
    }

    public static void cHard(String arg) {
        canPonder = true;
    }

    public static void cEasy(String arg) {
        canPonder = false;
    }

    public static void cPost(String arg) {
        post = true;
    }

    public static void cNopost(String arg) {
        post = false;
    }

    /* Pause suspends the engine's thread, and the move's deadline waits
     * for resume. Only resume is expected while paused: a command that
     * stops the search would wait for the suspended thread.
     */
    @SuppressWarnings("deprecation")
	public static void cPause(String arg) {
        // Suspends Main.thread and records the pause so that resume can check for it.
        Main.thread.suspend();
        pause = true;
    }

    @SuppressWarnings("deprecation")
	public static void cResume(String arg) {
        if (!pause) {
            sendError("Resume without pause", arg);
            return;
        }
        Main.thread.resume();
        pause = false;
    }

    public static void cMemory(String arg) {
        // The new size takes effect on the next new or setboard, which call TT.init.
        memory = Integer.parseInt(arg.trim());
    }
}
