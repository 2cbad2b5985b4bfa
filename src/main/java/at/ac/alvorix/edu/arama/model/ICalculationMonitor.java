/*
 * Receives progress reports for a long calculation and lets it stop when checkCancel throws
 * OperationCanceledException.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.model.parser.exceptions.OperationCanceledException;

public interface ICalculationMonitor {

	void checkCancel() throws OperationCanceledException;

	void beginTask(String name, int totalWork);

	void worked(int work);

	void subTask(String name);

}
