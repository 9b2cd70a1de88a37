// Stand-in for the B4J runtime's List: a wrapper of java.util.List. A list made from a folder that
// can't be read is uninitialized, and reading it fails.
package anywheresoftware.b4a.objects.collections;

public class List {
	private final java.util.List<?> items;

	public List() {
		this(null);
	}

	public List(java.util.List<?> items) {
		this.items = items;
	}

	public int getSize() {
		return items.size();
	}

	public Object Get(int index) {
		return items.get(index);
	}
}
