/*
 * What one search found, filled by Search and read by Engine, User and XBoard: the best move,
 * its score, the depth of the last completed pass, the nodes visited and the principal variation.
 * The result code tells what the search ended with: 0 a move was found, 1 white mates, 2 black
 * mates, 3 fifty-move rule, 4 repetition, 5 insufficient material, 6 stalemate. A new Result
 * holds -1, an engine error, until the search sets a code, and an empty pv.
 */
package lansafen.search;

public class Result {

    private long move = 0;
    private int score = 0;
    private int depth = 0;
    private long nodes = 0;
    private String pv = "";
    private int result = -1;

    public long getMove() {
        return move;
    }

    public void setMove(long move) {
        this.move = move;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public long getNodes() {
        return nodes;
    }

    public void incNodes() {
        nodes++;
    }

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
