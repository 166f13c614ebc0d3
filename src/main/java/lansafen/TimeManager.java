/*
 * Keeps each side's clock in milliseconds and its moves left to the time control. It turns these
 * into a search deadline as an absolute currentTimeMillis value. Side 0 is white; any other value
 * is black.
 */
package lansafen;

public final class TimeManager {

	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_PERMOVE = 2;

	public static final int SECOND = 1000;
	public static final int MINUTE = 60000;

	private static volatile long clockWhite;
	private static volatile int movesWhite;
	private static volatile long clockBlack;
	private static volatile int movesBlack;
	private static int type = TYPE_NORMAL;

	public static long getTimeOut(int side) {
		// In per-move mode the whole clock value goes to this move.
		if (type == TYPE_PERMOVE) {
			if (side == 0) {
				return System.currentTimeMillis() + clockWhite;
			}
			else {
				return System.currentTimeMillis() + clockBlack;
			}
		}
		if (side == 0) {
			int dmoves = movesWhite;
			// Zero or unknown moves left falls back to 30; for example, 60000 ms left gives a
			// deadline 2000 ms from now.
			if (dmoves <= 0) {
				dmoves = 30;
			}
			return System.currentTimeMillis() + clockWhite / dmoves;
		}
		int dmoves = movesBlack;
		if (dmoves <= 0) {
			dmoves = 30;
		}
		return System.currentTimeMillis() + clockBlack / dmoves;
	}

	public static int getType() {
		return type;
	}

	public static void setType(int type) {
		TimeManager.type = type;
	}

	public static long getClock(int side) {
		if (side == 0) {
			return clockWhite;
		}
		return clockBlack;
	}

	public static void setClock(int side, long time) {
		if (side == 0) {
			clockWhite = time;
		}
		else {
			clockBlack = time;
		}
	}

	public static int getMovesLeft(int side) {
		if (side == 0) {
			return movesWhite;
		}
		return movesBlack;
	}

	public static void setMovesLeft(int side, int moves) {
		if (side == 0) {
			movesWhite = moves;
		}
		else {
			movesBlack = moves;
		}
	}

}
