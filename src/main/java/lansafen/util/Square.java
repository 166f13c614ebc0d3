/*
 * Names the 64 squares a1 to h8 as indices 0 to 63 and precomputes bitboard masks in which bit n
 * stands for square n, so each rank is one byte and each file repeats every 8 bits. Fixed masks
 * are literals, while the per-square and per-pair tables are filled once in the static initializer
 * from getRank, getFile, getDiag, getAntiDiag and calculateRelation, combined with BitBoard.upper
 * and BitBoard.lower. The per-square line tables are also reachable through LINE, LINE_EX,
 * LINE_UPPER and LINE_LOWER, indexed by the LINE_* direction codes. The pair tables RELATION,
 * FULL_LINE, IN_BETWEEN and FROM_TO are indexed [from][to], and all tables are public arrays
 * shared by every caller.
 */
package lansafen.util;

/** Die Klasse enthält einige Konstanten und Berechnungen, die mit Feldern auf dem Brett zusammenhängen. */
public enum Square {
	/**
	 * Declaration order fixes each ordinal: a1 is 0, h1 is 7, a2 is 8 and h8 is 63. This is the
	 * square index that getRank, getFile and get(String) rely on, so reordering these constants
	 * would shift every table.
	 */
	a1, b1, c1, d1, e1, f1, g1, h1,
	a2, b2, c2, d2, e2, f2, g2, h2,
	a3, b3, c3, d3, e3, f3, g3, h3,
	a4, b4, c4, d4, e4, f4, g4, h4,
	a5, b5, c5, d5, e5, f5, g5, h5,
	a6, b6, c6, d6, e6, f6, g6, h6,
	a7, b7, c7, d7, e7, f7, g7, h7,
	a8, b8, c8, d8, e8, f8, g8, h8;
	
	// line
	public final static int LINE_RANK = 0;
	/**
	 * The direction codes index the first dimension of LINE, LINE_EX, LINE_UPPER, LINE_LOWER and
	 * LINE_INNER, so they must stay 0 to 3 in this order.
	 */
	public final static int LINE_FILE = 1;
	public final static int LINE_DIAG = 2;
	public final static int LINE_ANTIDIAG = 3;
	
	// relations
	public final static int SAME_RANK = LINE_RANK;
	/**
	 * The relation codes reuse the direction codes, so a RELATION value of 0 to 3 can index a LINE
	 * table directly.
	 */
	public final static int SAME_FILE = LINE_FILE;
	public final static int SAME_DIAG = LINE_DIAG;
	public final static int SAME_ANTIDIAG = LINE_ANTIDIAG;
	/**
	 * SAME_SQUARE and NO_RELATION lie outside 0 to 3, so they cannot index the LINE tables. For
	 * such pairs FULL_LINE, IN_BETWEEN and FROM_TO stay 0.
	 */
	public final static int SAME_SQUARE = 4;
	public final static int NO_RELATION = 5;
	
	// boards
	public final static long FULL_BOARD = 0xFFffFFffFFffFFffL;
	public final static long EMPTY_BOARD = 0x0000000000000000L;
	/**
	 * With bit n as square n, the low byte 0x55 sets a1, c1, e1 and g1, so a1 counts as dark. The
	 * two colour masks are bitwise complements and together equal FULL_BOARD.
	 */
	public final static long DARK_SQUARES = 0xAA55AA55AA55AA55L;
	public final static long LIGHT_SQUARES = 0x55AA55AA55AA55AAL;
	/**
	 * Each byte is one rank: 0xFF fills ranks 1 and 8, and 0x81 keeps only files a and h on ranks
	 * 2 to 7.
	 */
	public final static long EDGE = 0xFF818181818181FFL;
	
