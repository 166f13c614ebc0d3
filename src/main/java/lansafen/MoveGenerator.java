/*
 * Generates legal chess moves for the side to move, reading the shared Board state through
 * bitboards and filling a caller-supplied MoveList. generateMoves checks first whether the king is
 * attacked. If it is, it calls generateCheckEvasions. Otherwise it calls generateCaptures, which
 * also emits non-capture promotions, and then generateQuietMoves, which leaves pawns one step from
 * promotion to generateCaptures. Each generator uses getPinned to restrict pinned pieces to their
 * pin line, and the line-attack helpers compute slider rays for any occupancy. perft and divide
 * walk the move tree with Board.makeMove and Board.unMakeMove, using one preallocated list per
 * ply, and isLegalMove checks a single encoded move against the current position.
 */
package lansafen;

import lansafen.evaluation.Evaluation;
import lansafen.evaluation.PieceSquareTable;
import lansafen.util.BitBoard;
import lansafen.util.Move;
import lansafen.util.MoveList;
import lansafen.util.Piece;
import lansafen.util.Square;

public final class MoveGenerator {

    /**
     * One reusable list per search ply. perft and divide index it by ply, so a recursive call
     * never overwrites the list that the level above is still iterating. The array length caps
     * that recursion at 128 plies.
     */
    public static final MoveList[] movelist = new MoveList[128];

    /**
     * Index 0 holds the squares that a pawn on the square attacks northward, which is the
     * direction side 0 pushes; index 1 holds the southward ones. Read with the other side's index,
     * an entry gives the squares from which that side's pawns attack the square, which is how the
     * en passant and attack-detection code use it.
     */
    public static final long[][] PAWN_ATTACKS = new long[2][64];  // [turn][square]
    public static final long[] KNIGHT_ATTACKS = new long[64];
    public static final long[] KING_ATTACKS = new long[64];

    /**
     * Each entry is the union of the two diagonal lines through the square, as DIAG_EX and
     * ANTIDIAG_EX give them; ROOK_MASK below does the same for the rank and file lines.
     */
    public static final long BISHOP_MASK[] = new long[64];
    public static final long ROOK_MASK[] = new long[64];

    static {
        for (int i = 0; i < movelist.length; i++) {
            movelist[i] = new MoveList();
        }
        // Each table entry is the OR of shifted copies of the single-square bitboard; handling
        // squares that run off the board edge is left to the BitBoard shift helpers.
        for (int i = 0; i < PAWN_ATTACKS[0].length; i++) {
            long sq = Square.SINGLE_SQUARE[i];
            PAWN_ATTACKS[0][i] = BitBoard.shiftNorthWest(sq) | BitBoard.shiftNorthEast(sq);
            PAWN_ATTACKS[1][i] = BitBoard.shiftSouthWest(sq) | BitBoard.shiftSouthEast(sq);
        }
        for (int i = 0; i < KNIGHT_ATTACKS.length; i++) {
            long sq = Square.SINGLE_SQUARE[i];
            // Each knight jump is composed as one orthogonal step followed by one diagonal step
            // that continues outward. For example, north then north-east reaches the square two up
            // and one across. The eight pairings cover every jump exactly once.
            KNIGHT_ATTACKS[i] = BitBoard.shiftNorthEast(BitBoard.shiftNorth(sq))
                    | BitBoard.shiftNorthWest(BitBoard.shiftNorth(sq))
                    | BitBoard.shiftNorthEast(BitBoard.shiftEast(sq))
                    | BitBoard.shiftSouthEast(BitBoard.shiftEast(sq))
                    | BitBoard.shiftSouthEast(BitBoard.shiftSouth(sq))
                    | BitBoard.shiftSouthWest(BitBoard.shiftSouth(sq))
                    | BitBoard.shiftSouthWest(BitBoard.shiftWest(sq))
                    | BitBoard.shiftNorthWest(BitBoard.shiftWest(sq));
        }
        for (int i = 0; i < KING_ATTACKS.length; i++) {
            long sq = Square.SINGLE_SQUARE[i];
            KING_ATTACKS[i] = BitBoard.shiftNorth(sq)
                    | BitBoard.shiftNorthEast(sq)
                    | BitBoard.shiftEast(sq)
                    | BitBoard.shiftSouthEast(sq)
                    | BitBoard.shiftSouth(sq)
                    | BitBoard.shiftSouthWest(sq)
                    | BitBoard.shiftWest(sq)
                    | BitBoard.shiftNorthWest(sq);
        }
        for (int i = 0; i < 64; i++) {
            BISHOP_MASK[i] = Square.DIAG_EX[i] | Square.ANTIDIAG_EX[i];
        }
        for (int i = 0; i < 64; i++) {
            ROOK_MASK[i] = Square.RANK_EX[i] | Square.FILE_EX[i];
        }
    }

    /**
     * Entry point for full legal move generation into the given list, which the caller is expected
     * to have cleared (perft and divide clear it first).
     */
    public static void generateMoves(MoveList movelist) {
        int side = Board.getSide();
        // Piece index 12 + side is this side's king, and the lowest set bit of its bitboard gives
        // the king square, so the board is expected to hold exactly one king per side.
        int kingSquare = BitBoard.getLSB(Board.getPieceBB(Piece.K + side));
        long checkers = Board.getAttacksTo(kingSquare, 1 - side);  // checks detection
        // generateCaptures and generateQuietMoves each detect check by themselves and emit
        // evasions. Calling both while in check would therefore add every evasion twice, so the
        // dispatch happens here once.
        if (checkers != 0) {
            generateCheckEvasions(movelist, checkers);
        } else { // not in check - generate moves normally
            generateCaptures(movelist);
            generateQuietMoves(movelist);
        }
    }

