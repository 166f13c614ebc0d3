/*
 * Keeps one chess position in static fields and updates it incrementally. The position is held as
 * per-type and per-colour bitboards, a square-to-piece mailbox and two mutually transposed attack
 * maps, alongside a packed state word, a Zobrist hash, the game phase and the running evaluation
 * sums in Evaluation. setPosition must run first because it allocates every array. After that,
 * makeMove and unMakeMove drive all changes through addPiece, removePiece, movePiece,
 * movePieceCapture and changePiece, and each of these keeps bitboards, mailbox, attack maps, hash
 * and evaluation in step. unMakeMove depends on makeMove having saved the previous state and hash
 * under the current half-move index, and on the move being packed into the upper bits of state.
 */
package lansafen;

import lansafen.evaluation.Evaluation;
import lansafen.evaluation.PieceSquareTable;
import lansafen.util.BitBoard;
import lansafen.util.Move;
import lansafen.util.Piece;
import lansafen.util.Square;
import lansafen.util.Zobrist;

/**
 * All members are static, so the program holds exactly one board and every caller shares it.
 */
public final class Board {

    /**
     * Standard starting position in FEN, with the six space-separated fields that setPosition
     * splits and reads.
     */
    public static final String FEN_START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    /**
     * Mask for bits 0-17 of state: side, castling, en passant and fifty-move fields. makeMove
     * keeps only these bits before OR-ing in the new move, so anything above bit 17 is the move
     * last made.
     */
    private static final long STATE = 0b111111111111111111;
    /**
     * En passant field, bits 5-10: six bits hold a square index 0-63, and 0 means no target
     * because a1 can never be one.
     */
    private static final long STATE_EP = 0b111111 << 5;
    private static final int STATE_EP_OFFSET = 5;
    /**
     * Fifty-move counter field, bits 11-17: seven bits reach 127, which is why inc50 stops at 125.
     */
    private static final long STATE_50 = 0b1111111 << 11;

    private static int STATE_50_OFFSET = 11;

    // Castle Index (1: WK 2: BK 3: WQ 4: BQ)
    private static final int CASTLE_WHITE_SHORT = 1;
    /**
     * Each constant is both a bit index in state and the argument to Zobrist.getCastleHash; each
     * black value is the white value plus one, which canCastleShort and canCastleLong use by
     * adding side.
     */
    private static final int CASTLE_BLACK_SHORT = 2;
    private static final int CASTLE_WHITE_LONG = 3;
    private static final int CASTLE_BLACK_LONG = 4;

    /**
     * Index 0 and 1 are all white and all black pieces (piece % 2), 2-13 one bitboard per piece
     * code with even codes white and odd black, 14 all occupied squares and 15 all empty squares;
     * every primitive updates the piece's own entry, its colour entry and, when occupancy changes,
     * 14 and 15 together.
     */
    private static long[] pieceBB;
    /**
     * Piece code on each square, or 15 for empty; every primitive writes it together with pieceBB.
     */
    private static int[] mailbox;

    /**
     * attacksTo[s] has a bit on every square whose piece attacks s, of either colour; getAttacksTo
     * masks it with a colour bitboard. It is the transpose of attacksFrom and is kept so by
     * toggling one bit per attacked square.
     */
    private static long[] attacksTo;
    /**
     * attacksFrom[s] is the attack set of the piece on s, computed against the current occupancy
     * for sliders; removePiece and movePiece clear it for squares they vacate.
     */
    private static long[] attacksFrom;

    private static long state; // 0 side to move 1-4 castling rights 5-10 EP Square 11-17 50 Rule, move stored above
    private static long hashkey; // Hash Value for Transposition Table

    /**
     * Half-moves made since setPosition; indexes stateHistory and hashHistory, so makeMove and
     * unMakeMove must stay paired.
     */
    private static int halfMove;
    /**
     * Twice the FEN full-move number plus the side to move at setup; getTurn adds it to halfMove.
     */
    private static int turnOffset;
    /**
     * Sum of VALUE_START over the pieces on the board, held at 8000 when pieces are added or
     * retyped.
     */
    private static int phase;

    /**
     * State word, including the previous move bits, saved before each makeMove at index halfMove;
     * 1024 entries bound how many makeMove calls can be stacked.
     */
    private static long stateHistory[];
    /**
     * Hash saved before each makeMove at the same index; unMakeMove restores it from here.
     */
    private static long hashHistory[];

