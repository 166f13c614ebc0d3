/*
 * Searches the current Board position by iterative deepening and records the best move, score,
 * depth, principal variation and node count in a shared Result. Each pass calls root, which tries
 * the table move first and then every generated move through pvSearch. pvSearch gives its first
 * move the full window and the rest nwSearch, re-searching any that land inside the window; both
 * fall into quiesce at depth zero. All methods share the static Board, the per-ply MoveGenerator
 * lists and the TT, so every makeMove is paired with unMakeMove before returning, and a volatile
 * stop flag unwinds the recursion early.
 */
package lansafen.search;

import lansafen.Board;
import lansafen.MoveGenerator;
import lansafen.TT;
import lansafen.evaluation.Evaluation;
import lansafen.util.Move;

public final class Search {

    public static final int RAZOR_MARGIN = 900;
    public static final int EXTENDED_FUTILITY_MARGIN = 500;
    public static final int FUTILITY_MARGIN = 300;
    /**
     * Volatile so a stop() call from another thread is seen by the searching thread; each move
     * loop checks it after unMakeMove, so the board is restored before 0 is returned.
     */
    private static volatile boolean stop = false;
    private static int maxDepth;
    /**
     * Replaced, not cleared, by reset(); a reference taken earlier from getResult keeps pointing
     * at the old object.
     */
    private static Result result = new Result();

    public static void search(final int depth) {

        // Clears the result and the counters first, so node counts and statistics cover only this
        // call.
        reset();

        maxDepth = depth;
        stop = false;

        // A draw already on the board ends the search with a result code and no move: 3 for the
        // fifty-move check, 5 for material, 4 for repetition, tested in that order.
        if (Evaluation.isFiftyDraw()) {
            result.setResult(3);
            return;
        }
        if (Evaluation.isMaterialDraw()) {
            result.setResult(5);
            return;
        }
        if (Evaluation.isRepetitionDraw()) {
            result.setResult(4);
            return;
        }

        // Each pass from depth 1 upward overwrites result and the table entries, and the table
        // move from a shallower pass is tried first in the next. When stop interrupts a pass, root
        // returns before writing result, so result keeps the last completed depth.
        for (int i = 1; i <= maxDepth; i++) {
            root(i);
            if (stop) {
                return;
            }
        }
    }

    private static void root(final int depth) {
        // Full window at the root; children get -mybestscore as their beta, so the window tightens
        // as the best score rises.
        final int alpha = -32768;
        final int beta = 32767;
        int mybestscore = alpha;
        long mybestmove = 0;

        // Root uses list 0 and pvSearch starts at ply 1, so children never overwrite this list
        // while it is being walked.
        MoveGenerator.movelist[0].clear();
        MoveGenerator.generateMoves(MoveGenerator.movelist[0]);

        // No legal moves: in check gives result 2 when side 0 is to move and 1 otherwise, and
        // without check the result is 6. No score or move is set.
        if (MoveGenerator.movelist[0].size() == 0) {
            // checkmate/stalemate
            if (Board.inCheck()) {
                if (Board.getSide() == 0) {
                    result.setResult(2);
                } else {
                    result.setResult(1);
                }
            } else {
                result.setResult(6);
            }
            return;
        }

        long hashentry = TT.get(Board.getHashkey());
        // The stored move is searched first and removed from the list so it is not searched twice;
        // its score seeds mybestscore, and later moves replace it only by scoring strictly higher.
        if (hashentry != 0) {
            final long hashmove = Move.fromTT(hashentry);

            mybestmove = hashmove;
            MoveGenerator.movelist[0].remove(hashmove);

            Board.makeMove(hashmove);
            mybestscore = -pvSearch(1, depth - 1, -beta, -mybestscore);
            Board.unMakeMove();

            if (stop) {
                return;
            }
        }

        while (MoveGenerator.movelist[0].hasNext()) {
            final long move = MoveGenerator.movelist[0].getNextHighest();

            Board.makeMove(move);
            final int score = -pvSearch(1, depth - 1, -beta, -mybestscore);
            Board.unMakeMove();

            if (stop) {
                return;
            }

            if (score > mybestscore) {
                mybestmove = move;
                mybestscore = score;
            }
        }

        // Reached only when the pass finished without stop, so a partial pass never overwrites
        // result.
        result.setScore(mybestscore);
        result.setMove(mybestmove);
        result.setResult(0);
        result.setDepth(depth);

        TT.put(Board.getHashkey(), mybestmove, TT.EXACT, depth, mybestscore);

        // get the PV
        String pv = "";
        int d = 0;
        // Follows type 1 entries from the root by playing each stored move, capped at depth + 1
        // moves, and ends at the first position with no entry or another type. The loop below
        // undoes exactly d moves to restore the root position.
        while ((hashentry = TT.get(Board.getHashkey())) != 0 && d <= depth
                && TT.getType(hashentry) == TT.EXACT) {
            final long hashmove = Move.fromTT(hashentry);
            d++;
            pv += Move.toLAN(hashmove) + " ";
            Board.makeMove(hashmove);
        }
        for (int i = 0; i < d; i++) {
            Board.unMakeMove();
        }

        result.setPv(pv);
    }

