/*
 * Builds an SDG for every class that the configured output folder and package filter yield,
 * reading each with ASM into an SClassVisitor. It then renders the graph with GraphVizUtil and
 * logs the run time.
 */
package at.ac.alvorix.edu.arama.asmparser;

import at.ac.alvorix.edu.arama.asmparser.visitors.SClassVisitor;
import at.ac.alvorix.edu.arama.model.Factory;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.SDGBuilder;
import at.ac.alvorix.edu.arama.util.Util;
import at.ac.alvorix.edu.arama.util.graphviz.GraphVizUtil;

import org.objectweb.asm.ClassReader;

public class Main {

    public static void main(String[] args) throws Exception {
    	
    	String binFolder = Util.getString(Util.KEY_OUTPUT_FOLDER);
    	String pkg = Util.getString(Util.KEY_RESTRICT_TO_PACKAGE);
    	
    	
    	
    	long start = System.nanoTime();
    		SDG sdg = Factory.createSDG();
    		for(String className : SDGBuilder.getClasses(binFolder, pkg)){
    			
    			ClassReader cr = SDGBuilder.getClassReader(className);
    			
    			String normalizedClassName = Util.normalizeClassName(cr.getClassName());
    			SClassVisitor classVisitor = new SClassVisitor(sdg, normalizedClassName);
    			
    			cr.accept(classVisitor, ClassReader.EXPAND_FRAMES);
    			// The same reader and visitor run twice, with setInitiated called between the two
    			// passes; keep that order.
    			classVisitor.setInitiated();
    			cr.accept(classVisitor, ClassReader.EXPAND_FRAMES);
    		}
    		
    		GraphVizUtil.generateGraphViz(sdg);
    		
    	long end = System.nanoTime();
    	// Nanoseconds divided by 1000 give microseconds, e.g. 2,500,000 ns logs as 2500.
    	Util.logERROR(Main.class, "Duration", (end-start)/1000);
    }

}