    /** add a piece of certain type on a square */
    public static void addPiece(int piece, int square) {
        // One-bit mask of the target square, used for occupancy and as this square's bit in other
        // squares' attacksTo.
        long squareSet = Square.SINGLE_SQUARE[square];
        //Slider pieces bb
        long r = attacksTo[square] & (pieceBB[Piece.WR] | pieceBB[Piece.BR]);
        long b = attacksTo[square] & (pieceBB[Piece.WB] | pieceBB[Piece.BB]);
        long q = attacksTo[square] & (pieceBB[Piece.WQ] | pieceBB[Piece.BQ]);
        long r2 = r;
        long b2 = b;
        long q2 = q;
        //Remove old sliding attacks
        while (r != 0L) {
            // Old rays are stripped using the stored attacksFrom before occupancy changes, since
            // afterwards the old set could not be rebuilt.
            int p = BitBoard.getLSB(r);
            r &= r - 1;
            long pra = attacksFrom[p];
            while (pra != 0L) {
                int s = BitBoard.getLSB(pra);
                pra &= pra - 1;
                attacksTo[s] ^= Square.SINGLE_SQUARE[p];
            }
        }
        while (b != 0L) {
            int p = BitBoard.getLSB(b);
            b &= b - 1;
            long pba = attacksFrom[p];
            while (pba != 0L) {
                int s = BitBoard.getLSB(pba);
                pba &= pba - 1;
                attacksTo[s] ^= Square.SINGLE_SQUARE[p];
            }
        }
        while (q != 0L) {
            int p = BitBoard.getLSB(q);
            q &= q - 1;
            long pqa = attacksFrom[p];
            while (pqa != 0L) {
                int s = BitBoard.getLSB(pqa);
                pqa &= pqa - 1;
                attacksTo[s] ^= Square.SINGLE_SQUARE[p];
            }
        }
        //Update pieceBB
        pieceBB[piece] |= squareSet;
        // The colour bitboard is pieceBB[piece % 2]; occupancy 14 gains the square and empty set
        // 15 loses it, which keeps both consistent only if the square was empty.
        pieceBB[piece % 2] |= squareSet;
        pieceBB[Piece.ALL] |= squareSet;
        pieceBB[Piece.NONE] &= ~squareSet;
        // Update mailbox
        mailbox[square] = piece;
        //update evaluation
        Evaluation.pieceSquareEvalStart += PieceSquareTable.getValueStart(piece, square);
        Evaluation.pieceSquareEvalEnd += PieceSquareTable.getValueEnd(piece, square);
        Evaluation.materialEvalStart += PieceSquareTable.VALUE_START[piece] * (1 - 2 * (piece % 2));
        Evaluation.materialEvalEnd += PieceSquareTable.VALUE_END[piece] * (1 - 2 * (piece % 2));
        // phase adds the piece's start value; anything above 8000 is held at 8000.
        phase += PieceSquareTable.VALUE_START[piece];
        if (phase > 8000) {
            phase = 8000;
        }
        //update hash-value
        hashkey ^= Zobrist.getPieceHash(piece, square);
        //update attacks TO
        long a = 0L;
        // piece / 2 * 2 drops the colour bit, so black rook 9 and white rook 8 both select case 8;
        // only pawns need the colour, passed as piece % 2 to pick the attack direction.
        switch (piece / 2 * 2) {
            case Piece.P:
                a = MoveGenerator.PAWN_ATTACKS[piece % 2][square];
                break;
            case Piece.N:
                a = MoveGenerator.KNIGHT_ATTACKS[square];
                break;
            case Piece.B:
                a = MoveGenerator.getBishopAttacks(square, pieceBB[Piece.ALL]);
                break;
            case Piece.R:
                a = MoveGenerator.getRookAttacks(square, pieceBB[Piece.ALL]);
                break;
            case Piece.Q:
                // Queen attacks are the union of bishop and rook rays on the same occupancy.
                a = MoveGenerator.getBishopAttacks(square, pieceBB[Piece.ALL]) | MoveGenerator.getRookAttacks(square, pieceBB[Piece.ALL]);
                break;
            case Piece.K:
                a = MoveGenerator.KING_ATTACKS[square];
                break;
        }
        // The new piece's attack set is stored and this square's bit is set in attacksTo of every
        // attacked square.
        attacksFrom[square] = a;
        while (a != 0L) {
            attacksTo[BitBoard.getLSB(a)] |= squareSet;
            a &= a - 1;
        }
        //Recalculate sliding attacks
        while (r2 != 0L) {
            // Sliders' rays are re-added from the new occupancy, now stopping at this square.
            // Example: a rook on a1 that reached a8 over an empty file ends with a2-a4 after a
            // piece is added on a4.
            int p = BitBoard.getLSB(r2);
            r2 &= r2 - 1;
            long pra = MoveGenerator.getRookAttacks(p, pieceBB[Piece.ALL]);
            attacksFrom[p] = pra;
            while (pra != 0L) {
                int s = BitBoard.getLSB(pra);
                pra &= pra - 1;
                attacksTo[s] ^= Square.SINGLE_SQUARE[p];
            }
        }
        while (b2 != 0L) {
            int p = BitBoard.getLSB(b2);
            b2 &= b2 - 1;
            long pba = MoveGenerator.getBishopAttacks(p, pieceBB[Piece.ALL]);
            attacksFrom[p] = pba;
            while (pba != 0L) {
                int s = BitBoard.getLSB(pba);
                pba &= pba - 1;
                attacksTo[s] ^= Square.SINGLE_SQUARE[p];
            }
        }
        while (q2 != 0L) {
            int p = BitBoard.getLSB(q2);
            q2 &= q2 - 1;
            long pqa = MoveGenerator.getBishopAttacks(p, pieceBB[Piece.ALL]) | MoveGenerator.getRookAttacks(p, pieceBB[Piece.ALL]);
            attacksFrom[p] = pqa;
            while (pqa != 0L) {
                int s = BitBoard.getLSB(pqa);
                pqa &= pqa - 1;
                attacksTo[s] ^= Square.SINGLE_SQUARE[p];
            }
        }
    }

    /** remove a piece of certain type from a square */
    public static void removePiece(int piece, int square) {
        long squareSet = Square.SINGLE_SQUARE[square];
        //Slider pieces bb
        long r = attacksTo[square] & (pieceBB[Piece.WR] | pieceBB[Piece.BR]);
        long b = attacksTo[square] & (pieceBB[Piece.WB] | pieceBB[Piece.BB]);
        long q = attacksTo[square] & (pieceBB[Piece.WQ] | pieceBB[Piece.BQ]);
        long r2 = r;
        long b2 = b;
        long q2 = q;
        //Remove old sliding attacks
        while (r != 0L) {
            int p = BitBoard.getLSB(r);
            r &= r - 1;
            long pra = attacksFrom[p];
            while (pra != 0L) {
                int s = BitBoard.getLSB(pra);
                pra &= pra - 1;
                attacksTo[s] ^= Square.SINGLE_SQUARE[p];
            }
        }
        while (b != 0L) {
            int p = BitBoard.getLSB(b);
            b &= b - 1;
            long pba = attacksFrom[p];
            while (pba != 0L) {
                int s = BitBoard.getLSB(pba);
                pba &= pba - 1;
                attacksTo[s] ^= Square.SINGLE_SQUARE[p];
            }
        }
        while (q != 0L) {
            int p = BitBoard.getLSB(q);
            q &= q - 1;
            long pqa = attacksFrom[p];
            while (pqa != 0L) {
                int s = BitBoard.getLSB(pqa);
                pqa &= pqa - 1;
                attacksTo[s] ^= Square.SINGLE_SQUARE[p];
            }
        }
        //Remove attacks of the removed piece
        long a = attacksFrom[square];
        while (a != 0L) {
            int s = BitBoard.getLSB(a);
            attacksTo[s] ^= squareSet;
            a &= a - 1;
        }
        attacksFrom[square] = 0;
        //Update pieceBB
        pieceBB[piece] &= ~squareSet;
        pieceBB[piece % 2] &= ~squareSet;
        // The square becomes empty: occupancy 14 loses it and 15 gains it.
        pieceBB[Piece.ALL] &= ~squareSet;
        pieceBB[Piece.NONE] |= squareSet;
        // Update mailbox
        mailbox[square] = Piece.NONE;
        //update evaluation
        Evaluation.pieceSquareEvalStart -= PieceSquareTable.getValueStart(piece, square);
        Evaluation.pieceSquareEvalEnd -= PieceSquareTable.getValueEnd(piece, square);
        Evaluation.materialEvalStart -= PieceSquareTable.VALUE_START[piece] * (1 - 2 * (piece % 2));
        Evaluation.materialEvalEnd -= PieceSquareTable.VALUE_END[piece] * (1 - 2 * (piece % 2));
        phase -= PieceSquareTable.VALUE_START[piece];
        //update hash-value 
        hashkey ^= Zobrist.getPieceHash(piece, square);
        //Recalculate sliding attacks
        while (r2 != 0L) {
            // Rays are recomputed on the reduced occupancy; e.g. a rook on a1 that stopped at a4
            // now runs past a4 up the file to the next blocker.
            int p = BitBoard.getLSB(r2);
            r2 &= r2 - 1;
            long pra = MoveGenerator.getRookAttacks(p, pieceBB[Piece.ALL]);
            attacksFrom[p] = pra;
            while (pra != 0L) {
                int s = BitBoard.getLSB(pra);
                pra &= pra - 1;
                attacksTo[s] ^= Square.SINGLE_SQUARE[p];
            }
        }
        while (b2 != 0L) {
            int p = BitBoard.getLSB(b2);
            b2 &= b2 - 1;
            long pba = MoveGenerator.getBishopAttacks(p, pieceBB[Piece.ALL]);
            attacksFrom[p] = pba;
            while (pba != 0L) {
                int s = BitBoard.getLSB(pba);
                pba &= pba - 1;
                attacksTo[s] ^= Square.SINGLE_SQUARE[p];
            }
        }
        while (q2 != 0L) {
            int p = BitBoard.getLSB(q2);
            q2 &= q2 - 1;
            long pqa = MoveGenerator.getBishopAttacks(p, pieceBB[Piece.ALL]) | MoveGenerator.getRookAttacks(p, pieceBB[Piece.ALL]);
            attacksFrom[p] = pqa;
            while (pqa != 0L) {
                int s = BitBoard.getLSB(pqa);
                pqa &= pqa - 1;
                attacksTo[s] ^= Square.SINGLE_SQUARE[p];
            }
        }
    }

