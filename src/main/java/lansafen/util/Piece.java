/*
 * Gives each piece kind an integer code with the colour in the lowest bit: WHITE is 0 and BLACK is
 * 1. Each white and black pair differs by one, so code % 2 yields the side. Codes run from 2 (WP)
 * to 13 (BK), then ALL is 14 and NONE is 15, so all of them fit a 4-bit field of a move. The two
 * get methods convert codes to and from one-letter symbols.
 */
package lansafen.util;

/**
 * Array indexes where the various components of a bitboard representation
 * of the chess game are stored.
 */
public final class Piece {
    public static final int WHITE = 0;
    public static final int BLACK = 1;

    public static final int P = 2;
    public static final int WP = P + WHITE;
    public static final int BP = P + BLACK;

    public static final int N = P + 2;
    public static final int WN = N + WHITE;
    public static final int BN = N + BLACK;

    public static final int B = N + 2;
    public static final int WB = B + WHITE;
    public static final int BB = B + BLACK;

    public static final int R = B + 2;
    public static final int WR = R + WHITE;
    public static final int BR = R + BLACK;

    public static final int Q = R + 2;
    public static final int WQ = Q + WHITE;
    public static final int BQ = Q + BLACK;

    public static final int K = Q + 2;
    public static final int WK = K + WHITE;
    public static final int BK = K + BLACK;

    public static final int ALL = K+2;
    public static final int NONE = ALL+1;
    
    /**
     * Because WHITE is 0, the white codes equal the bare kinds (P equals WP), so white pieces
     * print in upper case; codes 0 and 1 give null.
     */
    public static String get(int piece) {
        switch(piece) {
            case P: return "P";
            case BP: return "p";
            case N: return "N";
            case BN: return "n";
            case B: return "B";
            case BB: return "b";
            case R: return "R";
            case BR: return "r";
            case Q: return "Q";
            case BQ: return "q";
            case K: return "K";
            case BK: return "k";
            case ALL: return "O";
            case NONE: return "-";
        }
        return null;
    }//get
    
    /**
     * Upper-case letters give white codes and lower-case letters give black codes; any other
     * string returns Integer.MIN_VALUE.
     */
    public static int get(String piece) {
        switch(piece) {
            case "P": return P;
            case "p": return BP;
            case "N": return N;
            case "n": return BN;
            case "B": return B;
            case "b": return BB;
            case "R": return R;
            case "r": return BR;
            case "Q": return Q;
            case "q": return BQ;
            case "K": return K;
            case "k": return BK;
        }
        return Integer.MIN_VALUE;
    }//get
    
    
}//Piece
