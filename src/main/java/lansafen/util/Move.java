/*
 * Packs a chess move into one long holding its type, from and to squares, moving and captured
 * piece, and a signed 16-bit score in the top bits, and converts it to and from long algebraic
 * text such as e2e4. fromLAN, fromShort and fromTT all read pieces through Board.getPiece, so
 * their result depends on what Board holds when they are called. Getters mask a field and shift it
 * down; setters clear a field and then OR in the new value. Because the score sits in the highest
 * bits, comparing two moves as signed longs orders them by score first.
 */
package lansafen.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lansafen.Board;
import lansafen.TT;

/**
 * A move is represented by a long, transversed by the use of bitmasks. It
 * consists of the following components:
 * Type         = mask: 0x00000000003C0000  offset: 18
 * From         = mask: 0x000000000FC00000  offset: 22
 * To           = mask: 0x00000003F0000000  offset: 28
 * Movingpiece  = mask: 0x0000003C00000000  offset: 34
 * Captpiece    = mask: 0x000003C000000000  offset: 38
 * Free         = mask: 0x0000FC0000000000  offset: 42
 * Score        = mask: 0xFFFF000000000000  offset: 48
 */
public final class Move {
    //         SHORT MOVE COMPONENT OFFSETS AND BITMASKS
    //--------------------------------------------------------------------------
    // Values of the different components
    public static final long NULL_MOVE = 0;
    
    // Stores the type of the move
    public static final long MOVE_TYPE = 0x03C0000;
    public static final int  MOVE_TYPE_OFFSET = 18;
    public static final long MOVE_FROM = 0xfc00000; // Square moving from
    public static final int  MOVE_FROM_OFFSET = 22;
    public static final long MOVE_TO = 0x3f0000000L; // Square moving to
    public static final int  MOVE_TO_OFFSET = 28;
    /**
     * This is the union of the type, from and to masks (bits 18 to 33). Two moves that are equal
     * in these bits are the same move, whatever their pieces or score.
     */
    public static final long MOVE_SHORT = 0x3FFFC0000L;
    
    //              BYTE MOVE COMPONENT OFFSETS AND BITMASKS
    //--------------------------------------------------------------------------
    // Store the pieces involved in the move
    public static final long MOVE_PIECE = 0x3C00000000L; // Piece moving
    public static final int  MOVE_PIECE_OFFSET = 34;
    public static final long MOVE_CAPT_PIECE = 0x3C000000000L; // Piece on 'to' square
    public static final int  MOVE_CAPT_PIECE_OFFSET = 38;
    public static final long MOVE_FREE = 0xFC0000000000L;
    public static final int  MOVE_FREE_OFFSET = 42;
    /**
     * The score field includes the sign bit of the long, which getScore needs to recover negative
     * scores.
     */
    public static final long MOVE_SCORE = 0xFFFF000000000000L;
    public static final int  MOVE_SCORE_OFFSET = 48;
    
    
    //                              MOVE TYPES
    //--------------------------------------------------------------------------
    public static final int QUIET_PAWN = 0;
    public static final int QUIET_NONPAWN = 1;
    public static final int CASTLE_SHORT = 2;
    public static final int CASTLE_LONG = 3;
    public static final int DOUBLE_PAWN = 4;
    public static final int CAPTURE = 5;
    public static final int EP_CAPTURE = 6;
    public static final int KNIGHT_PROMOTION = 7;
    public static final int BISHOP_PROMOTION = 8;
    public static final int ROOK_PROMOTION = 9;
    public static final int QUEEN_PROMOTION = 10;
    public static final int KNIGHT_PROMOTION_CAPTURE = 11;
    public static final int BISHOP_PROMOTION_CAPTURE = 12;
    public static final int ROOK_PROMOTION_CAPTURE = 13;
    /**
     * The largest type code, 14, still fits the 4-bit type field.
     */
    public static final int QUEEN_PROMOTION_CAPTURE = 14;
    
