/*
 * Holds one legend entry: a standing position's id, its label and its colour.
 */
package competition.table;

import app.list.section.Competition;

class PositionLegendItem extends Competition { 

	
	String name;
	int color;
	
	public PositionLegendItem(int id, String name, int color)
	{
		this.id = id;
		this.name = name;
		this.color = color;
	}
}
