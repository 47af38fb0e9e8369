package net.calmedor.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel. Both view methods may receive an earlier returned view as
 * convertView, and reusing it avoids building a new view per item. Registered observers are the
 * way to tell the wheel that items changed.
 */
public interface WheelViewAdapter
{
    /**
     * Gets items count
     * 
     * @return the count of wheel items
     */
    int getItemsCount();

	/**
	 * Get a View that displays an empty wheel item placed in the wheel
	 * @return the empty item View, or null if there is no empty item view
	 */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
	 * Get a View that displays the specified data to be placed at the specified
	 * position in the wheel
	 * @param index the position for which a View is requested
	 * @param convertView a wheel item View to reuse if possible
	 * @param parent the parent to which item adding is planed
	 * @return the item View
	 */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered
     * with this adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
