// Stand-in for the B4J runtime's B4AException: the error handed to application_error.
package anywheresoftware.b4a.objects;

public class B4AException {
	public final Throwable error;

	public B4AException(Throwable error) {
		this.error = error;
	}
}
