/*
 * Material values and piece-square tables for the start and the end of the game. VALUE_START and
 * VALUE_END are indexed by piece code and are positive for both colours; codes 0, 1, 14 and 15
 * hold 0, and the king is worth 0, so the start position sums to exactly 8000, the full game
 * phase. The tables are written from white's side, rank 1 first (index 0 is a1); a black piece
 * reads the square mirrored by Square.getSquareFromOtherPerspective. getValueStart and
 * getValueEnd feed Evaluation's running sums from white's side, plus for white and minus for
 * black, while getValueRawStart gives the start value from the piece's own side.
 */
package lansafen.evaluation;

import lansafen.util.Square;

public final class PieceSquareTable {

	public static final int[] VALUE_START = { 0, 0, 100, 100, 320, 320, 330, 330, 500, 500, 900, 900, 0, 0, 0, 0 };
	public static final int[] VALUE_END = { 0, 0, 120, 120, 300, 300, 330, 330, 520, 520, 920, 920, 0, 0, 0, 0 };

	private static final int[] PAWN_START = {
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, -10, -10, 0, 0, 0,
			0, 0, 5, 5, 5, 5, 0, 0,
			0, 0, 10, 20, 20, 10, 0, 0,
			5, 5, 10, 25, 25, 10, 5, 5,
			10, 10, 20, 30, 30, 20, 10, 10,
			40, 40, 40, 40, 40, 40, 40, 40,
			0, 0, 0, 0, 0, 0, 0, 0 };
	private static final int[] PAWN_END = {
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			5, 5, 5, 5, 5, 5, 5, 5,
			10, 10, 10, 10, 10, 10, 10, 10,
			20, 20, 20, 20, 20, 20, 20, 20,
			35, 35, 35, 35, 35, 35, 35, 35,
			60, 60, 60, 60, 60, 60, 60, 60,
			0, 0, 0, 0, 0, 0, 0, 0 };
	private static final int[] KNIGHT_START = {
			-40, -25, -20, -15, -15, -20, -25, -40,
			-25, -10, 0, 5, 5, 0, -10, -25,
			-20, 0, 10, 15, 15, 10, 0, -20,
			-15, 5, 15, 20, 20, 15, 5, -15,
			-15, 5, 15, 20, 20, 15, 5, -15,
			-20, 0, 10, 15, 15, 10, 0, -20,
			-25, -10, 0, 5, 5, 0, -10, -25,
			-40, -25, -20, -15, -15, -20, -25, -40 };
	private static final int[] KNIGHT_END = {
			-30, -20, -15, -10, -10, -15, -20, -30,
			-20, -10, -5, 0, 0, -5, -10, -20,
			-15, -5, 5, 10, 10, 5, -5, -15,
			-10, 0, 10, 15, 15, 10, 0, -10,
			-10, 0, 10, 15, 15, 10, 0, -10,
			-15, -5, 5, 10, 10, 5, -5, -15,
			-20, -10, -5, 0, 0, -5, -10, -20,
			-30, -20, -15, -10, -10, -15, -20, -30 };
	private static final int[] BISHOP_START = {
			-15, -10, -10, -10, -10, -10, -10, -15,
			-10, 5, 0, 0, 0, 0, 5, -10,
			-10, 5, 5, 10, 10, 5, 5, -10,
			-10, 0, 10, 15, 15, 10, 0, -10,
			-10, 0, 10, 15, 15, 10, 0, -10,
			-10, 0, 5, 10, 10, 5, 0, -10,
			-10, 0, 0, 0, 0, 0, 0, -10,
			-15, -10, -10, -10, -10, -10, -10, -15 };
	private static final int[] BISHOP_END = {
			-15, -10, -5, -5, -5, -5, -10, -15,
			-10, -5, 0, 0, 0, 0, -5, -10,
			-5, 0, 5, 5, 5, 5, 0, -5,
			-5, 0, 5, 10, 10, 5, 0, -5,
			-5, 0, 5, 10, 10, 5, 0, -5,
			-5, 0, 5, 5, 5, 5, 0, -5,
			-10, -5, 0, 0, 0, 0, -5, -10,
			-15, -10, -5, -5, -5, -5, -10, -15 };
	private static final int[] ROOK_START = {
			0, 0, 5, 10, 10, 5, 0, 0,
			-5, 0, 0, 0, 0, 0, 0, -5,
			-5, 0, 0, 0, 0, 0, 0, -5,
			-5, 0, 0, 0, 0, 0, 0, -5,
			-5, 0, 0, 0, 0, 0, 0, -5,
			-5, 0, 0, 0, 0, 0, 0, -5,
			15, 20, 20, 20, 20, 20, 20, 15,
			0, 0, 0, 0, 0, 0, 0, 0 };
	private static final int[] ROOK_END = {
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			10, 10, 10, 10, 10, 10, 10, 10,
			5, 5, 5, 5, 5, 5, 5, 5 };
	private static final int[] QUEEN_START = {
			-20, -10, -10, -5, -5, -10, -10, -20,
			-10, 0, 0, 0, 0, 0, 0, -10,
			-10, 0, 5, 5, 5, 5, 0, -10,
			-5, 0, 5, 10, 10, 5, 0, -5,
			-5, 0, 5, 10, 10, 5, 0, -5,
			-10, 0, 5, 5, 5, 5, 0, -10,
			-10, 0, 0, 0, 0, 0, 0, -10,
			-20, -10, -10, -5, -5, -10, -10, -20 };
	private static final int[] QUEEN_END = {
			-30, -20, -10, -10, -10, -10, -20, -30,
			-20, -10, 0, 0, 0, 0, -10, -20,
			-10, 0, 10, 15, 15, 10, 0, -10,
			-10, 0, 15, 20, 20, 15, 0, -10,
			-10, 0, 15, 20, 20, 15, 0, -10,
			-10, 0, 10, 15, 15, 10, 0, -10,
			-20, -10, 0, 0, 0, 0, -10, -20,
			-30, -20, -10, -10, -10, -10, -20, -30 };
	private static final int[] KING_START = {
			20, 30, 10, 0, 0, 10, 30, 20,
			10, 10, -5, -10, -10, -5, 10, 10,
			-20, -25, -30, -35, -35, -30, -25, -20,
			-30, -35, -40, -45, -45, -40, -35, -30,
			-40, -45, -50, -55, -55, -50, -45, -40,
			-50, -55, -60, -65, -65, -60, -55, -50,
			-50, -55, -60, -65, -65, -60, -55, -50,
			-50, -55, -60, -65, -65, -60, -55, -50 };
	private static final int[] KING_END = {
			-50, -35, -25, -20, -20, -25, -35, -50,
			-35, -20, -10, -5, -5, -10, -20, -35,
			-25, -10, 10, 15, 15, 10, -10, -25,
			-20, -5, 15, 25, 25, 15, -5, -20,
			-20, -5, 15, 25, 25, 15, -5, -20,
			-25, -10, 10, 15, 15, 10, -10, -25,
			-35, -20, -10, -5, -5, -10, -20, -35,
			-50, -35, -25, -20, -20, -25, -35, -50 };

	/**
	 * Indexed by piece code / 2 - 1: pawn, knight, bishop, rook, queen, king.
	 */
	private static final int[][] START = { PAWN_START, KNIGHT_START, BISHOP_START, ROOK_START, QUEEN_START, KING_START };
	private static final int[][] END = { PAWN_END, KNIGHT_END, BISHOP_END, ROOK_END, QUEEN_END, KING_END };

	public static int getValueStart(int piece, int square) {
		return getValueRawStart(piece, square) * (1 - 2 * (piece % 2));
	}

	public static int getValueEnd(int piece, int square) {
		return END[piece / 2 - 1][ownSquare(piece, square)] * (1 - 2 * (piece % 2));
	}

	public static int getValueRawStart(int piece, int square) {
		return START[piece / 2 - 1][ownSquare(piece, square)];
	}

	private static int ownSquare(int piece, int square) {
		// Black pieces read the tables from their own side of the board.
		if (piece % 2 == 1) {
			return Square.getSquareFromOtherPerspective(square);
		}
		return square;
	}
}
