/*
 * Holds moves in a growable array and hands them out best first. writeNext appends, and
 * getNextHighest runs one step of selection sort from seekIndex onward, so a caller loops while
 * hasNext is true. Removing a move swaps the last one into the gap, so list order is not kept.
 * clear only resets both indices and leaves old values to be overwritten.
 */
package lansafen.util;

import java.util.Arrays;

/**
 * This class is used to store move lists
 */
public final class MoveList {
    
    private long moves[];
    private int writeIndex;
    private int seekIndex;
    
    //                             CONSTRUCTORS    
    //-----------------------------------------------------------------------    
    public MoveList(){
        moves = new long[64];
        writeIndex = 0;
        seekIndex = 0;
    }//MoveList
        
    //                              METHODS    
    //----------------------------------------------------------------------
    
    public long read(int i) {
        return moves[i];
    }//read
    
    public void writeNext(long move) {
        // The array starts at 64 entries and grows by 16, copying its contents, whenever it is
        // full.
        if (writeIndex >= moves.length)
            moves = Arrays.copyOf(moves, moves.length+16);
        moves[writeIndex] = move;
        writeIndex++;
    }//writeNext
    
    public void remove(int i) {
        moves[i] = moves[writeIndex-1];
        writeIndex--;
    }//remove
    
    public void remove(long move) {
        // Only type, from and to are compared, so a move matches whatever its pieces or score;
        // only the first match is removed.
        long moveshort = move & Move.MOVE_SHORT;
        for (int i = 0; i < size(); i++)
            if ((moves[i] & Move.MOVE_SHORT) == moveshort) {
                remove(i);
                break;
            }//if
    }//remove
    
    /**
     * Moves compare as signed longs, so the score in the top bits decides first and the lower
     * fields only break ties. hasNext must be true before calling; the chosen move is swapped to
     * seekIndex so later calls skip it.
     */
    public long getNextHighest() {
        // Set the best move to be the first move
        // Set the position to be the initial seek
        long best = moves[seekIndex];
        int bestpos = seekIndex;
        
        // Find the move with the highest score
        for (int i=seekIndex+1; i < size(); i++) 
            if (moves[i] > best) {
                best = moves[i];
                bestpos = i;
            }//if
        
        // Swap the item at the seek position with the best
        moves[bestpos] = moves[seekIndex];
        moves[seekIndex] = best;
        
        // Increment the seek position
        seekIndex++;
        
        // Return the value
        return best;
    }//getNextHighest
    
    public boolean hasNext() {
        return seekIndex < writeIndex;
    }//hasNext
    
    public int size() {
        return writeIndex;
    }//size
    
    public void clear() {
        writeIndex = 0;
        seekIndex = 0;
    }//clear
    
}//MoveList
