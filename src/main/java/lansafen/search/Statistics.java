/*
 * Global counters that Search increments during a search and reset() zeroes before each one; print
 * writes them on one line, with re-searches shown over null-window pre-searches.
 */
package lansafen.search;

import lansafen.Main;

public class Statistics {

    public static long pvsearches = 0;
    public static long nwsearches = 0;
    public static long qsearches = 0;
    /**
     * Counts only probes that cut off; Search takes back its increment otherwise.
     */
    public static long hashcutoffs = 0;
    public static long presearches = 0;
    public static long researches = 0;

    public static void print() {
        Main.stdout.println("PV-searches: " + pvsearches + " NW-searches: " + nwsearches + " Q-searches: " + qsearches + " Hash Cutoffs: " + hashcutoffs + " researches: " + researches + "/" + presearches);
    }

    public static void reset() {
        pvsearches = 0;
        nwsearches = 0;
        qsearches = 0;
        hashcutoffs = 0;
        researches = 0;
        presearches = 0;
    }
}
