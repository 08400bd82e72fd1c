/*
 * Abstract BaseAdapter that holds a mutable item list; subclasses still supply getView and can use
 * getInflater and getFieldValue to read item properties by getter name. Every mutating method
 * changes the held list and then calls notifyDataSetChanged. remove(int) consults the onDelete
 * hook first, and getList replaces a null list with an empty ArrayList.
 */
package com.pelvavan.tools.framework.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义BaseAdapter.可重写方法:{@link #refresh(List)}
 * @param <T>
 */
public abstract class CustomerBaseAdapter<T> extends BaseAdapter
{	
	private Context mContext;
	/**
	 * Can become null through setList or the constructor; getList, addItem and addItems replace a
	 * null list lazily.
	 */
	private List<T> mDataList = new ArrayList<T>(0);
	private LayoutInflater mInflater;
	
	public CustomerBaseAdapter(Context context, List<T> data)
	{
		this.setContext(context);
		this.setList(data);
		mInflater = LayoutInflater.from(context);
	}
	
	protected LayoutInflater getInflater()
	{
		return mInflater;
	}

	public int getCount()
	{
		return mDataList == null ? 0 : mDataList.size();
	}

	public T getItem(int position)
	{
		// Returns null on an empty list; an out-of-range position on a non-empty list throws from
		// List.get.
		return getCount() == 0 ? null : this.mDataList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Builds a getter name from the field name and invokes it on the item. Example: "name" gives
	 * getName(). Any failure, such as an empty name, a null item or no matching public getter, is
	 * logged and yields null.
	 */
	protected Object getFieldValue(String fieldName, int position)
	{
		Object result;
		if (fieldName == null)
		{
			result = null;
		}
		else
		{
			T object = this.getItem(position); 
			
			try
			{
				String firstLetter = fieldName.substring(0, 1);
				String remainLetters = fieldName.substring(1, fieldName.length());
				String methodNameString = "get" + firstLetter.toUpperCase() + remainLetters;
				Class<?> clazz = object.getClass();
				Method method = clazz.getMethod(methodNameString);
				if (method == null)
				{
					result = null;
				}
				else
				{
					result = method.invoke(object);
				}
			}
			catch (Exception e)
			{
				Log.e("CustomerBaseAdapter.getFieldValue", e.toString());
				result = null;
			}
		}
		
		return result;
	}
	
	/**
	 * 删除某个position位置的数据，这个方法是final的，不能再子类中覆写.
	 * virtual方法{@link #onDelete(int)}可以被覆写.
	 * 
	 * @param position 需要删除的position
	 * @return 如果删除成功，则返回true; 如果删除失败，则返回false
	 * @see #onDelete(int)
	 * @see #clear()
	 */
	public final boolean remove(int position)
	{
		// onDelete is asked even for out-of-range positions, and its result is returned unchanged,
		// so true can come back without anything being removed.
		boolean result = onDelete(position);
		if (result == true && position >= 0 && position < this.getCount())
		{
			this.getList().remove(position);
			notifyDataSetChanged();
		}
		
		return result;
	}
	
	/**
	 * 清空所有数据.<br>
	 * 
	 * 如果需要在删除数据之前做一些数据库操作（例如同步删除数据库中相对应的数据），请覆写
	 * {@link #onDelete(int)} 方法.
	 * 
	 * @see #remove(int)
	 */
	public void clear()
	{
		getList().clear();
		notifyDataSetChanged();
	}

	/**
	 * 删除一个item
	 * 
	 * @param item 要删除的item
	 * @return 数据列表存在时返回true，否则返回false
	 */
	public boolean remove(T item)
	{
		boolean result;
		if (this.getList() != null)
		{
			// Removes only the first element equal to item, and returns true even when none
			// matches.
			this.getList().remove(item);        	
			notifyDataSetChanged();	
			result = true;
		}
		else
		{
			result = false;
		}

		return result;
	}
	
	/**
	 * 删除数据前回调的virtual方法.此方法可以被覆写.<br>
	 * 返回false时{@link #remove(int position)}不会删除数据.
	 * 
	 * @param position
	 * @see #remove(int)
	 * @return 是否允许删除，直接作为{@link #remove(int position)}的返回结果
	 */
	protected boolean onDelete(int position) {
		return true;
	}
	
	public void addItems(List<T> items)
	{
    	if(this.getList() == null)
    	{
    		this.setList(new ArrayList<T>());
    	}
    	
		// A null items list throws from addAll.
		this.getList().addAll(items);
		notifyDataSetChanged();	
	}
	
	public void addItem(T item)
	{
		if (item != null)
		{
			if(this.getList() == null)
	    	{
	    		this.setList(new ArrayList<T>());
	    	}
	    	
			this.getList().add(item);
			notifyDataSetChanged();
		}
	}

	protected Context getContext()
	{
		return mContext;
	}

	protected void setContext(Context context)
	{
		this.mContext = context;
	}
	
	public List<T> getList()
	{
		if(this.mDataList == null)
		{
			this.setList(new ArrayList<T>());
		}
		return mDataList;
	}

	protected void setList(List<T> dataList)
	{
		this.mDataList = dataList;
	}
	
	public void refresh(List<T> dataList)
	{
		// the list held already is kept as the caller edited it
		if(mDataList != null && mDataList != dataList)
		{
			mDataList.clear();
			mDataList.addAll(dataList);
		}
		else
		{
			mDataList = dataList;
		}
		notifyDataSetChanged();
	}
	
	public void insert(int position, T item)
	{
		if (item != null)
		{
			// position must lie between 0 and the current size, or List.add throws.
			this.getList().add(position, item);
			notifyDataSetChanged();
		}
	}
}
