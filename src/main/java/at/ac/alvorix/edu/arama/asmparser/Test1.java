/*
 * Same two-pass SClassVisitor build and GraphViz output as Main, but on the local target/classes
 * folder restricted to the package actual, which holds ActualNodesTest.
 */
package at.ac.alvorix.edu.arama.asmparser;

import at.ac.alvorix.edu.arama.asmparser.visitors.SClassVisitor;
import at.ac.alvorix.edu.arama.model.Factory;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.SDGBuilder;
import at.ac.alvorix.edu.arama.util.Util;
import at.ac.alvorix.edu.arama.util.graphviz.GraphVizUtil;

import org.objectweb.asm.ClassReader;

public class Test1 {

    public static void main(String[] args) throws Exception {
    	
    	String binFolder = "target/classes";
    	String pkg = "actual";
    	
    	
    	long start = System.nanoTime();
    	
    		SDG sdg = Factory.createSDG();
    		for(String className : SDGBuilder.getClasses(binFolder, pkg)){
    			
    			ClassReader cr = SDGBuilder.getClassReader(className);
    			
    			String normalizedClassName = Util.normalizeClassName(cr.getClassName());
    			SClassVisitor classVisitor = new SClassVisitor(sdg, normalizedClassName);
    			
    			// EXPAND_FRAMES makes ASM hand stack map frames to the visitor in uncompressed
    			// form; setInitiated falls between the two identical passes.
    			cr.accept(classVisitor, ClassReader.EXPAND_FRAMES);
    			classVisitor.setInitiated();
    			cr.accept(classVisitor, ClassReader.EXPAND_FRAMES);
    		}
    		
    		
    		GraphVizUtil.generateGraphViz(sdg);
    		
    	
    	long end = System.nanoTime();
    	// Elapsed nanoseconds over 1000 give microseconds, and the timing includes GraphViz
    	// generation.
    	Util.logERROR(Test1.class, "Duration", (end-start)/1000);
    }

}