    //                       MOVE PARSING (LAN) VARIABLES
    //--------------------------------------------------------------------------
    
    private static Pattern lanPattern = Pattern.compile("[a-h][1-8][a-h][1-8][nbrq]?");
    
    //                                METHODS
    //--------------------------------------------------------------------------
    public static long getMove(int type, int from, int to, int piece, int captpiece, int score) {     
        // Each field is cast to long before shifting, because an int shift uses only the low 5
        // bits of the distance and would misplace fields at offset 34 and above. The score goes
        // through BitBoard.getBB, and only its low 16 bits survive the shift by 48, so scores
        // round-trip only within -32768 to 32767. Nothing else is masked, so type, squares and
        // pieces must already fit their 4-, 6- and 4-bit fields.
        long move =   ((long)type << MOVE_TYPE_OFFSET) |
                    ((long)from << MOVE_FROM_OFFSET) |
                    ((long)to << MOVE_TO_OFFSET) |
                    ((long)piece << MOVE_PIECE_OFFSET) |
                    ((long)captpiece << MOVE_CAPT_PIECE_OFFSET) |
                    (BitBoard.getBB(score) << MOVE_SCORE_OFFSET);
        return move;
    }//getMove
    
    public static long getMove(int type, int from, int to, int piece, int captpiece) {
        return getMove(type, from, to, piece, captpiece, 0);
    }//getMove
    
    public static long getMove(int type, int from, int to, int piece) {
        return getMove(type, from, to, piece, Piece.NONE, 0);
    }//getMove
    
    public static long fromShort(long move) {
        // This keeps only type, from and to, then fills the piece fields from Board.getPiece at
        // those squares. Any score is dropped, which is why the two-argument overload sets one
        // afterwards.
        move &= MOVE_SHORT;
        int from = getFrom(move);
        int to = getTo(move);
        int piece = Board.getPiece(from);
        int captpiece = Board.getPiece(to);
        // En passant lands on an empty square, so the captured pawn is read one rank behind it,
        // as fromLAN does.
        if (getType(move) == EP_CAPTURE) {
            captpiece = Board.getPiece(to - 8 + 16 * (piece % 2));
        }
        move = setMovingPiece(move, piece);
        move = setCaptPiece(move, captpiece);
        return move;
    }//fromShort
    
    public static long fromShort(long move, int score) {
        move = fromShort(move);
        move = setScore(move, score);
        return move;
    }//fromShort
    
    /**
     * Bits 18 to 33 of a TT entry are read as the move and the score comes from TT.getScore, so
     * the entry must use this class's layout for those bits.
     */
    public static long fromTT(long entry) {
        int score = TT.getScore(entry);
        long move = fromShort(entry, score);
        return move;
    }//fromTT
    
    public static String toLAN(long move) {
        // A null move prints as 0000, which fromLAN and isRecognizableLanMove accept back. Only
        // promotion types add a letter: a queen promotion from e7 to e8, with or without a
        // capture, gives e7e8q.
        if(move == 0) return "0000";
        String s = "";
        s += Square.values()[getFrom(move)].name();
        s += Square.values()[getTo(move)].name();
        switch (getType(move)) {
            case KNIGHT_PROMOTION:
            case KNIGHT_PROMOTION_CAPTURE:
                s += "n";
                break;
            case BISHOP_PROMOTION:
            case BISHOP_PROMOTION_CAPTURE:
                s += "b";
                break;
            case ROOK_PROMOTION:
            case ROOK_PROMOTION_CAPTURE:
                s += "r";
                break;
            case QUEEN_PROMOTION:
            case QUEEN_PROMOTION_CAPTURE:
                s += "q";
                break;
            default:
                break;
        }
        return s;
    }//toLAN
    