    // PV or 'open' Node
    private static int pvSearch(final int ply, int depth, int alpha, final int beta) {

        // Repetitions and fifty-move or material draws return the draw value before any move is
        // generated or any node is counted.
        if (Evaluation.hasOcurred()) {
            return Evaluation.getDrawValue();
        }
        if (Evaluation.isFiftyDraw() || Evaluation.isMaterialDraw()) {
            return Evaluation.getDrawValue();
        }

        // check extension
        if (Board.inCheck()) {
            depth++;
        }

        // The check extension runs first, so a node in check gets at least one more full ply
        // instead of going straight to quiesce, where only captures are tried.
        if (depth == 0) {
            return quiesce(ply, alpha, beta);
        }

        result.incNodes();
        Statistics.pvsearches++;

        int mybestscore = -32768;
        // Keeps the entry bound so the final store can tell whether any move raised alpha.
        final int oldalpha = alpha;
        int moves = 0;

        // True until the first move has been searched: only that move gets the full window, every
        // later one is tried with the null window first.
        boolean searchPV = true;

        long mybestmove = 0;
        long hashmove = 0;
        long hashEntry = TT.get(Board.getHashkey());
        // Here a table entry never cuts the node off by its stored score; only its move is reused,
        // searched first with the full window.
        if (hashEntry != 0) {

            moves++;

            hashmove = Move.fromTT(hashEntry);
            Board.makeMove(hashmove);
            final int score = -pvSearch(ply + 1, depth - 1, -beta, -alpha);
            Board.unMakeMove();
            searchPV = false;

            if (stop) {
                return 0;
            }

            if (score >= beta) {
                // fix mate scores
                int hashscore = score;
                // Mate scores, those beyond ±31000, are stored relative to this node by adding ply
                // to wins and subtracting it from losses, and nwSearch undoes this on probe.
                // Example: 31990 found at ply 4 is stored as 31994 and read back at ply 6 as
                // 31988.
                if (score > 31000) {
                    hashscore += ply;
                }
                if (score < -31000) {
                    hashscore -= ply;
                }
                // Type 2 marks a beta cutoff: the score is a lower bound, stored with the move
                // that caused it.
                TT.put(Board.getHashkey(), hashmove, TT.LOWER, depth, hashscore);
                return score;
            }

            if (score > mybestscore) {
                mybestscore = score;
                mybestmove = hashmove;
            }

            if (mybestscore > alpha) {
                alpha = mybestscore;
            }
        }

        // captures
        MoveGenerator.movelist[ply].clear();
        // Each ply has its own list, so the recursive calls, which use ply + 1, leave this one
        // intact. The table move is removed so it is not searched twice.
        MoveGenerator.generateCaptures(MoveGenerator.movelist[ply]);
        MoveGenerator.movelist[ply].remove(hashmove);
        // moves counts the table move plus every generated move; it is tested only after quiet
        // moves are generated, to tell mate or stalemate apart.
        moves += MoveGenerator.movelist[ply].size();

        while (MoveGenerator.movelist[ply].hasNext()) {

            final long move = MoveGenerator.movelist[ply].getNextHighest();
            Board.makeMove(move);

            int score;
            if (searchPV) {
                // first move: full window search
                score = -pvSearch(ply + 1, depth - 1, -beta, -alpha);
            } else {
                // null window search
                Statistics.presearches++;
                score = -nwSearch(ply + 1, depth - 1, -alpha);
                // A null-window score strictly between alpha and beta is not an exact value, so
                // the move is searched again with the full window; scores outside that range are
                // used as they are.
                if ((score > alpha) && (score < beta)) {
                    // re-search with the full window
                    Statistics.researches++;
                    score = -pvSearch(ply + 1, depth - 1, -beta, -alpha);
                }
            }

            Board.unMakeMove();
            searchPV = false;

            if (stop) {
                return 0;
            }

            if (score >= beta) {
                // fix mate scores
                int hashscore = score;
                if (score > 31000) {
                    hashscore += ply;
                }
                if (score < -31000) {
                    hashscore -= ply;
                }
                TT.put(Board.getHashkey(), move, TT.LOWER, depth, hashscore);

                return score;
            }

            if (score > mybestscore) {
                mybestscore = score;
                mybestmove = move;
            }

            if (mybestscore > alpha) {
                alpha = mybestscore;
            }
        }

        // quiet moves
        MoveGenerator.movelist[ply].clear();

        // Reuses this ply's slot; the capture list is finished, so clearing it loses nothing.
        MoveGenerator.generateQuietMoves(MoveGenerator.movelist[ply]);
        MoveGenerator.movelist[ply].remove(hashmove);
        moves += MoveGenerator.movelist[ply].size();

        // No table move and no generated moves: in check it is mate, scored ply - mate value so a
        // mate nearer the root scores lower for the mated side; otherwise it is a stalemate draw.
        if (moves == 0) {
            if (Board.inCheck()) {
                return ply - Evaluation.getMateValue();
            } else {
                return Evaluation.getDrawValue();
            }
        }

        while (MoveGenerator.movelist[ply].hasNext()) {

            final long move = MoveGenerator.movelist[ply].getNextHighest();
            Board.makeMove(move);

            int score;
            if (searchPV) {
                // first move: full window search
                score = -pvSearch(ply + 1, depth - 1, -beta, -alpha);
            } else {
                // null window search
                Statistics.presearches++;
                score = -nwSearch(ply + 1, depth - 1, -alpha);
                if ((score > alpha) && (score < beta)) {
                    // re-search with the full window
                    Statistics.researches++;
                    score = -pvSearch(ply + 1, depth - 1, -beta, -alpha);
                }
            }

            Board.unMakeMove();
            searchPV = false;

            if (stop) {
                return 0;
            }

            if (score >= beta) {
                // fix mate scores
                int hashscore = score;
                if (score > 31000) {
                    hashscore += ply;
                }
                if (score < -31000) {
                    hashscore -= ply;
                }

                TT.put(Board.getHashkey(), move, TT.LOWER, depth, hashscore);

                return score;
            }

            if (score > mybestscore) {
                mybestscore = score;
                mybestmove = move;
            }

            if (mybestscore > alpha) {
                alpha = mybestscore;
            }
        }

        // Some move raised alpha above its entry value, so the best score is stored as type 1 with
        // its move.
        if (mybestscore > oldalpha) {
            int hashscore = mybestscore;
            if (mybestscore > 31000) {
                hashscore += ply;
            }
            if (mybestscore < -31000) {
                hashscore -= ply;
            }
            TT.put(Board.getHashkey(), mybestmove, TT.EXACT, depth, hashscore);

            return mybestscore;
        }

        int hashscore = mybestscore;
        if (mybestscore > 31000) {
            hashscore += ply;
        }
        if (mybestscore < -31000) {
            hashscore -= ply;
        }

        // No move beat the entry alpha: the entry is type 3 and the score serves only as an upper
        // bound.
        TT.put(Board.getHashkey(), mybestmove, TT.UPPER, depth, hashscore);
        return mybestscore;
    }

