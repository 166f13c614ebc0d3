/*
 * Picks the interface at startup. After a 500 ms pause it checks whether standard input already
 * holds a line. If not, it runs User's interactive mode; if the line is "xboard", it starts XBoard
 * and then runs Engine's polling loop on this thread. Any other first line ends main. Logging goes
 * to log.log in the jar's directory.
 */
package lansafen;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.CodeSource;
import java.util.Random;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import lansafen.ui.User;
import lansafen.ui.XBoard;

public class Main {

	public static String directory;
	/**
	 * The seed is fixed, so every run draws the same random sequence.
	 */
	public static Random rng = new Random(651387486);

	public static BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
	public static PrintStream stdout = System.out;
	public static PrintStream stderr = System.err;
	public static Thread thread = Thread.currentThread();
	public static final Logger log = Logger.getGlobal();

	public static void main(String[] args) throws Exception {
		setDirectory();
		setupLog(false);
		Thread.sleep(500);
		String s = readInput();
		if (s == null) {
			User.run();
			return;
		}
		if (s.trim().equals("xboard")) {
			XBoard.start();
			Engine.run();
		}
	}

	public static String readInput() {
		try {
			// ready() keeps this from blocking, so null means either that no input had arrived yet
			// or that reading failed.
			if (!stdin.ready()) {
				return null;
			}
			return stdin.readLine();
		} catch (Exception e) {
			log.severe(e.getMessage());
			return null;
		}
	}

	public static void setupLog(boolean console) throws Exception {
		// Removing the existing handlers and the parent handlers leaves only the log file, plus
		// the console when asked.
		for (Handler h : log.getHandlers()) {
			log.removeHandler(h);
		}
		log.setUseParentHandlers(false);
		Handler fh = new FileHandler(directory + "log.log");
		fh.setFormatter(new SimpleFormatter());
		log.addHandler(fh);
		if (console) {
			Handler ch = new ConsoleHandler();
			ch.setFormatter(new SimpleFormatter());
			log.addHandler(ch);
		}
	}

	private static void setDirectory() {
		try {
			CodeSource codeSource = Main.class.getProtectionDomain().getCodeSource();
			File jarFile = new File(codeSource.getLocation().toURI().getPath());
			directory = jarFile.getParentFile().getPath() + File.separator;
		} catch (Exception e) {
		}
	}
}
