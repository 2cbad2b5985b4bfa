package at.ac.alvorix.edu.arama.util;

import java.util.concurrent.TimeUnit;

/**
 * Simples Tool um Zeit zu messen.
 */
public class StopWatch {
	/**
	 * start.
	 */
    private long start;
    
    private int counter;

    /**
     * Standard-Konstruktor. 
     */
    public StopWatch() {
    	counter = 0;
        // nanoTime is meaningful only as a difference between two readings, never as a wall-clock
        // time.
        start = System.nanoTime();
    }

    /**
     * Berechnet die seit dem letzten Aufruf vergangene Zeit und setzt den
     * Startzeitpunkt neu.
     * 
     * @param msg Message (Text).
     * @param unit Zeiteinheit.
     */
    public void elapsedTime(final String msg, final TimeUnit unit) {
        final long now = System.nanoTime();
        final long elapsed = unit.convert(now - start, TimeUnit.NANOSECONDS);
        // Each call measures from the previous call or from construction. The conversion
        // truncates, e.g. 1,999,999 ns in MILLISECONDS gives 1.
        start = now;
        System.out.println(msg + elapsed + " " + unit);
    }
    
    public void inc() {
    	counter++;
    }
}