	/** A bitboard mask with all single squares. */
	public final static long[] SINGLE_SQUARE = {0x0000000000000001L, 0x0000000000000002L, 0x0000000000000004L, 0x0000000000000008L,
												0x0000000000000010L, 0x0000000000000020L, 0x0000000000000040L, 0x0000000000000080L,
												0x0000000000000100L, 0x0000000000000200L, 0x0000000000000400L, 0x0000000000000800L,
												0x0000000000001000L, 0x0000000000002000L, 0x0000000000004000L, 0x0000000000008000L,
												0x0000000000010000L, 0x0000000000020000L, 0x0000000000040000L, 0x0000000000080000L,
												0x0000000000100000L, 0x0000000000200000L, 0x0000000000400000L, 0x0000000000800000L,
												0x0000000001000000L, 0x0000000002000000L, 0x0000000004000000L, 0x0000000008000000L,
												0x0000000010000000L, 0x0000000020000000L, 0x0000000040000000L, 0x0000000080000000L,
												0x0000000100000000L, 0x0000000200000000L, 0x0000000400000000L, 0x0000000800000000L,
												0x0000001000000000L, 0x0000002000000000L, 0x0000004000000000L, 0x0000008000000000L,
												0x0000010000000000L, 0x0000020000000000L, 0x0000040000000000L, 0x0000080000000000L,
												0x0000100000000000L, 0x0000200000000000L, 0x0000400000000000L, 0x0000800000000000L,
												0x0001000000000000L, 0x0002000000000000L, 0x0004000000000000L, 0x0008000000000000L,
												0x0010000000000000L, 0x0020000000000000L, 0x0040000000000000L, 0x0080000000000000L,
												0x0100000000000000L, 0x0200000000000000L, 0x0400000000000000L, 0x0800000000000000L,
												0x1000000000000000L, 0x2000000000000000L, 0x4000000000000000L, 0x8000000000000000L};
	
	/** A bitboard mask for each square which masks all upper squares. */
	public final static long[] UPPER = new long[64];
	
	/** A bitboard mask for each square which masks all lower squares. */
	public final static long[] LOWER = new long[64];
							
	// ranks
			
	/** A bitboard mask for each rank. */
	public final static long RANK_1 = 0x00000000000000FFL;
	public final static long RANK_2 = 0x000000000000FF00L;
	public final static long RANK_3 = 0x0000000000FF0000L;
	public final static long RANK_4 = 0x00000000FF000000L;
	public final static long RANK_5 = 0x000000FF00000000L;
	public final static long RANK_6 = 0x0000FF0000000000L;
	public final static long RANK_7 = 0x00FF000000000000L;
	public final static long RANK_8 = 0xFF00000000000000L;
	
	/** An array with all rank masks. */
	public final static long[] RANK_N =	{RANK_1, RANK_2, RANK_3, RANK_4, RANK_5, RANK_6, RANK_7, RANK_8};
	
	/** A bitboard mask for each square representing the rank of that square. */
	public final static long[] RANK = new long[64];
	
	/** A bitboard mask for each square representing the rank of that square but with that square removed. */
	public final static long[] RANK_EX = new long[64];
	
	/** A bitboard mask for each square with all squares in the same rank above this square. */
	public final static long[] RANK_UPPER = new long[64];
	
	/** A bitboard mask for each square with all squares in the same rank below this square. */
	public final static long[] RANK_LOWER = new long[64];
	
	/** Mask of the inner squares of each rank (files B - G). */
	public final static long RANK_INNER					= 0x7E7E7E7E7E7E7E7EL;
	
	public final static long RANK_18					= RANK_1 | RANK_8;
	public final static long RANK_36					= RANK_3 | RANK_6;
	
	// files
	
	/** A bitboard mask for each file. */
	public final static long FILE_A						= 0x0101010101010101L;
	/**
	 * Each file sets one bit per rank byte: FILE_A sets bit 0 of every byte, and each following
	 * file is the previous one shifted left by one.
	 */
	public final static long FILE_B						= 0x0202020202020202L;
	public final static long FILE_C						= 0x0404040404040404L;
	public final static long FILE_D						= 0x0808080808080808L;
	public final static long FILE_E						= 0x1010101010101010L;
	public final static long FILE_F						= 0x2020202020202020L;
	public final static long FILE_G						= 0x4040404040404040L;
	public final static long FILE_H						= 0x8080808080808080L;
	
	/** An array with all file masks. */
	public final static long[] FILE_N =	{FILE_A, FILE_B, FILE_C, FILE_D, FILE_E, FILE_F, FILE_G, FILE_H};
	
	/** A bitboard mask for each square representing the file of that square. */
	public final static long[] FILE = new long[64];
	
	/** A bitboard mask for each square representing the file of that square but with that square removed. */
	public final static long[] FILE_EX = new long[64];
	
	/** A bitboard mask for each square with all squares in the same file above this square. */
	public final static long[] FILE_UPPER = new long[64];
	
	/** A bitboard mask for each square with all squares in the same file below this square. */
	public final static long[] FILE_LOWER = new long[64];
	
