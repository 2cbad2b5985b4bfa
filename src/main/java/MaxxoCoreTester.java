/*
 * Computes slice metrics for one workspace folder, handing the runner a stream to a .csv file, and
 * prints how many classes the returned SDG holds when the run succeeded.
 */
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.mkesse.slicemetrics.SliceMetricsRunner;

import java.io.PrintStream;

public class MaxxoCoreTester {

    public static void main(String[] args) {
    	String url = "C:\\jenkins\\workspace\\maxxo-core";
    	String outFile = "C:\\faultPrediction\\projects\\fullTest\\metrics\\Core\\22567_cc.csv";
    	
    	SDG classes = parseJavaBytecode(url, outFile);
    	
    	if (classes != null) {
    		System.out.println(classes.getClasses().size());
    	}

    }

	private static SDG parseJavaBytecode(String url, String outFile) {

		SDG sdg = null;
		// Any exception, including FileNotFoundException from the PrintStream constructor, is
		// printed and leaves sdg null, which main checks before counting.
		try {
			// PrintStream(String) creates the file or truncates an existing one.
			PrintStream out = new PrintStream(outFile);
			
			boolean considerUnknownMethods = false;
			boolean takeSuperclassMethodsFromSDG = false;
			boolean countSizeOfNodes = false;
			boolean getPDGSlice =true;
			boolean countLocalAssignments =true;
			boolean computeNMNOinformations = true;
			boolean getPDGPool = false;
			boolean onlyClassLevel = true;
			sdg = SliceMetricsRunner.getSliceMetrics(url, new String[]{""}, out, considerUnknownMethods, takeSuperclassMethodsFromSDG, countSizeOfNodes, getPDGSlice, countLocalAssignments, computeNMNOinformations, ";",getPDGPool, onlyClassLevel);
		} catch (Exception e) { 
			System.err.println("error parsing java bytecode: ");
			e.printStackTrace();
		}
		return sdg;

	}
	
}
