/*
 * Deprecated contract for a wheel: item count, text per index and maximum length.
 */
package evvavik.com.wheel;

@Deprecated
public interface WheelAdapter {
	
	int getItemsCount();

	String getItem(int index);
	
	int getMaximumLength();
}