    /** moves a piece from a square to a new square 
     * (without capturing or changing type) */
    public static void movePiece(int from, int to) {
        // Precondition: from holds a piece and to is empty; captures go through movePieceCapture.
        // Unlike addPiece and removePiece, only the ray segments through from and to are
        // recomputed, not the sliders' full attack sets.
        int piece = getPiece(from);
        long fromSet = Square.SINGLE_SQUARE[from];
        long toSet = Square.SINGLE_SQUARE[to];
        //Update attacks of sliding pieces through "from"
        long sliders = getPieceBB(Piece.WB) | getPieceBB(Piece.WR) | getPieceBB(Piece.WQ) | getPieceBB(Piece.BB) | getPieceBB(Piece.BR) | getPieceBB(Piece.BQ);
        long fromSliders = sliders & getAttacksTo(from);
        // Occupancy with from vacated but to not yet filled, so rays through from first extend as
        // if the piece were gone.
        long occ = getPieceBB(Piece.ALL) ^ fromSet;
        while (fromSliders != 0L) {
            int slider = BitBoard.getLSB(fromSliders);
            fromSliders &= fromSliders - 1;
            long sliderSet = Square.SINGLE_SQUARE[slider];
            // getRelation gives the line between from and the slider, and getLineAttacks
            // recomputes only that line; FROM_TO[slider][from] confines the result, so the
            // slider's other directions are untouched.
            int line = Square.getRelation(from, slider);
            // generate new attacks
            long attacks = MoveGenerator.getLineAttacks(slider, line, occ) & Square.FROM_TO[slider][from];
            // & binds tighter than ^, so this is (old attacks inside the mask) XOR (new attacks),
            // exactly the squares gained or lost; toggling them in attacksFrom and attacksTo
            // brings both maps up to date.
            long changedAttacks = attacksFrom[slider] & Square.FROM_TO[slider][from] ^ attacks;
            // update relevant attacks to
            attacksFrom[slider] ^= changedAttacks;
            while (changedAttacks != 0L) {
                int attackedSq = BitBoard.getLSB(changedAttacks);
                changedAttacks &= changedAttacks - 1;
                attacksTo[attackedSq] ^= sliderSet;
            }
        }
        //Update attacks of sliding pieces through "to"
        long toSliders = sliders & getAttacksTo(to);
        // to is now occupied as well, giving the final occupancy.
        occ |= toSet;
        while (toSliders != 0L) {
            int slider = BitBoard.getLSB(toSliders);
            toSliders &= toSliders - 1;
            long sliderSet = Square.SINGLE_SQUARE[slider];
            int line = Square.getRelation(to, slider);
            // generate new attacks
            long attacks = MoveGenerator.getLineAttacks(slider, line, occ) & Square.FROM_TO[slider][to];
            long changedAttacks = attacksFrom[slider] & Square.FROM_TO[slider][to] ^ attacks;
            // update relevant attacks to
            attacksFrom[slider] &= ~changedAttacks;
            while (changedAttacks != 0L) {
                int attackedSq = BitBoard.getLSB(changedAttacks);
                changedAttacks &= changedAttacks - 1;
                attacksTo[attackedSq] ^= sliderSet;
            }
        }
        // update bitboards
        long changeSet = fromSet | toSet;
        pieceBB[piece] ^= changeSet;
        pieceBB[piece % 2] ^= changeSet;
        pieceBB[Piece.ALL] ^= changeSet;
        pieceBB[Piece.NONE] ^= changeSet;
        // update mailbox
        mailbox[from] = Piece.NONE;
        mailbox[to] = piece;
        // update evaluation
        Evaluation.pieceSquareEvalStart += PieceSquareTable.getValueStart(piece, to) - PieceSquareTable.getValueStart(piece, from);
        Evaluation.pieceSquareEvalEnd += PieceSquareTable.getValueEnd(piece, to) - PieceSquareTable.getValueEnd(piece, from);
        // update hash-value
        hashkey ^= Zobrist.getPieceHash(piece, from);
        hashkey ^= Zobrist.getPieceHash(piece, to);
        // update attacks FROM and TO
        long attacks = attacksFrom[from];
        while (attacks != 0L) {
            int sq = BitBoard.getLSB(attacks);
            attacks &= attacks - 1;
            attacksTo[sq] ^= fromSet;
        }
        attacksFrom[from] = 0;
        // Attacks from to use the final occupancy, and XOR sets their bits because no attacksTo
        // entry held this square's bit yet.
        switch (piece / 2 * 2) {
            case Piece.P:
                attacks = MoveGenerator.PAWN_ATTACKS[piece % 2][to];
                break;
            case Piece.N:
                attacks = MoveGenerator.KNIGHT_ATTACKS[to];
                break;
            case Piece.B:
                attacks = MoveGenerator.getBishopAttacks(to, pieceBB[Piece.ALL]);
                break;
            case Piece.R:
                attacks = MoveGenerator.getRookAttacks(to, pieceBB[Piece.ALL]);
                break;
            case Piece.Q:
                attacks = MoveGenerator.getQueenAttacks(to, pieceBB[Piece.ALL]);
                break;
            case Piece.K:
                attacks = MoveGenerator.KING_ATTACKS[to];
        }
        attacksFrom[to] = attacks;
        while (attacks != 0L) {
            int sq = BitBoard.getLSB(attacks);
            attacks &= attacks - 1;
            attacksTo[sq] ^= toSet;
        }
    }

