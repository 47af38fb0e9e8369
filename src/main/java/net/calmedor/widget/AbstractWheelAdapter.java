/*
 * Gives wheel adapters shared behaviour: no blank item for positions outside the list, and a list
 * that holds the registered data set observers. Subclasses supply only the item count and the item
 * views.
 */
package net.calmedor.widget;

import java.util.ArrayList;
import java.util.List;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮盘适配器的基类：没有空白项，保存登记的数据观察者。子类只需实现 getItemsCount 和 getItem。
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

	private List<DataSetObserver> datasetObservers = new ArrayList<DataSetObserver>();

	public AbstractWheelAdapter() {
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Returning null makes WheelView skip the slots before the first item and after the last
		// item of a non-cyclic wheel, so those slots stay blank.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}
}
