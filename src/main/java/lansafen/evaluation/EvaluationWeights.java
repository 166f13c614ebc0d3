/*
 * TOTAL_WEIGHT takes the weights' values at class load and is never recomputed.
 */
package lansafen.evaluation;

public class EvaluationWeights {

	public static int MATERIAL_WEIGHT = 100;
	public static int PIECE_SQUARE_WEIGHT = 100;

	public static int TOTAL_WEIGHT = MATERIAL_WEIGHT + PIECE_SQUARE_WEIGHT;
}