	/** Mask of the inner squares of each file (ranks 2 - 7). */
	public final static long FILE_INNER					= RANK_2 | RANK_3 | RANK_4 | RANK_5 | RANK_6 | RANK_7;
	/** Not File A */
	public final static long NOT_FILE_A					= FULL_BOARD & ~FILE_A;
	/** Not File H */
	public final static long NOT_FILE_H					= FULL_BOARD & ~FILE_H;
	
	// diagonals (a8 to h1)
	
	public final static long DIAG_A8					= 0x0100000000000000L;
	/**
	 * Each diagonal holds the squares with equal file minus rank. DIAG_N lists them so that the
	 * value of getDiag is the array index, from DIAG_A8 at 0 to DIAG_H1 at 14.
	 */
	public final static long DIAG_A7B8					= 0x0201000000000000L;
	public final static long DIAG_A6C8					= 0x0402010000000000L;
	public final static long DIAG_A5D8					= 0x0804020100000000L;
	public final static long DIAG_A4E8					= 0x1008040201000000L;
	public final static long DIAG_A3F8					= 0x2010080402010000L;
	public final static long DIAG_A2G8					= 0x4020100804020100L;
	public final static long DIAG_A1H8					= 0x8040201008040201L;
	public final static long DIAG_B1H7					= 0x0080402010080402L;
	public final static long DIAG_C1H6					= 0x0000804020100804L;
	public final static long DIAG_D1H5					= 0x0000008040201008L;
	public final static long DIAG_E1H4					= 0x0000000080402010L;
	public final static long DIAG_F1H3					= 0x0000000000804020L;
	public final static long DIAG_G1H2					= 0x0000000000008040L;
	public final static long DIAG_H1					= 0x0000000000000080L;
	
	/** Array with all diagonals (a8 -> h1). */
	public final static long[] DIAG_N =	{	DIAG_A8, DIAG_A7B8, DIAG_A6C8, DIAG_A5D8, DIAG_A4E8, DIAG_A3F8, DIAG_A2G8, DIAG_A1H8,
											DIAG_B1H7, DIAG_C1H6, DIAG_D1H5, DIAG_E1H4, DIAG_F1H3, DIAG_G1H2, DIAG_H1};
	
	/** A bitboard mask for each square representing the diagonal (a8 -> h1) of that square. */
	public final static long[] DIAG = new long[64];
	
	/** A bitboard mask for each square representing the diagonal (a8 -> h1) of that square but with that square removed. */
	public final static long[] DIAG_EX = new long[64];
	
	/** A bitboard mask for each square with all squares in the same diagonal (a8 -> h1) above this square. */
	public final static long[] DIAG_UPPER = new long[64];
	
	/** A bitboard mask for each square with all squares in the same diagonal (a8 -> h1) below this square. */
	public final static long[] DIAG_LOWER = new long[64];
	
	/** Mask of all inner squares of the board (b2 - g7). */
	public final static long DIAG_INNER = 0x007E7E7E7E7E7E00L;
	
	// anti-diagonals (h8 to a1)
	
	public final static long ANTIDIAG_A1				= 0x0000000000000001L;
	/**
	 * Each anti-diagonal holds the squares with equal rank plus file, so getAntiDiag, which
	 * returns that sum, indexes ANTIDIAG_N directly: ANTIDIAG_A1 is 0 and ANTIDIAG_H8 is 14.
	 */
	public final static long ANTIDIAG_B1A2				= 0x0000000000000102L;
	public final static long ANTIDIAG_C1A3				= 0x0000000000010204L;
	public final static long ANTIDIAG_D1A4				= 0x0000000001020408L;
	public final static long ANTIDIAG_E1A5				= 0x0000000102040810L;
	public final static long ANTIDIAG_F1A6				= 0x0000010204081020L;
	public final static long ANTIDIAG_G1A7				= 0x0001020408102040L;
	public final static long ANTIDIAG_H1A8				= 0x0102040810204080L;
	public final static long ANTIDIAG_H2B8				= 0x0204081020408000L;
	public final static long ANTIDIAG_H3C8				= 0x0408102040800000L;
	public final static long ANTIDIAG_H4D8				= 0x0810204080000000L;
	public final static long ANTIDIAG_H5E8				= 0x1020408000000000L;
	public final static long ANTIDIAG_H6F8				= 0x2040800000000000L;
	public final static long ANTIDIAG_H7G8				= 0x4080000000000000L;
	public final static long ANTIDIAG_H8				= 0x8000000000000000L;
	
