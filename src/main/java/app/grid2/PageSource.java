/*
 * Interface with one method, GetPage, which returns an int.
 */
package app.grid2;

public interface PageSource {

	public int GetPage();
}