    private static int nwSearch(final int ply, int depth, final int beta) {
        // Null window of width one: every result either reaches beta or fails low, and children
        // get the negated bound.
        final int alpha = beta - 1;
        boolean extend = false;

        if (Evaluation.hasOcurred()) {
            return Evaluation.getDrawValue();
        }
        if (Evaluation.isFiftyDraw() || Evaluation.isMaterialDraw()) {
            return Evaluation.getDrawValue();
        }

        if (Board.inCheck()) {
            depth++;
            extend = true;
        }

        if (depth == 0) {
            return quiesce(ply, alpha, beta);
        }

        result.incNodes();
        Statistics.nwsearches++;

        int mybestscore = -32768;

        int moves = 0;
        long mybestmove = 0L;
        long hashmove = 0;
        long hashEntry = TT.get(Board.getHashkey());

        if (hashEntry != 0) {

            moves++;
            final int hashDepth = TT.getDepth(hashEntry);
            int score = TT.getScore(hashEntry);

            // An entry searched at least this deep may end the node: type 1 always, type 2 when
            // its bound reaches beta, type 3 when it is at or below alpha. The counter is raised
            // up front and taken back when no cutoff happens.
            if (hashDepth >= depth) {
                Statistics.hashcutoffs++;
                if (score > 31000) {
                    score -= ply;
                }
                if (score < -31000) {
                    score += ply;
                }

                switch (TT.getType(hashEntry)) {
                    case TT.EXACT:
                        return score;
                    case TT.LOWER:
                        if (score >= beta) {
                            return score;
                        }
                        break;
                    case TT.UPPER:
                        if (score <= alpha) {
                            return score;
                        }
                        break;
                    default:
                        break;
                }
                Statistics.hashcutoffs--;
            }


            // Without a cutoff the stored move is still searched first and counts toward moves.
            hashmove = Move.fromTT(hashEntry);
            Board.makeMove(hashmove);
            score = -nwSearch(ply + 1, depth - 1, -alpha);
            Board.unMakeMove();

            if (stop) {
                return 0;
            }

            if (score >= beta) {
                // fix mate scores
                int hashscore = score;
                if (score > 31000) {
                    hashscore += ply;
                }
                if (score < -31000) {
                    hashscore -= ply;
                }
                TT.put(Board.getHashkey(), hashmove, TT.LOWER, depth, hashscore);
                return score;
            }

            if (score > mybestscore) {
                mybestscore = score;
                mybestmove = hashmove;
            }
        }

        // captures
        MoveGenerator.movelist[ply].clear();
        MoveGenerator.generateCaptures(MoveGenerator.movelist[ply]);
        MoveGenerator.movelist[ply].remove(hashmove);
        moves += MoveGenerator.movelist[ply].size();

        while (MoveGenerator.movelist[ply].hasNext()) {
            final long move = MoveGenerator.movelist[ply].getNextHighest();
            Board.makeMove(move);
            final int score = -nwSearch(ply + 1, depth - 1, -alpha);
            Board.unMakeMove();

            if (stop) {
                return 0;
            }

            if (score >= beta) {
                // FIX mate scores
                int hashscore = score;
                if (score > 31000) {
                    hashscore += ply;
                }
                if (score < -31000) {
                    hashscore -= ply;
                }
                TT.put(Board.getHashkey(), move, TT.LOWER, depth, hashscore);
                return score;
            }

            if (score > mybestscore) {
                mybestscore = score;
                mybestmove = move;
            }
        }

        // quiet moves
        MoveGenerator.movelist[ply].clear();
        MoveGenerator.generateQuietMoves(MoveGenerator.movelist[ply]);
        MoveGenerator.movelist[ply].remove(hashmove);
        moves += MoveGenerator.movelist[ply].size();

        if (moves == 0) {
            // checkmate or stalemate
            if (Board.inCheck()) {
                return ply - Evaluation.getMateValue();
            }

            return Evaluation.getDrawValue();
        }

        while (MoveGenerator.movelist[ply].hasNext()) {

            final long move = MoveGenerator.movelist[ply].getNextHighest();
            Board.makeMove(move);
            final int score = -nwSearch(ply + 1, depth - 1, -alpha);
            Board.unMakeMove();

            if (stop) {
                return 0;
            }

            if (score >= beta) {
                // FIX mate scores
                int hashscore = score;
                if (score > 31000) {
                    hashscore += ply;
                }
                if (score < -31000) {
                    hashscore -= ply;
                }
                TT.put(Board.getHashkey(), move, TT.LOWER, depth, hashscore);
                return score;
            }

            if (score > mybestscore) {
                mybestscore = score;
                mybestmove = move;
            }
        }

        // fix mate scores
        int hashscore = mybestscore;
        if (mybestscore > 31000) {
            hashscore += ply;
        }
        if (mybestscore < -31000) {
            hashscore -= ply;
        }

        // Every move failed low, so the best score is stored as a type 3 upper bound.
        TT.put(Board.getHashkey(), mybestmove, TT.UPPER, depth, hashscore);
        return mybestscore;
    }