    /** moves a piece from a square to a new square 
     * while capturing an enemy piece (without changing type) */
    public static void movePieceCapture(int from, int to) {
        // Precondition: to holds an enemy piece. Rays through to need no update because to stays
        // occupied throughout; only rays through the vacated from square change.
        int piece = getPiece(from);
        int captpiece = getPiece(to);
        long fromSet = Square.SINGLE_SQUARE[from];
        long toSet = Square.SINGLE_SQUARE[to];
        // update attacks of sliding pieces through "from"
        long sliders = getPieceBB(Piece.WB) | getPieceBB(Piece.WR) | getPieceBB(Piece.WQ) | getPieceBB(Piece.BB) | getPieceBB(Piece.BR) | getPieceBB(Piece.BQ);
        long fromSliders = sliders & getAttacksTo(from);
        long occ = getPieceBB(Piece.ALL) ^ fromSet;
        while (fromSliders != 0L) {
            int slider = BitBoard.getLSB(fromSliders);
            fromSliders &= fromSliders - 1;
            long sliderSet = Square.SINGLE_SQUARE[slider];
            int line = Square.getRelation(from, slider);
            // generate new attacks
            long attacks = MoveGenerator.getLineAttacks(slider, line, occ) & Square.FROM_TO[slider][from];
            long changedAttacks = attacksFrom[slider] & Square.FROM_TO[slider][from] ^ attacks;
            // update relevant attacks to
            attacksFrom[slider] ^= changedAttacks;
            while (changedAttacks != 0L) {
                int attackedSq = BitBoard.getLSB(changedAttacks);
                changedAttacks &= changedAttacks - 1;
                attacksTo[attackedSq] ^= sliderSet;
            }
        }
        // remove captured piece
        pieceBB[captpiece] ^= toSet;
        pieceBB[captpiece % 2] ^= toSet;
        // update evaluation
        Evaluation.pieceSquareEvalStart -= PieceSquareTable.getValueStart(captpiece, to);
        Evaluation.pieceSquareEvalEnd -= PieceSquareTable.getValueEnd(captpiece, to);
        Evaluation.materialEvalStart -= PieceSquareTable.VALUE_START[captpiece] * (1 - 2 * (captpiece % 2));
        Evaluation.materialEvalEnd -= PieceSquareTable.VALUE_END[captpiece] * (1 - 2 * (captpiece % 2));
        // The captured piece's material and phase value are removed here, but the attacksTo bits
        // it contributed stay and are reused below.
        phase -= PieceSquareTable.VALUE_START[captpiece];
        // update hash-value
        hashkey ^= Zobrist.getPieceHash(captpiece, to);
        // update bitboards
        long changeSet = fromSet | toSet;
        pieceBB[piece] ^= changeSet;
        pieceBB[piece % 2] ^= changeSet;
        // Only from changes occupancy: it becomes empty, while to is occupied before and after.
        pieceBB[Piece.ALL] ^= fromSet;
        pieceBB[Piece.NONE] ^= fromSet;
        // update mailbox
        mailbox[from] = Piece.NONE;
        mailbox[to] = piece;
        // update evaluation
        Evaluation.pieceSquareEvalStart += PieceSquareTable.getValueStart(piece, to) - PieceSquareTable.getValueStart(piece, from);
        Evaluation.pieceSquareEvalEnd += PieceSquareTable.getValueEnd(piece, to) - PieceSquareTable.getValueEnd(piece, from);
        // update hash-value 
        hashkey ^= Zobrist.getPieceHash(piece, from);
        hashkey ^= Zobrist.getPieceHash(piece, to);
        // update attacks FROM and TO
        long attacks = attacksFrom[from];
        while (attacks != 0L) {
            int sq = BitBoard.getLSB(attacks);
            attacks &= attacks - 1;
            attacksTo[sq] ^= fromSet;
        }
        attacksFrom[from] = 0;
        switch (piece / 2 * 2) {
            case Piece.P:
                attacks = MoveGenerator.PAWN_ATTACKS[piece % 2][to];
                break;
            case Piece.N:
                attacks = MoveGenerator.KNIGHT_ATTACKS[to];
                break;
            case Piece.B:
                attacks = MoveGenerator.getBishopAttacks(to, pieceBB[Piece.ALL]);
                break;
            case Piece.R:
                attacks = MoveGenerator.getRookAttacks(to, pieceBB[Piece.ALL]);
                break;
            case Piece.Q:
                attacks = MoveGenerator.getQueenAttacks(to, pieceBB[Piece.ALL]);
                break;
            case Piece.K:
                attacks = MoveGenerator.KING_ATTACKS[to];
        }
        // attacksTo records attacking squares, not pieces, so the captured piece's bits for to
        // carry over and only the difference between the old and new attack sets is toggled.
        // Example: a captured knight attacking {b3, c2} replaced by a bishop attacking {c2, d3}
        // toggles b3 and d3 and leaves c2.
        long changedAttacks = attacksFrom[to] ^ attacks;
        attacksFrom[to] = attacks;
        while (changedAttacks != 0L) {
            int sq = BitBoard.getLSB(changedAttacks);
            changedAttacks &= changedAttacks - 1;
            attacksTo[sq] ^= toSet;
        }
    }

    /** change an existing Piece on a square to another type*/
    public static void changePiece(int square, int toPiece) {
        // Retypes the piece on square without changing occupancy; used for promotions and by
        // unMakeMove to bring a captured piece back on the capturer's square. Both type and colour
        // bitboards are toggled, so toPiece may be of either colour.
        int piece = getPiece(square);
        long squareSet = Square.SINGLE_SQUARE[square];
        // update bitboards
        pieceBB[piece] ^= squareSet;
        pieceBB[piece % 2] ^= squareSet;
        pieceBB[toPiece] ^= squareSet;
        pieceBB[toPiece % 2] ^= squareSet;
        // update mailbox        
        mailbox[square] = toPiece;
        // update evaluation
        Evaluation.pieceSquareEvalStart -= PieceSquareTable.getValueStart(piece, square);
        Evaluation.pieceSquareEvalStart += PieceSquareTable.getValueStart(toPiece, square);
        Evaluation.pieceSquareEvalEnd -= PieceSquareTable.getValueEnd(piece, square);
        Evaluation.pieceSquareEvalEnd += PieceSquareTable.getValueEnd(toPiece, square);
        Evaluation.materialEvalStart -= PieceSquareTable.VALUE_START[piece] * (1 - 2 * (piece % 2));
        Evaluation.materialEvalStart += PieceSquareTable.VALUE_START[toPiece] * (1 - 2 * (toPiece % 2));
        Evaluation.materialEvalEnd -= PieceSquareTable.VALUE_END[piece] * (1 - 2 * (piece % 2));
        Evaluation.materialEvalEnd += PieceSquareTable.VALUE_END[toPiece] * (1 - 2 * (toPiece % 2));
        // phase moves by the difference of start values and is held at 8000, as in addPiece.
        phase -= PieceSquareTable.VALUE_START[piece];
        phase += PieceSquareTable.VALUE_START[toPiece];
        if (phase > 8000) {
            phase = 8000;
        }
        // update hash-value
        hashkey ^= Zobrist.getPieceHash(piece, square);
        hashkey ^= Zobrist.getPieceHash(toPiece, square);
        // update attacksFROM 
        long attacks = 0;
        long changedAttacks;
        // Attacks for the new type use the unchanged occupancy; other sliders' rays need no update
        // because the square stays occupied.
        switch (toPiece / 2 * 2) {
            case Piece.P:
                attacks = MoveGenerator.PAWN_ATTACKS[toPiece % 2][square];
                break;
            case Piece.N:
                attacks = MoveGenerator.KNIGHT_ATTACKS[square];
                break;
            case Piece.B:
                attacks = MoveGenerator.getBishopAttacks(square, pieceBB[Piece.ALL]);
                break;
            case Piece.R:
                attacks = MoveGenerator.getRookAttacks(square, pieceBB[Piece.ALL]);
                break;
            case Piece.Q:
                attacks = MoveGenerator.getQueenAttacks(square, pieceBB[Piece.ALL]);
                break;
            case Piece.K:
                attacks = MoveGenerator.KING_ATTACKS[square];
                break;
        }
        // Same diff technique as movePieceCapture: this square's bit in attacksTo stays for
        // squares both types attack and is toggled for the rest.
        changedAttacks = attacksFrom[square] ^ attacks;
        attacksFrom[square] = attacks;
        while (changedAttacks != 0L) {
            int sq = BitBoard.getLSB(changedAttacks);
            changedAttacks &= changedAttacks - 1;
            attacksTo[sq] ^= squareSet;
        }
    }

