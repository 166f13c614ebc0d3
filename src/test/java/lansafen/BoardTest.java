/*
 * Checks the chess core through its static entry points, with each test setting its own position
 * first, since Board, TT, Engine and the move lists are statics that keep their state from one
 * test to the next. Perft counts check move generation, hash keys are compared across make, unmake
 * and FEN loading, quickEval is compared across a colour-mirrored pair, and search runs to fixed
 * depths on positions with one clear best move.
 */
package lansafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import lansafen.evaluation.Evaluation;
import lansafen.search.Result;
import lansafen.util.Move;
import lansafen.util.Piece;
import lansafen.util.Square;

/**
 * Board, MoveGenerator, Evaluation, TT and Search as the program joins them.
 */
public class BoardTest {

    private static final String KIWIPETE = "r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1";
    private static final String EN_PASSANT = "rnbqkbnr/ppp1p1pp/8/3pPp2/8/8/PPPP1PPP/RNBQKBNR w KQkq f6 0 3";

    /**
     * The position is set first, since Engine.setSide takes the side to move from it, and the
     * depth is fixed, so the engine plays that side to the given depth.
     */
    private static Result search(String fen, int depth) {
        Board.setPosition(fen);
        TT.init(8);
        Engine.setSide(Board.getSide());
        Engine.setDepth(depth);
        return Engine.doSearch();
    }

    @Test
    public void perftCountsTheLegalMoves() {
        // Totals at depths 1 to 4 from the start and 1 to 3 from KIWIPETE, whose castling rights
        // and crowded middle bring in more kinds of move than the start does.
        Board.setPosition(Board.FEN_START);
        assertEquals(20, MoveGenerator.perft(1));
        assertEquals(400, MoveGenerator.perft(2));
        assertEquals(8902, MoveGenerator.perft(3));
        assertEquals(197281, MoveGenerator.perft(4));
        Board.setPosition(KIWIPETE);
        assertEquals(48, MoveGenerator.perft(1));
        assertEquals(2039, MoveGenerator.perft(2));
        assertEquals(97862, MoveGenerator.perft(3));
        // In check along the last rank, the pawn blocks by any of the four promotions.
        Board.setPosition("K6r/3P4/8/8/8/8/8/7k w - - 0 1");
        // Besides the four promotions, the king's two steps to a7 and b7 make the six; b8 stays on
        // the rook's rank.
        assertEquals(6, MoveGenerator.perft(1));
    }

    @Test
    public void hashFollowsThePosition() {
        Board.setPosition(KIWIPETE);
        long start = Board.getHashkey();
        // The ply-0 list is cleared before it is filled, so only this position's moves are tried;
        // every generated move must change the key, and its unmake must bring back the exact start
        // key.
        MoveGenerator.movelist[0].clear();
        MoveGenerator.generateMoves(MoveGenerator.movelist[0]);
        for (int i = 0; i < MoveGenerator.movelist[0].size(); i++) {
            Board.makeMove(MoveGenerator.movelist[0].read(i));
            assertNotEquals(start, Board.getHashkey());
            Board.unMakeMove();
            assertEquals(start, Board.getHashkey());
        }
        // The same position reached by moves and set from its FEN, with each side to move.
        Board.setPosition(Board.FEN_START);
        for (String lan : new String[] { "e2e4", "e7e5", "g1f3" }) {
            Board.makeMove(Move.fromLAN(lan));
        }
        // After three plies black is to move and after b8c6 white is, so the keys from moves and
        // from FEN are compared once with each side to move.
        long byMoves = Board.getHashkey();
        Board.setPosition("rnbqkbnr/pppp1ppp/8/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R b KQkq - 1 2");
        assertEquals(Board.getHashkey(), byMoves);
        Board.makeMove(Move.fromLAN("b8c6"));
        byMoves = Board.getHashkey();
        Board.setPosition("r1bqkbnr/pppp1ppp/2n5/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R w KQkq - 2 3");
        assertEquals(Board.getHashkey(), byMoves);
    }

    @Test
    public void evaluationIsTheSameForBothColours() {
        Board.setPosition(KIWIPETE);
        // The second FEN is KIWIPETE mirrored with the colours swapped and black to move, so equal
        // scores show that quickEval scores from the side to move and that the tables mirror
        // exactly.
        int white = Evaluation.quickEval();
        Board.setPosition("r3k2r/pppbbppp/2n2q1P/1P2p3/3pn3/BN2PNP1/P1PPQPB1/R3K2R b KQkq - 0 1");
        assertEquals(white, Evaluation.quickEval());
        // An extra white queen is good for white and bad for black.
        Board.setPosition("4k3/8/8/8/8/8/8/3QK3 w - - 0 1");
        // A queen is worth 900 to 920 before its square is added, a wide margin over 400, and only
        // the side to move differs between the two FENs, so the sign must flip.
        assertTrue(Evaluation.quickEval() > 400);
        Board.setPosition("4k3/8/8/8/8/8/8/3QK3 b - - 0 1");
        assertTrue(Evaluation.quickEval() < -400);
        // setPosition starts the material sums from nothing.
        Board.setPosition(Board.FEN_START);
        assertEquals(0, Evaluation.quickEval());
    }

    @Test
    public void searchTakesAHangingQueenAndMates() {
        // The rook takes an undefended queen; the second case is the same position with the
        // colours swapped.
        assertEquals("d1d5", Move.toLAN(search("4k3/8/8/3q4/8/8/8/3RK3 w - - 0 1", 4).getMove()));
        assertEquals("d8d4", Move.toLAN(search("3rk3/8/8/8/3Q4/8/8/4K3 b - - 0 1", 4).getMove()));
        // Rd8 mates on the back rank, where the f7, g7 and h7 pawns shut the king in, and the
        // score must pass 31000.
        Result mate = search("6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 0 1", 4);
        assertEquals("d1d8", Move.toLAN(mate.getMove()));
        assertTrue(mate.getScore() > 31000);
        Result start = search(Board.FEN_START, 4);
        // Result code 0 means a move was found, and the balanced start must score within 100
        // either way.
        assertEquals(0, start.getResult());
        assertTrue(Math.abs(start.getScore()) < 100, "score " + start.getScore());
    }

    @Test
    public void enPassantIsLegalAndSurvivesTheTable() {
        Board.setPosition(EN_PASSANT);
        long move = Move.fromLAN("e5f6");
        assertTrue(MoveGenerator.isLegalMove(move));
        // A diagonal pawn step onto an empty square that is not the en passant target stays out.
        assertTrue(!MoveGenerator.isLegalMove(Move.fromLAN("e5d6")));
        TT.init(1);
        // The move is stored in the table and read back, and the captured black pawn must still be
        // recorded in the move that comes out.
        TT.put(Board.getHashkey(), move, TT.EXACT, 1, 0);
        long fromTable = Move.fromTT(TT.get(Board.getHashkey()));
        assertEquals(Piece.BP, Move.getCaptPiece(fromTable));
        Board.makeMove(fromTable);
        // f5 reads 15 once the pawn is taken, and unmake must put the black pawn back on f5, not
        // on f6.
        assertEquals(15, Board.getPiece(Square.f5.ordinal()));
        assertEquals(Piece.WP, Board.getPiece(Square.f6.ordinal()));
        Board.unMakeMove();
        assertEquals(Piece.BP, Board.getPiece(Square.f5.ordinal()));
    }
}