	/** Array with all anti-diagonals (h8 -> a1). */
	public final static long[] ANTIDIAG_N = {	ANTIDIAG_A1, ANTIDIAG_B1A2, ANTIDIAG_C1A3, ANTIDIAG_D1A4, ANTIDIAG_E1A5, ANTIDIAG_F1A6, ANTIDIAG_G1A7, ANTIDIAG_H1A8,
												ANTIDIAG_H2B8, ANTIDIAG_H3C8, ANTIDIAG_H4D8, ANTIDIAG_H5E8, ANTIDIAG_H6F8, ANTIDIAG_H7G8, ANTIDIAG_H8};
	
	/** A bitboard mask for each square representing the anti-diagonal (h8 -> a1) of that square. */
	public final static long[] ANTIDIAG = new long[64];
	
	/** A bitboard mask for each square representing the anti-diagonal (h8 -> a1) of that square but with that square removed. */
	public final static long[] ANTIDIAG_EX = new long[64];
	
	/** A bitboard mask for each square with all squares in the same anti-diagonal (h8 -> a1) above this square. */
	public final static long[] ANTIDIAG_UPPER = new long[64];
	
	/** A bitboard mask for each square with all squares in the same anti-diagonal (h8 -> a1) below this square. */
	public final static long[] ANTIDIAG_LOWER = new long[64];
	
	/** Mask of all inner squares of the board (b2 - g7). */
	public final static long ANTIDIAG_INNER = 0x007E7E7E7E7E7E00L;
	
	// lines
	
	/** Mask for each Square from[a1...h8] for each direction (rank,file,diag,antidiag). */
	public final static long[][] LINE = new long[4][64];
	/** Mask for each Square from[a1...h8] for each direction (rank,file,diag,antidiag) but without the own square. */
	public final static long[][] LINE_EX = new long[4][64];
	/** Mask for each Square from[a1...h8] upwards (0-63) for each direction. */
	public final static long[][] LINE_UPPER = new long[4][64];
	/** Mask for each Square from[a1...h8] downwards (63-0) for each direction. */
	public final static long[][] LINE_LOWER = new long[4][64];
	/** Mask for each direction (rank,file,diag,antidiag) with the inner squares of its lines. */
	public final static long[] LINE_INNER = {RANK_INNER, FILE_INNER, DIAG_INNER, ANTIDIAG_INNER};
	
	/** The whole line through two related squares: [x][y].
	 * example: [a1][e1] = rank 1 */
	public final static long[][] FULL_LINE = new long[64][64];
	
	/** All squares between two squares on the same line: [x][y]. */
	public final static long[][] IN_BETWEEN = new long[64][64];
	
	/** Mask of all squares on the line starting from one square in the direction of another square: [x][y]. */
	public final static long[][] FROM_TO = new long[64][64];
								