    /** make a move on the Board */
    public static void makeMove(long move) {
        // save state history for unMakeMove
        stateHistory[getHalfMove()] = state;
        // State and hash are saved before any change, at the current halfMove index; unMakeMove
        // decrements halfMove and reads the same slot.
        hashHistory[getHalfMove()] = getHashkey();
        // keep the state bits and store the move above them
        state &= STATE;
        // Only bits 0-17 survive and the move is OR-ed in above them (see the state field), so
        // unMakeMove can decode it from state.
        state |= move;
        // NULL-Move is zero
        if (move == 0L) {
            // A null move clears the en passant target and passes the turn; pieces and the
            // fifty-move counter stay, and unMakeMove recognises it by the empty move bits.
            resetEP();
            toggleSide();
            halfMove++;
            return;
        }
        // Side of the mover, read before toggleSide; it offsets piece codes by 0 or 1 and
        // back-rank squares by 56 for black.
        int side = getSide();
        int type = Move.getType(move);
        int piece = Move.getMovingPiece(move);
        int from = Move.getFrom(move);
        int to = Move.getTo(move);
        // Any existing en passant target expires with this move; type 4 may set a new one.
        resetEP();
        switch (type) {
            // Types 0 and 1 are both plain moves; 0 resets the fifty-move counter and 1 increments
            // it, so the move's type decides whether the counter restarts.
            case Move.QUIET_PAWN:
                movePiece(from, to);
                reset50();
                break;
            case Move.QUIET_NONPAWN:
                movePiece(from, to);
                inc50();
                break;
            case Move.CASTLE_SHORT:
                movePiece(from, to);
                // King-side castling also moves the rook from 7 to 5, or from 63 to 61 for black.
                movePiece(7 + side * 56, 5 + side * 56);
                inc50();
                break;
            case Move.CASTLE_LONG:
                movePiece(from, to);
                // Queen-side castling moves the rook from 0 to 3, or from 56 to 59 for black.
                movePiece(0 + side * 56, 3 + side * 56);
                inc50();
                break;
            case Move.DOUBLE_PAWN:
                movePiece(from, to);
                // The square the pawn skipped: white landing on 28 gives 20, black landing on 36
                // gives 36 - 8 + 16 = 44; setEP records it only if an enemy pawn can capture
                // there.
                int ep = to - 8 + 16 * side;
                setEP(ep);
                reset50();
                break;
            case Move.CAPTURE:
                movePieceCapture(from, to);
                reset50();
                break;
            case Move.EP_CAPTURE:
                int captpiece = Move.getCaptPiece(move);
                // En passant: the captured pawn is not on to but beside it on the mover's side,
                // e.g. white to 43 removes 35 and black to 19 removes 27.
                removePiece(captpiece, to - 8 + 16 * side);
                movePiece(from, to);
                reset50();
                break;
            // promotions
            case Move.KNIGHT_PROMOTION:
                // Promotion moves the pawn and then retypes it: 4, 6, 8 or 10 plus side give
                // knight, bishop, rook or queen of the mover's colour.
                movePiece(from, to);
                changePiece(to, Piece.N + side);
                reset50();
                break;
            case Move.BISHOP_PROMOTION:
                movePiece(from, to);
                changePiece(to, Piece.B + side);
                reset50();
                break;
            case Move.ROOK_PROMOTION:
                movePiece(from, to);
                changePiece(to, Piece.R + side);
                reset50();
                break;
            case Move.QUEEN_PROMOTION:
                movePiece(from, to);
                changePiece(to, Piece.Q + side);
                reset50();
                break;
            // capturing promotions
            case Move.KNIGHT_PROMOTION_CAPTURE:
                // Capturing promotions capture with the pawn first, then retype it on to.
                movePieceCapture(from, to);
                changePiece(to, Piece.N + side);
                reset50();
                break;
            case Move.BISHOP_PROMOTION_CAPTURE:
                movePieceCapture(from, to);
                changePiece(to, Piece.B + side);
                reset50();
                break;
            case Move.ROOK_PROMOTION_CAPTURE:
                movePieceCapture(from, to);
                changePiece(to, Piece.R + side);
                reset50();
                break;
            case Move.QUEEN_PROMOTION_CAPTURE:
                movePieceCapture(from, to);
                changePiece(to, Piece.Q + side);
                reset50();
                break;
        }
        //update castling rights
        switch (to) {
            // Any move onto a rook's corner (0, 7, 56, 63) drops that right, which covers
            // capturing the rook there; the setters do nothing if the right is already gone.
            case 0:
                setWhiteCastleLong(false);
                break;
            case 7:
                setWhiteCastleShort(false);
                break;
            case 56:
                setBlackCastleLong(false);
                break;
            case 63:
                setBlackCastleShort(false);
                break;
        }
        // Moving a rook off its corner drops that side's right; any king move (12 or 13), castling
        // included, drops both.
        switch (piece) {
            case Piece.WR:
                switch (from) {
                    case 0:
                        setWhiteCastleLong(false);
                        break;
                    case 7:
                        setWhiteCastleShort(false);
                        break;
                }
                break;
            case Piece.BR:
                switch (from) {
                    case 56:
                        setBlackCastleLong(false);
                        break;
                    case 63:
                        setBlackCastleShort(false);
                        break;
                }
                break;
            case Piece.WK:
                setWhiteCastleShort(false);
                setWhiteCastleLong(false);
                break;
            case Piece.BK:
                setBlackCastleShort(false);
                setBlackCastleLong(false);
                break;
        }
        // Half-move count and side change last, after every piece update has used the mover's
        // side.
        halfMove++;
        toggleSide();
    }

