/*
 * Builds a system dependence graph from one folder of compiled classes through SDGBuilder and
 * reports how long the build took. It then walks every class, its PDGs, their method calls and
 * those calls' actual-in nodes to total up graph elements, and prints the totals as a table. The
 * static getters differ only in the banner they print and the class folder they hand to
 * SDGBuilder.createSDG. Each passes a one-element package array holding an empty string and the
 * no-op monitor from getMonitor, and main uses the ViZ one.
 */
import at.ac.alvorix.edu.arama.model.ActualInNode;
import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.ICalculationMonitor;
import at.ac.alvorix.edu.arama.model.IMethodCall;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.SDGBuilder;
import at.ac.alvorix.edu.arama.model.parser.exceptions.OperationCanceledException;
import at.ac.alvorix.edu.arama.util.StopWatch;

import java.util.concurrent.TimeUnit;

public class JRazor {
	
	public static void main(String[] args) throws Exception {
		
		// Created immediately before the parse and read right after it, so the reported duration
		// covers only SDG construction, not the counting below.
		StopWatch watch = new StopWatch();
			
		SDG sdg = getViZProject();
		
		watch.elapsedTime("[PARSING DURATION]:               ", TimeUnit.MILLISECONDS);
		
		// Count methods, method calls, formal/actual nodes and summary edges of the SDG
		int pdgAnz = 0;
		int mcAnz = 0;
		int summaryEdges =  0;
		int finAnz = 0;
		int foutAnz = 0;
		int ainAnz = 0;
		int aoutAnz = 0;
				
		// Every counter grows by list sizes, so nothing is deduplicated; e.g. a PDG with 2 calls,
		// each having 3 actual-in nodes that each list 1 summary node, adds 1 method, 2 calls, 6
		// actual-in nodes and 6 summary edges.
		for(ClDG cldg : sdg.getClasses()){
			for(PDG pdg : cldg.getPDGs()){
				pdgAnz++;
				mcAnz += pdg.getMethodCalls().size();
				finAnz += pdg.getFormalInNodes().size();
				foutAnz += pdg.getFormalOutNodes().size();
				for(IMethodCall mc : pdg.getMethodCalls()){
					ainAnz += mc.getActualInNodes().size();
					aoutAnz += mc.getActualOutNodes().size();
					// Summary edges are counted from their actual-in end, one per entry in
					// getSummaryNodes.
					for(ActualInNode ainNode : mc.getActualInNodes()){
						summaryEdges += ainNode.getSummaryNodes().size();
					}
				}
			}
		}
		
		// Each label is padded to the same width so the numbers line up in one column between the
		// separator rows.
		System.out.println("=============================================================");
		// The class count comes straight from getClasses rather than from the loop, so classes
		// with no PDGs still count.
		System.out.println("Anzahl der Klassen:          " + sdg.getClasses().size());
		System.out.println("Anzahl der Methoden:         " + pdgAnz);
		System.out.println("Anzahl der Methodenaufrufen: " + mcAnz);
		System.out.println("Anzahl der FormalIn-Knoten:  " + finAnz);
		System.out.println("Anzahl der FormalOut-Knoten: " + foutAnz);
		System.out.println("Anzahl der ActualIn-Knoten:  " + ainAnz);
		System.out.println("Anzahl der ActualOut-Knoten: " + aoutAnz);
		System.out.println("Anzahl der Summary Edges:    " + summaryEdges);
		System.out.println("=============================================================");
		
		
		
	}

	
	
	
	static SDG getNaturalCLIProject() throws OperationCanceledException{
		System.out.println("==========================================");
		System.out.println("=== Parsing the 'NaturalCLI' project:  ===");
		System.out.println("==========================================");
		String binFolder = "/Users/dev/Desktop/eclipse-test/TestProjectsAndTools/naturalCLI-3KLOC/bin";
		
		//Sollte anscheinend den ganzen Projektcontext erfassen
		String pkg = "";
		
		ICalculationMonitor monitor = getMonitor();
		SDG sdg = SDGBuilder.createSDG(binFolder, new String[]{pkg}, monitor);
		
		return sdg;
   }
	
	
	static SDG getLocCalculatorProject() throws OperationCanceledException{
		
		System.out.println("Parsing the 'LocCalculator' project:");
		String binFolder = "/Users/dev/Desktop/eclipse-test/TestProjectsAndTools/LocCalculator1900LOC/bin/";
		
		//Sollte anscheinend den ganzen Projektcontext erfassen
		String pkg = "";
		
		ICalculationMonitor monitor = getMonitor();
		SDG sdg = SDGBuilder.createSDG(binFolder, new String[]{pkg}, monitor);
		
		return sdg;
   }
	
	static SDG getViZProject() throws OperationCanceledException{
		
		System.out.println("Parsing the 'ViZ' project:");
		String binFolder = "/Users/dev/diplomarbeit/dev/projects/ViZ/bin/";
		
		//Sollte anscheinend den ganzen Projektcontext erfassen
		String pkg = "";
		
		ICalculationMonitor monitor = getMonitor();
		SDG sdg = SDGBuilder.createSDG(binFolder, new String[]{pkg}, monitor);
		
		return sdg;
   }
	
	
	
	static SDG getJMeterProject() throws OperationCanceledException{
		
		System.out.println("Parsing the JMeter project:");
		String binFolder = "/Users/dev/Desktop/eclipse-test/TestProjectsAndTools/JMeter-250KLOC/bin";
		
		//Sollte anscheinend den ganzen Projektcontext erfassen
		String pkg = ""; 
		
		ICalculationMonitor monitor = getMonitor();
		SDG sdg = SDGBuilder.createSDG(binFolder, new String[]{pkg}, monitor);
		
		return sdg;
   }
	
	
	static SDG getApacheJamesProject() throws OperationCanceledException{
		
		System.out.println("Parsing the Apache James project:");
		String binFolder = "/Users/dev/Desktop/eclipse-test/TestProjectsAndTools/apache-james-2.3.2/bin";
		
		//Sollte anscheinend den ganzen Projektcontext erfassen
		String pkg = ""; 
		
		ICalculationMonitor monitor = getMonitor();
		SDG sdg = SDGBuilder.createSDG(binFolder, new String[]{pkg}, monitor);
		
		return sdg;
   }
	
	
	
	/**
	 * Every callback is empty, so checkCancel never throws and progress reports go nowhere.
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
