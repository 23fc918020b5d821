/*
 * Public pair of a position and the Section it belongs to.
 */
package app.list.section;

public class Position2 {
	public int position;
	public Section source;
	
	public Position2(final int position, final Section source){
		this.position = position;
		this.source = source;
	}
}
