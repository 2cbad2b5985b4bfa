/*
 * Builds a system dependence graph from compiled class files. It collects the .class paths under
 * the configured output folder and package, then parses each one with ASM through an SClassVisitor
 * in two passes, refreshing the class dependences after each pass. After that it creates formal
 * and actual nodes on every method graph, copies static nodes over from called methods, computes
 * data dependences and attaches summary edges. Progress and cancellation go through an
 * ICalculationMonitor, and the shorter overloads pass one that does nothing. The remaining static
 * methods write method and node structure as text for debugging.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.asmparser.visitors.SClassVisitor;
import at.ac.alvorix.edu.arama.model.parser.exceptions.OperationCanceledException;
import at.ac.alvorix.edu.arama.util.StopWatch;
import at.ac.alvorix.edu.arama.util.Util;
import at.ac.alvorix.edu.arama.util.graphviz.GraphVizUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.objectweb.asm.ClassReader;

public class SDGBuilder {

	private SDGBuilder() {}

	
	/**
	 * Reads the output folder and package from configuration and delegates with a one-entry
	 * package list.
	 */
	public static SDG createSDG() throws OperationCanceledException {
		String binFolder	= Util.getString(Util.KEY_OUTPUT_FOLDER);
		String pkg			= Util.getString(Util.KEY_RESTRICT_TO_PACKAGE);
		
		// Every method of this monitor is empty, so checkCancel never throws and this overload
		// runs to completion unless a step fails.
		ICalculationMonitor monitor = new ICalculationMonitor() {
			public void checkCancel() throws OperationCanceledException {}
			public void beginTask(String name, int totalWork) {}
			public void worked(int work) {}
			public void subTask(String name) {}
		};
		 
		return createSDG( binFolder, new String[] {pkg}, monitor);
	}
	
	
	/**
	 * Narrows the configured package by appending subpkg; for example, a configured "a.b" with
	 * ".c" reads package "a.b.c". When assertions are enabled, subpkg must be non-null, start with
	 * a dot and be longer than one character.
	 */
	public static SDG createSDG(String subpkg) throws OperationCanceledException {
		assert (subpkg !=null) : "Subpackage must not be null";
		assert (subpkg.length() > 1 && subpkg.startsWith(".")) : "Subpackage must start with a dot and should have at least two characters";

		String binFolder	= Util.getString(Util.KEY_OUTPUT_FOLDER);
		String pkg			= Util.getString(Util.KEY_RESTRICT_TO_PACKAGE) + subpkg;
		
		ICalculationMonitor monitor = new ICalculationMonitor() {
			public void checkCancel() throws OperationCanceledException {}
			public void beginTask(String name, int totalWork) {}
			public void worked(int work) {}
			public void subTask(String name) {}
		};
		 
		return createSDG( binFolder, new String[] {pkg}, monitor);
	}
	
	/**
	 * Creates the SDG for the class files of the given packages.
	 * 
	 * @param binFolder The folder containing the compiled classes.
	 * @param pkgList The packages to read.
	 * @param monitor Monitor for progress and cancellation.
	 * @return The created SDG.
	 */
	public static SDG createSDG( final String binFolder, final String[] pkgList, final ICalculationMonitor monitor ) throws OperationCanceledException {

		StopWatch watch = new StopWatch();
		SDG sdg = Factory.createSDG();
		watch.elapsedTime("[CREATING FACTORY]:               ", TimeUnit.MILLISECONDS);
		int classNumber = 0;
		SDGBuilder builder = new SDGBuilder();
		// Each ClassReader is paired with the visitor for its class, and both parse passes walk
		// this same map, so each visitor sees its class twice.
		Map<ClassReader, SClassVisitor> classVisitors = new HashMap<ClassReader, SClassVisitor>();
		// pkgList must hold at least one entry, because entry 0 is read first and an empty array
		// throws here. Further packages are appended, and a class found under two overlapping
		// packages is listed twice.
		List<String> classes = SDGBuilder.getClasses( binFolder, pkgList[0] );
		for ( int i = 1; i < pkgList.length; i++ ) {
			// Mehrere Packages eingelesen
			classes.addAll( SDGBuilder.getClasses( binFolder, pkgList[i] ) );
		}
		watch.elapsedTime("[READ CLASSES]:                   ", TimeUnit.MILLISECONDS);

		classNumber = classes.size();
		// Reserves five units per class: one per class for creating visitors, one per class in
		// each of the two parse passes, and one per class graph in each of the two refreshes. For
		// example, 10 classes give 50 units.
		monitor.beginTask("Parse classes (Step 1/4)", classNumber * 5);

		
		// 1. Creating Visitor instances for all classes.
		builder.createClassVisitors(sdg, classVisitors, classes, monitor);
		watch.elapsedTime("[CREATE-CLASS-VISITORS]:          ", TimeUnit.MILLISECONDS);
		
		// 2. Parsing the classes with the Visitor for the first time.
		builder.parseClasses(classVisitors, monitor, true);
		// The first pass also marks each visitor as initiated; the refresh that follows runs over
		// the class graphs the first pass produced.
		watch.elapsedTime("[PARSE CLASSES (1)]:              ", TimeUnit.MILLISECONDS);
		
		
		// 3. Refreshing the dependencies between the classes.
		builder.refreshClassDependences(sdg, monitor);
		watch.elapsedTime("[REFRESH CLASS DEPENDENCES(1)]:   ", TimeUnit.MILLISECONDS);
		
		
		// 4. Parsing the classes a second time.
		builder.parseClasses(classVisitors, monitor, false);
		// The second pass uses the same visitors, which are already marked initiated, on graphs
		// whose dependences the first refresh has updated; a second refresh follows.
		watch.elapsedTime("[PARSE CLASSES (2)]:              ", TimeUnit.MILLISECONDS);
		
		
		// 5. Refreshing the dependencies between the classes a second time.
		builder.refreshClassDependences(sdg, monitor);
		watch.elapsedTime("[REFRESH CLASS DEPENDENCES(2)]:   ", TimeUnit.MILLISECONDS);
		
		
		// Counts the method graphs across all classes; this count sizes the totals of the three
		// remaining monitor tasks.
		int pdgNumber = 0;
		for ( ClDG cldg : sdg.getClasses() ) {
			pdgNumber += cldg.getPDGs().size();
		}
		
		// 6. Creating the formal nodes
		monitor.beginTask("Creating formal and actual nodes (Step 2/4)", pdgNumber * 3);
		// Step 2 reserves three units per method graph: one each from createFormalNodes,
		// createActualNodes and the takeover of static nodes. Formal nodes must exist before
		// actual nodes and the takeover run.
		builder.createFormalNodes(sdg, monitor);
		watch.elapsedTime("[CREATE FORMAL-NODES]:            ", TimeUnit.MILLISECONDS);


		// 7. Creating all actual nodes
		builder.createActualNodes(sdg, monitor);
		watch.elapsedTime("[CREATE ACTUAL-NODES]:            ", TimeUnit.MILLISECONDS);


		// 8. Adding the formal and actual static nodes from called methods to the calling method.
		builder.takeoverFormalAndActualStaticNodesFromCalledMethods(sdg, monitor);
		watch.elapsedTime("[TAKEOVER FORMAL AND ACTUAL STATIC\n NODES FROM CALLED METHODS]:      ", TimeUnit.MILLISECONDS);


		// 9. Calculating the data-dependence-graphs
		monitor.beginTask("Calculating data dependence graph (Step 3/4)", pdgNumber);
		// Data dependences are computed only after every method has its formal and actual nodes,
		// including the static ones copied from callees.
		builder.calculateDDG(sdg, monitor);
		watch.elapsedTime("[CALCULATE-DDG]:                  ", TimeUnit.MILLISECONDS);


		// 10. Calculating summary-edges for all known methods
		monitor.beginTask("Calculating summary edges (Step 4/4)", pdgNumber);
		builder.calculateSummaryEdges(sdg, monitor);
		// This last step is timed in minutes, unlike the earlier steps.
		watch.elapsedTime("[CALC-SUMMARY-EDGES]:             ", TimeUnit.MINUTES);
		
		// A final cancel check before the finished graph is returned.
		monitor.checkCancel();
		return sdg;
	}


	/**
	 * Walks every method graph of every class, checks for cancellation before each one and reports
	 * one unit per graph.
	 */
	private void calculateDDG(SDG sdg, ICalculationMonitor monitor) throws OperationCanceledException {

		StopWatch timer = new StopWatch();
	
		for ( ClDG cldg : sdg.getClasses() ) {
			for ( PDG pdg : cldg.getPDGs() ) {
				timer.inc();
				monitor.checkCancel();
				monitor.worked(1);
				pdg.calculateDDG();
			}
		}
	}
	
	
	/**
	 * For each method graph, in the same order and with the same per-graph cancel check and
	 * progress unit as the data dependence step.
	 */
	private void takeoverFormalAndActualStaticNodesFromCalledMethods(SDG sdg, ICalculationMonitor monitor) throws OperationCanceledException {

		monitor.subTask("Creating formal-in/actual-in nodes...");

		StopWatch timer = new StopWatch();
	
		for ( ClDG cldg : sdg.getClasses() ) {
			for ( PDG pdg : cldg.getPDGs() ) {
				timer.inc();
				monitor.checkCancel();
				monitor.worked(1);
				pdg.takeoverFormalAndActualStaticNodesFromCalledMethods();
			}
		}
	}
	

	/**
	 * Turns the summary edges from a SummaryEdgeCalculator into links from actual-in nodes to
	 * actual-out nodes; the timer reading taken after construction covers building the calculator.
	 */
	private void calculateSummaryEdges(SDG sdg, ICalculationMonitor monitor) throws OperationCanceledException {

		monitor.subTask("Calculating summary edges...");

		StopWatch timer = new StopWatch();
		
		SummaryEdgeCalculator seCalc = new SummaryEdgeCalculator(sdg,monitor);

		timer.elapsedTime("[SUMMARY-EDGE-CALCULATION]:       ", TimeUnit.MILLISECONDS);
		
		for ( Edge edge : seCalc.getSummaryEdges() ) {
			timer.inc();
			monitor.checkCancel();
			
			// Each summary edge must run from an ActualInNode to an ActualOutNode; an edge with
			// any other node type makes these casts throw ClassCastException.
			ActualInNode node = (ActualInNode) edge.getNodeFrom();
			ActualOutNode outNode	= (ActualOutNode) edge.getNodeTo();
	
			node.addSummaryNode(outNode);
		}
	}
	
	
	/**
	 * Creates all class-visitors which are necessary for parsing.
	 * 
	 * @param sdg The SDG the visitors work on.
	 * @param classVisitors List with already created visitors.
	 * @param classes List with all classes to parse
	 * @param monitor ICalculationMonitor 
	 * @throws OperationCanceledException 
	 */
	private void createClassVisitors( SDG sdg, Map<ClassReader, SClassVisitor> classVisitors, List<String> classes, ICalculationMonitor monitor ) throws OperationCanceledException {
		// Each entry in classes is a file path, and getClassReader turns a read failure into a
		// RuntimeException. The visitor is named after the class name stored in the bytecode,
		// normalized, not after the file name.
		monitor.subTask("Creating class visitors...");

		for ( String className : classes ) {
			ClassReader cr = getClassReader(className);
			String normalizedClassName = Util.normalizeClassName( cr.getClassName() );
			SClassVisitor classNode = new SClassVisitor( sdg, normalizedClassName );
			classVisitors.put( cr, classNode );
			monitor.worked(1);
		}
	}


	/**
	 * Feeds each class through its visitor, skipping stack map frames. A RuntimeException from one
	 * class is printed and that class is skipped, so the others still parse.
	 */
	private void parseClasses( Map<ClassReader, SClassVisitor> classVisitors, ICalculationMonitor monitor, boolean firstRun ) throws OperationCanceledException {
		StopWatch timer = new StopWatch();
		if ( firstRun ) {
			monitor.subTask("Parsing classes...");
		} else {
			monitor.subTask("Reparsing classes...");
		}
		
		for (Map.Entry<ClassReader, SClassVisitor> entry : classVisitors.entrySet()) {
			monitor.worked(1);
			monitor.checkCancel();
			timer.inc();
			ClassReader cr = entry.getKey();
			SClassVisitor classNode = entry.getValue();

			try {
				cr.accept( classNode, ClassReader.SKIP_FRAMES );
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			
			if ( firstRun ) {
				// Runs even when the visit above failed, so a class that failed to parse is still
				// marked initiated.
				classNode.setInitiated();
			}
		}
	}


	/**
	 * Refreshes the class dependences in of all class-nodes in the given sdg.
	 *  
	 * @param sdg
	 * @param monitor
	 * @throws OperationCanceledException
	 */
	private void refreshClassDependences(SDG sdg, ICalculationMonitor monitor) throws OperationCanceledException {
		// One cancel check and one progress unit per class graph, before that graph is refreshed.
		monitor.subTask("Refreshing class dependencies...");
		for (ClDG cldg : sdg.getClasses()) {
			monitor.checkCancel();
			monitor.worked(1);
			cldg.refreshClassDependences();
		}
	}
	
	
	/**
	 * Creates the formal nodes of all classes except inner classes.
	 * 
	 * @param monitor
	 * @throws OperationCanceledException
	 */
	private void createFormalNodes( SDG sdg, ICalculationMonitor monitor ) throws OperationCanceledException {

		StopWatch timer = new StopWatch();
		monitor.subTask("Creating formal-in nodes...");
	
		for ( ClDG cldg : sdg.getClasses() ) {
			timer.inc();
			// inner and anonymous classes (names containing '$') get no formal nodes
			if ( cldg.getClassName().contains("$") ) {
				// Inner and anonymous classes still add one progress unit, but only one, whatever
				// their method count.
				monitor.worked(1);
				continue;
			}
			
			for ( PDG pdg : cldg.getPDGs() ) {
				monitor.checkCancel();
				pdg.createFormalNodes();
				monitor.worked(1);
			}
		}
	}
	

	/**
	 * Creates all actual nodes (actual-in/out)
	 * 
	 * @param monitor
	 * @throws OperationCanceledException
	 */
	private void createActualNodes( SDG sdg, ICalculationMonitor monitor ) throws OperationCanceledException {

		// Unlike createFormalNodes, this covers all classes, including those whose names contain
		// '$'.
		StopWatch timer = new StopWatch();
		monitor.subTask("Creating actual-in nodes...");

		for ( ClDG cldg : sdg.getClasses() ) {
			timer.inc();
			for ( PDG pdg : cldg.getPDGs() ) {
				monitor.checkCancel();
				monitor.worked(1);
				pdg.createActualNodes();
			}
		}
	}
	

	/**
	 * Reads all external jarfiles given in the 
	 * configuration file and parses all class-files 
	 * contained in these jar-files.
	 * 
	 * @param sdg The SDG the parsed classes are added to.
	 */
	private void readJarFiles( SDG sdg ) {
		String[] jarfiles = Util.getStringArray(Util.KEY_JAR_FILES);
		
		try {

			for ( String jarfileName : jarfiles ) {
				
				JarFile jarFile = new JarFile( jarfileName );
				Enumeration<JarEntry> entries = jarFile.entries();
	
				while( entries.hasMoreElements() ) {
					JarEntry entry = entries.nextElement();
					
					if ( entry.getName().endsWith(".class") ) {
						ClassReader cr = new ClassReader( jarFile.getInputStream(entry) );
						SClassVisitor classNode = new SClassVisitor( sdg, cr.getClassName() );
						cr.accept( classNode, ClassReader.SKIP_FRAMES );
					}
				}
			}
		}
		catch ( Exception e ) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Converts backslashes to slashes and package dots to path separators. For example, "C:\bin"
	 * with "a.b" becomes "C:/bin/a/b". Subdirectories are searched recursively with an empty
	 * package, so their own path is used as is. Returns absolute paths of all .class files. When
	 * the directory is missing and assertions are disabled, listFiles returns null and the list
	 * stays empty.
	 */
	public static final List<String> getClasses( String binFolder, String pkg ) {
		List<String> result = new ArrayList<String>();

		String path = binFolder.replaceAll( "\\\\", "/" );
		if ( !path.endsWith( "/" ) ) {
			path += "/";
		}
		
		path += pkg.replaceAll( "\\.", "/" );
		File pkgDir = new File( path );
		assert pkgDir.isDirectory() : "Path '" + path + "' does not exist or is not a directory";

		File[] files = pkgDir.listFiles();
		if ( files != null ) {
			for (final File f : files) {
				if (f.isDirectory()) {
					// Passing "" as package makes the recursive call list this subdirectory
					// itself.
					result.addAll( getClasses( f.getAbsolutePath(), "" ) );
				} else if (f.isFile() && f.getName().endsWith(".class")) {
					result.add(f.getAbsolutePath());
				}
			}
		}
		
		return result;
	}
	
	
	// ---------------------------------------------------------------
	// ------ Testing and Debugging functions ------------------------
	// ---------------------------------------------------------------
	public static void main(String[] args) throws Exception {
		// Builds the graph from configuration and renders it with GraphVizUtil.
		SDG sdg = createSDG();

		GraphVizUtil.generateGraphViz(sdg);
	}


	/**
	 * Overwrites logs/MethodStructure.txt and writes only the methods whose names start with
	 * "aout"; the writer is closed even when writing fails.
	 */
	public static void printMethodStructure(SDG sdg) throws Exception {
		FileWriter fw = new FileWriter("logs/MethodStructure.txt", false);
		
		try {
			for ( ClDG cdg : sdg.getClasses() ) {
				for ( PDG pdg : cdg.getPDGs() ) {
					if ( pdg.getMethodName().startsWith("aout") ) {
						printMethodStructure(pdg,fw);
					}
				}
			}
		}
		finally {
			fw.close();
		}
	}


	/**
	 * Writes a formal-in node and its member tree depth-first. The root gets a null prefix, so
	 * nothing is written before it; its members get "       +->:" on new lines, and each further
	 * level adds three leading spaces.
	 */
	private static void getFInNodeStructure( FormalInNode node, StringBuilder sb, String prefix ) {
		if (prefix != null) {
			sb.append("\n").append(prefix);
		}
		sb.append(node.getRefObject());
		
		String newPrefix = (prefix == null) ? "       +->:" : ("   " + prefix);

		for ( FormalInNode next : node.getMembers() ) {
			getFInNodeStructure(next, sb, newPrefix);
		}				
	}
	

	/**
	 * Same depth-first layout as getFInNodeStructure, for actual-in nodes and their members.
	 */
	private static void getAInNodeStructure( ActualInNode node, StringBuilder sb, String prefix ) {
		if (prefix != null) {
			sb.append("\n").append(prefix);
		}
		sb.append(node.getRefObject());

		String newPrefix = (prefix == null) ? "       +->:" : ("   " + prefix);
		
		for ( ActualInNode nn : node.getMembers() ) {
			getAInNodeStructure(nn, sb, newPrefix);
		}				
	}
	

	/**
	 * Same layout as the formal-in tree, except that a return node is shown by its type info
	 * instead of its referenced object.
	 */
	private static void getFOutNodeStructure( FormalOutNode node, StringBuilder sb, String prefix ) {
		if (prefix != null) {
			sb.append("\n").append(prefix);
		}
		
		if ( node.isReturnNode() ) {
			sb.append("return " + node.getTypeInfo());
		} else 
			sb.append(node.getRefObject());
		
		String newPrefix = (prefix == null) ? "       +->:" : ("   " + prefix);

		for ( FormalOutNode next : node.getMembers() ) {
			getFOutNodeStructure(next, sb, newPrefix);
		}				
	}


	/**
	 * Same depth-first layout, for actual-out nodes and their members.
	 */
	private static void getAOutNodeStructure( ActualOutNode node, StringBuilder sb, String prefix ) {
		if (prefix != null) {
			sb.append("\n").append(prefix);
		}
		sb.append(node.getRefObject());

		String newPrefix = (prefix == null) ? "       +->:" : ("   " + prefix);
		
		for ( ActualOutNode nn : node.getMembers() ) {
			getAOutNodeStructure(nn, sb, newPrefix);
		}				
	}

	
	/**
	 * Debugging function to print the method structure
	 * 
	 * @param pdg The method whose structure is printed.
	 * @param fw The writer the structure is written to.
	 */
	private static void printMethodStructure( PDG pdg, FileWriter fw ) throws Exception {
		final boolean PRINT_FORMAL_IN_NODES 	= true;
		final boolean PRINT_FORMAL_OUT_NODES 	= true;
		final boolean PRINT_METHODCALL_STRUCTURE = true;
		final boolean PRINT_NODE_STRUCTURE 	 	= true;
		StringBuilder sb = new StringBuilder();
		sb.append(pdg).append(":\n");

		// Formal-in and formal-out nodes are numbered from 0 in list order, and each section
		// appears only when its list is non-empty.
		List<FormalInNode> fiNodes = pdg.getFormalInNodes();
		if ( !fiNodes.isEmpty() ) {
			int counter = 0;
			sb.append("  Formal-In Nodes:");
			for ( FormalInNode n : pdg.getFormalInNodes() ) {
				sb.append("\n    [").append(counter++).append("]: ");
				getFInNodeStructure(n, sb, null);
			}
		}

		List<FormalOutNode> foNodes = pdg.getFormalOutNodes();
		if ( !foNodes.isEmpty() ) {
			int counter = 0;
			sb.append("\n  Formal-Out Nodes:");
			
			for ( FormalOutNode n : pdg.getFormalOutNodes() ) {

				sb.append("\n    [").append(counter++).append("]: ");
				getFOutNodeStructure(n, sb, null);
			}
		}
		
		// Each method call gets both actual-node headers, even when its lists are empty.
		for ( IMethodCall mc : pdg.getMethodCalls() ) {
			sb.append("\n  Methodcall LineNR [").append(mc.getLineNumber()).append("]");
			
			List<ActualInNode> aIn = mc.getActualInNodes();
			sb.append("\n  Actual-In Nodes:");
			
			for ( ActualInNode in : aIn ) {
				sb.append("\n   ").append(in);
				getAInNodeStructure(in, sb, null);
			}

			List<ActualOutNode> aOut = mc.getActualOutNodes();
			sb.append("\n  Actual-Out Nodes:");
			
			for ( ActualOutNode out : aOut ) {
				sb.append("\n   ").append(out);
				getAOutNodeStructure(out, sb, null);
			}
		}
		
		sb.append("\n------\n");
		// Ends with one block per statement node of the method.
		for ( IStmtNode n : pdg.getNodes() ) {
			appendNodeStructure(n, sb);
		}
		
		sb.append("\n");

		fw.write(sb.toString());
	}


	/**
	 * Appends the given nodes structure to 'sb'.
	 * 
	 * @param node
	 * @param sb
	 */
	private static void appendNodeStructure( IStmtNode node, StringBuilder sb ) {
		// Pads the line number to width three; for example, 7 gives "[  7]:".
		sb.append("  ");
		sb.append("[").append(String.format("%3s",node.getLineNumber())).append("]:");
		
		// A start node writes only its label. An ordinary node writes its definition, if it has an
		// expression, and always a References header. An end node writes references only when it
		// has some.
		if ( node.isStartNode() ) {
			sb.append(" START Node");
		} else if ( node.isEndNode() == false ) {
			sb.append(" Definition: ");
			
			if ( node.getExpression() != null ) {
				appendExpressionStructure( node.getExpression(), sb );
			}
				
			sb.append("\n         References: ");

			List<IExpression> refs = node.getREFExpressionList();
			String sep = "";
			for ( IExpression ref : refs ) {
				sb.append(sep);
				appendExpressionStructure( ref, sb);
				// The separator indents each further reference under the first one.
				sep = "\n                     ";
			}
		} else {
			sb.append(" END Node");

			if ( node.getREFExpressionList().isEmpty() == false ) {
				sb.append("\n         References: ");
	
				List<IExpression> refs = node.getREFExpressionList();
				String sep = "";
				for ( IExpression ref : refs ) {
					sb.append(sep);
					SDGBuilder.appendExpressionStructure( ref, sb);
					sep = "\n                     ";
				}
			}
		}
		
		sb.append("\n");
	}


	static DecimalFormat df = new DecimalFormat("");
	
	/**
	 * Writes the expression, then its references in braces separated by commas, recursively; for
	 * example, an expression a referencing b and c, where c references d, gives "a{b,c{d}}".
	 */
	private static void appendExpressionStructure( IExpression expr, StringBuilder sb ) {
		sb.append(expr);

		if ( expr.getREF().size() > 0 ) {
			sb.append("{");
			String sep = "";
			for ( IExpression ref : expr.getREF() ) {
				sb.append(sep);
				appendExpressionStructure(ref,sb);
				sep = ",";
			}
			sb.append("}");
		}
	}


	/**
	 * className is a class file path. ASM's ClassReader reads the whole stream in its constructor,
	 * so closing the stream afterwards is harmless. Any failure is rethrown as a RuntimeException
	 * carrying only the original message.
	 */
	public static ClassReader getClassReader( String className ) {
		try ( FileInputStream in = new FileInputStream( className ) ) {
			return new ClassReader( in );
		}
		catch ( Exception e ) {
			throw new RuntimeException(e.getMessage());
		}
	}
}
