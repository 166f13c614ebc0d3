/*
 * Scores positions and moves for the search. A position's score blends the running material and
 * piece-square sums held in the public fields by game phase, then signs the result for the side to
 * move. Draws are found by repetition, the fifty-move counter or lack of material. Captures and
 * promotions are scored by static exchange, quiet moves by their piece-square gain. Piece
 * bitboards pair by parity, even for side 0 and odd for side 1, with 0 and 1 as the sides'
 * occupancy and 14 as all pieces.
 */
package lansafen.evaluation;

import lansafen.Board;
import lansafen.Engine;
import lansafen.MoveGenerator;
import lansafen.util.BitBoard;
import lansafen.util.Move;
import lansafen.util.Piece;
import lansafen.util.Square;

public final class Evaluation {

	private static int[] seeGain = new int[32]; // Static exchange evaluation
	private static final int TEMPO_VALUE = 20; // Value for having the move
	private static final int MATE_VALUE = 32000;
	private static final int CONTEMPT_FACTOR = 50; // Contempt for draw
	private static final boolean RANDOM = false;
	private static final int RANDOM_VARIATION = 50;
	public static int materialEvalEnd;
	public static int pieceSquareEvalStart;
	public static int pieceSquareEvalEnd;
	public static int materialEvalStart;

	public static int getMateValue() {
		return MATE_VALUE;
	}

	public static int getDrawValue() {
		// A draw scores -50 when the engine is to move and +50 when the opponent is, so from the
		// engine's side it is always 50 worse than level.
		if (Board.getSide() == Engine.getSide()) {
			return -CONTEMPT_FACTOR;
		}
		else {
			return CONTEMPT_FACTOR;
		}
	}

	public static boolean isDraw() {
		return isRepetitionDraw() | isFiftyDraw() | isMaterialDraw();
	}

	/*
	 * False positives are possible but can be ignored
	 */
	public static boolean isRepetitionDraw() {
		// Fewer than 8 plies in the window cannot hold three occurrences, so the scan is skipped.
		if (Board.get50() < 8) {
			return false;
		}
		if (getRepeats() >= 3) {
			return true;
		}
		return false;
	}

	public static boolean isFiftyDraw() {
		return Board.get50() >= 100;
	}

	/*
	 * Gets the amount of times current position has come before including the
	 * current node
	 */
	public static int getRepeats() {
		int count = 1;
		// Scans back get50 plies, but not past the first move made since setPosition; count starts
		// at 1 for the current position, so 3 means two earlier matches.
		for (int i = Board.getHalfMove() - 1; i >= max(0, Board.getHalfMove() - Board.get50()); i--) {
			if (Board.getHashHistory(i) == Board.getHashkey()) {
				count++;
			}
		}

		return count;
	}

