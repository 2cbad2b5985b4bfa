/*
 * Names the two slicing directions, forward and backward, each carrying a readable label from
 * getLabel.
 */
package at.ac.alvorix.edu.arama.model.enums;

public enum ESlicingType {
	FORWARD_SLICING ( "Forward Slicing" ),
	BACKWARD_SLICING ( "Backward Slicing" );
	
	private String m_label;
	
	ESlicingType(String label) {
		m_label = label;
	}
	
	public String getLabel() {
		return m_label;
	}
}
