/*
 * Runs a console loop that reads text commands and moves, drives the engine through static Board
 * and Engine state, and prints the board after each change. run loads the standard start position
 * and the default depth, then dispatches one line at a time until stop is set. Any word that is
 * not a command is read as a move in long algebraic notation; it is played, and makemove answers
 * with the engine's move. play chains makemove calls until a game-ending result.
 */
package lansafen.ui;

import lansafen.Board;
import lansafen.Engine;
import lansafen.Main;
import lansafen.MoveGenerator;
import lansafen.search.Result;
import lansafen.search.Search;
import lansafen.search.Statistics;
import lansafen.util.Move;

/**
 * User ui input interface. This class provides rudimentary user input interface
 */
public class User {

    /**
     * Default search depth that run applies at startup; the depth command replaces it through
     * Engine.setDepth.
     */
    public static final int DEPTH = 6;
    /**
     * Loop flag for run, set by stop() when the stop command arrives and checked once per pass.
     */
    public static boolean stop = false;

    /**
     * Basic input interface
     */
    public static void run() {
        Main.log.info("Entering user mode");
        // Standard starting position in FEN, so the console session always begins with a fresh
        // game.
        Board.setPosition(Board.FEN_START);
        Engine.setDepth(DEPTH);
        Board.print();
        Main.stdout.println();
        while (!stop) {
            try {
				// A null line means no input was read, and the loop simply runs again.
				String s = Main.readInput();
				if (s!=null) {
					String cmd;
					String arg;

					// Splits at the first space, so "depth 8" gives cmd "depth" and arg "8"; a
					// line without a space puts the whole line in both cmd and arg.
					if (s.contains(" ")) {
						int a = s.indexOf(" ");
						cmd = s.substring(0, a).trim();
						arg = s.substring(a).trim();
					} else {
						cmd = s;
						arg = s;
					}

					switch (cmd) {
						case "stop":
							stop();
							break;
						case "new":
							reset();
							Board.print();
							Main.stdout.println();
							break;
						case "depth":
							Engine.setDepth(Integer.parseInt(arg));
							break;
						case "setboard":
							Board.setPosition(arg);
							Board.print();
							break;
						case "perft":
							long starttime = System.currentTimeMillis();
							int d = Integer.parseInt(arg);
							long nodes = MoveGenerator.perft(d);
							long time = System.currentTimeMillis() - starttime;
							Main.stdout.println(nodes);
							Main.stdout.println(time);
							// Adding 1 to the elapsed milliseconds keeps the division defined when
							// perft finishes within 0 ms. Nodes per millisecond equals thousands
							// of nodes per second, e.g. 500000 nodes in 249 ms gives 500000/250 =
							// 2000 knps.
							Main.stdout.println("knps: "+nodes/(time+1));
							break;
						case "hint":
							// Prints the engine's choice without playing it, so the board is
							// unchanged.
							Result result = Engine.doSearch();
							Main.stdout.println("Engine: " + Move.toLAN(result.getMove()));
							break;
						case "play":
							play();
							break;
						case "go":
							makemove();
							break;
						default:
							// Any other input is parsed as a move and played, and then the engine
							// replies at once through makemove.
							long move = Move.fromLAN(s);

							Board.makeMove(move);
							Main.stdout.println();
							Board.print();
							Main.stdout.println();

							makemove();
							break;
					}
                }
            } catch (Exception e) {
                // A failure, such as an argument that does not parse as a number, is logged and
                // the loop goes on with the next line.
                Main.log.severe(e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

	/**
	 * Searches for the side to move and, when the result code is 0, prints the move, score, depth,
	 * node count and PV and then plays the move. Returns false for any non-zero code so that play
	 * stops, and true after a move has been made.
	 */
	public static boolean makemove() {
        long time = System.currentTimeMillis();
        Engine.setSide(Board.getSide());
        Result result = Engine.doSearch();
        // Code 0 means a move was found. -1 is an engine error, and 1 to 6 each name a finishing
        // condition, printed as a game-result string.
        if (result.getResult() != 0) {
            switch (result.getResult()) {
                case -1:
                    Main.stdout.println("Engine error");
                    break;
                case 1:
                    Main.stdout.println("1-0 {White mates}");
                    break;
                case 2:
                    Main.stdout.println("0-1 {Black mates}");
                    break;
                case 3:
                    Main.stdout.println("1/2-1/2 {Fifty move rule}");
                    break;
                case 4:
                    Main.stdout.println("1/2-1/2 {Threefold repetition}");
                    break;
                case 5:
                    Main.stdout.println("1/2-1/2 {Insufficient material}");
                    break;
                case 6:
                    Main.stdout.println("1/2-1/2 {Stalemate}");
            }
            return false;
        }
        // Elapsed time is taken only for completed searches; Time shows whole seconds, while knps
        // uses the raw milliseconds.
        time = System.currentTimeMillis() - time;
        Main.stdout.println();
        Main.stdout.println("Engine: " + Move.toLAN(result.getMove()));
        Main.stdout.print("Score: " + result.getScore());
        Main.stdout.print(" Depth: " + result.getDepth());
        Main.stdout.print(" kNodes: " + (result.getNodes()/1000));
        Main.stdout.print(" Time: " + (time / 1000));
        Main.stdout.println(" knps: " + result.getNodes()/(time + 1));
        Main.stdout.println("PV: " + result.getPv());
        Statistics.print();
        // The move is played after the statistics are printed, so the board printed next already
        // includes it.
        Board.makeMove(result.getMove());
        Board.print();
        Main.stdout.println();
		return true;
    }

    /**
     * Lets the engine play both sides from the current position until makemove reports a finished
     * game or an error, then prints the total time in seconds.
     */
    public static void play() {
        /* Play moves until the game ends */
        boolean going = true;
        long time = System.currentTimeMillis();
        while (going) {
            going = makemove();
        }
        time = System.currentTimeMillis() - time;
        Main.stdout.println("Time: " + time / 1000);
    }

    public static void stop() {
        stop = true;
    }

    /**
     * Used by the new command: the start position is loaded and Search.reset is called before the
     * board is printed again.
     */
    public static void reset() {
        Board.setPosition(Board.FEN_START);
        Search.reset();
    }
}