    /**
     * Emits only moves that answer the given check: first king steps to unattacked squares, then,
     * for a single checker, captures of that checker and interpositions on the squares between it
     * and the king. Pieces pinned to the king are left out of both.
     */
    public static void generateCheckEvasions(MoveList movelist, long checkers) {
        int side = Board.getSide();
        int kingSquare = BitBoard.getLSB(Board.getPieceBB(Piece.K + side));
        // first generate king moves
        long kingSet = Board.getAttacksFrom(kingSquare) & ~Board.getPieceBB(side);
        // The king is removed from the occupancy used for the safety test. Otherwise a slider
        // checking along a line would appear blocked by the king itself, and a step backward along
        // that same line would wrongly look safe.
        long occWithoutKing = Board.getPieceBB(Piece.ALL) & ~Board.getPieceBB(Piece.K + side);
        while (kingSet != 0) {
            int to = BitBoard.getLSB(kingSet);
            kingSet &= kingSet - 1;
            // calculateAttacksTo reads the enemy piece sets from Board but uses the king-less
            // occupancy, so every square still on a checking ray counts as attacked.
            if (calculateAttacksTo(to, 1 - side, occWithoutKing) == 0) {
                // The king move is stored as type 5, a capture, unless the target holds piece 15,
                // the empty code, in which case it becomes type 1, a normal move.
                int type = Move.CAPTURE;
                int captpiece = Board.getPiece(to);
                if (captpiece == Piece.NONE) {
                    type = Move.QUIET_NONPAWN;
                }
                // The score is the start value of whatever stands on the target square, indexed by
                // the piece code; this includes the empty code 15 for non-captures.
                int score = PieceSquareTable.VALUE_START[captpiece];
                movelist.writeNext(Move.getMove(type, kingSquare, to, Piece.K + side, captpiece, score));
            }
        }
        // With two or more checkers, no single capture or block can answer both, so only the king
        // moves generated above are legal.
        if (!BitBoard.countAtMostOne(checkers)) {
            return; // double check must be evaded by king move
        }
        // Exactly one checker remains; its square and piece drive both the capture and the
        // blocking sections below.
        int checkerSquare = BitBoard.getLSB(checkers);
        int checkerPiece = Board.getPiece(checkerSquare);
        // normal in-between blocking squares of potential checks. EP is excluded
        long blockingSquares = Square.IN_BETWEEN[kingSquare][checkerSquare];
        // generate normal moves of non-pinned pieces
        long pinned = getPinned(kingSquare, side);
        long pawns = Board.getPieceBB(Piece.P + side) & ~pinned;
        long knights = Board.getPieceBB(Piece.N + side) & ~pinned;
        long bishops = Board.getPieceBB(Piece.B + side) & ~pinned;
        long rooks = Board.getPieceBB(Piece.R + side) & ~pinned;
        long queens = Board.getPieceBB(Piece.Q + side) & ~pinned;
        // pawn captures
        long attackers = Board.getAttacksTo(checkerSquare);
        long pawnTakers = pawns & attackers;
        while (pawnTakers != 0) {
            int from = BitBoard.getLSB(pawnTakers);
            pawnTakers &= pawnTakers - 1;
            // When the checker stands on the first or last rank, the mask test makes a pawn
            // capture of it a promotion, so four promotion captures (types 11 to 14) replace the
            // single plain capture.
            if ((checkers & Square.RANK_18) == 0) { // not a promotion
                int score = Evaluation.moveScoreCaptPromo(from, checkerSquare, Piece.P + side, checkerPiece, Move.CAPTURE);
                movelist.writeNext(Move.getMove(Move.CAPTURE, from, checkerSquare, Piece.P + side, checkerPiece, score));
            } else { // promotions
                int type = Move.KNIGHT_PROMOTION_CAPTURE;
                int score = Evaluation.moveScoreCaptPromo(from, checkerSquare, Piece.P + side, checkerPiece, type);
                movelist.writeNext(Move.getMove(type, from, checkerSquare, Piece.P + side, checkerPiece, score));
                type = Move.BISHOP_PROMOTION_CAPTURE;
                score = Evaluation.moveScoreCaptPromo(from, checkerSquare, Piece.P + side, checkerPiece, type);
                movelist.writeNext(Move.getMove(type, from, checkerSquare, Piece.P + side, checkerPiece, score));
                type = Move.ROOK_PROMOTION_CAPTURE;
                score = Evaluation.moveScoreCaptPromo(from, checkerSquare, Piece.P + side, checkerPiece, type);
                movelist.writeNext(Move.getMove(type, from, checkerSquare, Piece.P + side, checkerPiece, score));
                type = Move.QUEEN_PROMOTION_CAPTURE;
                score = Evaluation.moveScoreCaptPromo(from, checkerSquare, Piece.P + side, checkerPiece, type);
                movelist.writeNext(Move.getMove(type, from, checkerSquare, Piece.P + side, checkerPiece, score));
            }
        } // end pawn captures
        //  EP captures
        int ep = Board.getEP();
        // An en passant capture can only answer a check given by the enemy pawn (code 3 - side)
        // that just made a double step. ep equal to 0 is treated as no en passant square.
        if (ep != 0 && checkerPiece == Piece.BP - side) {
            // PAWN_ATTACKS read with the opponent's index gives the squares from which this side's
            // pawns attack the en passant square.
            pawnTakers = pawns & PAWN_ATTACKS[1 - side][ep];
            while (pawnTakers != 0) {
                int from = BitBoard.getLSB(pawnTakers);
                pawnTakers &= pawnTakers - 1;
                // The move targets the empty en passant square but records the checking pawn as
                // the captured piece, with type 6.
                int score = Evaluation.moveScoreCaptPromo(from, ep, Piece.P + side, checkerPiece, Move.EP_CAPTURE);
                movelist.writeNext(Move.getMove(Move.EP_CAPTURE, from, ep, Piece.P + side, checkerPiece, score));
            }
        }
        // knight captures
        long knightTakers = knights & attackers;
        while (knightTakers != 0) {
            int from = BitBoard.getLSB(knightTakers);
            knightTakers &= knightTakers - 1;
            int score = Evaluation.moveScoreCaptPromo(from, checkerSquare, Piece.N + side, checkerPiece, Move.CAPTURE);
            movelist.writeNext(Move.getMove(Move.CAPTURE, from, checkerSquare, Piece.N + side, checkerPiece, score));
        }
        // bishop captures
        long bishopTakers = bishops & attackers;
        while (bishopTakers != 0) {
            int from = BitBoard.getLSB(bishopTakers);
            bishopTakers &= bishopTakers - 1;
            int score = Evaluation.moveScoreCaptPromo(from, checkerSquare, Piece.B + side, checkerPiece, Move.CAPTURE);
            movelist.writeNext(Move.getMove(Move.CAPTURE, from, checkerSquare, Piece.B + side, checkerPiece, score));
        }
        // rook captures
        long rookTakers = rooks & attackers;
        while (rookTakers != 0) {
            int from = BitBoard.getLSB(rookTakers);
            rookTakers &= rookTakers - 1;
            int score = Evaluation.moveScoreCaptPromo(from, checkerSquare, Piece.R + side, checkerPiece, Move.CAPTURE);
            movelist.writeNext(Move.getMove(Move.CAPTURE, from, checkerSquare, Piece.R + side, checkerPiece, score));
        }
        // queen captures
        long queenTakers = queens & attackers;
        while (queenTakers != 0) {
            int from = BitBoard.getLSB(queenTakers);
            queenTakers &= queenTakers - 1;
            int score = Evaluation.moveScoreCaptPromo(from, checkerSquare, Piece.Q + side, checkerPiece, Move.CAPTURE);
            movelist.writeNext(Move.getMove(Move.CAPTURE, from, checkerSquare, Piece.Q + side, checkerPiece, score));
        }
        // end captures
        // intersect blocking squares with empty squares
        // **************normal moves*********************
        if (blockingSquares != 0) {
            // pawn moves
            if (pawns != 0) {
                long pushTargets, doubleTargets;
                int pushOffset, doubleOffset;
                if (side == 0) {
                    // For side 0, single pushes are the empty squares one step north of non-pinned
                    // pawns. Double pushes are taken from the unfiltered single-push squares,
                    // because the intermediate square only needs to be empty and need not block.
                    // The fourth-rank mask (bits 24 to 31) is the only rank a two-step push from
                    // the home rank reaches. Only after that are both sets cut down to the
                    // blocking squares.
                    pushTargets = Board.getPieceBB(Piece.NONE) & BitBoard.shiftNorth(pawns);
                    doubleTargets = Board.getPieceBB(Piece.NONE) & BitBoard.shiftNorth(pushTargets) & Square.RANK_4;
                    pushTargets &= blockingSquares;
                    doubleTargets &= blockingSquares;
                    // The offset maps a target square back to its pawn. For example, a side-0 push
                    // to square 20 comes from 20 - 8 = 12, and a double push to 28 comes from 28 -
                    // 16 = 12.
                    pushOffset = -8;
                    doubleOffset = -16;
                } else {
                    // This mirrors the side-0 case southward, with the fifth-rank mask (bits 32 to
                    // 39) and positive offsets.
                    pushTargets = Board.getPieceBB(Piece.NONE) & BitBoard.shiftSouth(pawns);
                    doubleTargets = Board.getPieceBB(Piece.NONE) & BitBoard.shiftSouth(pushTargets) & Square.RANK_5;
                    pushTargets &= blockingSquares;
                    doubleTargets &= blockingSquares;
                    pushOffset = 8;
                    doubleOffset = 16;
                }
                while (pushTargets != 0) {
                    int to = BitBoard.getLSB(pushTargets);
                    pushTargets &= pushTargets - 1;
                    int from = to + pushOffset;
                    if ((Square.SINGLE_SQUARE[to] & Square.RANK_18) == 0) { // not a promotion
                        int score = Evaluation.moveScoreQuiet(from, to, Piece.P + side);
                        movelist.writeNext(Move.getMove(Move.QUIET_PAWN, from, to, Piece.P + side, Piece.NONE, score));
                    } else { // knight, bishop, rook and queen promotions, types 7 to 10
                        for (int type = Move.KNIGHT_PROMOTION; type <= Move.QUEEN_PROMOTION; type++) {
                            int score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, Piece.NONE, type);
                            movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, Piece.NONE, score));
                        }
                    }
                }
                while (doubleTargets != 0) {
                    int to = BitBoard.getLSB(doubleTargets);
                    doubleTargets &= doubleTargets - 1;
                    int from = to + doubleOffset;
                    int score = Evaluation.moveScoreQuiet(from, to, Piece.P + side);
                    movelist.writeNext(Move.getMove(Move.DOUBLE_PAWN, from, to, Piece.P + side, Piece.NONE, score));
                }
            } // end pawn moves
            // other pieces moves
            long sliders = knights | bishops | rooks | queens;
            while (blockingSquares != 0) {
                int to = BitBoard.getLSB(blockingSquares);
                blockingSquares &= blockingSquares - 1;
                // Any non-pinned piece among these that attacks an empty blocking square can move
                // onto it.
                long pieces = Board.getAttacksTo(to) & sliders;
                while (pieces != 0) {
                    int from = BitBoard.getLSB(pieces);
                    pieces &= pieces - 1;
                    // The piece code is read from the board because the set mixes piece kinds.
                    int piece = Board.getPiece(from);
                    int score = Evaluation.moveScoreQuiet(from, to, piece);
                    movelist.writeNext(Move.getMove(Move.QUIET_NONPAWN, from, to, piece, Piece.NONE, score));
                }
            }
        } // end normal moves
    }

    /**
     * Generates non-capturing moves when the side to move is not in check: pushes, piece moves to
     * empty squares, king steps and castling. If the side is in check, it emits the evasions
     * instead and returns.
     */
    public static void generateQuietMoves(MoveList movelist) {
        int side = Board.getSide();
        int kingSquare = BitBoard.getLSB(Board.getPieceBB(Piece.K + side));
        long checkers = Board.getAttacksTo(kingSquare, 1 - side);  // checks detection
        if (checkers != 0) {
            generateCheckEvasions(movelist, checkers);
            return;
        }
        // not in check - generate moves normally
        long pinned = getPinned(kingSquare, side);
        // All quiet targets come from the empty-square bitboard, code 15.
        long targets = Board.getPieceBB(Piece.NONE);  // all empty squares
        // Pawns standing one step from promotion are removed here: RANK_N index 6 for side 0 and
        // index 1 for side 1. Their pushes are promotions, and generateCaptures emits those.
        long pawns = Board.getPieceBB(Piece.P + side) & ~Square.RANK_N[6 - 5 * side];
        long knights = Board.getPieceBB(Piece.N + side);
        long bishops = Board.getPieceBB(Piece.B + side);
        long rooks = Board.getPieceBB(Piece.R + side);
        long queens = Board.getPieceBB(Piece.Q + side);
        // first deal with pinned pieces
        if (pinned != 0) {
            // separate pinned and non-pinned pieces
            long pinnedPawns = pawns & pinned;
            pawns &= ~pinned;
            knights &= ~pinned;
            long pinnedBishops = bishops & pinned;
            bishops &= ~pinned;
            long pinnedRooks = rooks & pinned;
            rooks &= ~pinned;
            long pinnedQueens = queens & pinned;
            queens &= ~pinned;
            // generate pawn moves
            while (pinnedPawns != 0) {
                int from = BitBoard.getLSB(pinnedPawns);
                pinnedPawns &= pinnedPawns - 1;
                // The single-push target is from + 8 for side 0 and from - 8 for side 1.
                int to = from + 8 - 16 * side;
                // A pinned pawn may push only when the line through its from and to squares also
                // contains the king, which means it is pinned along its own file. For example,
                // with the king on 4 and the pawn on 12, pushing to 20 stays on that file. A pawn
                // pinned diagonally fails this test and cannot push.
                if (Board.getPiece(to) == Piece.NONE && (Square.FULL_LINE[from][to] & Board.getPieceBB(Piece.K + side)) != 0) {
                    int score = Evaluation.moveScoreQuiet(from, to, Piece.P + side);
                    movelist.writeNext(Move.getMove(Move.QUIET_PAWN, from, to, Piece.P + side, Piece.NONE, score));
                    // A single-push target on rank index 2 (side 0) or 5 (side 1) means the pawn
                    // started on its home rank, so a second step is tried if that square is also
                    // empty.
                    if (Square.getRank(to) == 2 + 3 * side) {
                        to += 8 - 16 * side;
                        if (Board.getPiece(to) == Piece.NONE) {
                            score = Evaluation.moveScoreQuiet(from, to, Piece.P + side);
                            movelist.writeNext(Move.getMove(Move.DOUBLE_PAWN, from, to, Piece.P + side, Piece.NONE, score));
                        }
                    }
                }
            }
            // generate bishop moves
            while (pinnedBishops != 0) {
                int from = BitBoard.getLSB(pinnedBishops);
                pinnedBishops &= pinnedBishops - 1;
                // Moves are kept to the line through the pinned piece and the king, so the piece
                // can slide toward the king or toward the pinner. Capturing the pinner is left to
                // generateCaptures, since only empty targets are used here.
                long toSet = targets & Board.getAttacksFrom(from) & Square.FULL_LINE[from][kingSquare];
                while (toSet != 0) {
                    int to = BitBoard.getLSB(toSet);
                    toSet &= toSet - 1;
                    int score = Evaluation.moveScoreQuiet(from, to, Piece.B + side);
                    movelist.writeNext(Move.getMove(Move.QUIET_NONPAWN, from, to, Piece.B + side, Piece.NONE, score));
                }
            }
            // generate rook moves
            while (pinnedRooks != 0) {
                int from = BitBoard.getLSB(pinnedRooks);
                pinnedRooks &= pinnedRooks - 1;
                long toSet = targets & Board.getAttacksFrom(from) & Square.FULL_LINE[from][kingSquare];
                while (toSet != 0) {
                    int to = BitBoard.getLSB(toSet);
                    toSet &= toSet - 1;
                    int score = Evaluation.moveScoreQuiet(from, to, Piece.R + side);
                    movelist.writeNext(Move.getMove(Move.QUIET_NONPAWN, from, to, Piece.R + side, Piece.NONE, score));
                }
            }
            // generate queen moves
            while (pinnedQueens != 0) {
                int from = BitBoard.getLSB(pinnedQueens);
                pinnedQueens &= pinnedQueens - 1;
                long toSet = targets & Board.getAttacksFrom(from) & Square.FULL_LINE[from][kingSquare];
                while (toSet != 0) {
                    int to = BitBoard.getLSB(toSet);
                    toSet &= toSet - 1;
                    int score = Evaluation.moveScoreQuiet(from, to, Piece.Q + side);
                    movelist.writeNext(Move.getMove(Move.QUIET_NONPAWN, from, to, Piece.Q + side, Piece.NONE, score));
                }
            }
        } // end pinned
        if (pawns != 0) { // normal pawn moves
            long pushTargets, doubleTargets;
            int pushOffset, doubleOffset;
            if (side == 0) {
                // Same push scheme as in the evasion code, but targets are any empty squares and
                // pinned pawns have already been removed.
                pushTargets = targets & BitBoard.shiftNorth(pawns);
                // The mask keeps bits 24 to 31, the only rank a side-0 pawn reaches with two steps
                // from its home rank; both squares are known empty because the first step came
                // from the empty push set.
                doubleTargets = targets & BitBoard.shiftNorth(pushTargets) & Square.RANK_4;
                pushOffset = -8;
                doubleOffset = -16;
            } else {
                pushTargets = targets & BitBoard.shiftSouth(pawns);
                doubleTargets = targets & BitBoard.shiftSouth(pushTargets) & Square.RANK_5;
                pushOffset = 8;
                doubleOffset = 16;
            }
            while (pushTargets != 0) {
                int to = BitBoard.getLSB(pushTargets);
                pushTargets &= pushTargets - 1;
                int from = to + pushOffset;
                int score = Evaluation.moveScoreQuiet(from, to, Piece.P + side);
                movelist.writeNext(Move.getMove(Move.QUIET_PAWN, from, to, Piece.P + side, Piece.NONE, score));
            }
            while (doubleTargets != 0) {
                int to = BitBoard.getLSB(doubleTargets);
                doubleTargets &= doubleTargets - 1;
                int from = to + doubleOffset;
                int score = Evaluation.moveScoreQuiet(from, to, Piece.P + side);
                movelist.writeNext(Move.getMove(Move.DOUBLE_PAWN, from, to, Piece.P + side, Piece.NONE, score));
            }
        } // end normal pawns
        // normal knight moves
        while (knights != 0) {
            int from = BitBoard.getLSB(knights);
            knights &= knights - 1;
            // For non-pinned pieces, the attack set from the square intersected with the empty
            // squares gives every quiet destination.
            long toSet = targets & Board.getAttacksFrom(from);
            while (toSet != 0) {
                int to = BitBoard.getLSB(toSet);
                toSet &= toSet - 1;
                int score = Evaluation.moveScoreQuiet(from, to, Piece.N + side);
                movelist.writeNext(Move.getMove(Move.QUIET_NONPAWN, from, to, Piece.N + side, Piece.NONE, score));
            }
        }
        // normal bishops moves
        while (bishops != 0) {
            int from = BitBoard.getLSB(bishops);
            bishops &= bishops - 1;
            long toSet = targets & Board.getAttacksFrom(from);
            while (toSet != 0) {
                int to = BitBoard.getLSB(toSet);
                toSet &= toSet - 1;
                int score = Evaluation.moveScoreQuiet(from, to, Piece.B + side);
                movelist.writeNext(Move.getMove(Move.QUIET_NONPAWN, from, to, Piece.B + side, Piece.NONE, score));
            }
        }
        // normal rooks moves
        while (rooks != 0) {
            int from = BitBoard.getLSB(rooks);
            rooks &= rooks - 1;
            long toSet = targets & Board.getAttacksFrom(from);
            while (toSet != 0) {
                int to = BitBoard.getLSB(toSet);
                toSet &= toSet - 1;
                int score = Evaluation.moveScoreQuiet(from, to, Piece.R + side);
                movelist.writeNext(Move.getMove(Move.QUIET_NONPAWN, from, to, Piece.R + side, Piece.NONE, score));
            }
        }
        // normal queens moves
        while (queens != 0) {
            int from = BitBoard.getLSB(queens);
            queens &= queens - 1;
            long toSet = targets & Board.getAttacksFrom(from);
            while (toSet != 0) {
                int to = BitBoard.getLSB(toSet);
                toSet &= toSet - 1;
                int score = Evaluation.moveScoreQuiet(from, to, Piece.Q + side);
                movelist.writeNext(Move.getMove(Move.QUIET_NONPAWN, from, to, Piece.Q + side, Piece.NONE, score));
            }
        }
        // finally test normal king's moves
        long toSet = targets & Board.getAttacksFrom(kingSquare);
        while (toSet != 0) {
            int to = BitBoard.getLSB(toSet);
            toSet &= toSet - 1;
            if (Board.getAttacksTo(to, 1 - side) == 0) {
                int score = Evaluation.moveScoreQuiet(kingSquare, to, Piece.K + side);
                movelist.writeNext(Move.getMove(Move.QUIET_NONPAWN, kingSquare, to, Piece.K + side, Piece.NONE, score));
            }
        }
        // castling moves
        if (Board.canCastleLong(side)) {
            int sq = 2 + 56 * side;
            if (Board.getAttacksTo(sq, 1 - side) == 0) {
                sq += 1;
                if (Board.getAttacksTo(sq, 1 - side) == 0) {
                    sq = 0 + 56 * side;
                    // The score adds the king's quiet score for moving two squares toward the
                    // corner rook and the rook's score for moving from the corner (0 or 56) three
                    // squares over.
                    int score = Evaluation.moveScoreQuiet(kingSquare, kingSquare - 2, Piece.K + side) +
                            Evaluation.moveScoreQuiet(sq, sq + 3, Piece.R + side);
                    movelist.writeNext(Move.getMove(Move.CASTLE_LONG, kingSquare, kingSquare - 2, Piece.K + side, Piece.NONE, score));
                }
            }
        }
        if (Board.canCastleShort(side)) {
            // Short castling tests squares 5 and 6 (plus 56 for side 1), and the rook's score is
            // for moving from corner 7 or 63 two squares toward the centre.
            int sq = 5 + 56 * side;
            if (Board.getAttacksTo(sq, 1 - side) == 0) {
                sq += 1;
                if (Board.getAttacksTo(sq, 1 - side) == 0) {
                    sq = 7 + 56 * side;
                    int score = Evaluation.moveScoreQuiet(kingSquare, kingSquare + 2, Piece.K + side) +
                            Evaluation.moveScoreQuiet(sq, sq - 2, Piece.R + side);
                    movelist.writeNext(Move.getMove(Move.CASTLE_SHORT, kingSquare, kingSquare + 2, Piece.K + side, Piece.NONE, score));
                }
            }
        }
        // end castling
    }

    /**
     * Generates captures, en passant and all promotions, including non-capture promotion pushes,
     * when not in check; when in check it emits evasions instead. Together with generateQuietMoves
     * it covers every legal move exactly once.
     */
    public static void generateCaptures(MoveList movelist) {
        int side = Board.getSide();
        int kingSquare = BitBoard.getLSB(Board.getPieceBB(Piece.K + side));
        long checkers = Board.getAttacksTo(kingSquare, 1 - side);  // checks detection
        if (checkers != 0) {
            generateCheckEvasions(movelist, checkers);
            return;
        }
        // not in check - generate moves normally
        long pinned = getPinned(kingSquare, side);
        // Piece set 1 - side holds all of the opponent's pieces, which are the only capture
        // targets.
        long targets = Board.getPieceBB(1 - side); // only captures of opponent's pieces
        // The full occupancy is kept for the en passant discovered-check test further down.
        long occ = Board.getPieceBB(Piece.ALL);
        long pawns = Board.getPieceBB(Piece.P + side);
        long knights = Board.getPieceBB(Piece.N + side);
        long bishops = Board.getPieceBB(Piece.B + side);
        long rooks = Board.getPieceBB(Piece.R + side);
        long queens = Board.getPieceBB(Piece.Q + side);
        // first deal with pinned pieces
        if (pinned != 0) {
            // separate pinned and non-pinned pieces
            long pinnedPawns = pawns & pinned;
            // Pinned knights are dropped, as in generateQuietMoves, because they have no legal
            // move.
            pawns &= ~pinned;
            knights &= ~pinned;
            long pinnedBishops = bishops & pinned;
            bishops &= ~pinned;
            long pinnedRooks = rooks & pinned;
            rooks &= ~pinned;
            long pinnedQueens = queens & pinned;
            queens &= ~pinned;
            // generate pawn captures
            while (pinnedPawns != 0) {
                int from = BitBoard.getLSB(pinnedPawns);
                pinnedPawns &= pinnedPawns - 1;
                // Because & binds tighter than |, only the en passant square is masked, with ranks
                // 3 and 6 (bits 16 to 23 and 40 to 47), where en passant targets lie. When getEP
                // returns 0 for none, square 0 falls outside that mask and adds nothing.
                long tt = targets | Square.SINGLE_SQUARE[Board.getEP()] & Square.RANK_36;
                // A pinned pawn can capture only along its pin line, which in practice means
                // taking the pinner, or the en passant square, when the pin is diagonal.
                long toSet = tt & PAWN_ATTACKS[side][from] & Square.FULL_LINE[from][kingSquare];
                while (toSet != 0) {
                    int to = BitBoard.getLSB(toSet);
                    toSet &= toSet - 1;
                    int captpiece = Board.getPiece(to);
                    // An empty target here can only be the en passant square, so the captured
                    // piece is recorded as the opponent's pawn, code 3 - side.
                    if (captpiece == Piece.NONE) {
                        int type = Move.EP_CAPTURE;
                        int score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, Piece.BP - side, type);
                        movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, Piece.BP - side, score));
                    } else if ((Square.SINGLE_SQUARE[to] & Square.RANK_18) != 0) {
                        // promotions
                        int type = Move.KNIGHT_PROMOTION_CAPTURE;
                        int score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                        movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                        type = Move.BISHOP_PROMOTION_CAPTURE;
                        score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                        movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                        type = Move.ROOK_PROMOTION_CAPTURE;
                        score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                        movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                        type = Move.QUEEN_PROMOTION_CAPTURE;
                        score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                        movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                    } else { // normal capture
                        int type = Move.CAPTURE;
                        int score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                        movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                    }
                }
            }
            // generate bishop captures
            while (pinnedBishops != 0) {
                int from = BitBoard.getLSB(pinnedBishops);
                pinnedBishops &= pinnedBishops - 1;
                // Intersecting with the line through the king keeps a pinned bishop's captures on
                // its pin line, which normally leaves only the pinner itself.
                long toSet = targets & Board.getAttacksFrom(from) & Square.FULL_LINE[from][kingSquare];
                int type = Move.CAPTURE;
                while (toSet != 0) {
                    int to = BitBoard.getLSB(toSet);
                    toSet &= toSet - 1;
                    int captpiece = Board.getPiece(to);
                    int score = Evaluation.moveScoreCaptPromo(from, to, Piece.B + side, captpiece, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.B + side, captpiece, score));
                }
            }
            // generate rook captures
            while (pinnedRooks != 0) {
                int from = BitBoard.getLSB(pinnedRooks);
                pinnedRooks &= pinnedRooks - 1;
                long toSet = targets & Board.getAttacksFrom(from) & Square.FULL_LINE[from][kingSquare];
                int type = Move.CAPTURE;
                while (toSet != 0) {
                    int to = BitBoard.getLSB(toSet);
                    toSet &= toSet - 1;
                    int captpiece = Board.getPiece(to);
                    int score = Evaluation.moveScoreCaptPromo(from, to, Piece.R + side, captpiece, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.R + side, captpiece, score));
                }
            }
            // generate queen captures
            while (pinnedQueens != 0) {
                int from = BitBoard.getLSB(pinnedQueens);
                pinnedQueens &= pinnedQueens - 1;
                long toSet = targets & Board.getAttacksFrom(from) & Square.FULL_LINE[from][kingSquare];
                int type = Move.CAPTURE;
                while (toSet != 0) {
                    int to = BitBoard.getLSB(toSet);
                    toSet &= toSet - 1;
                    int captpiece = Board.getPiece(to);
                    int score = Evaluation.moveScoreCaptPromo(from, to, Piece.Q + side, captpiece, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.Q + side, captpiece, score));
                }
            }
        } // end pinned
        if (pawns != 0) { // normal pawn captures
            // Same en passant addition as for pinned pawns: the mask only lets a real en passant
            // square through.
            long tt = targets | Square.SINGLE_SQUARE[Board.getEP()] & Square.RANK_36;
            long eastTargets, westTargets, promoTargets;
            int eastOffset, westOffset, promoOffset;
            if (side == 0) {
                // capture targets
                eastTargets = tt & BitBoard.shiftNorthEast(pawns);
                westTargets = tt & BitBoard.shiftNorthWest(pawns);
                // pushes to last rank
                promoTargets = Board.getPieceBB(Piece.NONE) & BitBoard.shiftNorth(pawns) & Square.RANK_18;
                // offsets
                eastOffset = -9;
                westOffset = -7;
                promoOffset = -8;
            } else {
                // capture targets
                eastTargets = tt & BitBoard.shiftSouthEast(pawns);
                westTargets = tt & BitBoard.shiftSouthWest(pawns);
                // pushes to last rank
                promoTargets = Board.getPieceBB(Piece.NONE) & BitBoard.shiftSouth(pawns) & Square.RANK_18;
                // offsets
                eastOffset = 7;
                westOffset = 9;
                promoOffset = 8;
            }
            // promotion non-capture
            while (promoTargets != 0) {
                int to = BitBoard.getLSB(promoTargets);
                promoTargets &= promoTargets - 1;
                int from = to + promoOffset;
                int type = Move.KNIGHT_PROMOTION;
                int score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, Piece.NONE, type);
                movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, Piece.NONE, score));
                type = Move.BISHOP_PROMOTION;
                score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, Piece.NONE, type);
                movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, Piece.NONE, score));
                type = Move.ROOK_PROMOTION;
                score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, Piece.NONE, type);
                movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, Piece.NONE, score));
                type = Move.QUEEN_PROMOTION;
                score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, Piece.NONE, type);
                movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, Piece.NONE, score));
            }
            // east captures
            while (eastTargets != 0) {
                int to = BitBoard.getLSB(eastTargets);
                eastTargets &= eastTargets - 1;
                int from = to + eastOffset;
                int captpiece = Board.getPiece(to);
                // En passant removes two pawns from the same rank at once, so the pin test does
                // not catch the case where that empties the rank between the king and an enemy
                // rook or queen.
                if (captpiece == Piece.NONE) { // pass on EP-discovered-check cases
                    // The extra test runs only when this side's king shares the capturing pawn's
                    // rank.
                    if ((Square.RANK[from] & Board.getPieceBB(Piece.K + side)) != 0) {
                        // The captured pawn stands on the square behind the target: to - 8 for
                        // side 0 and to + 8 for side 1.
                        long pp = Square.SINGLE_SQUARE[from] | Square.SINGLE_SQUARE[to - 8 + 16 * side];
                        long occ2 = occ & ~pp;
                        long rq = Board.getPieceBB(Piece.BR - side) | Board.getPieceBB(Piece.BQ - side);
                        // Rook attacks from the king with both pawns gone reveal any enemy rook or
                        // queen that would then give check; such a capture is skipped.
                        if ((getRookAttacks(kingSquare, occ2) & rq) != 0) {
                            continue;
                        }
                    }
                    int type = Move.EP_CAPTURE;
                    int score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, Piece.BP - side, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, Piece.BP - side, score));
                } else if ((Square.SINGLE_SQUARE[to] & Square.RANK_18) != 0) {
                    // promotions
                    int type = Move.KNIGHT_PROMOTION_CAPTURE;
                    int score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                    type = Move.BISHOP_PROMOTION_CAPTURE;
                    score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                    type = Move.ROOK_PROMOTION_CAPTURE;
                    score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                    type = Move.QUEEN_PROMOTION_CAPTURE;
                    score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                } else { // normal capture
                    int type = Move.CAPTURE;
                    int score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                }
            }
            // west captures
            while (westTargets != 0) {
                int to = BitBoard.getLSB(westTargets);
                westTargets &= westTargets - 1;
                int from = to + westOffset;
                int captpiece = Board.getPiece(to);
                if (captpiece == Piece.NONE) { // pass on EP-discovered-check cases
                    // For example, with the king on 32, this pawn on 36, the enemy pawn that just
                    // double-stepped on 35, en passant square 43 and an enemy rook on 39, clearing
                    // 36 and 35 lets the ray from 32 reach 39. The capture 36 to 43 is therefore
                    // dropped.
                    if ((Square.RANK[from] & Board.getPieceBB(Piece.K + side)) != 0) {
                        long pp = Square.SINGLE_SQUARE[from] | Square.SINGLE_SQUARE[to - 8 + 16 * side];
                        long occ2 = occ & ~pp;
                        long rq = Board.getPieceBB(Piece.BR - side) | Board.getPieceBB(Piece.BQ - side);
                        if ((getRookAttacks(kingSquare, occ2) & rq) != 0) {
                            continue;
                        }
                    }
                    int type = Move.EP_CAPTURE;
                    int score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, Piece.BP - side, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, Piece.BP - side, score));
                } else if ((Square.SINGLE_SQUARE[to] & Square.RANK_18) != 0) {
                    // promotions
                    int type = Move.KNIGHT_PROMOTION_CAPTURE;
                    int score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                    type = Move.BISHOP_PROMOTION_CAPTURE;
                    score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                    type = Move.ROOK_PROMOTION_CAPTURE;
                    score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                    type = Move.QUEEN_PROMOTION_CAPTURE;
                    score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                } else { // normal capture
                    int type = Move.CAPTURE;
                    int score = Evaluation.moveScoreCaptPromo(from, to, Piece.P + side, captpiece, type);
                    movelist.writeNext(Move.getMove(type, from, to, Piece.P + side, captpiece, score));
                }
            }
        } // end normal pawns
        // normal knight captures
        while (knights != 0) {
            int from = BitBoard.getLSB(knights);
            knights &= knights - 1;
            // For non-pinned pieces, the attack set from the square intersected with the enemy
            // pieces gives every capture.
            long toSet = targets & Board.getAttacksFrom(from);
            while (toSet != 0) {
                int to = BitBoard.getLSB(toSet);
                toSet &= toSet - 1;
                int captpiece = Board.getPiece(to);
                int type = Move.CAPTURE;
                int score = Evaluation.moveScoreCaptPromo(from, to, Piece.N + side, captpiece, type);
                movelist.writeNext(Move.getMove(type, from, to, Piece.N + side, captpiece, score));
            }
        }
        // normal bishops captures
        while (bishops != 0) {
            int from = BitBoard.getLSB(bishops);
            bishops &= bishops - 1;
            long toSet = targets & Board.getAttacksFrom(from);
            while (toSet != 0) {
                int to = BitBoard.getLSB(toSet);
                toSet &= toSet - 1;
                int captpiece = Board.getPiece(to);
                int type = Move.CAPTURE;
                int score = Evaluation.moveScoreCaptPromo(from, to, Piece.B + side, captpiece, type);
                movelist.writeNext(Move.getMove(type, from, to, Piece.B + side, captpiece, score));
            }
        }
        // normal rooks captures
        while (rooks != 0) {
            int from = BitBoard.getLSB(rooks);
            rooks &= rooks - 1;
            long toSet = targets & Board.getAttacksFrom(from);
            while (toSet != 0) {
                int to = BitBoard.getLSB(toSet);
                toSet &= toSet - 1;
                int captpiece = Board.getPiece(to);
                int type = Move.CAPTURE;
                int score = Evaluation.moveScoreCaptPromo(from, to, Piece.R + side, captpiece, type);
                movelist.writeNext(Move.getMove(type, from, to, Piece.R + side, captpiece, score));
            }
        }
        // normal queens captures
        while (queens != 0) {
            int from = BitBoard.getLSB(queens);
            queens &= queens - 1;
            long toSet = targets & Board.getAttacksFrom(from);
            while (toSet != 0) {
                int to = BitBoard.getLSB(toSet);
                toSet &= toSet - 1;
                int captpiece = Board.getPiece(to);
                int type = Move.CAPTURE;
                int score = Evaluation.moveScoreCaptPromo(from, to, Piece.Q + side, captpiece, type);
                movelist.writeNext(Move.getMove(type, from, to, Piece.Q + side, captpiece, score));
            }
        }
        // finally test normal king's captures
        long toSet = targets & Board.getAttacksFrom(kingSquare);
        while (toSet != 0) {
            int to = BitBoard.getLSB(toSet);
            toSet &= toSet - 1;
            if (Board.getAttacksTo(to, 1 - side) == 0) {
                int captpiece = Board.getPiece(to);
                int type = Move.CAPTURE;
                // King captures are scored only by the captured piece's start value, not by
                // moveScoreCaptPromo.
                int score = PieceSquareTable.VALUE_START[captpiece];
                movelist.writeNext(Move.getMove(type, kingSquare, to, Piece.K + side, captpiece, score));
            }
        }
    }

    /**
     * Returns the bitboard of side's pieces pinned to the king on sq. Slider rays from sq first
     * find the nearest piece in each direction. These blockers are then removed from the
     * occupancy, and the rays are cast again. An enemy rook or queen on a rank or file, or an
     * enemy bishop or queen on a diagonal, that now becomes visible pins whatever stood between it
     * and sq.
     */
    public static long getPinned(int sq, int side) {
        long occ = Board.getPieceBB(Piece.ALL);
        long rookAttacks = getRookAttacks(sq, occ);
        long bishopAttacks = getBishopAttacks(sq, occ);
        long blockers = rookAttacks | bishopAttacks;
        // Removing every first blocker, of either colour, lets the second pass see exactly one
        // piece further along each ray.
        occ &= ~blockers;
        // pinned bitboard
        long rq = Board.getPieceBB(Piece.BR - side) | Board.getPieceBB(Piece.BQ - side);  // enemy rook+queen
        long bq = Board.getPieceBB(Piece.BB - side) | Board.getPieceBB(Piece.BQ - side);  // enemy bishop+queen
        long pinned = 0L;
        rookAttacks = getRookAttacks(sq, occ);
        for (long pinners = rookAttacks & rq; pinners != 0; pinners &= pinners - 1) {
            int square = BitBoard.getLSB(pinners);
            // IN_BETWEEN covers the squares strictly between pinner and king, which holds only the
            // removed blocker because everything nearer is empty.
            pinned |= Square.IN_BETWEEN[square][sq];
        }
        bishopAttacks = getBishopAttacks(sq, occ);
        for (long pinners = bishopAttacks & bq; pinners != 0; pinners &= pinners - 1) {
            int square = BitBoard.getLSB(pinners);
            pinned |= Square.IN_BETWEEN[square][sq];
        }
        // Only this side's pieces count. An enemy first blocker, or an enemy slider that was
        // itself the first piece on the ray (a direct check, with nothing between), contributes no
        // bits here.
        pinned &= Board.getPieceBB(side);
        return pinned;
    }

    /**
     * Line indices 2 and 3 are the two diagonal lines through sq; getRookAttacks uses 0 and 1.
     */
    public static long getBishopAttacks(int sq, long occupied) {
        return getLineAttacks(sq, Square.LINE_DIAG, occupied) |
                getLineAttacks(sq, Square.LINE_ANTIDIAG, occupied);
    }

    public static long getRookAttacks(int sq, long occupied) {
        return getLineAttacks(sq, Square.LINE_RANK, occupied) |
                getLineAttacks(sq, Square.LINE_FILE, occupied);
    }

    public static long getQueenAttacks(int sq, long occupied) {
        return getBishopAttacks(sq, occupied) |
                getRookAttacks(sq, occupied);
    }

    /**
     * Returns the squares a slider on sq reaches along one line given the occupancy: each
     * direction up to and including the first occupied square. Both directions come from one
     * subtraction trick, the upper one on the board as is and the lower one on the bit-reversed
     * board. Example on a line covering bits 0 to 7, with sq 2 and blockers on 0 and 5: the upward
     * part flips bits 2 to 5 and the downward part bits 1 to 2, and after the XOR and the mask the
     * result is 0, 1, 3, 4 and 5.
     */
    public static long getLineAttacks(int sq, int line, long occupied) {
        long forward = occupied & Square.LINE_EX[line][sq];
        long reverse = Long.reverse(forward);
        // Subtracting the slider's bit borrows through the empty squares above it up to the first
        // blocker, flipping exactly that run. The line mask never contains sq, so this matches
        // subtracting twice the bit from an occupancy that includes the slider.
        forward -= Square.SINGLE_SQUARE[sq];
        // Long.reverse maps bit i to bit 63 - i, and sq ^ 63 equals 63 - sq, so this performs the
        // same borrow downward in reversed form.
        reverse -= Square.SINGLE_SQUARE[sq ^ 63];
        forward ^= Long.reverse(reverse);
        // The mask discards bits the borrows flipped outside the line, and the square itself,
        // which both halves leave set.
        forward &= Square.LINE_EX[line][sq];
        return forward;
    }

    /**
     * Counts leaf positions reachable in exactly depth plies from the current Board position;
     * Board is restored when the call returns.
     */
    public static long perft(int depth) {
        return perft(depth, 0);
    }

    private static long perft(int depth, int ply) {
        // While this flag is false, depth-1 nodes are counted from the list size. When it is true,
        // every leaf move is also made and unmade.
        boolean makeunmake = false; // test make/unmake speed
        long nodes = 0L;
        if (depth == 0) {
            return 1L;
        }
        movelist[ply].clear();
        generateMoves(movelist[ply]);
        // Counting the list size directly is only correct because generateMoves emits legal moves
        // alone.
        if (depth == 1 && !makeunmake) {
            return movelist[ply].size();
        }
        for (int i = 0; i < movelist[ply].size(); i++) {
            // Every makeMove is followed by unMakeMove before the next move is read, so the
            // position is the same at every iteration.
            Board.makeMove(movelist[ply].read(i));
            nodes += perft(depth - 1, ply + 1);
            Board.unMakeMove();
        }
        return nodes;
    }

    /**
     * Prints, for each legal root move in long algebraic notation, the perft count below it at
     * depth - 1.
     */
    public static void divide(int depth) {
        movelist[0].clear();
        MoveGenerator.generateMoves(movelist[0]);
        for (int i = 0; i < movelist[0].size(); i++) {
            long move = movelist[0].read(i);
            Board.makeMove(move);
            // The recursion starts at ply 1 because movelist[0] is still being iterated here.
            long count = perft(depth - 1, 1);
            Board.unMakeMove();
            Main.stdout.println(Move.toLAN(move) + " " + count);
        }
    }

    /**
     * Sets Board from the FEN string before dividing, so the position is changed for later
     * callers.
     */
    public static void divide(String fen, int depth) {
        Board.setPosition(fen);
        divide(depth);
    }

    // queens included
    private static long calculateAttacksTo(int sq, int bySide, long occ) {
        long bishopattacks = MoveGenerator.getBishopAttacks(sq, occ);
        long rookattacks = MoveGenerator.getRookAttacks(sq, occ);
        long bishopqueens = Board.getPieceBB(Piece.B + bySide) | Board.getPieceBB(Piece.Q + bySide);
        long rookqueens = Board.getPieceBB(Piece.R + bySide) | Board.getPieceBB(Piece.Q + bySide);
        // PAWN_ATTACKS read with the opposite index gives the squares from which a bySide pawn
        // hits sq, which are then intersected with bySide's pawns.
        long attacks = MoveGenerator.PAWN_ATTACKS[1 - bySide][sq] & Board.getPieceBB(Piece.P + bySide)
                | MoveGenerator.KNIGHT_ATTACKS[sq] & Board.getPieceBB(Piece.N + bySide)
                | MoveGenerator.KING_ATTACKS[sq] & Board.getPieceBB(Piece.K + bySide)
                | bishopattacks & bishopqueens | rookattacks & rookqueens;
        return attacks;
    }

    /**
     * Checks one encoded move, for example one not produced for this position, against the current
     * Board: its type must match whether the target is empty, its target must not hold an own
     * piece, its shape must suit the piece on the from-square, and the king must not be attacked
     * afterwards.
     */
    public static boolean isLegalMove(long move) {
        int fromsq = Move.getFrom(move);
        int tosq = Move.getTo(move);
        int side = Board.getSide();
        long occ = Board.getPieceBB(Piece.ALL);
        long from = Square.SINGLE_SQUARE[fromsq];
        long to = Square.SINGLE_SQUARE[tosq];
        int type = Move.getType(move);
        // Quiet move types require an empty target and capture types an occupied one. For example,
        // type 5 aimed at an empty square is rejected here.
        switch (type) {
            case Move.QUIET_PAWN:
            case Move.QUIET_NONPAWN:
            case Move.CASTLE_SHORT:
            case Move.CASTLE_LONG:
            case Move.DOUBLE_PAWN:
            case Move.EP_CAPTURE:
            case Move.KNIGHT_PROMOTION:
            case Move.BISHOP_PROMOTION:
            case Move.ROOK_PROMOTION:
            case Move.QUEEN_PROMOTION:
                if (Board.getPiece(tosq) != Piece.NONE) {
                    return false;
                }
                break;
            case Move.CAPTURE:
            case Move.KNIGHT_PROMOTION_CAPTURE:
            case Move.BISHOP_PROMOTION_CAPTURE:
            case Move.ROOK_PROMOTION_CAPTURE:
            case Move.QUEEN_PROMOTION_CAPTURE:
                if (Board.getPiece(tosq) == Piece.NONE) {
                    return false;
                }
                break;
        }
        // Capture types have only been checked for a non-empty target, so this also rejects
        // captures onto this side's own pieces.
        if ((to & Board.getPieceBB(side)) != 0) { // own piece on to-square
            return false;
        }
        if ((from & Board.getPieceBB(side)) == 0) { // no own piece on from-square
            return false;
        }
        switch (Board.getPiece(fromsq)) {
            case Piece.WP:
                // Side-0 pawn moves are limited to square differences of 8, 16, 7 and 9; the
                // checks below then demand empty squares for pushes and, for diagonal steps, an
                // occupied target or an en passant capture onto the en passant square.
                if ((tosq - fromsq == 8) || (tosq - fromsq == 16) || (tosq - fromsq == 7) || (tosq - fromsq == 9)) {
                } else {
                    return false;
                }
                if (tosq - fromsq == 8 && Board.getPiece(tosq) != Piece.NONE) {
                    return false;
                }
                // For example, a double push from 12 to 28 needs both 28 and 20 to be empty.
                if (tosq - fromsq == 16 && (Board.getPiece(tosq) != Piece.NONE || Board.getPiece(tosq - 8) != Piece.NONE)) {
                    return false;
                }
                if ((tosq - fromsq == 7 || tosq - fromsq == 9) && Board.getPiece(tosq) == Piece.NONE
                        && !(type == Move.EP_CAPTURE && tosq == Board.getEP())) {
                    return false;
                }
                break;
            case Piece.BP:
                if ((tosq - fromsq == -8) || (tosq - fromsq == -16) || (tosq - fromsq == -7) || (tosq - fromsq == -9)) {
                } else {
                    return false;
                }
                if (tosq - fromsq == -8 && Board.getPiece(tosq) != Piece.NONE) {
                    return false;
                }
                if (tosq - fromsq == -16 && (Board.getPiece(tosq) != Piece.NONE || Board.getPiece(tosq + 8) != Piece.NONE)) {
                    return false;
                }
                if ((tosq - fromsq == -7 || tosq - fromsq == -9) && Board.getPiece(tosq) == Piece.NONE
                        && !(type == Move.EP_CAPTURE && tosq == Board.getEP())) {
                    return false;
                }
                break;
            case Piece.WN:
            case Piece.BN:
            case Piece.WB:
            case Piece.BB:
            case Piece.WR:
            case Piece.BR:
            case Piece.WQ:
            case Piece.BQ:
                // For knights, bishops, rooks and queens, the move is accepted when the piece's
                // attack set from the from-square contains the target.
                if ((Board.getAttacksFrom(fromsq) & to) == 0) { // move not pseudolegal
                    return false;
                }
                break;
            case Piece.WK:
            case Piece.BK:
                // For castling types, only the king's landing square (6 or 2, plus 56 for side 1)
                // is verified here.
                if (type == Move.CASTLE_SHORT) {
                    if (tosq != 6 + side * 56) {
                        return false;
                    }
                } else if (type == Move.CASTLE_LONG) {
                    if (tosq != 2 + side * 56) {
                        return false;
                    }
                } else if ((MoveGenerator.KING_ATTACKS[fromsq] & to) == 0) { // move not pseudolegal
                    return false;
                }
                break;
            case Piece.NONE: // empty from-square
            default: // invalid piece on from-square
                return false;
        } // end switch
        // The moving piece's bit is cleared and the target bit toggled. For a capture the target
        // was occupied, so the toggle clears it, and the second toggle below sets it again.
        occ ^= from; // remove moving piece from occ bitboard
        occ ^= to;
        // temporarily remove potential captured piece
        int captpiece = Board.getPiece(tosq);
        int piece = Board.getPiece(fromsq);
        if (captpiece != Piece.NONE) {
            // The captured piece is taken off Board so that calculateAttacksTo, which reads
            // Board's piece sets, does not count it as an attacker. Board is mutated until the
            // matching addPiece below.
            Board.removePiece(captpiece, tosq);
            occ ^= to;
        }
        // If the king itself moves, the safety test uses its destination instead of its current
        // square.
        int kingSquare = BitBoard.getLSB(Board.getPieceBB(Piece.K + Board.getSide()));
        if (piece == Piece.WK || piece == Piece.BK) { // king move
            kingSquare = tosq;
        }
        // The moving piece still sits on its from-square in Board's piece sets, but it belongs to
        // side, so it never counts among the opponent's attackers.
        boolean ret = (calculateAttacksTo(kingSquare, 1 - side, occ) == 0);
        // The captured piece must be restored before returning, which is why no early return
        // occurs between removal and this point.
        if (captpiece != Piece.NONE) {
            Board.addPiece(captpiece, tosq);
        }
        return ret;
    } // end isLegalMove

} // end class
