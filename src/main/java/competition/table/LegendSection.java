/*
 * Builds the colour key for table positions: one entry per distinct position id above zero, sorted
 * by id, under a header with id -100 and the text Legend, drawn by LegendViewFactory.
 */
package competition.table;

import com.torravio.f24.data.model.TeamStandingInfo;
import app.list.section.BaseSection;
import app.list.section.Competition;

class LegendSection extends BaseSection {

	
	public LegendSection()
	{
		this.setPlaceholder(-100, "Legend", 0);
		this.setAdapter(new LegendViewFactory());
	}

	@Override
	public int compareItems(Competition item1, Competition item2) {
		PositionLegendItem legend1 = (PositionLegendItem)item1;
		PositionLegendItem legend2 = (PositionLegendItem) item2;
		return legend1.id <= legend2.id ? 0 : 1;
	}
	@Override
	public void insertItem(Competition item)
	{
		// Locked on itemsById while checking for and adding an entry.
		synchronized(itemsById)
		{
			TeamStandingInfo standings = (TeamStandingInfo) item;
			int positionId = standings.position_id;
			
			// Rows with position 0 or below add no legend entry.
			if(positionId > 0)
			{
				if(this.itemIds.contains(id))
					return;
				
				PositionLegendItem legendItem = new PositionLegendItem(standings.position_id, standings.position_name, standings.getPositionColor());
				
				// put returns the earlier entry when the position was already seen, and then
				// nothing is added to the sorted items.
				if(itemsById.put(legendItem.id, legendItem) != null)
					return;
				this.insertSorted(legendItem);
			}
		}
	}
}
