/*
 * Caller feeding int results back through callee, as dependence-graph test input.
 */
package actual;

public class ActualNodesTest {
	
	void caller(){
		int k = 33;
		
		int p = callee(k);
		p = callee(p);
		
		
		k = callee(p);
		
		k = callee(p);
	
	}
	
	int callee(int k){
		
		return k;
	}

}