    /** undo an existing move on the Board */
    public static void unMakeMove() {
        // Toggling first makes getSide return the side that made the move, and the decrement
        // points halfMove at the slot makeMove saved.
        toggleSide();
        halfMove--;
        // NULL-Move: only restore state and hash
        if ((state & ~STATE) == 0L) {
            // No move bits above bit 17 marks a null move, so only state and hash are restored.
            state = stateHistory[getHalfMove()];
            hashkey = getHashHistory(getHalfMove());
            return;
        }
        int side = getSide();
        // The move stays in state's upper bits until the history restore at the end, so it is
        // decoded from state here.
        int piece = Move.getMovingPiece(state);
        int from = Move.getFrom(state);
        int to = Move.getTo(state);
        int captpiece;
        switch (Move.getType(state)) {
            // Plain moves and double pushes only move the piece back; en passant and counter
            // fields return with the saved state.
            case Move.QUIET_PAWN:
            case Move.QUIET_NONPAWN:
            case Move.DOUBLE_PAWN:
                movePiece(to, from);
                break;
            case Move.CASTLE_SHORT:
                movePiece(to, from);
                // Castling undo moves the rook back from 5 to 7, or from 3 to 0, offset by 56 for
                // black.
                movePiece(5 + side * 56, 7 + side * 56);
                break;
            case Move.CASTLE_LONG:
                movePiece(to, from);
                movePiece(3 + side * 56, 0 + side * 56);
                break;
            case Move.CAPTURE:
                captpiece = Move.getCaptPiece(state);
                // A capture is undone by re-adding the mover on from and retyping the piece on to
                // into the captured one; changePiece's attack diff handles to.
                addPiece(piece, from);
                changePiece(to, captpiece);
                break;
            case Move.EP_CAPTURE:
                captpiece = Move.getCaptPiece(state);
                movePiece(to, from);
                // En passant: the pawn moves back and the captured pawn is restored beside to,
                // using the same offset as makeMove.
                addPiece(captpiece, to - 8 + 16 * side);
                break;
            case Move.KNIGHT_PROMOTION:
            case Move.BISHOP_PROMOTION:
            case Move.ROOK_PROMOTION:
            case Move.QUEEN_PROMOTION:
                // Promotion: the promoted piece becomes the pawn recorded as the moving piece,
                // then moves back.
                changePiece(to, piece);
                movePiece(to, from);
                break;
            case Move.KNIGHT_PROMOTION_CAPTURE:
            case Move.BISHOP_PROMOTION_CAPTURE:
            case Move.ROOK_PROMOTION_CAPTURE:
            case Move.QUEEN_PROMOTION_CAPTURE:
                captpiece = Move.getCaptPiece(state);
                // Capturing promotion: the pawn returns on from and the promoted piece on to is
                // retyped into the captured piece.
                addPiece(piece, from);
                changePiece(to, captpiece);
                break;
        }
        // Restoring the saved word brings back castling rights, en passant, counter, side and the
        // earlier move bits; the hash is restored whole, so the incremental XORs above need not
        // cancel.
        state = stateHistory[getHalfMove()];
        hashkey = getHashHistory(getHalfMove());
    }

    public static int getTurn() {
        // Full-move number: with FEN move 1 and white to move turnOffset is 2, so halfMove 0 and 1
        // give 1 and halfMove 2 gives 2; with black to move it is 3, reaching 2 after one
        // half-move.
        return (halfMove + turnOffset) / 2;
    }

    public static int getHalfMove() {
        return halfMove;
    }

    public static int getSide() {
        // Bit 0 of state: 0 when white moves and 1 when black moves, as setPosition toggles it for
        // "b".
        return (int) (state & Square.SINGLE_SQUARE[0]);
    }

    public static void toggleSide() {
        // The side key is XOR-ed with the flipped bit, so two calls leave both state and hash
        // unchanged.
        hashkey ^= Zobrist.getSideHash(0);
        state = BitBoard.toggle(state, 0);
    }

    public static boolean canWhiteCastleShort() {
        // Checks the right bit and that squares 5 and 6 are empty; whether the king crosses
        // attacked squares is not examined here.
        if (!BitBoard.test(state, CASTLE_WHITE_SHORT)) {
            return false;
        }
        if ((getPieceBB(Piece.ALL) & (0b11L << 5)) != 0L) {
            return false;
        }
        return true;
    }

    public static boolean canWhiteCastleLong() {
        // The long side needs squares 1-3 empty.
        if (!BitBoard.test(state, CASTLE_WHITE_LONG)) {
            return false;
        }
        if ((getPieceBB(Piece.ALL) & (0b111L << 1)) != 0L) {
            return false;
        }
        return true;
    }

    public static boolean canBlackCastleShort() {
        // Black's short side needs squares 61 and 62 empty.
        if (!BitBoard.test(state, CASTLE_BLACK_SHORT)) {
            return false;
        }
        if ((getPieceBB(Piece.ALL) & (0b11L << 61)) != 0L) {
            return false;
        }
        return true;
    }

    public static boolean canBlackCastleLong() {
        // Black's long side needs squares 57-59 empty.
        if (!BitBoard.test(state, CASTLE_BLACK_LONG)) {
            return false;
        }
        if ((getPieceBB(Piece.ALL) & (0b111L << 57)) != 0L) {
            return false;
        }
        return true;
    }

    public static boolean canCastleShort(int side) {
        // The right index is 1 + side; + binds tighter than <<, so the shift is 5 + 56 * side,
        // e.g. 61 for black.
        if (!BitBoard.test(state, CASTLE_WHITE_SHORT + side)) {
            return false;
        }
        if ((getPieceBB(Piece.ALL) & (0b11L << 5 + 56 * side)) != 0L) {
            return false;
        }
        return true;
    }

    public static boolean canCastleLong(int side) {
        // The right index is 3 + side, and the shift 1 + 56 * side covers squares 1-3 or 57-59.
        if (!BitBoard.test(state, CASTLE_WHITE_LONG + side)) {
            return false;
        }
        if ((getPieceBB(Piece.ALL) & (0b111L << 1 + 56 * side)) != 0L) {
            return false;
        }
        return true;
    }

    public static void setWhiteCastleShort(boolean value) {
        // Hash and bit are toggled only when the value actually changes, so clearing an already
        // lost right keeps state and hash consistent.
        if (value == BitBoard.test(state, CASTLE_WHITE_SHORT)) {
            return;
        }
        hashkey ^= Zobrist.getCastleHash(CASTLE_WHITE_SHORT);
        state = BitBoard.toggle(state, CASTLE_WHITE_SHORT);
    }

    public static void setWhiteCastleLong(boolean value) {
        if (value == BitBoard.test(state, CASTLE_WHITE_LONG)) {
            return;
        }
        hashkey ^= Zobrist.getCastleHash(CASTLE_WHITE_LONG);
        state = BitBoard.toggle(state, CASTLE_WHITE_LONG);
    }

    public static void setBlackCastleShort(boolean value) {
        if (value == BitBoard.test(state, CASTLE_BLACK_SHORT)) {
            return;
        }
        hashkey ^= Zobrist.getCastleHash(CASTLE_BLACK_SHORT);
        state = BitBoard.toggle(state, CASTLE_BLACK_SHORT);
    }

    public static void setBlackCastleLong(boolean value) {
        if (value == BitBoard.test(state, CASTLE_BLACK_LONG)) {
            return;
        }
        hashkey ^= Zobrist.getCastleHash(CASTLE_BLACK_LONG);
        state = BitBoard.toggle(state, CASTLE_BLACK_LONG);
    }

    public static int getEP() {
        // Reads the six-bit target square; 0 means none.
        return (int) ((state & STATE_EP) >>> STATE_EP_OFFSET);
    }

