/*
 * Runs SliceMetricsRunner.getSliceMetrics once on a fixed workspace folder with a set of option
 * flags and no output stream, and returns the resulting SDG, which main discards.
 */
import at.ac.alvorix.edu.arama.model.ICalculationMonitor;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.parser.exceptions.OperationCanceledException;
import at.ac.alvorix.edu.mkesse.slicemetrics.SliceMetricsRunner;

import java.io.PrintStream;

public class JRazorTest {

	public static void main(String[] args)throws Exception {
		getTestProject();
		
	}
	
	
	static SDG getTestProject() throws OperationCanceledException{
		String url5 = "F:\\Dropbox\\MT\\projects\\FaultPredictionToolv0\\bin\\jenkinsLink";
		String localUrl = "F:\\Dropbox\\MT\\projects\\FaultPredictionToolv0\\bin";
		String url2 = "C:\\jenkins\\workspace\\maxxo_vsm-contract-parker";
		PrintStream out = null;
	
		// The flags are passed positionally to getSliceMetrics, so their order in the call, with
		// the ";" argument after computeNMNOinformations, must match its parameter list.
		boolean considerUnknownMethods = false;
		boolean takeSuperclassMethodsFromSDG = false;
		boolean countSizeOfNodes = false;
		boolean getPDGSlice =true;
		boolean countLocalAssignments =true;
		boolean computeNMNOinformations = true;
		boolean getPDGPool = false;
		boolean onlyClassLevel = true;
		SDG sdg = SliceMetricsRunner.getSliceMetrics(url2, new String[]{""}, out, considerUnknownMethods, takeSuperclassMethodsFromSDG, countSizeOfNodes, getPDGSlice, countLocalAssignments, computeNMNOinformations, ";",getPDGPool, onlyClassLevel);
		
		return sdg;
   }
	
	
	/**
	 * Same no-op monitor as in JRazor: no callback does anything, so checkCancel never throws.
	 */
	static ICalculationMonitor getMonitor() {
		return new ICalculationMonitor() {
			@Override
			public void checkCancel() throws OperationCanceledException {}
			
			@Override
			public void beginTask(String task, int workload) {}

			@Override
			public void worked(int items) {}

			@Override
			public void subTask(String subtask) {}
		};
	}

}