    public static String toFullString(long move) {
        // Unlike toLAN and print, this includes the signed score.
        if(move == 0) return "Null Move";
        int from = getFrom(move);
        int to = getTo(move);
        int type = getType(move);
        int piece = getMovingPiece(move);
        int captpiece = getCaptPiece(move);
        int score = getScore(move);
        
        String s = "From: " + Square.get(from);
        s += " To: " + Square.get(to);
        s += " Type: " + type;
        s += " Piece: " + Piece.get(piece);
        s += " Captpiece: " + Piece.get(captpiece);
        s += " Score: " + score;
        return s;
    }//toFullString
    
    public static boolean isRecognizableLanMove(String notation) {
        // The text is lowercased before matching, so E2E4 is accepted, and matches() requires the
        // whole string to fit the pattern: two squares plus an optional promotion letter.
        if(notation.equals("0000")) return true;
        Matcher matcher = lanPattern.matcher(notation.toLowerCase());
        return matcher.matches();
    }//isRecognizableLanMove
    
    public static long fromLAN(String notation) {
        // This expects text that has already passed isRecognizableLanMove. Otherwise
        // Square.valueOf throws IllegalArgumentException for an unknown name, and substring throws
        // on text shorter than four characters.
        if(notation.equals("0000")) return 0;
        notation = notation.toLowerCase();
        int from = Square.valueOf(notation.substring(0, 2)).ordinal();
        int to = Square.valueOf(notation.substring(2, 4)).ordinal();
        String prom = "";
        if(notation.length() == 5) {
            prom = notation.substring(4, 5);
        }//if
        // Both pieces come from the current Board, so the position the move is played from must be
        // on the board when this runs.
        int piece = Board.getPiece(from);
        int captpiece = Board.getPiece(to);
        int side = piece % 2;
        
        // Promotions are checked first because they are also pawn moves and would otherwise reach
        // the pawn cases below. Each one picks the capture variant when the target square is
        // occupied.
        switch (prom) {
            case "n":
                if (captpiece == Piece.NONE)
                    return getMove(KNIGHT_PROMOTION, from, to, piece);
                else
                    return getMove(KNIGHT_PROMOTION_CAPTURE, from, to, piece, captpiece);
            case "b":
                if (captpiece == Piece.NONE)
                    return getMove(BISHOP_PROMOTION, from, to, piece);
                else
                    return getMove(BISHOP_PROMOTION_CAPTURE, from, to, piece, captpiece);
            case "r":
                if (captpiece == Piece.NONE)
                    return getMove(ROOK_PROMOTION, from, to, piece);
                else
                    return getMove(ROOK_PROMOTION_CAPTURE, from, to, piece, captpiece);
            case "q":
                if (captpiece == Piece.NONE)
                    return getMove(QUEEN_PROMOTION, from, to, piece);
                else
                    return getMove(QUEEN_PROMOTION_CAPTURE, from, to, piece, captpiece);
            default:
                break;
        }//switch
        
        // Castling is recognised only when a king makes one of the exact two-file moves from e1 or
        // e8; any other king move goes on to the capture and quiet cases.
        switch (piece) {
            case Piece.WK:
                if (notation.equals("e1g1"))
                    return getMove(CASTLE_SHORT, from, to, piece);
                if (notation.equals("e1c1"))
                    return getMove(CASTLE_LONG, from, to, piece);
                //FALLTHROUGH
            case Piece.BK:
                if (notation.equals("e8g8"))
                    return getMove(CASTLE_SHORT, from, to, piece);
                if (notation.equals("e8c8"))
                    return getMove(CASTLE_LONG, from, to, piece);
                break;
            default:
                break;
        }//switch
        
        // A diagonal pawn step onto an empty square can only be en passant, so the captured pawn
        // is read one rank behind the target. Moving from 36 to 43 is a difference of 7, so the
        // captured piece is read at 35. The black case mirrors this with + 8.
        if (piece == Piece.WP && captpiece == Piece.NONE && (to - from == 7 || to - from == 9)) {
            captpiece = Board.getPiece(to - 8);
            return getMove(EP_CAPTURE, from, to, piece, captpiece);
        }
        if (piece == Piece.BP && captpiece == Piece.NONE && (from - to == 7 || from - to == 9)) {
            captpiece = Board.getPiece(to + 8);
            return getMove(EP_CAPTURE, from, to, piece, captpiece);
        }//if
        
        // Ordinary captures are tested only after en passant, because an en passant target square
        // is empty and would not be caught here.
        if (captpiece != Piece.NONE)
            return getMove(CAPTURE, from, to, piece, captpiece);
        if (piece == Piece.WP || piece == Piece.BP) {
            // A pawn moving 16 squares, two ranks, is a double push; any other non-capturing pawn
            // move is quiet.
            if ((from - to == 16 || to - from == 16))
                return getMove(DOUBLE_PAWN, from, to, piece);
            return getMove(QUIET_PAWN, from, to, piece);
        }//if
        
        return getMove(QUIET_NONPAWN, from, to, piece);
    }//fromLAN
        