	/** The relation between two squares or NO_RELATION: [x][y] */
	public final static byte[][] RELATION = new byte[64][64];
	
	
	static {
		// set up upper and lower masks
		for (int i = 0; i < 64; i++) {
			// The static block runs after all field initializers above, so RANK_N, FILE_N, DIAG_N
			// and ANTIDIAG_N are already set. UPPER and LOWER are filled first because every line
			// mask below intersects with them, and their exact extent comes from BitBoard.
			UPPER[i] = BitBoard.upper(i);
			LOWER[i] = BitBoard.lower(i);
		}
		
		// set up line masks
			for (int i = 0; i < 64; i++) {
				//rank
				RANK[i] = RANK_N[getRank(i)];
				// Example for e4 (square 28): the rank is 3, so RANK is RANK_4, and RANK_EX is
				// that mask with bit 28 cleared.
				RANK_EX[i] = RANK[i] & ~SINGLE_SQUARE[i];
				// The upper and lower line masks keep only the part of the square's own line that
				// UPPER[i] or LOWER[i] marks, so they never reach another line.
				RANK_UPPER[i] = RANK[i] & UPPER[i];
				RANK_LOWER[i] = RANK[i] & LOWER[i];
				//file
				FILE[i] = FILE_N[getFile(i)];
				FILE_EX[i] = FILE[i] & ~SINGLE_SQUARE[i];
				FILE_UPPER[i] = FILE[i] & UPPER[i];
				FILE_LOWER[i] = FILE[i] & LOWER[i];
				//diag
				DIAG[i] = DIAG_N[getDiag(i)];
				DIAG_EX[i] = DIAG[i] & ~SINGLE_SQUARE[i];
				DIAG_UPPER[i] = DIAG[i] & UPPER[i];
				DIAG_LOWER[i] = DIAG[i] & LOWER[i];
				//antidiag
				ANTIDIAG[i] = ANTIDIAG_N[getAntiDiag(i)];
				ANTIDIAG_EX[i] = ANTIDIAG[i] & ~SINGLE_SQUARE[i];
				ANTIDIAG_UPPER[i] = ANTIDIAG[i] & UPPER[i];
				ANTIDIAG_LOWER[i] = ANTIDIAG[i] & LOWER[i];
			}
			//copy into the correct direction array
			LINE[LINE_RANK]			= RANK;
			LINE_EX[LINE_RANK]		= RANK_EX;
			LINE_UPPER[LINE_RANK]	= RANK_UPPER;
			LINE_LOWER[LINE_RANK]	= RANK_LOWER;
			LINE[LINE_FILE]			= FILE;
			LINE_EX[LINE_FILE]		= FILE_EX;
			LINE_UPPER[LINE_FILE]	= FILE_UPPER;
			LINE_LOWER[LINE_FILE]	= FILE_LOWER;
			LINE[LINE_DIAG]			= DIAG;
			LINE_EX[LINE_DIAG]		= DIAG_EX;
			LINE_UPPER[LINE_DIAG]	= DIAG_UPPER;
			LINE_LOWER[LINE_DIAG]	= DIAG_LOWER;
			LINE[LINE_ANTIDIAG]			= ANTIDIAG;
			LINE_EX[LINE_ANTIDIAG]		= ANTIDIAG_EX;
			LINE_UPPER[LINE_ANTIDIAG]	= ANTIDIAG_UPPER;
			LINE_LOWER[LINE_ANTIDIAG]	= ANTIDIAG_LOWER;
			
		// set up "between" masks
		for (int i = 0; i < 64; i++) {
			for (int j = 0; j < 64; j++) {
				// calculateRelation tests rank, file, diagonal and anti-diagonal in that order and
				// returns the first match. Two distinct squares share at most one line, so this
				// order never changes which case applies.
				switch (calculateRelation(i, j)) {
				case SAME_RANK: //Q, R
					RELATION[i][j] = SAME_RANK;
					FULL_LINE[i][j] = RANK[i];
					// Here i < j means j has the higher index, so the ray is the part of the line
					// in UPPER[i]; otherwise it is the part in LOWER[i]. Example: a1 (0) to e1 (4)
					// takes this branch. IN_BETWEEN is rank 1 limited by UPPER[0] and LOWER[4],
					// and FROM_TO is all of rank 1 above a1, running past e1 to h1.
					if (i < j) {
						IN_BETWEEN[i][j] = (RANK[i] & UPPER[i]) & LOWER[j];
						FROM_TO[i][j] = RANK[i] & UPPER[i];
					} else {
						// This mirrors the branch above. For e1 to a1 the ray is the part of rank
						// 1 below e1, and IN_BETWEEN is capped by UPPER[0], so both directions of
						// a pair bound the same stretch.
						IN_BETWEEN[i][j] = (RANK[i] & LOWER[i]) & UPPER[j];
						FROM_TO[i][j] = RANK[i] & LOWER[i];
					}
					break;
				case SAME_FILE: //Q, R
					RELATION[i][j] = SAME_FILE;
					FULL_LINE[i][j] = FILE[i];
					if (i < j) {
						IN_BETWEEN[i][j] = (FILE[i] & UPPER[i]) & LOWER[j];
						FROM_TO[i][j] = FILE[i] & UPPER[i];
					} else {
						IN_BETWEEN[i][j] = (FILE[i] & LOWER[i]) & UPPER[j];
						FROM_TO[i][j] = FILE[i] & LOWER[i];
					}
					break;
				// Example: c1 (2) and f4 (29) both give getDiag 9, so FULL_LINE is DIAG_C1H6.
				// Because 2 < 29, FROM_TO runs from c1 through f4 toward h6.
				case SAME_DIAG: //Q, B
					RELATION[i][j] = SAME_DIAG;
					FULL_LINE[i][j] = DIAG[i];
					if (i < j) {
						IN_BETWEEN[i][j] = (DIAG[i] & UPPER[i]) & LOWER[j];
						FROM_TO[i][j] = DIAG[i] & UPPER[i];
					} else {
						IN_BETWEEN[i][j] = (DIAG[i] & LOWER[i]) & UPPER[j];
						FROM_TO[i][j] = DIAG[i] & LOWER[i];
					}
					break;
				// Example: h1 (7) and a8 (56) both have rank plus file 7, so FULL_LINE is
				// ANTIDIAG_H1A8. Because 7 < 56, FROM_TO runs from h1 toward a8.
				case SAME_ANTIDIAG: //Q, B
					RELATION[i][j] = SAME_ANTIDIAG;
					FULL_LINE[i][j] = ANTIDIAG[i];
					if (i < j) {
						IN_BETWEEN[i][j] = (ANTIDIAG[i] & UPPER[i]) & LOWER[j];
						FROM_TO[i][j] = ANTIDIAG[i] & UPPER[i];
					} else {
						IN_BETWEEN[i][j] = (ANTIDIAG[i] & LOWER[i]) & UPPER[j];
						FROM_TO[i][j] = ANTIDIAG[i] & LOWER[i];
					}
					break;
				// For equal or unrelated squares only RELATION is set. FULL_LINE, IN_BETWEEN and
				// FROM_TO keep the zero from array creation, so callers get an empty mask for such
				// pairs.
				case SAME_SQUARE:
					RELATION[i][j] = SAME_SQUARE; //i == j
					break;
				case NO_RELATION:
					RELATION[i][j] = NO_RELATION;
					break;
				}
			}
		}
	}		
	
