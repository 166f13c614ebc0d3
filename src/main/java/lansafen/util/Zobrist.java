/*
 * Holds the random 64-bit keys that Board XORs into its hash: one for each piece code on each
 * square, one for each castling right (1 to 4), one for each en passant target square and one for
 * the side to move. All keys are drawn once from Main.rng, whose fixed seed makes every run hash
 * alike. Every bit of a key varies, since TT takes the slot from bits 0-33 and checks bits 34-56.
 */
package lansafen.util;

import lansafen.Main;

public final class Zobrist {

    private static final long[][] PIECE = new long[16][64];
    private static final long[] CASTLE = new long[5];
    private static final long[] EP = new long[64];
    /**
     * Board.toggleSide XORs the key of side 0 at every change of side, while calculateHash XORs
     * the key of the side to move, so side 1 keeps 0 and a position hashes the same whether it was
     * reached by moves or set from a FEN.
     */
    private static final long[] SIDE = new long[2];

    static {
        for (int piece = 0; piece < PIECE.length; piece++) {
            for (int square = 0; square < 64; square++) {
                PIECE[piece][square] = Main.rng.nextLong();
            }
        }
        for (int i = 1; i < CASTLE.length; i++) {
            CASTLE[i] = Main.rng.nextLong();
        }
        for (int square = 0; square < 64; square++) {
            EP[square] = Main.rng.nextLong();
        }
        SIDE[0] = Main.rng.nextLong();
    }

    public static long getPieceHash(int piece, int square) {
        return PIECE[piece][square];
    }

    public static long getCastleHash(int castle) {
        return CASTLE[castle];
    }

    public static long getEPHash(int square) {
        return EP[square];
    }

    public static long getSideHash(int side) {
        return SIDE[side];
    }
}
