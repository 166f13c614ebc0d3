/*
 * Static helpers that treat a long as a 64-square board, one bit per square. They test and count
 * set bits, set or clear single squares, shift one step in eight directions, and turn signed byte,
 * short and int values into their raw bit pattern. The directional shifts use masks that stop bits
 * wrapping from one byte into another. Every method is pure and returns a new long, so callers
 * must store the result.
 */
package lansafen.util;

/**
 * The BitBoard class provides utility methods for 64-bit long variables.
 * It is used to represent chess boards by 0s and 1s.
 */
public final class BitBoard {    
    /** 
     * 0x800000000000007F (sign bit and the lowest 7 bits) Used for bitwise casts
     */
    public final static long CAST_BYTE = 0x800000000000007FL;
    /** 
     * 0x8000000000007FFF (sign bit and the lowest 15 bits) Used for bitwise casts
     */
    public final static long CAST_SHORT = 0x8000000000007FFFL;
    /** 
     * 0x800000007FFFFFFF (sign bit and the lowest 31 bits) 
     * Used for bitwise casts
     */
    public final static long CAST_INT = 0x800000007FFFFFFFL;
        
    //                         PUBLIC STATIC FUNCTIONS
    //--------------------------------------------------------------------------
    /**
     * Returns true if exactly one or zero bits are set
     * @param a
     * @return 
     */
    public static boolean countAtMostOne(long a) {
        // Subtracting one clears the lowest set bit and sets the bits below it, so the AND removes
        // exactly that bit. For example, 0b1000 gives 0b1000 & 0b0111 = 0 (true), while 0b1010
        // gives 0b1000 (false). Zero also gives 0, and so does Long.MIN_VALUE, since MIN_VALUE - 1
        // wraps to MAX_VALUE.
        return (a & (a - 1)) == 0;
    }//countAtMostOne
    
    /**
     * Returns true if exactly one bit is set
     * @param a
     * @return 
     */
    public static boolean countExactlyOne(long a) {
        // The a != 0 test removes the empty board, which countAtMostOne accepts.
        return countAtMostOne(a) && a != 0;
    }//countExactlyOne
    
    /**
     * Returns true if more than one bit is set
     * @param a
     * @return 
     */
    public static boolean countMoreThanOne(long a) {
        // An empty board counts as at most one bit, so it returns false here.
        return !countAtMostOne(a);
    }//countMoreThanOne
    
    /**
     * Returns the count of set bits
     * @param a
     * @return 
     */
    public static int count(long a) {
        return Long.bitCount(a);
    }//count
    
    /**
     * Returns the position of the first set bit from the right
     * @param a
     * @return 
     */
    public static int getLSB(long a) {
        // The count of trailing zeros equals the index of the lowest set bit; an empty board gives
        // 64.
        return Long.numberOfTrailingZeros(a);
    }//getLSB
    
    /**
     * Returns the position of the first set bit from the left
     * @param a
     * @return 
     */
    public static int getMSB(long a) {
        // This counts leading zeros, so the result is 63 minus the index of the highest set bit:
        // only bit 0 set gives 63, only bit 63 set gives 0, and an empty board gives 64.
        return Long.numberOfLeadingZeros(a);
    }//getMSB
    
    /**
     * Returns a bitboard with the least significant bit set
     * @param a
     * @return 
     */
    public static long keepLSB(long a) {
        return Long.lowestOneBit(a);
    }//keepLSB
    
    /**
     * Returns a bitboard with the most significant bit set
     * @param a
     * @return 
     */
    public static long keepMSB(long a) {
        return Long.highestOneBit(a);
    }//keepMSB
    
    /**
     * Returns a bitboard with all bits below the input bit set
     * @param square
     * @return 
     */
    public static long lower(int square) {
        // Subtracting one from a value whose only set bit is n turns that bit off and sets every
        // bit below it; bit 3 gives 0b0111.
        return Square.SINGLE_SQUARE[square] - 1;
    }//lower
    
    /**
     * Returns a bitboard with all bits above the input bit set
     * @param square
     * @return 
     */
    public static long upper(int square) {
        // -2L is all ones except bit 0, so shifting it left by square leaves ones from bit
        // square+1 upward: square 3 gives bits 4 to 63, and square 63 gives 0.
        return -2L << square;
    }//upper
    
    /**
     * Shifts the bitboard north
     * @param a
     * @return 
     */
    public static long shiftNorth(long a) {
        return a << 8;
    }//shiftNorth
    
    /**
     * Shifts the bitboard north-east
     * @param a
     * @return 
     */
    public static long shiftNorthEast(long a) {
        // A shift of 9 carries the top bit of one byte into bit 0 of the byte two above, so the
        // 0xfe mask clears bit 0 of every byte to drop such wrapped bits; shiftEast and
        // shiftSouthEast use the same mask for the same reason.
        return (a << 9) & 0xfefefefefefefefeL;
    }//shiftNorthEast
    