    private static int quiesce(final int ply, int alpha, final int beta) {

        result.incNodes();
        Statistics.qsearches++;

        // The static score is a floor for the side to move; reaching beta returns at once.
        int score = Evaluation.evaluate(true);

        if (score >= beta) {
            return score;
        }

        // If even score + 900 stays below alpha, that optimistic bound is returned without
        // generating captures. Example: score -1000 and alpha 0 gives 0 > -100, so -100 is
        // returned.
        if (alpha > score + Search.RAZOR_MARGIN) {
            return score + Search.RAZOR_MARGIN;
        }

        MoveGenerator.movelist[ply].clear();
        MoveGenerator.generateCaptures(MoveGenerator.movelist[ply]);

        if (MoveGenerator.movelist[ply].size() == 0) {
            return score;
        }

        // The static score becomes the best so far and can raise alpha, so a capture must beat it.
        int mybestscore = -32768;
        if (score > mybestscore) {
            mybestscore = score;
        }

        if (mybestscore > alpha) {
            alpha = mybestscore;
        }

        while (MoveGenerator.movelist[ply].hasNext()) {

            final long move = MoveGenerator.movelist[ply].getNextHighest();

            final int movescore = Move.getScore(move);

            // prune losing or hopeless captures
            if ((movescore < 0) || (movescore + 200 <= alpha)) {
                // break, not continue: once a capture has a negative score or cannot reach alpha
                // with 200 added, every capture left in the list is skipped too. Example: score
                // 100 with alpha 300 gives 300 <= 300 and ends the loop.
                break;
            }

            Board.makeMove(move);
            // No depth limit: recursion ends when a side has no captures, reaches beta or prunes
            // all remaining captures.
            score = -quiesce(ply + 1, -beta, -alpha);
            Board.unMakeMove();

            if (stop) {
                return 0;
            }

            if (score >= beta) {
                return score;
            }

            if (score > mybestscore) {
                mybestscore = score;
            }

            if (mybestscore > alpha) {
                alpha = mybestscore;
            }
        }

        return mybestscore;
    }

    public static void reset() {
        result = new Result();
        Statistics.reset();
    }

    /**
     * Only sets the flag; the search unwinds at its next check, returning 0 up the stack, and root
     * leaves result unchanged.
     */
    public static void stop() {
        stop = true;
    }

    public static Result getResult() {
        return result;
    }

}