    public static void setEP(int ep) {
        // Integer division maps a target on the third rank to 0 and one on the sixth rank to 1,
        // the side whose pawn pushed.
        int side = (Square.getRank(ep) - 2) / 3;
        // only set if there is an enemy pawn in reach
        if ((MoveGenerator.PAWN_ATTACKS[side][ep] & Board.getPieceBB(Piece.BP - side)) != 0) {
            // Any existing target is cleared first, so its hash key goes and the field bits do not
            // mix.
            resetEP();
            state |= BitBoard.getBB(ep) << STATE_EP_OFFSET;
            hashkey ^= Zobrist.getEPHash(ep);
        }
    }

    public static void resetEP() {
        // The hash key is removed only when a target is set, so with no target the call has no
        // effect.
        int ep = getEP();
        if (ep != 0) {
            hashkey ^= Zobrist.getEPHash(ep);
            state &= ~STATE_EP;
        }
    }

    public static int get50() {
        // Reads the seven-bit counter at offset 11.
        return (int) ((state & STATE_50) >>> STATE_50_OFFSET);
    }

    public static void reset50() {
        state &= ~STATE_50;
    }

    /**
     * The field is cleared first so no bits of the old count survive the OR.
     */
    public static void set50(int value) {
        reset50();
        state |= BitBoard.getBB(value) << STATE_50_OFFSET;
    }

    public static void inc50() {
        int i = get50();
        // Stops at 125, within the field's 127 maximum, so further quiet moves cannot spill into
        // bit 18 and above where the move is packed.
        if (i < 125) {
            i++;
            set50(i);
        }
    }

    /** Quick health-check of board position.
     * Does not check if the position is reachable. */
    public static boolean isLegalPosition() {
        // Exactly one king per colour is required.
        if (!BitBoard.countExactlyOne(getPieceBB(Piece.WK))) {
            return false;
        }
        if (!BitBoard.countExactlyOne(getPieceBB(Piece.BK))) {
            return false;
        }
        int side = getSide();
        // The side not to move, whose king is code 13 - side, must not be in check.
        if (getAttacksTo(BitBoard.getLSB(getPieceBB(Piece.BK - side)), side) != 0) {
            return false;
        }
        // no pawns on the first or last rank
        if (((getPieceBB(Piece.WP) | getPieceBB(Piece.BP)) & ~Square.FILE_INNER) != 0) {
            return false;
        }
        // check reserve
        int reserveWhite = 8 - BitBoard.count(getPieceBB(Piece.WP));
        int reserveBlack = 8 - BitBoard.count(getPieceBB(Piece.BP));
        if ((reserveWhite < 0) || (reserveBlack < 0)) {
            return false;
        }
        if (BitBoard.count(getPieceBB(Piece.WN)) > 2) {
            reserveWhite -= BitBoard.count(getPieceBB(Piece.WN)) - 2;
        }
        if (BitBoard.count(getPieceBB(Piece.BN)) > 2) {
            reserveBlack -= BitBoard.count(getPieceBB(Piece.BN)) - 2;
        }
        if ((reserveWhite < 0) || (reserveBlack < 0)) {
            return false;
        }
        if (BitBoard.count(getPieceBB(Piece.WB)) > 2) {
            reserveWhite -= BitBoard.count(getPieceBB(Piece.WB)) - 2;
        }
        if (BitBoard.count(getPieceBB(Piece.BB)) > 2) {
            reserveBlack -= BitBoard.count(getPieceBB(Piece.BB)) - 2;
        }
        if ((reserveWhite < 0) || (reserveBlack < 0)) {
            return false;
        }
        if (BitBoard.count(getPieceBB(Piece.WR)) > 2) {
            reserveWhite -= BitBoard.count(getPieceBB(Piece.WR)) - 2;
        }
        if (BitBoard.count(getPieceBB(Piece.BR)) > 2) {
            reserveBlack -= BitBoard.count(getPieceBB(Piece.BR)) - 2;
        }
        if ((reserveWhite < 0) || (reserveBlack < 0)) {
            return false;
        }
        if (BitBoard.count(getPieceBB(Piece.WQ)) > 1) {
            reserveWhite -= BitBoard.count(getPieceBB(Piece.WQ)) - 1;
        }
        if (BitBoard.count(getPieceBB(Piece.BQ)) > 1) {
            reserveBlack -= BitBoard.count(getPieceBB(Piece.BQ)) - 1;
        }
        if ((reserveWhite < 0) || (reserveBlack < 0)) {
            return false;
        }
        return true;
    }

    public static void print() {
        // Prints rank 8 down to rank 1, files a to h, then a FEN-like line of side, castling, en
        // passant, fifty-move count and turn.
        for (int rank = 7; rank >= 0; rank--) {
            String s = "";
            for (int file = 0; file < 8; file++) {
                int square = Square.getSquare(rank, file);
                if (BitBoard.test(Board.getPieceBB(Board.getPiece(square)), square)) {
                    s += Piece.get(Board.getPiece(square)) + " ";
                } else {
                    s += "x ";
                }
            }
            Main.stdout.println(s);
        }
        String s = "";
        if (Board.getSide() == 0) {
            s += "w";
        } else {
            s += "b";
        }
        String s2 = "";
        if (BitBoard.test(state, CASTLE_WHITE_SHORT)) {
            s2 += "K";
        }
        if (BitBoard.test(state, CASTLE_WHITE_LONG)) {
            s2 += "Q";
        }
        if (BitBoard.test(state, CASTLE_BLACK_SHORT)) {
            s2 += "k";
        }
        if (BitBoard.test(state, CASTLE_BLACK_LONG)) {
            s2 += "q";
        }
        if (s2.length() == 0) {
            s2 = "-";
        }
        s += " " + s2;
        if (getEP() != 0) {
            // Square is an enum in square-index order, so the constant's name gives the target as
            // text.
            s += " " + Square.values()[getEP()];
        } else {
            s += " -";
        }
        s += " " + get50();
        s += " " + getTurn();
        Main.stdout.println(s);
    }

    public static void printAttacksTo(int square) {
        // Lists the squares of all pieces, of both colours, that attack the given square.
        long a = attacksTo[square];
        Main.stdout.print(Square.get(square) + ":");
        while (a != 0L) {
            int s = BitBoard.getLSB(a);
            a &= a - 1;
            Main.stdout.print(" " + Square.get(s));
        }
        Main.stdout.println();
    }

    public static void printAllAttacks() {
        for (int i = 0; i < 64; i++) {
            Board.printAttacksTo(i);
        }
    }

