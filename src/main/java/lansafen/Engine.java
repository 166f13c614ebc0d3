/*
 * Runs searches on one polling thread. Other threads set the search or ponder flag, and run checks
 * those flags every 50 ms, clears the flag it acts on, calls Search.search and reports progress
 * through searching, pondering and finishedSearch, which search and ponder already set on
 * request. doSearch does the same steps on the caller's thread and returns the result. stopSearch
 * asks Search to stop and then blocks until finishedSearch turns true.
 */
package lansafen;

import java.nio.file.Path;

import lansafen.search.Result;
import lansafen.search.Search;

public class Engine {

	private static volatile boolean search = false;
	private static volatile boolean ponder = false;
	private static volatile boolean searching = false;
	private static volatile boolean pondering = false;
	private static volatile boolean finishedSearch = true;
	// side starts as 1; Evaluation compares it with the side to move to pick the sign of the
	// draw score.
	private static volatile int side = 1;
	private static int maxDepth = 63;
	private static Path egt = null;
	private static volatile boolean stop = false;

	public static void run() {
		while (!stop) {
			if (search) {
				Main.log.info("Starting search");
				finishedSearch = false;
				search = false;
				searching = true;
				Search.search(maxDepth);
				searching = false;
				finishedSearch = true;
				Main.log.info("Stopped search");
			}
			if (ponder) {
				Main.log.info("Starting ponder");
				finishedSearch = false;
				ponder = false;
				pondering = true;
				// Pondering ignores setDepth and always asks for 63, the largest depth TT's 6-bit
				// depth field holds.
				Search.search(63); // Max depth
				pondering = false;
				finishedSearch = true;
				Main.log.info("Stopped ponder");
			}
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				Main.log.severe(e.getMessage());
			}
		}
		Main.log.info("Engine thread exited");
	}

	public static Result doSearch() {
		finishedSearch = false;
		search = false;
		searching = true;
		Search.search(maxDepth);
		searching = false;
		finishedSearch = true;
		Main.log.info("Stopped search");
		return Search.getResult();
	}

	public static Result getResult() {
		return Search.getResult();
	}

	public static void setDepth(int depth) {
		maxDepth = depth;
	}

	public static int getSide() {
		return side;
	}

	public static void setSide(int side) {
		Engine.side = side;
	}

	/**
	 * The search counts as started from the request on, so a stop that comes before run has
	 * taken it up still stops it.
	 */
	public static void search() {
		finishedSearch = false;
		searching = true;
		search = true;
	}

	public static void ponder() {
		finishedSearch = false;
		pondering = true;
		ponder = true;
	}

	public static void stopSearch() {
		// Polls every 10 ms and returns only once finishedSearch is true, which is set after
		// Search.search returns. The stop is repeated because Search.search clears it when a
		// requested search only starts now.
		while (!hasFinished()) {
			Search.stop();
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				Main.log.severe(e.getMessage());
			}
		}
	}

	public static void stopPonder() {
		stopSearch();
	}

	public static boolean isSearching() {
		return searching;
	}

	public static boolean isPondering() {
		return pondering;
	}

	public static boolean hasFinished() {
		return finishedSearch;
	}

	public static void stop() {
		stop = true;
	}
}