    /**
     * Shifts the bitboard east
     * @param a
     * @return 
     */
    public static long shiftEast(long a) {
        return (a << 1) & 0xfefefefefefefefeL;
    }//shiftEast
    
    /**
     * Shifts the bitboard south-east
     * @param a
     * @return 
     */
    public static long shiftSouthEast(long a) {
        return (a >>> 7) & 0xfefefefefefefefeL;
    }//shiftSouthEast
    
    /**
     * Shifts the bitboard south
     * @param a
     * @return 
     */
    public static long shiftSouth(long a) {
        return a >>> 8;
    }//shiftSouth
    
    /**
     * Shifts the bitboard south-west
     * @param a
     * @return 
     */
    public static long shiftSouthWest(long a) {
        // A bit leaving bit 0 of a byte lands in bit 7 of a lower byte after this shift, so the
        // 0x7f mask clears bit 7 of every byte; shiftWest and shiftNorthWest rely on it too.
        return (a >>> 9) & 0x7f7f7f7f7f7f7f7fL;
    }//shiftSouthWest
    
    /**
     * Shifts the bitboard west
     * @param a
     * @return 
     */
    public static long shiftWest(long a) {
        return (a >>> 1) & 0x7f7f7f7f7f7f7f7fL;
    }//shiftWest
    
    /**
     * Shifts the bitboard north-west
     * @param a
     * @return 
     */
    public static long shiftNorthWest(long a) {
        return (a << 7) & 0x7f7f7f7f7f7f7f7fL;
    }//shiftNorthWest
    
    /**
     * Rotates the bitboard left by the input amount
     * @param a
     * @param distance
     * @return 
     */
    public static long rotateLeft(long a, int distance) {
        return Long.rotateLeft(a, distance);
    }//rotateLeft
    
    /**
     * Rotates the bitboard right by the input amount
     * @param a
     * @param distance
     * @return 
     */
    public static long rotateRight(long a, int distance) {
        return Long.rotateRight(a, distance);
    }//rotateRight
    
    //                  TRANSFORMATIONS THAT INVOLVE A BIT
    //--------------------------------------------------------------------------
    
    /**
     * Checks if the specified bit is set to 1
     * @param a
     * @param bit
     * @return 
     */
    public static boolean test(long a, int bit) {
        return (a & (Square.SINGLE_SQUARE[bit])) != 0;
    }//test
    
    /**
     * Sets the specified bit to 1
     * @param a
     * @param bit
     * @return 
     */
    public static long set(long a, int bit) {
        return a | (Square.SINGLE_SQUARE[bit]);
    }//set
    
    /**
     * Toggles the specified bit
     * @param a
     * @param bit
     * @return 
     */
    public static long toggle(long a, int bit) {
        return a ^ (Square.SINGLE_SQUARE[bit]);
    }//toggle
    
    /**
     * Sets the specified bit to 0
     * @param a
     * @param bit
     * @return 
     */
    public static long reset(long a, int bit) {
        return a &~ (Square.SINGLE_SQUARE[bit]);
    }//reset
    
    
    //                      TRANSFORMATIONS BETWEEN DATA TYPES
    //--------------------------------------------------------------------------
    
    /**
     * Swaps the group of num bits starting at pos1 with the group of num bits
     * starting at pos2
     * @param a
     * @param pos1
     * @param pos2
     * @param num
     * @return
     */
    public static long swap(long a, int pos1, int pos2, int num) {
        // m holds num low ones, built with an int shift, so num must stay below 31. x has a one
        // wherever the two groups differ, and XORing x in at both positions flips exactly those
        // bits, exchanging the groups. With a = 0x80, pos1 7, pos2 63 and num 1, x is 1 and the
        // bit moves from 7 to 63.
        long m = (1 << num) - 1;
        long x = ((a >>> pos1)^(a >>> pos2)) & m;
        return a ^ ((x << pos1) ^ (x << pos2));
    }//swap
    
    /**
     * Takes a signed byte and stores its information in a bitboard
     * @param a
     * @return
     */
    public static long getBB(byte a) {
        // The byte is sign-extended to a long, and the mask keeps bit 63 and the low 7 bits.
        // Swapping bits 7 and 63 moves the sign into bit 7, so the result is the byte's 8-bit
        // pattern with nothing above it: -1 gives 0xFF and 5 gives 5. The short and int overloads
        // do the same at bits 15 and 31.
        return swap(a&(CAST_BYTE|0x7f), 7, 63, 1);
    }//getBB
    
    /**
     * Takes a signed short and stores its information in a bitboard
     * @param a
     * @return
     */
    public static long getBB(short a) {
        return swap(a&(CAST_SHORT|0x7fff), 15, 63, 1);
    }//getBB
    
    /**
     * Takes a signed int and stores its information in a bitboard
     * @param a
     * @return
     */
    public static long getBB(int a) {
        return swap(a&(CAST_INT|0x7fffffff), 31, 63, 1);
    }//getBB

}//BitBoard
