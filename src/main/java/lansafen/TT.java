/*
 * Transposition table made of two long arrays that share one slot index. replaceTable always takes
 * the newest entry, while depthTable keeps whichever entry compares greatest, which means the
 * deepest because depth is the top field. Each entry packs type, score, move, key and depth into
 * one long, and zero means empty. get tries replaceTable first and accepts an entry only if its
 * key bits match the hash and its move is legal now.
 */
package lansafen;

import lansafen.util.BitBoard;
import lansafen.util.Move;

public class TT {

	/* Entry Type */
	public static final int EXACT = 1;
	public static final int LOWER = 2;
	public static final int UPPER = 3;

	/*
	 * Entry Data
	 * 
	 * Type 2 bits: 0-1 Score 16 bits: 2-17 (set, mask and offset)
	 * 
	 * Move 16 bits: 18-33 (no need to get or set, just mask) Key 23 bits:
	 * 34-56 (no need to get or set, just mask)
	 * 
	 * Depth 6 bits: 57-62 (set, mask and offset)
	 */
	public static final long TYPE = 0x3;
	public static final long SCORE = 0x3FFFC;
	public static final int SCORE_OFFSET = 2;
	public static final long KEY = 0x1FFFFFC00000000L;
	public static final int KEY_OFFSET = 34;
	public static final long DEPTH = 0x7E00000000000000L;
	public static final int DEPTH_OFFSET = 57;

	/**
	 * This is 2^34 - 1, so the slot index comes from hash bits 0-33 while the key check uses bits
	 * 34-56, and the two never overlap.
	 */
	public static final long ZOBRIST_MOD = 17179869183L;

	/* Table */
	private static long[] depthTable;
	private static long[] replaceTable;
	private static int size;

	static {
		init(64); // Sets the TT size in Mb
	}

	public static void init(int mb) {
		// For example, 64 MB gives 4194304 slots per array, and the two arrays together fill the
		// 64 MB.
		size = (mb * 1024 * 1024) / 16; // 2 longs per entry and one long has
										// 8 bytes
		depthTable = new long[size];
		replaceTable = new long[size];
	}

	public static int getType(long entry) {
		return (int) (entry & TYPE);
	}

	private static long setType(long entry, int type) {
		entry &= ~TYPE;
		entry |= type;
		return entry;
	}

	public static int getScore(long entry) {
		// Casting to short sign-extends the 16 stored bits, so 0xFFFF reads back as -1.
		return (short) ((entry & SCORE) >>> SCORE_OFFSET);
	}

	private static long setScore(long entry, int score) {
		long lscore = BitBoard.getBB((short) score);
		entry &= ~SCORE;
		entry |= (lscore << SCORE_OFFSET) & SCORE;
		return entry;
	}

	private static long getKey(long entry) {
		return entry & KEY;
	}

	public static int getDepth(long entry) {
		return (int) ((entry & DEPTH) >>> DEPTH_OFFSET);
	}

	private static long setDepth(long entry, int depth) {
		entry &= ~DEPTH;
		entry |= BitBoard.getBB(depth) << DEPTH_OFFSET;
		return entry;
	}

	public static long get(long hash) {
		int pos = (int) ((hash & ZOBRIST_MOD) % size);

		long entry = replaceTable[pos];
		if (entry != 0 && getKey(entry) == getKey(hash)) {
			long move = Move.fromTT(entry);
			if (MoveGenerator.isLegalMove(move)) {
				return entry;
			}
		}
		entry = depthTable[pos];
		if (entry != 0 && getKey(entry) == getKey(hash)) {
			long move = Move.fromTT(entry);
			if (MoveGenerator.isLegalMove(move)) {
				return entry;
			}
		}
		return 0;
	}

	public static void put(long hash, long move, int type, int depth, int score) {
		int pos = (int) ((hash & ZOBRIST_MOD) % size);

		long entry = hash & KEY;
		entry = setDepth(entry, depth);
		entry = setType(entry, type);
		// Only the move's bits 18-33 are kept, so the move must already sit in those positions.
		entry |= (move & 0x3FFFC0000L);
		entry = setScore(entry, score);

		replaceTable[pos] = entry;
		// Depth is the highest field, so a depth 5 entry outranks any depth 4 entry; equal depths
		// fall back to comparing the key, move, score and type bits.
		if (entry > depthTable[pos]) {
			depthTable[pos] = entry;
		}
	}

	public static void printEntry(long hash) {
		long entry = get(hash);
		if (entry == 0L) {
			System.out.println("No entry");
			return;
		}
		int depth = getDepth(entry);
		int score = getScore(entry);
		int type = getType(entry);
		System.out.print("Depth: " + depth);
		System.out.print(" Score: " + score);
		System.out.println(" Type: " + type);
	}
}