    //------------     GETTERS AND SETTERS    ------------
    public static int getType(long move) {
        return (int)((move & MOVE_TYPE) >>> MOVE_TYPE_OFFSET);
    }//getType
    public static long setType(long move, int type) {
        // Every setter clears its field before ORing, so the old value never mixes with the new
        // one. The new value is not masked, so it must fit the field.
        move &= ~MOVE_TYPE;
        return move | (BitBoard.getBB(type) << MOVE_TYPE_OFFSET);
    }//setType
    public static int getFrom(long move) {
        return (int)((move & MOVE_FROM) >>> MOVE_FROM_OFFSET);
    }//getFrom
    public static long setFrom(long move, int from) {
        move &= ~MOVE_FROM;
        return move | (BitBoard.getBB(from) << MOVE_FROM_OFFSET);
    }//setFrom
    
    public static int getTo(long move) {
        return (int)((move & MOVE_TO) >>> MOVE_TO_OFFSET);
    }//getTo
    public static long setTo(long move, int to) {
        move &= ~MOVE_TO;
        return move | (BitBoard.getBB(to) << MOVE_TO_OFFSET);
    }//setTo
    
    public static int getMovingPiece(long move) {
        return (int)((move & MOVE_PIECE)>>>MOVE_PIECE_OFFSET);
    }//getMovingPiece
    public static long setMovingPiece(long move, int piece) {
        move &= ~MOVE_PIECE;
        return move | (BitBoard.getBB(piece) << MOVE_PIECE_OFFSET);
    }//setMovingPiece
    
    public static int getCaptPiece(long move) {
        return (int)((move & MOVE_CAPT_PIECE)>>>MOVE_CAPT_PIECE_OFFSET);
    }//getCaptPiece
    public static long setCaptPiece(long move, int piece) {
        move &= ~MOVE_CAPT_PIECE;
        return move | (BitBoard.getBB(piece) << MOVE_CAPT_PIECE_OFFSET);
    }//setCaptPiece
    
    /**
     * For example, a score of -5 is stored as 0xFFFB in the top 16 bits, and the signed shift by
     * 48 brings back -5.
     */
    public static int getScore(long m) {
        // Arithmetic shift to keep the sign
        return (int)((m & MOVE_SCORE) >> MOVE_SCORE_OFFSET);
    }//getScore
    public static long setScore(long move, int score) {
        move &= ~MOVE_SCORE;
        // Shifting the 32-bit pattern from BitBoard.getBB left by 48 keeps only its low 16 bits,
        // which is exactly the range getScore can return.
        return move | (BitBoard.getBB(score) << MOVE_SCORE_OFFSET);
    } 
    
    
    
    //----------------------   MISC     --------------------------
    public static void print(long move) {
        // This prints the raw type and piece codes and leaves out the score.
        System.out.print("From: " + Square.values()[getFrom(move)]);
        System.out.print(", To: " + Square.values()[getTo(move)]);
        System.out.print(", Type: " + getType(move));
        System.out.print(", Piece: " + getMovingPiece(move));
        System.out.println(", Captpiece: " + getCaptPiece(move));
    }//print

}//Move