    /**
     * Parses six FEN fields: placement, side, castling, en passant, half-move clock and full-move
     * number; fewer fields or non-numeric counters throw. Every array is reallocated, so this must
     * run before any other method, and it discards move history.
     */
    public static void setPosition(String fen) {
        pieceBB = new long[16];
        // All squares start empty; addPiece moves each placed square from set 15 to set 14.
        pieceBB[Piece.NONE] = -1L;
        mailbox = new int[64];
        attacksTo = new long[64];
        attacksFrom = new long[64];
        // Initialize mailbox with empty squares
        for (int i = 0; i < 64; i++) {
            mailbox[i] = Piece.NONE;
        }
        // Set side2move etc
        state = 0b0;
        hashkey = 0;
        stateHistory = new long[1024];
        hashHistory = new long[1024];
        Evaluation.pieceSquareEvalStart = 0;
        Evaluation.pieceSquareEvalEnd = 0;
        Evaluation.materialEvalStart = 0;
        Evaluation.materialEvalEnd = 0;
        phase = 0;
        halfMove = 0;
        turnOffset = 0;
        String[] section = fen.split(" ");
        //turn
        switch (section[1].trim()) {
            // Only "b" changes anything; any other text leaves white to move.
            case "b":
                Board.toggleSide();
                break;
        }
        //CW
        if (section[2].trim().contains("K")) {
            // Each letter sets one right; "-" holds none and leaves all cleared.
            setWhiteCastleShort(true);
        }
        if (section[2].trim().contains("Q")) {
            setWhiteCastleLong(true);
        }
        if (section[2].trim().contains("k")) {
            setBlackCastleShort(true);
        }
        if (section[2].trim().contains("q")) {
            setBlackCastleLong(true);
        }
        //Halfmove-Count
        if (!section[4].trim().equals("0")) {
            // The counter is set only for a non-zero clock, because the cleared state already
            // holds zero.
            Board.set50(Integer.parseInt(section[4].trim()));
        }
        //Fullmove-Number
        turnOffset = 2 * Integer.parseInt(section[5].trim()) + Board.getSide();
        //Place Pieces on board
        String[] ranks = section[0].split("/");
        // FEN lists rank 8 first, so ranks[7] becomes rank 0 and ranks[0] becomes rank 7.
        for (int i = 7; i >= 0; i--) {
            int rank = 7 - i;
            int file2 = 0;
            String s = ranks[i];
            for (int file = 0; file < s.length(); file++) {
                // The square is taken from file2 before the character is read, so a piece letter
                // lands on the current file.
                int square = Square.getSquare(rank, file2);
                String s2 = s.substring(file, file + 1);
                switch (s.substring(file, file + 1)) {
                    case "1":
                        // A digit n adds n - 1 here and the shared file2++ below adds the last
                        // one, skipping n empty squares in total.
                        file2 += 0;
                        break;
                    case "2":
                        file2 += 1;
                        break;
                    case "3":
                        file2 += 2;
                        break;
                    case "4":
                        file2 += 3;
                        break;
                    case "5":
                        file2 += 4;
                        break;
                    case "6":
                        file2 += 5;
                        break;
                    case "7":
                        file2 += 6;
                        break;
                    case "8":
                        file2 += 7;
                        break;
                    default:
                        // Any non-digit is read as a piece letter and placed with addPiece, which
                        // builds hash, evaluation and attack maps incrementally.
                        int p = Piece.get(s2);
                        addPiece(p, square);
                        break;
                }
                file2++;
            }
        }
        //EP
        if (!section[3].trim().equals("-")) {
            // Parsed after the pieces because setEP looks for an enemy pawn able to capture;
            // Square.valueOf throws for a name that is not a Square constant.
            int ep = Square.valueOf(section[3].trim()).ordinal();
            setEP(ep);
        }
        // The incrementally built hash is replaced by a full recomputation from pieces, rights,
        // target and side.
        hashkey = calculateHash();
        // attacksFrom is rebuilt for every piece against the final occupancy, while attacksTo
        // keeps what addPiece accumulated; empty squares, code 15, match no case.
        for (int i = 0; i < 64; i++) {
            int piece = mailbox[i];
            switch (piece) {
                case Piece.WP:
                    attacksFrom[i] = MoveGenerator.PAWN_ATTACKS[0][i];
                    break;
                case Piece.BP:
                    attacksFrom[i] = MoveGenerator.PAWN_ATTACKS[1][i];
                    break;
                case Piece.WN:
                case Piece.BN:
                    attacksFrom[i] = MoveGenerator.KNIGHT_ATTACKS[i];
                    break;
                case Piece.WB:
                case Piece.BB:
                    attacksFrom[i] = MoveGenerator.getBishopAttacks(i, pieceBB[Piece.ALL]);
                    break;
                case Piece.WR:
                case Piece.BR:
                    attacksFrom[i] = MoveGenerator.getRookAttacks(i, pieceBB[Piece.ALL]);
                    break;
                case Piece.WQ:
                case Piece.BQ:
                    attacksFrom[i] = MoveGenerator.getBishopAttacks(i, pieceBB[Piece.ALL]) | MoveGenerator.getRookAttacks(i, pieceBB[Piece.ALL]);
                    break;
                case Piece.WK:
                case Piece.BK:
                    attacksFrom[i] = MoveGenerator.KING_ATTACKS[i];
                    break;
            }
        }
    }

    private static long calculateHash() {
        // Hash from scratch: XOR of each piece key, each held castling key, the en passant key if
        // set and the key for the current side.
        long hash = 0;
        //Pieces on board
        for (int i = 0; i < 64; i++) {
            if (getPiece(i) != Piece.NONE) {
                hash ^= Zobrist.getPieceHash(getPiece(i), i);
            }
        }
        if (BitBoard.test(state, CASTLE_WHITE_SHORT)) {
            hash ^= Zobrist.getCastleHash(CASTLE_WHITE_SHORT);
        }
        if (BitBoard.test(state, CASTLE_WHITE_LONG)) {
            hash ^= Zobrist.getCastleHash(CASTLE_WHITE_LONG);
        }
        if (BitBoard.test(state, CASTLE_BLACK_SHORT)) {
            hash ^= Zobrist.getCastleHash(CASTLE_BLACK_SHORT);
        }
        if (BitBoard.test(state, CASTLE_BLACK_LONG)) {
            hash ^= Zobrist.getCastleHash(CASTLE_BLACK_LONG);
        }
        int ep = getEP();
        if (ep != 0) {
            hash ^= Zobrist.getEPHash(ep);
        }
        hash ^= Zobrist.getSideHash(Board.getSide());
        return hash;
    }

    public static long getPieceBB(int piece) {
        return pieceBB[piece];
    }

    public static int getPiece(int square) {
        return mailbox[square];
    }

    public static long getHashkey() {
        return hashkey;
    }

    public static int getGamePhase() {
        return phase;
    }

    public static long getHashHistory(int halfmove) {
        return hashHistory[halfmove];
    }

    public static boolean inCheck() {
        // The mover's king has code 12 + side; the result is whether any piece of the other colour
        // attacks its square.
        int side = getSide();
        int kingSquare = BitBoard.getLSB(getPieceBB(Piece.K + side));
        return getAttacksTo(kingSquare, 1 - side) != 0;
    }

    public static long getAttacksTo(int sq, int bySide) {
        // Restricts attackers to one colour through the colour bitboard pieceBB[bySide].
        return attacksTo[sq] & pieceBB[bySide];
    }

    public static long getAttacksTo(int sq) {
        return attacksTo[sq];
    }

    public static long getAttacksFrom(int sq) {
        return attacksFrom[sq];
    }

}