	/* *** Methods *** */
	
	//return rank
	public static int getRank(int square) {
		// Meant for 0 to 63. Larger values give ranks past 7, and these would index RANK_N out of
		// bounds in the static block.
		return square / 8;
	}
	
	//return file
	public static int getFile(int square) {
		return square % 8;
	}
	
	//index of the diagonal (a8 -> h1) in DIAG_N
	public static int getDiag(int square) {
		// The offset of 7 keeps the result within 0 to 14: a8 gives 7 + 0 - 7 = 0, a1 gives 7, and
		// h1 gives 7 + 7 - 0 = 14.
		return 7 + getFile(square) - getRank(square);
	}
	
	/**
	 * Gives the index into ANTIDIAG_N, from 0 at a1 to 14 at h8. For example, d5 (rank 4, file 3)
	 * gives 7, which is ANTIDIAG_H1A8.
	 */
	public static int getAntiDiag(int square) {
		return getRank(square) + getFile(square);
	}
	
	/**
	 * This is the inverse of getRank and getFile: rank 3 with file 4 gives 28, e4.
	 */
	public static int getSquare(int rank, int file) {
		return 8 * rank + file;
	}
	
	/** Returns the position of a square when the bitboard is rotated to the other side. */
	public static int getSquareFromOtherPerspective(int square) {
		// Keeps the file and maps rank r to 7 - r: e2 (12) gives 4 + 56 - 8 = 52, e7. Applying it
		// twice returns the original square.
		return getFile(square) + 56 - 8 * getRank(square);
	}
	
	/**
	 * Reads the table that calculateRelation filled in the static block. Both arguments must be 0
	 * to 63, or the array access throws.
	 */
	public static int getRelation(int square1, int square2) {
		return RELATION[square1][square2];
	}
	
	//calculates the relation between 2 squares
	public static int calculateRelation(int square1, int square2) {
		// The same-square test comes first because a square shares its rank, file and both
		// diagonals with itself, and would otherwise be reported as SAME_RANK.
		if (square1 == square2) return SAME_SQUARE;
		
		if (getRank(square1) == getRank(square2))
			return SAME_RANK;
		else if (getFile(square1) == getFile(square2))
			return SAME_FILE;
		else if (getDiag(square1) == getDiag(square2))
			return SAME_DIAG;
		else if (getAntiDiag(square1) == getAntiDiag(square2))
			return SAME_ANTIDIAG;
		else
			return NO_RELATION;
	}
	
	
	/**
	 * values() returns a new copy of the constant array on each call. An index outside 0 to 63
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String get(int index) {
	    return values()[index].name();
	}
	
	/**
	 * Names are case-sensitive lowercase such as e4. valueOf throws IllegalArgumentException for
	 * an unknown name and NullPointerException for null.
	 */
	public static int get(String name) {
	    return valueOf(name).ordinal();
	}	  
}
