// Stand-in for the B4J runtime's Map: a wrapper of java.util.Map.
package anywheresoftware.b4a.objects.collections;

import java.util.HashMap;

public class Map {
	private final java.util.Map<Object, Object> items;

	public Map() {
		this(new HashMap<>());
	}

	public Map(java.util.Map<Object, Object> items) {
		this.items = items;
	}

	public Object Get(Object key) {
		return items.get(key);
	}
}