	/*
	 * Has this position occurred before?
	 */
	public static boolean hasOcurred() {
		for (int i = Board.getHalfMove() - 1; i >= max(0, Board.getHalfMove() - Board.get50()); i--) {
			if (Board.getHashHistory(i) == Board.getHashkey()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isMaterialDraw() {
		if ((Board.getPieceBB(Piece.WP) | Board.getPieceBB(Piece.BP)) != 0L) {
			return false; // There is pawns on board, not draw
		}
		if ((Board.getPieceBB(Piece.WR) | Board.getPieceBB(Piece.BR)) != 0L) {
			return false; // There is rooks on board, not draw
		}
		if ((Board.getPieceBB(Piece.WQ) | Board.getPieceBB(Piece.BQ)) != 0L) {
			return false; // There is queens on board, not draw
		}
		if ((Board.getPieceBB(Piece.WK) | Board.getPieceBB(Piece.BK)) == Board.getPieceBB(Piece.ALL)) {
			return true;
		}
		// Side 0 has a bare king, and side 1 has its king plus exactly one piece, which must be
		// piece 5 or 7 since pawns, rooks and queens are already ruled out.
		if (Board.getPieceBB(Piece.WK) == Board.getPieceBB(Piece.WHITE)
				&& BitBoard.count(Board.getPieceBB(Piece.BLACK)) == 2
				&& (Board.getPieceBB(Piece.BN) | Board.getPieceBB(Piece.BB)) != 0L) {
			return true;
		}
		if (Board.getPieceBB(Piece.BK) == Board.getPieceBB(Piece.BLACK)
				&& BitBoard.count(Board.getPieceBB(Piece.WHITE)) == 2
				&& (Board.getPieceBB(Piece.WN) | Board.getPieceBB(Piece.WB)) != 0L) {
			return true;
		}
		// Only kings and bishops left, all bishops on squares of one colour
		if ((Board.getPieceBB(Piece.WK) | Board.getPieceBB(Piece.WB)) == Board.getPieceBB(Piece.WHITE)
				&& (Board.getPieceBB(Piece.BK) | Board.getPieceBB(Piece.BB)) == Board.getPieceBB(Piece.BLACK)) {
			long bb = Board.getPieceBB(Piece.BB) | Board.getPieceBB(Piece.WB);
			// The two masks are complementary checkerboards, so bb fitting wholly inside one means
			// every bishop stands on the same square colour.
			if ((bb & Square.DARK_SQUARES) == bb) {
				return true;
			}
			else if ((bb & Square.LIGHT_SQUARES) == bb) {
				return true;
			}
		}
		return false;
	}

	public static int evaluate(boolean quick) {
		int eval = quickEval();
		// Add tempo value
		eval += TEMPO_VALUE;
		// Limit
		if (eval > 30000) {
			eval = 30000;
		}
		if (eval < -30000) {
			eval = -30000;
		}
		return eval;
	}

	public static int quickEval() {
		int evalStart = EvaluationWeights.MATERIAL_WEIGHT * materialEvalStart
				+ EvaluationWeights.PIECE_SQUARE_WEIGHT * pieceSquareEvalStart;
		int evalEnd = EvaluationWeights.MATERIAL_WEIGHT * materialEvalEnd
				+ EvaluationWeights.PIECE_SQUARE_WEIGHT * pieceSquareEvalEnd;
		evalStart /= EvaluationWeights.TOTAL_WEIGHT;
		evalEnd /= EvaluationWeights.TOTAL_WEIGHT;
		int phase = Board.getGamePhase();
		evalStart *= phase;
		evalEnd *= (8000 - phase);

		/*
		 * Blends start and end evaluation by game phase; the result is given
		 * from the point of view of the side to move
		 */
		int eval = (evalStart + evalEnd) / 8000;
		return eval * (1 - 2 * Board.getSide());
	}

	public static int moveScoreCaptPromo(int from, int to, int piece, int captpiece, int type) {
		// Type 5 is a plain capture and 6 is en passant. Types 7-10 promote to piece 4, 6, 8 or
		// 10, and 11-14 add the captured piece's value to that promotion.
		int value = PieceSquareTable.VALUE_START[captpiece]; // Always calculated for
											// start so as to
											// avoid changing
											// the numbers
		if (type == Move.CAPTURE) {
			return see(from, to, piece, value);
		}
		else if (type == Move.EP_CAPTURE) {
			return PieceSquareTable.VALUE_START[Piece.P]; // Only pawn can capture on en
								// passant
		}
		switch (type) {
			case Move.KNIGHT_PROMOTION:
				return see(from, to, piece, PieceSquareTable.VALUE_START[Piece.N]);
			case Move.BISHOP_PROMOTION:
				return see(from, to, piece, PieceSquareTable.VALUE_START[Piece.B]);
			case Move.ROOK_PROMOTION:
				return see(from, to, piece, PieceSquareTable.VALUE_START[Piece.R]);
			case Move.QUEEN_PROMOTION:
				return see(from, to, piece, PieceSquareTable.VALUE_START[Piece.Q]);
			case Move.KNIGHT_PROMOTION_CAPTURE:
				return see(from, to, piece, value + PieceSquareTable.VALUE_START[Piece.N]);
			case Move.BISHOP_PROMOTION_CAPTURE:
				return see(from, to, piece, value + PieceSquareTable.VALUE_START[Piece.B]);
			case Move.ROOK_PROMOTION_CAPTURE:
				return see(from, to, piece, value + PieceSquareTable.VALUE_START[Piece.R]);
			case Move.QUEEN_PROMOTION_CAPTURE:
				return see(from, to, piece, value + PieceSquareTable.VALUE_START[Piece.Q]);
			default:
				return 0;
		}
	}

	public static int moveScoreQuiet(int from, int to, int piece) {
		// Positive when the start table rates the destination square higher than the origin.
		return PieceSquareTable.getValueRawStart(piece, to) - PieceSquareTable.getValueRawStart(piece, from);
	}

	/*
	 * Static exchange evaluation
	 * 
	 * Corresponds to a negamax search over the captures on one square
	 */
	private static int see(int from, int to, int piece, int value) {
		// seeGain[d] is the balance for the side making the d-th capture if the exchange stops
		// there. For example, a piece worth 300 taking a pawn worth 100 that a pawn defends gives
		// 100, then 200, stops at -100, and the fold returns -max(-100, 200) = -200.
		int d = 0;
		int side = Board.getSide();
		// No defense, return now
		if (Board.getAttacksTo(to, 1 - side) == 0L) {
			return value;
		}
		// Get diagonal and straight lines through the target square
		long bishopsto = MoveGenerator.BISHOP_MASK[to];
		long rooksto = MoveGenerator.ROOK_MASK[to];
		// Get rook/queen and bishop/queen pieces
		long rq = (Board.getPieceBB(Piece.WR) | Board.getPieceBB(Piece.BR) | Board.getPieceBB(Piece.WQ)
				| Board.getPieceBB(Piece.BQ));
		long bq = Board.getPieceBB(Piece.WB) | Board.getPieceBB(Piece.BB) | Board.getPieceBB(Piece.WQ)
				| Board.getPieceBB(Piece.BQ);
		// Square of the piece currently capturing
		long fromSet = Square.SINGLE_SQUARE[from];
		long occ = Board.getPieceBB(Piece.ALL); // We remove pieces as we use them
		long attackers = Board.getAttacksTo(to);
		seeGain[d] = value;
		do {
			d++; // Next depth and side
			seeGain[d] = PieceSquareTable.VALUE_START[piece] - seeGain[d - 1];
			// Can stop early, remove this if ever check for special moves
			if (max(-seeGain[d - 1], seeGain[d]) < 0) {
				break;
			}
			attackers ^= fromSet; // Xor out the used piece
			occ ^= fromSet; // Xor out the used piece

			bq &= occ; // Get attackers with diagonal moves
			rq &= occ; // Get attackers with straight moves
					// Add x ray
			if ((bishopsto & fromSet) != 0L) {
				attackers |= bq & MoveGenerator.getBishopAttacks(to, occ);
			}
			if ((rooksto & fromSet) != 0L) {
				attackers |= rq & MoveGenerator.getRookAttacks(to, occ);
			}
			side = 1 - side; // Change side for next moves
			fromSet = 0L;
			// Find next smallest piece to use to recapture
			for (piece = Piece.P + side; piece <= Piece.K + side; piece += 2) { // Pieces of one side
				// share parity, from pawn up to king
				long subset = attackers & Board.getPieceBB(piece);
				if (subset != 0L) {
					fromSet = BitBoard.keepLSB(subset);
					break;
				}
			}
		} while (fromSet != 0L);
		while (--d > 0) {
			// Negamax
			seeGain[d - 1] = -max(-seeGain[d - 1], seeGain[d]);
		}
		return seeGain[0];
	}

	public static int max(int a, int b) {
		if (a >= b) {
			return a;
		}
		return b;
	}
}
